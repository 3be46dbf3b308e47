/*
 * Works out how long a player's ban lasts after death, using config.yml and the player's own data
 * file. If lives are enabled and the player still has some, no time is set. Otherwise ban-type
 * picks either a fixed time or one that grows with the player's death level. Either kind can be
 * overridden per permission rank through the tables held in PlayerDeath. Empty tables or a wrong
 * ban-type are logged through Main.errLog and leave the time at zero.
 */
package me.talvitor.hardcoremode.Librrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class BanTime {
    public static class BanTimeClass {
        public String banType;
        /**
         * Starts at 0 so that each early return in get hands back no ban time.
         */
        public Double time = 0d;
    }
    /**
     * Returns the ban length for the player's current state; callers get 0 when the player still
     * has lives or when a setting is wrong.
     */
    public static BanTimeClass get(Player p){
        // Refreshes the player's permissions first so the rank checks below see current grants.
        p.recalculatePermissions();
        BanTimeClass banTimeClass = new BanTimeClass();
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();
        // A player with lives left is not banned, so the time stays at 0.
        if (config.getBoolean("lives.enable") && yamlConfiguration.getInt("lives") > 0){ return banTimeClass;}
        if (Objects.equals(config.getString("ban-type"), "constant"))
        {
            if (PlayerDeath.banRankTimeEnable)
            {
                boolean findPermission = false;
                List<String> allKeys = new ArrayList<>(PlayerDeath.banRankTime.keySet());
                // Reversing the key order makes the rank listed last get tested first, and the
                // first one held wins. With keys default, vip, admin, a player holding both vip
                // and admin gets admin's time.
                Collections.reverse(allKeys);
                for (String key : allKeys) {
                    if (p.hasPermission(key)) {
                        banTimeClass.time = PlayerDeath.banRankTime.get(key);
                        findPermission = true;
                        break;
                    }
                }
                if (!findPermission)
                {
                    // Holding none of the listed ranks falls back to the "default" entry.
                    banTimeClass.time = PlayerDeath.banRankTime.get("default");
                }
            } else {
                banTimeClass.time = config.getDouble("ban-time");
            }
        } else if (Objects.equals(config.getString("ban-type"), "increasing")) {
            // The time is looked up for the level the player is about to reach, so death-level 2
            // reads entry 3.
            int currentBanLevel = yamlConfiguration.getInt("death-level");
            int nextBanLevel = currentBanLevel + 1;
            if (PlayerDeath.banRankLengthEnable)
            {
                List<String> allKeys = new ArrayList<>(PlayerDeath.banRankLength.keySet());
                Collections.reverse(allKeys);
                boolean findPermission = false;
                // The first held rank reached sets the time: the last one listed, as for
                // ban-rank-time.
                for (String key : allKeys) {

                    if (p.hasPermission(key)) {
                        LinkedHashMap<Integer, Double> rankLengthBans = PlayerDeath.banRankLength.get(key);

                        if (rankLengthBans.size() == 0)
                        {
                            Main.errLog("Configuration error - file config.yml - line 97 - ban-rank-length");
                            Main.errLog("Ban length increasing by rank is enabled, but no value found");
                            return banTimeClass;
                        }
                        // If the exact level has no entry, the lookup steps down to the nearest
                        // lower level that has one. With entries {1: 10, 2: 30} and next level 5,
                        // it checks 5, 4 and 3, then finds 2 and uses 30. The walk stops at 0 and
                        // takes whatever entry 0 holds.
                        if (rankLengthBans.get(nextBanLevel) == null)
                        {
                            int i = nextBanLevel;
                            while (rankLengthBans.get(i) == null && i != 0)
                            {
                                i--;
                            }
                            banTimeClass.time = rankLengthBans.get(i);
                        } else {
                            banTimeClass.time = rankLengthBans.get(nextBanLevel);
                        }
                        findPermission = true;
                        break;
                    }
                }
                // No held rank matched, so the "default" rank's table is used with the same
                // exact-or-next-lower lookup.
                if (!findPermission)
                {
                    LinkedHashMap<Integer, Double> rankLengthBans = PlayerDeath.banRankLength.get("default");

                    if (rankLengthBans.size() == 0)
                    {
                        Main.errLog("Configuration error - file config.yml - line 97 - ban-rank-length");
                        Main.errLog("Ban length increasing by rank is enabled, but no value found");
                        return banTimeClass;
                    }
                    if (rankLengthBans.get(nextBanLevel) == null)
                    {
                        int i = nextBanLevel;
                        while (rankLengthBans.get(i) == null && i != 0)
                        {
                            i--;
                        }
                        banTimeClass.time = rankLengthBans.get(i);
                    } else {
                        banTimeClass.time = rankLengthBans.get(nextBanLevel);
                    }
                }
            } else {
                // Without rank overrides, the global ban-length table in Data is used with the
                // same exact-or-next-lower lookup.
                if (Data.bansLength.size() == 0)
                {
                    Main.errLog("Configuration error - file config.yml - line 81 - ban-length");
                    Main.errLog("Value ban-length is selected increasing but ban-length is empty");
                    return banTimeClass;
                }
                if (Data.bansLength.get(nextBanLevel) == null)
                {
                    int i = nextBanLevel;
                    while (Data.bansLength.get(i) == null && i != 0)
                    {
                        i--;
                    }
                    banTimeClass.time = Data.bansLength.get(i);
                } else {
                    banTimeClass.time = Data.bansLength.get(nextBanLevel);
                }
            }
        }else {
            // Any ban-type other than constant or increasing logs an error and leaves the time at
            // 0.
            Main.errLog("Configuration error - file config.yml - line 37 - ban-type");
            Main.errLog("Incorrect value selected, enter \"increasing\" or \"constant\"");
            return banTimeClass;
        }
        return banTimeClass;
    }
}
