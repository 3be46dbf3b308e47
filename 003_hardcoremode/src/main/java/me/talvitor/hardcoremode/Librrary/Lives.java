/*
 * Runs two repeating scheduler tasks for the lives system. enable shows each opted-in online
 * player's remaining lives in the action bar. run gives back one life at a time to players in
 * Data's renewing-lives map once their stored end time passes. It keeps them listed with a fresh
 * end time until they are back at lives.default-count, and end times in that map are Unix seconds.
 */
package me.talvitor.hardcoremode.Librrary;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.MessagesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Lives {

    public static void enable()
    {
        // The config is read once here, and every run of the task reuses this same object.
        YamlConfiguration config = FilesManager.getConfigYml();
        // Runs at once and then every 40 ticks, which is two seconds at the normal 20 ticks per
        // second.
        Bukkit.getScheduler().runTaskTimer(Data.plugin, () ->
        {
            for (Player player : Bukkit.getOnlinePlayers())
            {
                YamlConfiguration userdata = UserDataManager.getUserDataYml(player);
                // Players without a data file, or with lives-info turned off, get no bar.
                if (userdata == null){ continue;}
                if (!userdata.getBoolean("lives-info")) continue;
                // Replaces ${lives} in lives.bar-info with the stored count and translates &
                // colour codes.
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&',config.getString("lives.bar-info").replace("${lives}", userdata.get("lives").toString()))));
            }
        }, 0, 40);
    }
    
    public static void run()
    {
        YamlConfiguration config = FilesManager.getConfigYml();
        // A non-numeric renewal interval stops the method before scheduling, so no lives are
        // renewed at all.
        if (!Numeric.check(config.getString("lives.renewing-lives.time-without-death"))){
            Main.errLog("Configuration error - file config.yml - line 162 - time-without-death");
            Main.errLog("Value time-without-death is not a number");
            return;
        }
        // Runs every 100 ticks, which is five seconds at 20 ticks per second.
        Bukkit.getScheduler().runTaskTimer(Data.plugin, () ->
        {
            Map<String, Integer> renewingLives = Data.getRenewingLives();
            for (Map.Entry<String, Integer> entry : renewingLives.entrySet())
            {
                String playerUuid = entry.getKey();
                int endTime = entry.getValue();
                // Current time in whole seconds, the same unit as the stored end times.
                int currentTimestamp = (int) (new Date().getTime() / 1000);
                // Converts the configured minutes to seconds, so 30 becomes 1800.
                int timeWithoutDeath = config.getInt("lives.renewing-lives.time-without-death") * 60;
                YamlConfiguration userData = UserDataManager.getUserDataYml(Bukkit.getOfflinePlayer(UUID.fromString(playerUuid)));
                int lives = userData.getInt("lives");
                // Players already at or above the default count get nothing more.
                if (lives >= config.getInt("lives.default-count")) continue;
                if (currentTimestamp >= endTime)
                {
                    userData.set("lives", lives + 1);
                    UserDataManager.save(playerUuid, userData);
                    if (Bukkit.getOfflinePlayer(UUID.fromString(playerUuid)).isOnline()) {
                        Bukkit.getOfflinePlayer(UUID.fromString(playerUuid)).getPlayer().sendMessage(MessagesManager.getMessage("renewed-life"));
                    }
                    // Reaching the default count ends renewal for this player, so the entry is
                    // dropped.
                    if (lives + 1 >= config.getInt("lives.default-count"))
                    {
                        Map<String, Integer> map = Data.getRenewingLives();
                        map.remove(playerUuid);
                        Data.saveRenewingLives(map);
                        continue;
                    }
                    // Otherwise the next life is due one full interval from now; with 1800 seconds
                    // and now at 1000, the new end time is 2800.
                    Map<String, Integer> map = Data.getRenewingLives();
                    if(map.containsKey(playerUuid))
                    {
                        map.replace(playerUuid, map.get(playerUuid), currentTimestamp + timeWithoutDeath);
                    }
                    else {
                        map.put(playerUuid, currentTimestamp + timeWithoutDeath);
                    }
                    Data.saveRenewingLives(map);
                }
            }
        }, 0, 100);
    }
}
