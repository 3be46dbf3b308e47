/*
 * Lowers players' death-level over time, which shrinks the bans that BanTime computes in
 * increasing mode. After checking its two settings, run schedules a task every 100 ticks. The task
 * walks Data's lowering-bans map, which holds a player UUID and an end time in Unix seconds. Each
 * time an end time passes, the level drops by lowering-ban.lowered-level and a new end time is
 * set; once the level reaches 0, the player leaves the map.
 */
package me.talvitor.hardcoremode.Librrary;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class LoweringBan {
    public static void run() {
        YamlConfiguration config = FilesManager.getConfigYml();
        // Each failed check logs the setting and returns before scheduling, so lowering never
        // runs.
        if (!Numeric.check(config.getString("lowering-ban.time-without-death"))){
            Main.errLog("Configuration error - file config.yml - line 136 - time-without-death");
            Main.errLog("Value time-without-death is not a number");
            return;
        }
        if (!Numeric.check(config.getString("lowering-ban.lowered-level"))){
            Main.errLog("Configuration error - file config.yml - line 137 - lowered-level");
            Main.errLog("Value lowered-level is not a number");
            return;
        }
        // Only a positive step is accepted.
        if (config.getInt("lowering-ban.lowered-level") <= 0){
            Main.errLog("Configuration error - file config.yml - line 137 - lowered-level");
            Main.errLog("The number must be greater than zero");
            return;
        }
        Bukkit.getScheduler().runTaskTimer(Data.plugin, () ->
        {
            Map<String, Integer> loweringBans = Data.getLoweringBans();
            for (Map.Entry<String, Integer> entry : loweringBans.entrySet())
            {
                String playerUuid = entry.getKey();
                int endTime = entry.getValue();
                int currentTimestamp = (int) (new Date().getTime() / 1000);
                int timeWithoutDeath = config.getInt("lowering-ban.time-without-death") * 60;
                int loweredLevel = config.getInt("lowering-ban.lowered-level");
                YamlConfiguration userData = UserDataManager.getUserDataYml(Bukkit.getOfflinePlayer(UUID.fromString(playerUuid)));
                int deathLevel = userData.getInt("death-level");
                // Players already at level 0 or below are simply removed from the map.
                if (deathLevel <= 0){
                    Map<String, Integer> map = Data.getLoweringBans();
                    map.remove(playerUuid);
                    Data.saveLoweringBans(map);
                    continue;
                }
                if (currentTimestamp >= endTime)
                {
                    // The level is clamped at 0, so level 3 with lowered-level 5 gives 0 rather
                    // than -2.
                    if (deathLevel - loweredLevel < 0)
                    {
                        userData.set("death-level", 0);
                    } else {
                        userData.set("death-level", deathLevel - loweredLevel);
                    }
                    // For example, level 3 with step 2 becomes 1 and gets a new end time; at the
                    // next expiry it reaches 0 and is removed.
                    if (userData.getInt("death-level") == 0){
                        Map<String, Integer> map = Data.getLoweringBans();
                        map.remove(playerUuid);
                        Data.saveLoweringBans(map);
                        // The user data is saved here as well, because the continue skips the save
                        // further down.
                        UserDataManager.save(playerUuid, userData);
                        continue;
                    }
                    UserDataManager.save(playerUuid, userData);
                    // The new end time is one full interval from now; with now at 1000 and 60
                    // minutes, it is 4600.
                    Map<String, Integer> map = Data.getLoweringBans();
                    if(map.containsKey(playerUuid))
                    {
                        map.replace(playerUuid, map.get(playerUuid), currentTimestamp + timeWithoutDeath);
                    } else {
                        map.put(playerUuid, currentTimestamp + timeWithoutDeath);
                    }
                    Data.saveLoweringBans(map);
                }
            }
        }, 0, 100);
    }
}
