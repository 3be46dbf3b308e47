package me.talvitor.hardcoremode.Managers;

import java.io.File;
import java.io.IOException;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Main;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Creates the plugin's folders and default files, and holds config.yml and the cache file. Both
 * are read again into the same objects on every load, so a listener that kept one sees a reload.
 */
public class FilesManager {

    public static String userdataFolder = Data.userdataFolder;
    private static final YamlConfiguration configYml = new YamlConfiguration();
    private static final YamlConfiguration cacheYml = new YamlConfiguration();

    public static void manageFiles() {
        new File(Data.userdataFolder).mkdirs();
        new File(Data.cacheFolder).mkdirs();
        if (!new File(Data.pluginFolder, "config.yml").exists()) {
            Data.plugin.saveResource("config.yml", false);
        }
        // Only the versions that show messages ship a language file.
        if (Data.plugin.getResource("languages/en.yml") != null && !new File(Data.languagesFolder, "en.yml").exists()) {
            Data.plugin.saveResource("languages/en.yml", false);
        }
    }

    public static void loadYmlFiles() {
        try {
            configYml.load(new File(Data.pluginFolder, "config.yml"));
        } catch (IOException e) {
            Main.errLog("Unable to read file config.yml - " + e.getMessage());
        }
        File cache = new File(Data.cacheFolder, "cache.yml");
        try {
            if (cache.exists()) {
                cacheYml.load(cache);
            }
        } catch (IOException e) {
            Main.errLog("Unable to read file cache.yml - " + e.getMessage());
        }
    }

    public static YamlConfiguration getConfigYml() {
        return configYml;
    }

    public static YamlConfiguration getCacheYml() {
        return cacheYml;
    }

    public static void saveCacheYml() {
        try {
            cacheYml.save(new File(Data.cacheFolder, "cache.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
