package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * What all five versions share.
 */
abstract class DeathTests {

    @Test
    void lightningStrikesWhereThePlayerDied() throws Exception {
        TestServer server = TestServer.start("death-lightning: true");
        assertTrue(server.run("join Alex", "die Alex FALL").contains("lightning at 0.0 64.0 0.0"));
    }

    @Test
    void eachBanWritesTheLoweringBanDeadline() throws Exception {
        TestServer server = TestServer.start("lowering-ban.enable: true", "lowering-ban.time-without-death: 30");
        server.run("join Alex", "die Alex FALL");
        assertEquals(System.currentTimeMillis() / 1000 + 1800, TestServer.deadline("lowering-bans", "Alex"), 3);
    }
}
