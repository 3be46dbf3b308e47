/*
 * Turns a player's death into either a lost life or a timed ban. When lives are enabled and the
 * player has any left, one is consumed, the death message is hidden and no ban follows. While
 * renewing lives is on, its deadline is reset on every death. Otherwise, if ban-time is numeric,
 * the player's pending lowering and renewing tasks are cancelled. Unless the player is exempt, a
 * name ban of the length from BanTime.get is then issued, the player is kicked, the death level
 * rises for increasing bans and a lowering-ban deadline is stored.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.BanTime;
import me.talvitor.hardcoremode.Librrary.ConvertTime;
import me.talvitor.hardcoremode.Librrary.Numeric;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.MessagesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeath implements Listener {
    /**
     * Public static settings shared across the plugin; the LinkedHashMaps keep entries in
     * insertion order.
     */
    public static boolean banRankTimeEnable = false;
    public static LinkedHashMap<String, Double> banRankTime = new LinkedHashMap<>();
    public static boolean banRankLengthEnable = false;
    public static LinkedHashMap<String, LinkedHashMap<Integer, Double>> banRankLength = new LinkedHashMap<>();

    @EventHandler(priority = EventPriority.HIGH)
    private void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        p.recalculatePermissions();
        // Read before the lives step can clear it; it fills ${reason} in the ban text.
        String deathMessage = e.getDeathMessage();
        // The same userdata path that the direct saves below write to: the UUID plus ".yml" inside
        // the userdata folder.
        File file = new File(FilesManager.userdataFolder, p.getUniqueId() + ".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();
        // The ban text starts with a newline, and each ban-reason line is appended followed by
        // another one, so two lines A and B give "\nA\nB\n".
        String reason = "\n";
        boolean ban = true;
        // Lives
        if (config.getBoolean("lives.enable")) {
            // Zero lives means this death goes on to the ban step.
            if (yamlConfiguration.getInt("lives") > 0) {
                yamlConfiguration.set("lives", yamlConfiguration.getInt("lives") - 1);
                e.setDeathMessage(null);
                try {
                    yamlConfiguration.save(file);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                p.sendMessage(MessagesManager.getMessage("lost-life"));
                ban = false;
            }
            if (config.getBoolean("lives.renewing-lives.enable")) {
                // The deadline is in epoch seconds: with time-without-death set to 30 minutes, it
                // is now + 1800. An existing entry is overwritten, so each death restarts the
                // countdown.
                int timestamp = (int) (new Date().getTime() / 1000L);
                int timeWithoutDeath = config.getInt("lives.renewing-lives.time-without-death") * 60;
                Map<String, Integer> map = Data.getRenewingLives();
                if (map.containsKey(p.getUniqueId().toString())) {
                    map.replace(p.getUniqueId().toString(), map.get(p.getUniqueId().toString()), timestamp + timeWithoutDeath);
                } else {
                    map.put(p.getUniqueId().toString(), timestamp + timeWithoutDeath);
                }
                // The whole map is written back after the update.
                Data.saveRenewingLives(map);
            }
        }
        // death
        if (ban) {
            if (Numeric.check(config.getString("ban-time"))) {
                // Ban
                if (Data.tasksLoweringBans.containsKey(p.getUniqueId().toString())) {
                    Bukkit.getScheduler().cancelTask(Data.tasksLoweringBans.get(p.getUniqueId().toString()));
                }
                if (Data.tasksRenewingLives.containsKey(p.getUniqueId().toString())) {
                    Bukkit.getScheduler().cancelTask(Data.tasksRenewingLives.get(p.getUniqueId().toString()));
                }
                // The player is exempt when an op while admin-no-ban-after-death is true, or when
                // no-death-permission is set and the player holds that permission.
                if (!((p.isOp() && config.getBoolean("admin-no-ban-after-death")) || (config.getString("no-death-permission") != null && p.hasPermission(config.getString("no-death-permission"))))) {
                    for (String x : config.getStringList("ban-reason")) {
                        reason += x + "\n";
                    }

                    // time
                    BanTime.BanTimeClass banTimeClass = BanTime.get(p);
                    if (banTimeClass.time > 0) {
                        Calendar calendar = Calendar.getInstance();
                        // intValue truncates the fractional minutes, so 2.5 becomes 2 minutes; the
                        // seconds come from ConvertTime.secTime of the same value.
                        calendar.add(Calendar.MINUTE, banTimeClass.time.intValue());
                        calendar.add(Calendar.SECOND, ConvertTime.secTime(banTimeClass.time));
                        Date date = calendar.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        reason = reason.replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time))
                                .replace("${date}", sdf.format(date))
                                .replace("${reason}", deathMessage);
                        reason = ChatColor.translateAlternateColorCodes('&', reason);
                        // Bans by name until the computed date, with a null source.
                        Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(),
                                ChatColor.translateAlternateColorCodes('&', reason) + "\n\n",
                                date,
                                null);
                        // The UUID is recorded in Data.kickList, and the kick itself runs 5 ticks
                        // later through the scheduler instead of inside this event.
                        Data.kickList.add(p.getUniqueId().toString());
                        String finalReason = reason;
                        Bukkit.getScheduler().runTaskLater(Data.plugin, () -> p.kickPlayer(ChatColor.translateAlternateColorCodes('&', finalReason)), 5);
                        // last-ban lets PlayerJoin show the next-death info message once after
                        // this ban.
                        yamlConfiguration.set("last-ban", true);
                        UserDataManager.save(p.getUniqueId().toString(), yamlConfiguration);

                        // increasing death types
                        if (config.getString("ban-type").equals("increasing")) {
                            // death-level rises by one per ban, so 2 becomes 3; this write comes
                            // after the UserDataManager save, so it is saved straight to the file.
                            int currentBanLevel = yamlConfiguration.getInt("death-level");
                            int nextBanLevel = currentBanLevel + 1;
                            yamlConfiguration.set("death-level", nextBanLevel);
                            try {
                                yamlConfiguration.save(file);
                            } catch (IOException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    // lightning on death (if enable)
                    if (config.getBoolean("death-lightning")) {
                        p.getWorld().strikeLightningEffect(p.getLocation());
                    }

                    // timer for lowering ban
                    if (config.getBoolean("lowering-ban.enable")) {
                        if (Numeric.check(config.getString("lowering-ban.time-without-death"))) {
                            int timestamp = (int) (new Date().getTime() / 1000L);
                            // Same deadline arithmetic as for renewing lives: the minutes times
                            // 60, added to the current epoch seconds.
                            int timeWithoutDeath = config.getInt("lowering-ban.time-without-death") * 60;
                            Map<String, Integer> map = Data.getLoweringBans();
                            if (map.containsKey(p.getUniqueId().toString())) {
                                map.replace(p.getUniqueId().toString(), map.get(p.getUniqueId().toString()), timestamp + timeWithoutDeath);
                            } else {
                                map.put(p.getUniqueId().toString(), timestamp + timeWithoutDeath);
                            }
                            Data.saveLoweringBans(map);
                        }
                    }
                }
            } else {
                Main.errLog("Configuration error - file config.yml - line 49 - ban-time");
                Main.errLog("Value ban-time is not a number");
            }
        }
    }
}
