/*
 * Checks this version's bans by rank and by death level, the exemption for operators and node
 * holders, death reasons that mention the ban, and the next-death notice shown on join. Each test
 * starts a fresh server from config lines and compares the text that run returns.
 */
package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DeathBanTest extends BanTimeTests {

    @Test
    void banTimeByRankIsTheLastListedRankHeld() throws Exception {
        TestServer server = TestServer.start("ban-rank-time.enable: true", "ban-rank-time.ranks.mvp: 5");
        // On joining, each player is told their next ban. Kim, with no rank, gets 30; Alex, with
        // vip, gets 10; and Bob, who holds both vip and mvp, gets mvp's 5.
        assertEquals("to Kim: Your next death bans you for 30 min 0 sec\n"
                        + "to Alex: Your next death bans you for 10 min 0 sec\n"
                        + "to Bob: Your next death bans you for 5 min 0 sec\n",
                server.run("perm Alex vip", "perm Bob vip", "perm Bob mvp", "join Kim", "join Alex", "join Bob"));
    }

    @Test
    void banLengthByRankFallsBackToTheHighestLowerLevel() throws Exception {
        TestServer server = TestServer.start("ban-type: increasing", "ban-rank-length.enable: true");
        // Both players die twice before the ticks, then join again.
        String out = server.run("perm Alex vip", "join Alex", "join Kim", "die Alex FALL", "die Kim FALL",
                "die Alex FALL", "die Kim FALL", "tick 5", "join Alex", "join Kim");
        // Alex's kick names 2 min.
        assertTrue(out.contains("Alex was kicked: You died! Alex died You are banned for 2 min 0 sec"), out);
        // Kim, with no rank, is kicked with the 5 min of the first level.
        assertTrue(out.contains("Kim was kicked: You died! Kim died You are banned for 5 min 0 sec"), out);
        // Alex's refusal also names 2 min, so the vip's second death gives the same ban as the
        // first.
        assertTrue(out.contains("Alex was refused: You died! Alex died You are banned for 2 min 0 sec"), out);
        // Kim's refusal names the 30 min of the second level.
        assertTrue(out.contains("Kim was refused: You died! Kim died You are banned for 30 min 0 sec"), out);
    }

    @Test
    void operatorsAndHoldersOfTheNodeAreNotBanned() throws Exception {
        TestServer server = TestServer.start("admin-no-ban-after-death: true", "death-lightning: true");
        String out = server.run("op Sam", "perm Alex hardcoremode.nodeath", "join Sam", "join Alex",
                "die Sam FALL", "die Alex FALL", "tick 5", "join Sam", "join Alex");
        // There is no kick, no refusal on rejoin and no lightning for Sam, an operator, or for
        // Alex, who holds hardcoremode.nodeath.
        assertFalse(out.contains("kicked") || out.contains("refused") || out.contains("lightning"), out);
        // Kim holds neither and is kicked.
        assertTrue(server.run("join Kim", "die Kim FALL", "tick 5").contains("Kim was kicked"));
    }

    @Test
    void deathReasonsTellTheBanOrThatThereIsNone() throws Exception {
        TestServer server = TestServer.start("death-reason-enable: true");
        // The death reason is followed by the ban it brought.
        assertTrue(server.run("join Alex", "die Alex LAVA").contains("broadcast: Alex swam in lava and is banned for 30 min 0 sec\n"));
        assertTrue(server.run("join Kim", "hit Zombie Kim", "die Kim ENTITY_ATTACK").contains("broadcast: Kim was killed by Zombie and"));
        // An exempt player's reason ends without any ban.
        assertTrue(server.run("perm Bob hardcoremode.nodeath", "join Bob", "die Bob LAVA").contains("broadcast: Bob swam in lava\n"));
    }

    @Test
    void noNextDeathInfoWhenTheNextDeathGivesNoBan() throws Exception {
        // With a ban time of 0, joining prints nothing.
        assertEquals("", TestServer.start("ban-time: 0").run("join Alex"));
    }

    @Test
    void configurationErrorsAreReportedAndNobodyIsBanned() throws Exception {
        // Each row is the expected location text, then the config lines that cause it.
        TestServer.assertConfigurationErrors(new String[][] {{"41 - ban-time", "ban-time: abc"}, {"36 - ban-type", "ban-type: weekly"},
                {"51 - ban-length", "ban-type: increasing", "ban-length: {}"},
                {"92 - ban-rank-length", "ban-type: increasing", "ban-rank-length.enable: true", "ban-rank-length.ranks.default: {}"}});
    }
}
