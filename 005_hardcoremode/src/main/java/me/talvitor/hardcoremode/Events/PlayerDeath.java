/*
 * Turns a player's death into a timed ban by name. It first checks the config and exemptions, then
 * marks the player's userdata with last-ban. It builds the reason from the ban-reason lines, bans
 * the player until now plus the ban length, and kicks them a few ticks later. In increasing mode
 * the length comes from Data.bansLength by death level, and the level is raised and saved.
 * Afterwards it sets or blanks the death message, can strike cosmetic lightning, and records a
 * lowering-ban deadline; the join listener later reads the last-ban flag.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.Numeric;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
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

    @EventHandler(priority = EventPriority.HIGH)
    private void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        File file = new File(FilesManager.userdataFolder, p.getUniqueId() + ".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();
        // The reason starts with a line break and each ban-reason line is appended followed by
        // one, so lines A and B give a break, A, a break, B, a break.
        String reason = "\n";
        // A non-numeric ban-time aborts the whole handler before any task is cancelled or any ban
        // is made.
        if (!Numeric.check(config.getString("ban-time"))) {
            Main.errLog("Configuration error - file config.yml - line 41 - ban-time");
            Main.errLog("Value ban-time is not a number");
            return;
        }
        // if player has task, cancel now
        if (Data.tasksID.containsKey(p.getUniqueId().toString()))
            Bukkit.getScheduler().cancelTask(Data.tasksID.get(p.getUniqueId().toString()));
        int time = config.getInt("ban-time");
        // These exemptions are checked after the player's pending task has already been cancelled,
        // so exempt players lose that task too.
        if (config.getBoolean("admin-no-ban-after-death") && p.isOp())
            return;
        if (config.getBoolean("no-death-permission") && p.hasPermission("no-death-permission"))
            return;
        // last-ban is set and saved before ban-type is validated, so it is stored even when an
        // invalid ban-type aborts further down.
        yamlConfiguration.set("last-ban", true);
        UserDataManager.save(p.getUniqueId().toString(), yamlConfiguration);

        // Set ban
        for (String x : config.getStringList("ban-reason"))
            reason += (x + "\n");
        if (config.getString("ban-type").equals("constant")) {
            // Find current time and add players ban time
            Calendar calendar = Calendar.getInstance();
            // The ban expires time minutes from now; with ban-time 60 at 12:00 the date is 13:00,
            // and ${date} is rendered as yyyy-MM-dd HH:mm:ss.
            calendar.add(Calendar.MINUTE, time);
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            reason = reason.replace("${time}", time + "").replace("${date}", sdf.format(date));
            reason = ChatColor.translateAlternateColorCodes('&', reason);
            Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), ChatColor.translateAlternateColorCodes('&', reason) + "\n\n", date, null);
            Data.kickList.add(p.getUniqueId().toString());
            String finalReason = reason;
            // The kick is scheduled five ticks later instead of running inside the event; the UUID
            // is added to Data.kickList just before.
            Bukkit.getScheduler().runTaskLater(Data.plugin, () -> p.kickPlayer(ChatColor.translateAlternateColorCodes('&', finalReason)), 5);
        } else if (config.getString("ban-type").equals("increasing")) {
            if (Data.bansLength.size() > 0) {
                // Get player death level
                int currentBanLevel = yamlConfiguration.getInt("death-level");
                int nextBanLevel = currentBanLevel + 1;
                // When no length exists for the next level, the highest configured level below it
                // is used and death-level stays unchanged. A player past the last level therefore
                // keeps getting that level's length. Example: levels 1 to 3 configured and
                // death-level 3, so level 4 is missing, the level 3 length is used, and
                // death-level stays 3.
                if (Data.bansLength.get(nextBanLevel) == null) {
                    int level = nextBanLevel;
                    while (Data.bansLength.get(level) == null && level != 0)
                        level--;
                    time = Data.bansLength.get(level).intValue();
                } else {
                    time = Data.bansLength.get(nextBanLevel).intValue();
                    // This is the only place the level advances, and it is saved straight to the
                    // userdata file.
                    yamlConfiguration.set("death-level", nextBanLevel);
                    try {
                        yamlConfiguration.save(file);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                Main.errLog("Configuration error - file config.yml - line 51 - ban-length");
                Main.errLog("Value ban-length is selected increasing but ban-length is empty");
                return;
            }
            // Find current time and add players ban time
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, time);
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            reason = reason.replace("${time}", time + "").replace("${date}", sdf.format(date));
            reason = ChatColor.translateAlternateColorCodes('&', reason);
            Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), ChatColor.translateAlternateColorCodes('&', reason) + "\n\n", date, null);
            Data.kickList.add(p.getUniqueId().toString());
            String finalReason = reason;
            Bukkit.getScheduler().runTaskLater(Data.plugin, () -> p.kickPlayer(ChatColor.translateAlternateColorCodes('&', finalReason)), 5);
        } else {
            Main.errLog("Configuration error - file config.yml - line 36 - ban-type");
            Main.errLog("Incorrect value selected, enter \"increasing\" or \"constant\"");
            return;
        }

        // If reason enable, customize deathMessage
        if (!config.getBoolean("death-reason-enable") && config.getString("death-message") != null) {
            e.setDeathMessage(
                    ChatColor.translateAlternateColorCodes(
                            '&', config
                                    .getString("death-message")
                                    .replace("${player}", p.getName())
                                    .replace("${time}", time + "")
                    )
            );
        } else if (config.getBoolean("death-reason-enable"))
            e.setDeathMessage("");

        // If death-lightning is true, strike lightning
        if (config.getBoolean("death-lightning"))
            p.getWorld().strikeLightningEffect(p.getLocation());

        // Manage lowering-ban system
        if (config.getBoolean("lowering-ban.enable") && Numeric.check(config.getString("lowering-ban.time-without-death"))) {
            // Stores an absolute deadline in epoch seconds: with time-without-death 30, the entry
            // is now + 1800. A later death replaces the previous deadline.
            int timestamp = (int) (new Date().getTime() / 1000L);
            int timeWithoutDeath = config.getInt("lowering-ban.time-without-death") * 60;
            Map<String, Integer> loweringBans = Data.getLoweringBans();
            if (loweringBans.containsKey(p.getUniqueId().toString()))
                loweringBans.replace(p.getUniqueId().toString(), loweringBans.get(p.getUniqueId().toString()), (timestamp + timeWithoutDeath));
            else
                loweringBans.put(p.getUniqueId().toString(), (timestamp + timeWithoutDeath));
            Data.saveLoweringBans(loweringBans);
        }
    }

}
