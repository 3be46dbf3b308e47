/*
 * Runs on each join to show operators an update notice and to deliver a one-time warning about the
 * next ban length. It reads the player's userdata and the config. For players who still have lives
 * it clears the last-ban flag. Otherwise, if the info message is configured and the ban time is
 * nonzero, it sends the message with that time and clears the flag.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.BanTime;
import me.talvitor.hardcoremode.Librrary.ConvertTime;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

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

        File file = new File(Data.userdataFolder,  p.getUniqueId() + ".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();
        // get time ban
        BanTime.BanTimeClass banTimeClass = BanTime.get(p);

        // Only operators see the notice, and only while Main.canUpdate is true; the link opens
        // Data.resourceURL and shows that address in its hover text.
        if (Main.canUpdate && p.isOp()) {
            TextComponent link = new TextComponent("Download link");
            link.setColor(ChatColor.GREEN.asBungee());
            link.setUnderlined(true);
            link.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(ChatColor.translateAlternateColorCodes('&', "&fAfter pressing you will be taken to the &aSpigotMC &fwebsite.\n\n&a" + Data.resourceURL))));
            link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, Data.resourceURL));

            p.spigot().sendMessage(new TextComponent("A newer version of the HardcoreMode plugin is available: "), link);
        }
        // lives left: clear the last-ban flag
        if (config.getBoolean("lives.enable")) {
            // Clearing last-ban here runs before the info check below, so a player who still has
            // lives never receives the next-death message.
            if (yamlConfiguration.getInt("lives") > 0) {
                try {
                    yamlConfiguration.set("last-ban", false);
                    yamlConfiguration.save(file);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        // A missing or empty next-death-info-message turns the warning off.
        if (config.getString("next-death-info-message") != null && config.getString("next-death-info-message").length() > 0) {
            if (banTimeClass.time != 0.0) {
                if (yamlConfiguration.getBoolean("last-ban")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            config.getString("next-death-info-message").replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time))));
                    try {
                        // Clearing the flag after sending makes the warning appear only on the
                        // first join after a ban.
                        yamlConfiguration.set("last-ban", false);
                        yamlConfiguration.save(file);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }
}
