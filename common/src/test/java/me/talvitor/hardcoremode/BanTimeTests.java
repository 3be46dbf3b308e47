/*
 * Runs the same checks in each version that extends it, each on a fresh server built from config
 * lines.
 */
package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * What versions 001, 003 and 004, whose bans come from Librrary.BanTime, share.
 */
abstract class BanTimeTests extends DeathTests {

    @Test
    void deathBansKicksAndRefusesTheDeadPlayer() throws Exception {
        // 2.5 minutes is written as 2 min and round(0.5 × 60) = 30 sec.
        TestServer server = TestServer.start("ban-time: 2.5");
        String out = server.run("join Alex", "die Alex FALL", "tick 5", "join Alex");
        assertTrue(out.contains("Alex was kicked: You died! Alex died You are banned for 2 min 30 sec The ban ends on "), out);
        assertTrue(out.contains("Alex was refused: You died! Alex died"), out);
        server = TestServer.start("ban-type: increasing");
        server.run("join Alex", "die Alex FALL", "die Alex FALL");
        // Two deaths under the increasing type leave death-level at 2.
        assertEquals(2, TestServer.userdata("Alex").getInt("death-level"));
    }

    @Test
    void banLengthByRankIsTheLastListedRankHeld() throws Exception {
        // Bob holds vip and mvp, and level 1 of the mvp table gives his first death 7 min.
        TestServer server = TestServer.start("ban-type: increasing", "ban-rank-length.enable: true", "ban-rank-length.ranks.mvp: {1: 7}");
        assertTrue(server.run("perm Bob vip", "perm Bob mvp", "join Bob", "die Bob FALL", "tick 5")
                .contains("Bob was kicked: You died! Bob died You are banned for 7 min 0 sec"));
    }
}
