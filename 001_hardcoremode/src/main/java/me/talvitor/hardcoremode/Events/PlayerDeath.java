/*
 * Turns a player's death into the plugin's hardcore consequences. A ban length from BanTime is
 * zeroed for exempt players, a configured death message replaces the vanilla one, and a positive
 * length name-bans and kicks the player. The per-player renewing-lives and lowering-ban deadlines
 * kept in Data are also reset. The damager field is shared by both handlers and all players; the
 * death handler overwrites it from the dead player's last damage cause before reading it.
 */
package me.talvitor.hardcoremode.Events;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeath implements Listener {
    public static boolean banRankTimeEnable = false;
    public static LinkedHashMap<String, Double> banRankTime = new LinkedHashMap<>();
    public static boolean banRankLengthEnable = false;
    public static LinkedHashMap<String, LinkedHashMap<Integer, Double>> banRankLength = new LinkedHashMap<>();
    /**
     * The entity whose hit killed the player, taken from the death's own damage cause; it is used
     * as the killer name when the dead player has no player killer.
     */
    Entity damager = null;
    /**
     * Runs at HIGHEST priority, after lower-priority listeners, so the vanilla death message it
     * captures includes their changes.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    private void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        // A death with no recorded damage cause or cause type is ignored entirely: no message, no
        // ban and no deadline reset.
        if(p == null) return;
        EntityDamageEvent entityDamageEvent = p.getLastDamageCause();
        if(entityDamageEvent == null) return;
        EntityDamageEvent.DamageCause damageCause = entityDamageEvent.getCause();
        if(damageCause == null) return;
        // Only entity-caused damage yields a damager; other causes set it to null, which turns
        // ${killer} into unknown killer when there is no player killer.
        damager = entityDamageEvent instanceof EntityDamageByEntityEvent ? ((EntityDamageByEntityEvent) entityDamageEvent).getDamager() : null;
        p.recalculatePermissions();
        // Captured before the vanilla message is cleared below; it later fills ${reason} in the
        // ban text.
        String deathMsg = e.getDeathMessage();
        String deathMessage = "";
        File file = new File(FilesManager.userdataFolder, p.getUniqueId()+".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();
        // The ban text starts with a newline and each ban-reason line is appended followed by a
        // newline, so lines A and B give newline, A, newline, B, newline.
        String reason = "\n";
        String deathReason = damageCause.toString();
        // Its time field is used as minutes below: the integer part is added to the calendar as
        // minutes and ConvertTime.secTime supplies the seconds.
        BanTime.BanTimeClass banTimeClass = BanTime.get(p, true);
        if(config.getBoolean("death-reason-enable")) {
            e.setDeathMessage(null);
        }
        if(config.getBoolean("death-lightning"))
            p.getWorld().strikeLightningEffect(p.getLocation());
        // A zero time skips the ban block and selects the NO_BAN_ message key; this applies to
        // operators when admin-no-ban-after-death is set and to anyone with hardcoremode.nodeath.
        if(config.getBoolean("admin-no-ban-after-death") && p.isOp()) {
            banTimeClass.time = 0D;
        }
        if(p.hasPermission("hardcoremode.nodeath")) {
            banTimeClass.time = 0D;
        }
        if (config.getBoolean("lives.enable") && config.getBoolean("lives.renewing-lives.enable")) {
            // Deadlines are epoch seconds: with time-without-death 30 the stored value is now plus
            // 1800, and the three-argument replace succeeds because its expected value was just
            // read.
            int timestamp = (int) (new Date().getTime() / 1000);
            int timeWithoutDeath = config.getInt("lives.renewing-lives.time-without-death") * 60;
            Map<String, Integer> renewingLives = Data.getRenewingLives();
            if (renewingLives.containsKey(p.getUniqueId().toString()))
                renewingLives.replace(p.getUniqueId().toString(), renewingLives.get(p.getUniqueId().toString()), timestamp + timeWithoutDeath);
            else
                renewingLives.put(p.getUniqueId().toString(), timestamp + timeWithoutDeath);
            Data.saveRenewingLives(renewingLives);
        }
        // A non-numeric ban-time ends the handler here, after the lightning and renewing-lives
        // deadline but before task cancellation, any message or any ban.
        if(!Numeric.check(config.getString("ban-time"))) {
            Main.errLog("Configuration error - file config.yml - line 49 - ban-time");
            Main.errLog("Value ban-time is not a number");
            return;
        }
        if(Data.tasksLoweringBans.containsKey(p.getUniqueId().toString())) {
            Bukkit.getScheduler().cancelTask(Data.tasksLoweringBans.get(p.getUniqueId().toString()));
        }
        if(Data.tasksRenewingLives.containsKey(p.getUniqueId().toString())) {
            Bukkit.getScheduler().cancelTask(Data.tasksRenewingLives.get(p.getUniqueId().toString()));
        }

        /*
         * COOL DEATH MESSAGE CONFIG
         */
        if(config.getBoolean("death-reason-enable")) {
            // The key follows the cause name: a FALL death with zero time reads
            // death-reason.NO_BAN_FALL, otherwise death-reason.FALL; an absent key leaves the
            // message empty.
            if(banTimeClass.time == 0) {
                if(config.getString("death-reason.NO_BAN_"+deathReason)!=null) {
                    deathMessage = Objects.requireNonNull(config.getString("death-reason.NO_BAN_" + deathReason)).replace("${player}", p.getName());
                }
            }
            else {
                if(config.getString("death-reason."+deathReason)!=null) {
                    deathMessage = Objects.requireNonNull(config.getString("death-reason." + deathReason)).replace("${player}", p.getName()).replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time));
                }
            }
            // The killer is the player killer first, then the recorded damager's name, then the
            // text unknown killer.
            if(p.getKiller()!=null){
                deathMessage = deathMessage.replace("${killer}", p.getKiller().getName());
            }
            else {
                if(deathMessage.contains("${killer}")) {
                    if (damager != null) {
                        deathMessage = deathMessage.replace("${killer}", damager.getName());
                    } else {
                        deathMessage = deathMessage.replace("${killer}", "unknown killer");
                    }
                }
            }
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes( '&' ,deathMessage));
        }
        else {
            if(config.getBoolean("death-reason-enable")) {
                deathMessage = Objects.requireNonNull(config.getString("death-reason.OTHER")).replace("${player}", p.getName()).replace("${time}", ConvertTime.min(banTimeClass.time) + " " +  ConvertTime.sec(banTimeClass.time));
                if (p.getKiller() != null) {
                    deathMessage = deathMessage.replace("${killer}", p.getKiller().getName());
                } else {
                    if (deathMessage.contains("${killer}")) {
                        if (damager != null) {
                            deathMessage = deathMessage.replace("${killer}", damager.getName());
                        } else {
                            deathMessage = deathMessage.replace("${killer}", "unknown killer");
                        }
                    }
                }
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes( '&' ,deathMessage));
            }
        }
        /*
         * COOL DEATH MESSAGE CONFIG
         */
        List<String> banMessages = config.getStringList("ban-reason");
        for(String x : banMessages) {
            reason = reason + x + "\n";
        }

        // Only a positive time bans; otherwise the player stays online and death-level is
        // unchanged.
        if (banTimeClass.time > 0.0D) {
            // Expiry is now plus minutes then seconds; for time 2.5 the calendar first moves 2
            // minutes ahead.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE,banTimeClass.time.intValue());
            calendar.add(Calendar.SECOND,ConvertTime.secTime(banTimeClass.time));
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            reason = reason.replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time)).replace("${date}",sdf.format(date)).replace("${reason}", deathMsg);
            reason = ChatColor.translateAlternateColorCodes( '&' , reason);
            Bukkit.getBanList(BanList.Type.NAME).addBan(p.getName(), ChatColor.translateAlternateColorCodes('&',reason) + "\n\n", date,null);
            Data.kickList.add(p.getUniqueId().toString());
            String finalReason = reason;
            // The kick runs 5 ticks later, outside the death event; finalReason exists because the
            // lambda can capture only effectively final locals.
            Bukkit.getScheduler().runTaskLater(Data.plugin, () -> {
                p.kickPlayer(ChatColor.translateAlternateColorCodes('&', finalReason));
            }, 5);
            // This flag makes PlayerJoin show the next-death message on the player's next join.
            yamlConfiguration.set("last-ban", true);
            UserDataManager.save(p.getUniqueId().toString(), yamlConfiguration);
            // For increasing bans the stored death-level rises by one, e.g. 2 becomes 3, and is
            // written straight to the user file.
            if(config.getString("ban-type").equals("increasing")) {
                int currentBanLevel = yamlConfiguration.getInt("death-level");
                int nextBanLevel = currentBanLevel + 1;
                yamlConfiguration.set("death-level", nextBanLevel);
                try {
                    yamlConfiguration.save(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Uses the same deadline arithmetic as renewing lives and runs on every death reaching
        // this point, banned or not.
        if(config.getBoolean("lowering-ban.enable") && Numeric.check(config.getString("lowering-ban.time-without-death"))) {
            int timestamp = (int) (new Date().getTime() / 1000);
            int timeWithoutDeath = config.getInt("lowering-ban.time-without-death") * 60;
            Map<String, Integer> loweringBans = Data.getLoweringBans();
            if (loweringBans.containsKey(p.getUniqueId().toString()))
                loweringBans.replace(p.getUniqueId().toString(), loweringBans.get(p.getUniqueId().toString()), timestamp + timeWithoutDeath);
            else
                loweringBans.put(p.getUniqueId().toString(), timestamp + timeWithoutDeath);
            Data.saveLoweringBans(loweringBans);
        }
    }
    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent e) {
        // Records the damager for every entity-versus-entity hit; a death replaces it with its own.
        damager = e.getDamager();
    }


}
