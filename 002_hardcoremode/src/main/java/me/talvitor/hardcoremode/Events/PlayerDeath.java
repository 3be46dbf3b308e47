/*
 * Turns a player's death into a timed name ban followed by a kick. It first checks that ban-time
 * is numeric and cancels any task stored for the player in Data.tasksID, then returns early for
 * exempt players. Otherwise it sets the last-ban flag that PlayerJoin reads and builds the reason
 * text. It takes the length from ban-time or from Data.bansLength by death level, bans until then
 * and kicks five ticks later. Last it sets the death message, lightning and lowering-ban deadline.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.ConvertTime;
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
        // Starts with a line break, and each ban-reason line adds one more, so the kick text opens
        // with a blank line.
        String reason = "\n";
        if (!Numeric.check(config.getString("ban-time"))) {
            Main.errLog("Configuration error - file config.yml - line 41 - ban-time");
            Main.errLog("Value ban-time is not a number");
            return;
        }
        // Runs before the exemption checks, so the stored task is cancelled even for players who
        // are not banned; the map entry itself stays.
        if (Data.tasksID.containsKey(p.getUniqueId().toString())) { Bukkit.getScheduler().cancelTask(Data.tasksID.get(p.getUniqueId().toString())); }
        double time = config.getDouble("ban-time");
        // check permission or OP
        if (config.getBoolean("admin-no-ban-after-death") && p.isOp()) {
            return;
        }
        if (config.getBoolean("no-death-permission") && p.hasPermission("no-death-permission")) {
            return;
        }
        // Saved at once so PlayerJoin can show the next-death message after the ban and then clear
        // the flag.
        yamlConfiguration.set("last-ban", true);
        UserDataManager.save(p.getUniqueId().toString(), yamlConfiguration);
        // build ban reason to one string
        for (String x : config.getStringList("ban-reason")) {
            reason += x + "\n";
        }
        if (config.getString("ban-type").equals("constant")) {
            Calendar calendar = Calendar.getInstance();
            // Expiry is now plus the whole minutes of time, then the seconds that
            // ConvertTime.secTime derives from it.
            calendar.add(Calendar.MINUTE, (int) time);
            calendar.add(Calendar.SECOND, ConvertTime.secTime(time));
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            reason = reason.replace("${time}", ConvertTime.min(time) + " " + ConvertTime.sec(time))
                    .replace("${date}", sdf.format(date));
            reason = ChatColor.translateAlternateColorCodes('&', reason);
            // A ban by name, not by UUID, ending at date, with null passed as its source.
            Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), ChatColor.translateAlternateColorCodes('&', reason) + "\n\n", date, null);
            Data.kickList.add(p.getUniqueId().toString());
            String finalReason = reason;
            // The kick runs as a scheduled task 5 ticks later, after this handler has returned.
            Bukkit.getScheduler().runTaskLater(Data.plugin, () -> {
                p.kickPlayer(ChatColor.translateAlternateColorCodes('&', finalReason));
            }, 5L);
        } else if (config.getString("ban-type").equals("increasing")) {
            if (Data.bansLength.size() <= 0) {
                Main.errLog("Configuration error - file config.yml - line 51 - ban-length");
                Main.errLog("Value ban-length is selected increasing but ban-length is empty");
                return;
            }
            int currentBanLevel = yamlConfiguration.getInt("death-level");
            int nextBanLevel = currentBanLevel + 1;
            // death-level rises only when the next level is configured; past the top level, the
            // top length repeats. Example: with {1: 30, 2: 60, 3: 120}, death-level 1 gives 60 and
            // stores 2. Death-level 3 looks up 4, walks down to 3, gives 120 and leaves the level
            // at 3.
            if (Data.bansLength.get(nextBanLevel) == null) {
                int i = nextBanLevel;
                while (Data.bansLength.get(i) == null && i != 0) {
                    i--;
                }
                time = Data.bansLength.get(i);
            } else {
                time = Data.bansLength.get(nextBanLevel);
                yamlConfiguration.set("death-level", nextBanLevel);
                try {
                    yamlConfiguration.save(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, (int) time);
            calendar.add(Calendar.SECOND, ConvertTime.secTime(time));
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            reason = reason.replace("${time}", ConvertTime.min(time) + " " + ConvertTime.sec(time))
                    .replace("${date}", sdf.format(date));
            reason = ChatColor.translateAlternateColorCodes('&', reason);
            Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), ChatColor.translateAlternateColorCodes('&', reason) + "\n\n", date, null);
            Data.kickList.add(p.getUniqueId().toString());
            String finalReason = reason;
            Bukkit.getScheduler().runTaskLater(Data.plugin, () -> {
                p.kickPlayer(ChatColor.translateAlternateColorCodes('&', finalReason));
            }, 5L);
        } else {
            // Any ban-type other than the two names logs an error and skips the message, lightning
            // and lowering-ban steps.
            Main.errLog("Configuration error - file config.yml - line 36 - ban-type");
            Main.errLog("Incorrect value selected, enter \"increasing\" or \"constant\"");
            return;
        }
        // With death-reason-enable on, the vanilla message is blanked because EntityDeath
        // broadcasts its own; with it off, death-message replaces it, filled with this death's
        // time.
        if (!(config.getBoolean("death-reason-enable")) && config.getString("death-message") != null) {
            e.setDeathMessage(ChatColor.translateAlternateColorCodes('&', config.getString("death-message").replace("${player}", p.getName()).replace("${time}", ConvertTime.min(time) + " " + ConvertTime.sec(time))));
        } else if (config.getBoolean("death-reason-enable")) {
            e.setDeathMessage("");
        }
        if (config.getBoolean("death-lightning")) {
            p.getWorld().strikeLightningEffect(p.getLocation());
        }
        if (config.getBoolean("lowering-ban.enable") && Numeric.check(config.getString("lowering-ban.time-without-death"))) {
            // Deadline in epoch seconds: for example, time-without-death 30 gives 1800 seconds, so
            // the stored value is now plus 1800.
            int timestamp = (int) (new Date().getTime() / 1000);
            int timeWithoutDeath = config.getInt("lowering-ban.time-without-death") * 60;
            Map<String, Integer> map = Data.getLoweringBans();
            if (map.containsKey(p.getUniqueId().toString())) {
                // The old value passed here was just read from the map, so the replace always
                // takes effect and a new death restarts the wait.
                map.replace(p.getUniqueId().toString(), map.get(p.getUniqueId().toString()), timestamp+timeWithoutDeath);
            } else {
                map.put(p.getUniqueId().toString(), timestamp+timeWithoutDeath);
            }
            Data.saveLoweringBans(map);
        }
    }
}
