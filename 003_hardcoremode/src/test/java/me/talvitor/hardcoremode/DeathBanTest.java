/*
 * Checks this version's death bans, lives, the lives bar on the action bar and the two timers,
 * renewing lives and lowering bans. Timer settings are mostly set to 0 so that one tick is enough
 * to see them fire. The deadlines they leave behind are read back afterwards.
 */
package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DeathBanTest extends UpdateAndLivesTests {

    @Test
    void theRankHeldSetsTheBanTime() throws Exception {
        TestServer server = TestServer.start("ban-rank-time.enable: true");
        // Holding vip gives a ban of 10 min 0 sec.
        assertTrue(server.run("perm Alex vip", "join Alex", "die Alex FALL", "tick 5").contains("banned for 10 min 0 sec"));
    }

    @Test
    void aDeathSpendsALifeUntilNoneAreLeft() throws Exception {
        TestServer server = TestServer.start("lives.enable: true", "lives.default-count: 1");
        // With one life, the first death costs it, and after the ticks the action bar shows 0.
        assertEquals("to Alex: You lost a life!\naction bar Alex: Lives: 0\n", server.run("join Alex", "die Alex FALL", "tick 5"));
        // The next death, with no life left, kicks.
        assertTrue(server.run("die Alex FALL", "tick 5").contains("Alex was kicked"));
    }

    @Test
    void livesComeBackAfterTheTimeWithoutDeath() throws Exception {
        // A time-without-death of 0 makes the life due back at the first tick.
        TestServer server = TestServer.start("lives.enable: true", "lives.default-count: 1", "lives.renewing-lives.enable: true",
                "lives.renewing-lives.time-without-death: 0");
        assertTrue(server.run("join Alex", "die Alex FALL", "tick 1").endsWith("to Alex: You got a life back!\n"));
        assertEquals(1, TestServer.userdata("Alex").getInt("lives"));
        // A renewed life clears its deadline to 0.
        assertEquals(0, TestServer.deadline("renewing-lives", "Alex"));
    }

    @Test
    void theLivesBarShowsTheLivesOfWhoeverKeepsItOn() throws Exception {
        TestServer server = TestServer.start("lives.enable: true");
        // Kim hides the bar, so after one tick only Alex's bar is shown, with 3 lives.
        assertEquals("to Kim: Your lives bar is hidden\naction bar Alex: Lives: 3\n", server.run("join Alex", "join Kim", "as Kim lives hide", "tick 1"));
        // The bar is not sent again during the next 39 ticks.
        assertEquals("", server.run("tick 39"));
    }

    @Test
    void theDeathLevelGoesDownAfterTheTimeWithoutDeath() throws Exception {
        // settings[3] is the lowered level. The second run changes only that entry and reuses the
        // rest.
        String[] settings = {"ban-type: increasing", "lowering-ban.enable: true", "lowering-ban.time-without-death: 0", "lowering-ban.lowered-level: 1"};
        TestServer.start(settings).run("join Alex", "die Alex FALL", "die Alex FALL", "tick 1");
        // Two deaths give level 2, and one tick with a lowered level of 1 brings it to 1.
        assertEquals(1, TestServer.userdata("Alex").getInt("death-level"));
        settings[3] = "lowering-ban.lowered-level: 5";
        TestServer.start(settings).run("join Alex", "die Alex FALL", "die Alex FALL", "tick 1");
        // Lowering by 5 from level 2 stops at 0 instead of going negative.
        assertEquals(0, TestServer.userdata("Alex").getInt("death-level"));
        // The lowering deadline is cleared as well.
        assertEquals(0, TestServer.deadline("lowering-bans", "Alex"));
    }

    @Test
    void operatorsAndHoldersOfTheNodeAreNotBanned() throws Exception {
        TestServer server = TestServer.start("admin-no-ban-after-death: true", "death-lightning: true");
        String out = server.run("op Sam", "perm Alex hardcoremode.nodeath", "join Sam", "join Alex", "die Sam FALL", "die Alex FALL", "tick 5");
        // Besides the kick, the lightning of death-lightning is also left out for exempt players.
        assertFalse(out.contains("kicked") || out.contains("lightning"), out);
        // A player with neither operator status nor the node is still kicked, so the exemption is
        // what spared the others.
        assertTrue(server.run("join Kim", "die Kim FALL", "tick 5").contains("Kim was kicked"));
    }

    @Test
    void configurationErrorsAreReportedAndNobodyIsBanned() throws Exception {
        TestServer.assertConfigurationErrors(new String[][] {{"49 - ban-time", "ban-time: abc"}, {"37 - ban-type", "ban-type: weekly"},
                {"81 - ban-length", "ban-type: increasing", "ban-length: {}"},
                {"97 - ban-rank-length", "ban-type: increasing", "ban-rank-length.enable: true", "ban-rank-length.ranks.default: {}"}});
        // Each row holds the expected line and key, then the one bad setting. A lowered level of 0
        // counts as an error as well as text that is not a number.
        String[][] timers = {{"136 - time-without-death", "lowering-ban.time-without-death: x"}, {"137 - lowered-level", "lowering-ban.lowered-level: x"},
                {"137 - lowered-level", "lowering-ban.lowered-level: 0"}, {"162 - time-without-death", "lives.renewing-lives.time-without-death: x"}};
        for (String[] timer : timers) {
            // All three timer features are enabled so that each bad setting gets read.
            TestServer server = TestServer.start("lowering-ban.enable: true", "lives.enable: true", "lives.renewing-lives.enable: true", timer[1]);
            // The error is looked for in the server's startup output.
            assertTrue(server.output().contains("Configuration error - file config.yml - line " + timer[0]), timer[1]);
        }
    }
}
