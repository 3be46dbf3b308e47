package me.talvitor.hardcoremode.Managers;

import java.io.File;
import java.util.List;

import me.talvitor.hardcoremode.Data;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads the messages of languages/en.yml, as the file stands at the time of the call.
 */
public class MessagesManager {

    public static String getMessage(String key) {
        return ChatColor.translateAlternateColorCodes('&', getLanguageYml().getString(key));
    }

    // The lines are left untranslated; the callers translate them.
    public static List<String> getMessages(String key) {
        return getLanguageYml().getStringList(key);
    }

    private static YamlConfiguration getLanguageYml() {
        return YamlConfiguration.loadConfiguration(new File(Data.languagesFolder, "en.yml"));
    }
}
