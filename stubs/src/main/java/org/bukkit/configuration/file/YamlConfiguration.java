// Stand-in for the game server's YamlConfiguration: reads and writes YAML files through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (IOException e) {
            // as on the real server, an unreadable file gives an empty configuration
        }
        return configuration;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        configuration.load(reader);
        return configuration;
    }

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    private void load(Reader reader) {
        values.clear();
        // Malformed YAML makes snakeyaml throw, and loadConfiguration(File) lets that escape in
        // this stub, whereas Bukkit logs it and returns an empty configuration.
        Object root = new Yaml().load(reader);
        if (root instanceof Map<?, ?> map) {
            read(map);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()), StandardCharsets.UTF_8);
    }
}
