/*
 * When a player joins, tells them how long the ban for their next death would be, using
 * BanTime.get and the next-death-info-message template, then saves last-ban as false in their
 * userdata file. Nothing happens if the template is unset or empty, or if the computed time is
 * zero.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.BanTime;
import me.talvitor.hardcoremode.Librrary.ConvertTime;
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

        BanTime.BanTimeClass banTimeClass = BanTime.get(p);

        if (config.getString("next-death-info-message") != null && config.getString("next-death-info-message").length() > 0) {
            if (!(banTimeClass.time == 0)) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        config.getString("next-death-info-message")
                                .replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time))));

                try {
                    // last-ban is cleared only when the message is shown; otherwise it keeps
                    // whatever value PlayerDeath left.
                    yamlConfiguration.set("last-ban", false);

                    yamlConfiguration.save(file);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
