/*
 * On join, tells a player who was banned since their last visit how long their next death ban will
 * last, using the next-death-info-message template with ${time}. It reads the last-ban flag set by
 * the death listener and clears it afterwards, so the notice follows each ban once.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.Numeric;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoin implements Listener {
    @EventHandler(priority = EventPriority.HIGH)
    private static void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        File file = new File(Data.userdataFolder, p.getUniqueId() + ".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();

        // An absent or empty template disables the whole notice and leaves last-ban set.
        if (config.getString("next-death-info-message") != null && config.getString("next-death-info-message").length() > 0) {
            // The notice is also skipped when neither a static ban nor any ban lengths are
            // configured.
            if (yamlConfiguration.getBoolean("last-ban") && (Data.isStaticBan || Data.bansLength.size() > 0)) {
                int time = 0;
                if (Data.isStaticBan) {
                    if (!Numeric.check(config.getString("ban-time"))) {
                        Main.errLog("Configuration error - file config.yml - line 41 - ban-time");
                        Main.errLog("Value ban-time is not a number");
                        return;
                    }
                    time = config.getInt("ban-time");
                } else {
                    // Uses death-level + 1, falling back to the highest configured level below it,
                    // the same lookup the death listener uses. For example, death-level 2 with
                    // lengths for levels 1 to 5 shows the level 3 length.
                    int currentBanLevel = yamlConfiguration.getInt("death-level");
                    currentBanLevel++;
                    if (Data.bansLength.get(currentBanLevel) == null) {
                        int level = currentBanLevel;
                        while (Data.bansLength.get(level) == null && level != 0)
                            level--;
                        time = Data.bansLength.get(level).intValue();
                    } else
                        time = Data.bansLength.get(currentBanLevel).intValue();
                }
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("next-death-info-message").replace("${time}", time + "")));
                try {
                    // The flag is cleared only after the message has been sent; a save failure
                    // only prints the stack trace.
                    yamlConfiguration.set("last-ban", false);
                    yamlConfiguration.save(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
