/*
 * Checks the lives and hardcoremode commands: their replies, their permission checks, and that a
 * reload reads config.yml again. Lines sent to the console come back bare, while lines sent to a
 * player carry "to <name>:".
 */
package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandTest {

    @Test
    void livesCommandChangesAPlayersLives() throws Exception {
        TestServer server = TestServer.start();
        // The set to -1 is raised to 0. The remove of 5 from 0 reports 0, the amount actually
        // taken.
        assertEquals("Added 2 lives to Alex\nSet Alex's lives to 0\nRemoved 0 lives from Alex\n",
                server.run("join Alex", "lives add Alex 2", "lives set Alex -1", "lives remove Alex 5"));
        assertEquals(0, TestServer.userdata("Alex").getInt("lives"));
        // Kim is refused until given hardcoremode.lives, and the second add then reaches Alex's
        // stored count.
        assertEquals("to Kim: You do not have permission to do that\nto Kim: Added 1 lives to Alex\n",
                server.run("join Kim", "as Kim lives add Alex 1", "perm Kim hardcoremode.lives", "as Kim lives add Alex 1"));
        assertEquals(1, TestServer.userdata("Alex").getInt("lives"));
    }

    @Test
    void livesCommandAnswersWrongUses() throws Exception {
        TestServer server = TestServer.start("lives.toggle-info: false");
        // An unknown player, a count that is not a number, an unknown subcommand and a bare lives
        // each get an answer. The last two both print the usage.
        assertEquals("No such player has played here\nThe amount must be a number\n"
                        + "Use: /lives show|hide, or /lives add|set|remove <player> <count>\n".repeat(2),
                server.run("lives set Nobody 1", "join Alex", "lives add Alex two", "lives give Alex 1", "lives"));
        // With lives.toggle-info off, hiding the bar is refused.
        assertEquals("to Alex: You do not have permission to do that\n", server.run("as Alex lives hide"));
    }

    @Test
    void helpShowsTheCommandsAndTheDiscussionLink() throws Exception {
        TestServer server = TestServer.start();
        // The help ends with the discussion link held in Data.
        assertTrue(server.run("hardcoremode help").endsWith("Questions and ideas: " + Data.discussionURL + "\n"));
        assertTrue(server.run("join Alex", "as Alex hardcoremode").startsWith("to Alex: HardcoreMode\nto Alex: /hardcoremode help"));
    }

    @Test
    void reloadReadsTheChangedConfiguration() throws Exception {
        TestServer server = TestServer.start();
        // Replaces the 30-minute ban time in the file, so the ban below shows whether reload read
        // the file again.
        TestServer.editConfig("ban-time: 30", "ban-time: 10");
        assertEquals("HardcoreMode configuration reloaded\n", server.run("hardcoremode reload"));
        assertTrue(server.run("join Alex", "die Alex FALL", "tick 5").contains("You are banned for 10 min 0 sec"));
        // The node alone is not enough for a player who is not an operator.
        assertEquals("to Kim: You do not have permission to do that\n", server.run("perm Kim hardcoremode.reload", "join Kim", "as Kim hardcoremode reload"));
        // An operator with the node succeeds, and the reply reaches the console as well as Sam.
        assertEquals("HardcoreMode configuration reloaded\nto Sam: HardcoreMode configuration reloaded\n",
                server.run("op Sam", "perm Sam hardcoremode.reload", "join Sam", "as Sam hardcoremode reload"));
    }
}
