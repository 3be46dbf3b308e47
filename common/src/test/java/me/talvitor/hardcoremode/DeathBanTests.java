/*
 * Each version supplies time and seconds, and the tests build their expected text and end time
 * from them, so one set of checks covers both formats. For 2.5 minutes, 002 writes "2 min 30 sec"
 * and lasts round(2.5 × 60) = 150 s, while 005 writes "2 minutes" and lasts (int) 2.5 × 60 = 120
 * s.
 */
package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Versions 002 and 005, whose listeners differ only in how they write a ban time.
 */
abstract class DeathBanTests extends DeathTests {

    /** A ban time as the version writes it. */
    abstract String time(double minutes);

    /** How long a ban of ban-time lasts, in seconds. */
    abstract long seconds(double minutes);

    @Test
    void constantBanKicksAndRefusesUntilItEnds() throws Exception {
        TestServer server = TestServer.start("ban-time: 2.5");
        // now is taken before the server runs, and the 3-second slack below covers the gap.
        long now = System.currentTimeMillis();
        // Four ticks after the death, nobody has been kicked yet.
        assertFalse(server.run("join Alex", "die Alex FALL", "tick 4").contains("kicked"));
        // The fifth tick brings the kick.
        String out = server.run("tick 1", "join Alex");
        assertTrue(out.contains("Alex was kicked: You died! You are banned for " + time(2.5) + " The ban ends on "), out);
        assertTrue(out.contains("Alex was refused: You died!"), out);
        // The end date is read out of the kick message and parsed in the local time zone.
        Matcher date = Pattern.compile("ends on (\\S+ \\S+)").matcher(out);
        assertTrue(date.find());
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date.group(1)).getTime();
        // The end must fall within 3 s of now plus the ban length: 150 000 ms in 002, 120 000 ms
        // in 005.
        assertEquals(now + seconds(2.5) * 1000, end, 3_000);
    }

    @Test
    void increasingBanFollowsTheLevelsAndRepeatsTheTopOne() throws Exception {
        // The first level bans for 5 minutes and the second for 15.
        TestServer server = TestServer.start("ban-type: increasing", "ban-length: {1: 5, 2: 15}");
        String out = server.run("join Alex", "die Alex FALL", "die Alex FALL", "die Alex FALL");
        // The third death, past the last level, gets 15 again.
        assertTrue(out.contains("for " + time(5) + "\nbroadcast: Alex died and is banned for " + time(15) + "\n"
                + "broadcast: Alex died and is banned for " + time(15)), out);
        // The stored level stops at 2, the highest one listed.
        assertEquals(2, TestServer.userdata("Alex").getInt("death-level"));
    }

    @Test
    void operatorsAndHoldersOfTheNodeAreNotBanned() throws Exception {
        // In these versions the exemption node is named no-death-permission.
        TestServer server = TestServer.start("admin-no-ban-after-death: true", "no-death-permission: true");
        String out = server.run("op Sam", "perm Alex no-death-permission", "join Sam", "join Alex",
                "die Sam FALL", "die Alex FALL", "tick 5", "join Sam", "join Alex");
        assertFalse(out.contains("kicked") || out.contains("refused"), out);
        // A player with neither operator status nor the node is still kicked.
        assertTrue(server.run("join Kim", "die Kim FALL", "tick 5").contains("Kim was kicked"));
    }

    @Test
    void deathMessageReplacesTheVanillaOne() throws Exception {
        TestServer server = TestServer.start();
        // With no death-reason setting given, even a lava death gets the plain death message.
        assertTrue(server.run("join Alex", "die Alex LAVA").startsWith("broadcast: Alex died and is banned for " + time(30) + "\n"));
    }

    @Test
    void deathReasonsNameTheKiller() throws Exception {
        // The lava reason is set to null, so a lava death falls back to the plain message checked
        // last.
        TestServer server = TestServer.start("death-reason-enable: true", "death-reason.LAVA: null");
        // An attack with no hit seen before it names an unknown killer.
        assertEquals("broadcast: Alex was killed by unknown killer and is banned for " + time(30) + "\n",
                server.run("join Alex", "die Alex ENTITY_ATTACK"));
        // Sam was hit by a Skeleton and Kim by a Zombie, and Sam's death names only his own
        // attacker.
        assertTrue(server.run("join Sam", "join Kim", "hit Skeleton Sam", "hit Zombie Kim", "die Sam ENTITY_ATTACK")
                .startsWith("broadcast: Sam was killed by Skeleton "));
        // A killing player given with the death takes precedence over the earlier Zombie hit.
        assertTrue(server.run("hit Zombie Kim", "die Kim ENTITY_ATTACK Sam").startsWith("broadcast: Kim was killed by Sam "));
        assertEquals("broadcast: Lee died and is banned for " + time(30) + "\n", server.run("join Lee", "die Lee LAVA"));
    }

    @Test
    void theFirstJoinAfterABanTellsTheNextBanOnce() throws Exception {
        TestServer server = TestServer.start("ban-time: 0");
        // Everything up to the kick line is cut away, so only what the rejoin brings is compared.
        assertEquals("to Alex: Your next death bans you for " + time(0) + "\n",
                server.run("join Alex", "die Alex FALL", "tick 5", "join Alex").replaceAll("(?s).*kicked[^\n]*\n", ""));
        // A second join tells nothing more, because the notice comes once per ban.
        assertEquals("", server.run("quit Alex", "join Alex"));
        // The first level bans for 0 and the second for 1.5. After the first death, the notice
        // names the second level: "1 min 30 sec" in 002, "1 minutes" in 005.
        server = TestServer.start("ban-type: increasing", "ban-length: {1: 0, 2: 1.5}");
        assertTrue(server.run("join Alex", "die Alex FALL", "tick 5", "join Alex")
                .endsWith("to Alex: Your next death bans you for " + time(1.5) + "\n"));
    }

    @Test
    void configurationErrorsAreReportedAndNobodyIsBanned() throws Exception {
        // Each row is the expected location text, then the config lines that cause it.
        TestServer.assertConfigurationErrors(new String[][] {{"41 - ban-time", "ban-time: abc"}, {"36 - ban-type", "ban-type: weekly"},
                {"51 - ban-length", "ban-type: increasing", "ban-length: {}"}});
    }
}
