/*
 * Loads each player's data file once and keeps it in memory, keyed by UUID. New players get a file
 * with default values written straight away, and later changes reach disk only through save.
 */
package me.talvitor.hardcoremode.Managers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds one userdata/<uuid>.yml per player. Every caller gets the same object, so a value set by
 * one listener and saved later reaches the others.
 */
public class UserDataManager {

    /**
     * Nothing in this class removes an entry, so a file read once stays in memory for later calls.
     */
    private static final Map<String, YamlConfiguration> userData = new HashMap<>();

    public static YamlConfiguration getUserDataYml(OfflinePlayer player) {
        String uuid = player.getUniqueId().toString();
        if (!userData.containsKey(uuid)) {
            File file = new File(FilesManager.userdataFolder, uuid + ".yml");
            YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(file);
            // A missing file gets the defaults. The starting lives come from lives.default-count
            // in config.yml as it stands at that moment.
            if (!file.exists()) {
                yamlConfiguration.set("death-level", 0);
                yamlConfiguration.set("last-ban", false);
                yamlConfiguration.set("lives", FilesManager.getConfigYml().getInt("lives.default-count"));
                yamlConfiguration.set("lives-info", true);
                // Saving at once means the file exists, with these defaults, the next time it is
                // looked for.
                save(uuid, yamlConfiguration);
            }
            userData.put(uuid, yamlConfiguration);
        }
        return userData.get(uuid);
    }

    public static void save(String uuid, YamlConfiguration yamlConfiguration) {
        try {
            yamlConfiguration.save(new File(FilesManager.userdataFolder, uuid + ".yml"));
        } catch (IOException e) {
            // A failed write is printed and not rethrown, so callers carry on as if it had been
            // stored.
            e.printStackTrace();
        }
    }
}
