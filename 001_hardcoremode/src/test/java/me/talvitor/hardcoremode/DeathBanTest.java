/*
 * Checks this version's death bans together with lives, bans by rank, the exemption for operators
 * and node holders, death reasons and the renewing-lives deadline, on top of the checks it
 * inherits. Each test starts a fresh server from the config lines it is given, sends it commands
 * through run and compares the text that comes back.
 */
package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DeathBanTest extends UpdateAndLivesTests {

    @Test
    void onlyADeathWithNoLivesLeftBans() throws Exception {
        TestServer server = TestServer.start("lives.enable: true", "lives.default-count: 2");
        // With two lives, each of the first two deaths only costs a life. The reply is the
        // lost-life message and the broadcast, twice over, and nobody is kicked.
        assertEquals("to Alex: You lost a life!\nbroadcast: Alex died\n".repeat(2), server.run("join Alex", "die Alex FALL", "die Alex FALL", "tick 5"));
        // The third death comes with no life left, so the player is kicked once the ticks pass.
        assertTrue(server.run("die Alex FALL", "tick 5").contains("Alex was kicked"));
        // The stored count stops at 0 instead of going below it.
        assertEquals(0, TestServer.userdata("Alex").getInt("lives"));
    }

    @Test
    void banTimesAndLengthsFollowTheRankHeld() throws Exception {
        TestServer server = TestServer.start("ban-rank-time.enable: true");
        // Alex holds vip and Kim holds no rank, so the ban-rank-time table gives Alex 10 min where
        // Kim gets 30.
        String out = server.run("perm Alex vip", "join Alex", "join Kim", "die Alex FALL", "die Kim FALL", "tick 5");
        assertTrue(out.contains("Alex died You are banned for 10 min") && out.contains("Kim died You are banned for 30 min"), out);
        server = TestServer.start("ban-type: increasing", "ban-rank-length.enable: true");
        // Both players die twice before the ticks run, then try to join again.
        out = server.run("perm Alex vip", "join Alex", "join Kim", "die Alex FALL", "die Kim FALL", "die Alex FALL", "die Kim FALL", "tick 5", "join Alex", "join Kim");
        // For the vip Alex, the refusal after the second death names 2 min.
        assertTrue(out.contains("Alex was refused: You died! Alex died You are banned for 2 min"), out);
        // Kim's kick names the 5 min of the first level.
        assertTrue(out.contains("Kim was kicked: You died! Kim died You are banned for 5 min"), out);
        // The refusal on rejoin names the 30 min of the second level, so the ban shown grows with
        // Kim's death level.
        assertTrue(out.contains("Kim was refused: You died! Kim died You are banned for 30 min"), out);
    }

    @Test
    void operatorsAndHoldersOfTheNodeAreNotBanned() throws Exception {
        TestServer server = TestServer.start("admin-no-ban-after-death: true");
        // Sam is an operator and Alex holds hardcoremode.nodeath. With admin-no-ban-after-death
        // on, neither death leads to a kick.
        String out = server.run("op Sam", "perm Alex hardcoremode.nodeath", "join Sam", "join Alex", "die Sam FALL", "die Alex FALL", "tick 5");
        assertFalse(out.contains("kicked"), out);
    }

    @Test
    void deathReasonsReplaceTheDeathMessage() throws Exception {
        TestServer server = TestServer.start("death-reason-enable: true", "lives.enable: true", "lives.default-count: 1");
        // With one life, a lava death prints the lost-life message and the lava reason in place of
        // the plain death message.
        assertEquals("to Alex: You lost a life!\nbroadcast: Alex swam in lava\n", server.run("join Alex", "die Alex LAVA"));
        String out = server.run("die Alex ENTITY_ATTACK");
        // The second death has no life left. An attack with no hit recorded beforehand names an
        // unknown killer and adds the ban.
        assertTrue(out.endsWith("broadcast: Alex was killed by unknown killer and is banned for 30 min 0 sec\n"), out);
        // A zombie's hit before the death makes it the named killer.
        assertTrue(server.run("join Kim", "hit Zombie Kim", "die Kim ENTITY_ATTACK").endsWith("killed by Zombie\n"));
        // A killing player given with the death is the one named.
        assertTrue(server.run("join Lee", "die Lee ENTITY_ATTACK Kim").endsWith("killed by Kim\n"));
    }

    @Test
    void eachDeathWritesTheRenewingLivesDeadline() throws Exception {
        TestServer server = TestServer.start("lives.enable: true", "lives.renewing-lives.enable: true");
        server.run("join Alex", "die Alex FALL");
        // The deadline is in epoch seconds, 3600 s after the death, with 3 seconds of slack for
        // the run.
        assertEquals(System.currentTimeMillis() / 1000 + 3600, TestServer.deadline("renewing-lives", "Alex"), 3);
    }

    @Test
    void configurationErrorsAreReportedAndNobodyIsBanned() throws Exception {
        // Each row is the expected location text of the error, followed by the config lines that
        // cause it.
        TestServer.assertConfigurationErrors(new String[][] {{"49 - ban-time", "ban-time: abc"}, {"37 - ban-type", "ban-type: weekly"},
                {"81 - ban-length", "ban-type: increasing", "ban-length: {}"},
                {"97 - ban-rank-length", "ban-type: increasing", "ban-rank-length.enable: true", "ban-rank-length.ranks.default: {}"}});
    }
}
