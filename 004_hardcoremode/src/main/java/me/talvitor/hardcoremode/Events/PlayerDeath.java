/*
 * Bans a player who dies for the time BanTime.get computes and kicks them shortly afterwards. For
 * the increasing ban type, it also raises the death level stored in their userdata file so the
 * next ban is longer. Before banning, it cancels the player's task recorded in Data.tasksID, and
 * it skips ops or holders of the no-death permission when configured. After the ban step, it can
 * strike a lightning effect and store, in Data's lowering-ban map, the time at which a death-free
 * period ends. The static fields hold the rank-based time tables, and the switches for them, that
 * BanTime.get reads.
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

    public static boolean banRankTimeEnable = false;
    /**
     * Maps a permission node to a constant ban length in minutes. Insertion order matters because
     * BanTime.get scans the keys from last to first, with the key default as the fallback.
     */
    public static LinkedHashMap<String, Double> banRankTime = new LinkedHashMap<>();

    public static boolean banRankLengthEnable = false;
    /**
     * Maps a permission node to a table from death level to ban minutes, for the increasing type.
     * It is scanned last-to-first with a default fallback, like banRankTime.
     */
    public static LinkedHashMap<String, LinkedHashMap<Integer, Double>> banRankLength = new LinkedHashMap<>();

    @EventHandler(priority = EventPriority.HIGH)
    private void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();

        // Refreshes permissions before the permission checks here and in BanTime.get.
        p.recalculatePermissions();

        // The server's own death text, which replaces ${reason} on the ban screen.
        String deathMessage = e.getDeathMessage();

        File file = new File(FilesManager.userdataFolder, p.getUniqueId() + ".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);

        YamlConfiguration config = FilesManager.getConfigYml();

        // Starts with a newline; each configured ban-reason line is appended with its own trailing
        // newline.
        String reason = "\n";

        // Checked first, so a non-numeric ban-time stops banning, lightning and the lowering-ban
        // update, even for the increasing type, which never reads ban-time.
        if (!Numeric.check(config.getString("ban-time"))) {
            Main.errLog("Configuration error - file config.yml - line 41 - ban-time");
            Main.errLog("Value ban-time is not a number");
            return;
        }

        // Runs before the exemption checks, so the task is cancelled even for ops and permission
        // holders.
        if (Data.tasksID.containsKey(p.getUniqueId().toString())) {
            Bukkit.getScheduler().cancelTask(Data.tasksID.get(p.getUniqueId().toString()));
        }
        if (config.getBoolean("admin-no-ban-after-death")) {
            if (p.isOp()) {
                return;
            }
        }

        if (config.getString("no-death-permission") != null && p.hasPermission(config.getString("no-death-permission"))) {
            return;
        }

        for (String x : config.getStringList("ban-reason")) {
            reason += x + "\n";
        }

        BanTime.BanTimeClass banTimeClass = BanTime.get(p);

        // A zero time, e.g. from a rank mapped to 0, skips the ban, kick and level increase, but
        // the lightning and lowering-ban steps below still run.
        if (banTimeClass.time > 0) {
            Calendar calendar = Calendar.getInstance();
            // Whole minutes come from the integer part of the time; ConvertTime.secTime supplies
            // the extra seconds.
            calendar.add(Calendar.MINUTE, banTimeClass.time.intValue());
            calendar.add(Calendar.SECOND, ConvertTime.secTime(banTimeClass.time));

            Date date = calendar.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            reason = reason.replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time))
                    .replace("${date}", sdf.format(date))
                    .replace("${reason}", deathMessage);

            reason = ChatColor.translateAlternateColorCodes('&', reason);

            // A name ban that expires at the computed date, with no source given.
            Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), ChatColor.translateAlternateColorCodes('&', reason) + "\n\n",
                    date, null);

            Data.kickList.add(p.getUniqueId().toString());

            String finalReason = reason;
            // The kick waits 5 ticks (a quarter second at 20 ticks per second) instead of running
            // inside the death event.
            Bukkit.getScheduler().runTaskLater(Data.plugin, () -> p.kickPlayer(ChatColor.translateAlternateColorCodes('&', finalReason)), 5L);

            // PlayerJoin can set this back to false when it shows the next-death message.
            yamlConfiguration.set("last-ban", true);

            // The level is raised after this ban was computed. For example, from stored level 0
            // this death used entry 1 and stores 1, so the next death reads entry 2.
            if (config.getString("ban-type").equals("increasing")) {
                int currentBanLevel = yamlConfiguration.getInt("death-level");
                int nextBanLevel = currentBanLevel + 1;

                yamlConfiguration.set("death-level", nextBanLevel);
                try {
                    yamlConfiguration.save(file);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (config.getBoolean("death-lightning")) {
            p.getWorld().strikeLightningEffect(p.getLocation());
        }

        if (config.getBoolean("lowering-ban.enable") && Numeric.check(config.getString("lowering-ban.time-without-death"))) {
            // Seconds since the epoch. time-without-death is in minutes, so 30 adds 1800 seconds.
            int timestamp = (int) (new Date().getTime() / 1000);
            int timeWithoutDeath = config.getInt("lowering-ban.time-without-death") * 60;

            Map<String, Integer> map = Data.getLoweringBans();

            if (map.containsKey(p.getUniqueId().toString())) {
                // Any earlier deadline is overwritten, so each death restarts the death-free
                // period.
                map.replace(p.getUniqueId().toString(), map.get(p.getUniqueId().toString()), timestamp + timeWithoutDeath);
            } else {
                map.put(p.getUniqueId().toString(), timestamp + timeWithoutDeath);
            }

            // Writes the whole map back through Data.
            Data.saveLoweringBans(map);
        }
    }
}
