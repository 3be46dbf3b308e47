/*
 * Tells a returning player, once after each ban, how long the ban for their next death will be.
 * The message goes out only when next-death-info-message is set and PlayerDeath left the player's
 * last-ban flag true. The ban type must also be constant, or the level table must be filled. The
 * length comes from ban-time or from the same level walk PlayerDeath uses, and the flag is then
 * cleared and saved.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.ConvertTime;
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
        if ((config.getString("next-death-info-message") != null) && (config.getString("next-death-info-message").length() > 0)) {
            // isStaticBan comes from Data.setBanType; an increasing type with an empty table sends
            // nothing and leaves the flag set.
            if (yamlConfiguration.getBoolean("last-ban") && (Data.isStaticBan || Data.bansLength.size() > 0)) {
                double time;
                if (Data.isStaticBan) {
                    if (!(Numeric.check(config.getString("ban-time")))) {
                        Main.errLog("Configuration error - file config.yml - line 41 - ban-time");
                        Main.errLog("Value ban-time is not a number");
                        // Returning here keeps last-ban true, so the check repeats on the next
                        // join.
                        return;
                    } else {
                        time = config.getDouble("ban-time");
                    }
                } else {
                    int currentBanLevel = yamlConfiguration.getInt("death-level");
                    // PlayerDeath already raised death-level, so this looks one level further.
                    // Example: after a death that stored level 2 with {1: 30, 2: 60, 3: 120}, the
                    // message shows 120.
                    int nextBanLevel = currentBanLevel + 1;
                    if (Data.bansLength.get(nextBanLevel) == null) {
                        int i = nextBanLevel;
                        while (Data.bansLength.get(i) == null && i != 0) {
                            i--;
                        }
                        time = Data.bansLength.get(i);
                    } else {
                        time = Data.bansLength.get(nextBanLevel);
                    }
                }
                p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        config.getString("next-death-info-message").replace("${time}",
                                ConvertTime.min(time) + " " + ConvertTime.sec(time))));
                try {
                    // Cleared only after the message is sent, so each ban gives one notice.
                    yamlConfiguration.set("last-ban", false);
                    yamlConfiguration.save(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
