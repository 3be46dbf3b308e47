/*
 * Computes how long a player's next death ban would last, in minutes, from config.yml and the
 * player's userdata, without writing to either. The constant type takes a rank time from
 * PlayerDeath.banRankTime or the global ban-time. The increasing type looks up the player's stored
 * death level plus one, in a rank table from PlayerDeath.banRankLength or in Data.bansLength. Rank
 * keys are scanned from last inserted to first, so the last-listed permission the player holds
 * wins, with the key default as the fallback. The paths that log through Main.errLog return a time
 * of 0.0.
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

    /**
     * time starts at 0.0, which the callers treat as no ban.
     */
    public static class BanTimeClass
    {
        public String banType;
        public Double time = 0.0;
    }

    public static BanTimeClass get(Player p) {
        // Refreshed because rank selection below depends on hasPermission.
        p.recalculatePermissions();
        BanTimeClass banTimeClass = new BanTimeClass();
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);

        YamlConfiguration config = FilesManager.getConfigYml();

        // Objects.equals lets a missing ban-type fall through to the error branch instead of
        // throwing.
        if (Objects.equals(config.getString("ban-type"), "constant")) {

            if (PlayerDeath.banRankTimeEnable) {

                boolean findPermission = false;

                List<String> allKeys = new ArrayList<>(PlayerDeath.banRankTime.keySet());
                // Reversed so the last-listed rank is tried first. With keys default, vip, admin
                // and a player holding vip and admin, admin's time is used.
                Collections.reverse(allKeys);

                for (String key : allKeys) {
                    if (p.hasPermission(key)) {
                        banTimeClass.time = PlayerDeath.banRankTime.get(key);
                        findPermission = true;
                        break;
                    }
                }
                if (!findPermission) {
                    // No held rank, so the entry under the key default is used.
                    banTimeClass.time = PlayerDeath.banRankTime.get("default");

                    return banTimeClass;
                }

                return banTimeClass;
            }

            // Reached only when rank times are switched off.
            banTimeClass.time = config.getDouble("ban-time");
        } else if (Objects.equals(config.getString("ban-type"), "increasing")) {

            int currentBanLevel = yamlConfiguration.getInt("death-level");
            // The ban being computed is for the next death, hence the stored level plus one;
            // PlayerDeath raises the stored level after it bans.
            int nextBanLevel = currentBanLevel + 1;

            if (PlayerDeath.banRankLengthEnable) {

                List<String> allKeys = new ArrayList<>(PlayerDeath.banRankLength.keySet());
                Collections.reverse(allKeys);

                boolean findPermission = false;

                // The first match in reversed order, which is the last-listed held rank, wins.
                for (String key : allKeys) {

                    if (p.hasPermission(key)) {
                        LinkedHashMap<Integer, Double> rankLengthBans = PlayerDeath.banRankLength.get(key);

                        if (rankLengthBans.size() == 0) {
                            Main.errLog("Configuration error - file config.yml - line 92 - ban-rank-length");
                            Main.errLog("Ban length increasing by rank is enabled, but no value found");

                            return banTimeClass;
                        } else {
                            if (rankLengthBans.get(nextBanLevel) == null) {
                                // walk down to the highest level that has a value
                                int i;
                                // Walks down to the highest configured level at or below the
                                // wanted one, stopping at 0 at the latest. With entries for levels
                                // 1 and 3, a wanted level of 5 yields level 3's time.
                                for (i = nextBanLevel; rankLengthBans.get(i) == null && i != 0; i--) {
                                }
                                banTimeClass.time = rankLengthBans.get(i);
                            } else {
                                banTimeClass.time = rankLengthBans.get(nextBanLevel);
                            }
                        }

                        findPermission = true;
                        break;
                    }
                }
                if (!findPermission) {
                    // No held rank, so the default table is used with the same lookup.
                    LinkedHashMap<Integer, Double> rankLengthBans = PlayerDeath.banRankLength.get("default");

                    if (rankLengthBans.size() == 0) {
                        Main.errLog("Configuration error - file config.yml - line 92 - ban-rank-length");
                        Main.errLog("Ban length increasing by rank is enabled, but no value found");

                        return banTimeClass;
                    } else {
                        if (rankLengthBans.get(nextBanLevel) == null) {
                            int i;
                            for (i = nextBanLevel; rankLengthBans.get(i) == null && i != 0; i--) {
                            }
                            banTimeClass.time = rankLengthBans.get(i);
                        } else {
                            banTimeClass.time = rankLengthBans.get(nextBanLevel);
                        }
                    }

                }
            } else {
                // Without rank lengths, the global table in Data.bansLength, keyed by death level,
                // is used the same way.
                if (Data.bansLength.size() == 0) {
                    Main.errLog("Configuration error - file config.yml - line 51 - ban-length");
                    Main.errLog("Value ban-length is selected increasing but ban-length is empty");

                    return banTimeClass;
                } else {
                    if (Data.bansLength.get(nextBanLevel) == null) {
                        int i;
                        for (i = nextBanLevel; Data.bansLength.get(i) == null && i != 0; i--) {
                        }
                        banTimeClass.time = Data.bansLength.get(i);
                    } else {
                        banTimeClass.time = Data.bansLength.get(nextBanLevel);
                    }
                }
            }
        } else {
            // Any other ban-type value, or none, logs an error and returns 0.0.
            Main.errLog("Configuration error - file config.yml - line 36 - ban-type");
            Main.errLog("Incorrect value selected, enter \"increasing\" or \"constant\"");
            return banTimeClass;
        }

        return banTimeClass;
    }
}
