/*
 * Checks this version's hardcoremode command: the help, reload, and who may reload. Ban times here
 * are written in whole minutes.
 */
package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandTest {

    @Test
    void withoutArgumentsTheHelpIsShown() throws Exception {
        TestServer server = TestServer.start();
        // With no arguments, the console gets the help, headed by the plugin name.
        assertTrue(server.run("hardcoremode").startsWith("HardcoreMode\n/hardcoremode - shows this help\n"));
        assertTrue(server.run("join Alex", "as Alex hardcoremode").startsWith("to Alex: HardcoreMode\nto Alex: /hardcoremode - shows"));
    }

    @Test
    void reloadReadsTheChangedConfiguration() throws Exception {
        // Death reasons are on so that the broadcast also shows the reloaded ban time.
        TestServer server = TestServer.start("death-reason-enable: true");
        TestServer.editConfig("ban-time: 30", "ban-time: 10");
        assertEquals("HardcoreMode configuration reloaded\n", server.run("hardcoremode reload"));
        String out = server.run("join Alex", "die Alex FALL", "tick 5");
        // Both the fall reason and the kick text carry the new 10-minute value.
        assertTrue(out.startsWith("broadcast: Alex fell to death and is banned for 10 minutes\n"), out);
        assertTrue(out.contains("You are banned for 10 minutes"), out);
    }

    @Test
    void onlyOperatorsWithTheNodeMayReload() throws Exception {
        TestServer server = TestServer.start();
        // An operator with the node gets the reply, and it also reaches the console.
        assertEquals("HardcoreMode configuration reloaded\nto Sam: HardcoreMode configuration reloaded\n",
                server.run("op Sam", "perm Sam hardcoremode.reload", "join Sam", "as Sam hardcoremode reload"));
        // Alex holds the node but is not an operator, so the reload is refused.
        assertEquals("to Alex: You do not have permission to do that\n",
                server.run("perm Alex hardcoremode.reload", "join Alex", "as Alex hardcoremode reload"));
    }
}
