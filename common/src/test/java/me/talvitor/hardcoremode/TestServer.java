package me.talvitor.hardcoremode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server started in the module's target/ folder, with this version's plugin loaded
 * from the class path: no bans, and a fresh plugin folder whose config.yml is the default one with
 * the given "path: value" settings. The update site's answer is the file latest-version.txt here,
 * which only the next start reads.
 */
public class TestServer {
    public static final File FOLDER = new File("plugins/HardcoreMode");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Server server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));

    private TestServer() throws IOException {
        System.setProperty("hardcoremode.update-url", new File("latest-version.txt").toURI().toString());
        server.start();
        Files.deleteIfExists(Path.of("latest-version.txt"));
    }

    public static TestServer start(String... settings) throws IOException {
        Files.deleteIfExists(Path.of("banned-players.yml"));
        if (FOLDER.exists()) {
            try (var files = Files.walk(FOLDER.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(
                TestServer.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        for (String setting : settings) {
            config.set(setting.substring(0, setting.indexOf(": ")), new Yaml().load(setting.substring(setting.indexOf(": ") + 2)));
        }
        config.save(new File(FOLDER, "config.yml"));
        return new TestServer();
    }

    /** Changes the text of config.yml, as a server owner does between two starts. */
    public static void editConfig(String from, String to) throws IOException {
        Path config = new File(FOLDER, "config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    /** The server started again on the same plugin folder. */
    public TestServer restart() throws IOException {
        server.stop();
        return new TestServer();
    }

    /** Runs the typed lines and gives what the server printed meanwhile. */
    public String run(String... lines) {
        int printed = out.size();
        for (String line : lines) {
            server.line(line);
        }
        return new String(Arrays.copyOfRange(out.toByteArray(), printed, out.size()), StandardCharsets.UTF_8);
    }

    /** All that the server printed, from its start on. */
    public String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    public static YamlConfiguration file(String path) {
        return YamlConfiguration.loadConfiguration(new File(FOLDER, path));
    }

    public static YamlConfiguration userdata(String name) {
        return file("userdata/" + Player.uuidOf(name) + ".yml");
    }

    /**
     * Each case is the line that its configuration error names, then its settings: Alex dies, the
     * error is printed, and nobody is banned.
     */
    public static void assertConfigurationErrors(String[]... cases) throws IOException {
        for (String[] settings : cases) {
            String out = start(Arrays.copyOfRange(settings, 1, settings.length)).run("join Alex", "die Alex FALL", "tick 5");
            assertTrue(out.contains("Configuration error - file config.yml - line " + settings[0]), out);
            assertFalse(out.contains("kicked"), out);
        }
    }

    /** A player's deadline in the cache file, in epoch seconds. */
    public static int deadline(String section, String name) {
        return file("cache/cache.yml").getInt("data." + section + "." + Player.uuidOf(name));
    }

    public static void writeLatestVersion(String version) {
        try {
            Files.writeString(Path.of("latest-version.txt"), version);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
