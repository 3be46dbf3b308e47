/*
 * Greets a joining player using their stored data and config. Operators get a clickable update
 * notice when Main.canUpdate is set. When lives are enabled and some remain, the last-ban flag set
 * by PlayerDeath is cleared first, so only players without lives see the next-death warning, which
 * reports BanTime.checkNext's time and then clears the flag.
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
    @EventHandler(priority = EventPriority.HIGHEST)
    private static void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        File file = new File(Data.userdataFolder, p.getUniqueId()+".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();
        // The computed next-death ban time is read only by the warning message below.
        BanTime.BanTimeClass banTimeClass = BanTime.checkNext(p);
        if(Main.canUpdate) {
            if (p.isOp()) {
                TextComponent link = new TextComponent("Download link");
                link.setColor(ChatColor.GREEN.asBungee());
                link.setUnderlined(true);
                // The hover shows the resource URL and clicking the link opens it.
                link.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(ChatColor.translateAlternateColorCodes('&', "&fAfter pressing you will be taken to the &aSpigotMC &fwebsite.\n\n&a" + Data.resourceURL))));
                link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, Data.resourceURL));
                p.spigot().sendMessage(new TextComponent("A newer version of the HardcoreMode plugin is available: "), link);
            }
        }
        if(config.getBoolean("lives.enable")) {
            // A positive lives count clears last-ban before the warning check, so a banned player
            // who still has lives is not warned.
            if(yamlConfiguration.getInt("lives")>0) {
                try {
                    yamlConfiguration.set("last-ban", false);
                    yamlConfiguration.save(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The flag is reset and saved after the message, so the warning appears on one join only.
        if(yamlConfiguration.getBoolean("last-ban")) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&',config.getString("next-death-info-message").replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time))));
            try {
                yamlConfiguration.set("last-ban", false);
                yamlConfiguration.save(file);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
