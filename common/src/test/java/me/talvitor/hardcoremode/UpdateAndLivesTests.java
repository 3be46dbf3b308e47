package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * What versions 001 and 003, which check for updates and have lives, share.
 */
abstract class UpdateAndLivesTests extends BanTimeTests {

    @Test
    void operatorsAreToldOfANewerVersionOnly() throws Exception {
        TestServer.writeLatestVersion("9.9");
        String out = TestServer.start().run("op Sam", "join Sam", "join Alex");
        assertEquals("to Sam: A newer version of the HardcoreMode plugin is available: Download link [" + Data.resourceURL + "]\n", out);
        TestServer.writeLatestVersion(YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8)).getString("version"));
        assertEquals("", TestServer.start().run("op Sam", "join Sam"));
        TestServer unreachable = TestServer.start();
        assertEquals("", unreachable.run("op Sam", "join Sam"));
        assertTrue(unreachable.output().startsWith(Data.ANSI_RED + "Unable to check for updates"), unreachable.output());
    }

    @Test
    void theFirstJoinAfterABanTellsTheNextBanOnceAndNotWhileLivesRemain() throws Exception {
        TestServer server = TestServer.start("ban-time: 0.01");
        String out = server.run("join Alex", "die Alex FALL", "tick 25", "join Alex");
        assertTrue(out.endsWith("\nto Alex: Your next death bans you for 0 min 1 sec\n"), out);
        assertEquals("", server.run("quit Alex", "join Alex"));
        server.run("die Alex FALL", "tick 25");
        TestServer.editConfig("enable: false\n  default-count", "enable: true\n  default-count");
        assertFalse(server.restart().run("join Alex").contains("next death"));
    }
}
