/*
 * Works out how long a player is banned after a death, from the plugin config and the player's own
 * YAML data file. get() handles lives first: on a death it takes one life, saves the file, and
 * returns a zero time while lives stay at zero or above; otherwise it clamps lives to zero and
 * hands off to checkNext. checkNext picks the time by "ban-type": "constant" uses one fixed value
 * per permission or globally, and "increasing" looks up the value for the player's next death
 * level. Configuration problems are logged and leave the time at 0.0.
 */
package me.talvitor.hardcoremode.Librrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.MessagesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class BanTime {

    /**
     * Result holder: time stays 0.0 when lives remain, the ban type is unknown or the length
     * tables are empty.
     */
    public static class BanTimeClass {
        public Double time = 0.0;
    }

    public static BanTimeClass get(Player p, boolean death) {
        // Refreshes permissions so the hasPermission checks in checkNext see the player's current
        // ones.
        p.recalculatePermissions();
        BanTimeClass banTimeClass = new BanTimeClass();
        File file = new File(FilesManager.userdataFolder, p.getUniqueId() + ".yml");
        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();


        // Only a death with lives enabled costs a life. For example, lives 1 becomes 0 and returns
        // a zero time, while lives 0 becomes -1 and falls through to a real ban.
        if (death && config.getBoolean("lives.enable")) {
            yamlConfiguration.set("lives", yamlConfiguration.getInt("lives") - 1);
            p.sendMessage(MessagesManager.getMessage("lost-life"));
        }
        try {
            // The file is written even when nothing changed, for example when death is false.
            yamlConfiguration.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With lives disabled this check is skipped, so every call goes on to compute a ban time.
        if (config.getBoolean("lives.enable") && yamlConfiguration.getInt("lives") >= 0) {
            return banTimeClass;
        }
        // Resets a negative count to 0 so repeated deaths don't keep pushing lives further below
        // zero.
        if (yamlConfiguration.getInt("lives") <= -1){
            yamlConfiguration.set("lives", 0);
            try {
                yamlConfiguration.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return checkNext(p);
    }

    public static BanTimeClass checkNext(Player p) {

        BanTimeClass banTimeClass = new BanTimeClass();

        YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(p);
        YamlConfiguration config = FilesManager.getConfigYml();


        if (Objects.equals(config.getString("ban-type"), "constant")) {
            if (PlayerDeath.banRankTimeEnable) {
                boolean findPermission = false;
                // Keys are scanned in reverse map order, so the last key in the map that the
                // player holds wins; "default" is used if none match.
                List<String> allKeys = new ArrayList<>(PlayerDeath.banRankTime.keySet());
                Collections.reverse(allKeys);

                for (String key : allKeys) {
                    if (p.hasPermission(key)) {
                        banTimeClass.time = PlayerDeath.banRankTime.get(key);
                        findPermission = true;
                        break;
                    }
                }
                if (!findPermission) {
                    banTimeClass.time = PlayerDeath.banRankTime.get("default");
                }
            } else {
                banTimeClass.time = config.getDouble("ban-time");
            }
        } else if (Objects.equals(config.getString("ban-type"), "increasing")) {
            // The stored level is the current one, and the ban is chosen for the level after it.
            int currentBanLevel = yamlConfiguration.getInt("death-level");
            int nextBanLevel = currentBanLevel + 1;

            if (PlayerDeath.banRankLengthEnable) {
                List<String> allKeys = new ArrayList<>(PlayerDeath.banRankLength.keySet());
                Collections.reverse(allKeys);
                boolean findPermission = false;

                for (String key : allKeys) {


                    if (p.hasPermission(key)) {
                        LinkedHashMap<Integer, Double> rankLengthBans = PlayerDeath.banRankLength.get(key);
                        // An empty table for the matched permission is a config error; the method
                        // stops with time 0.0.
                        if (rankLengthBans.size() == 0) {
                            Main.errLog("Configuration error - file config.yml - line 97 - ban-rank-length");
                            Main.errLog("Ban length increasing by rank is enabled, but no value found");
                            return banTimeClass;
                        }
                        // Without an exact entry the loop walks down to the nearest lower level,
                        // stopping at 0. For example, with levels 1, 2 and 3 and a next level of
                        // 5, it checks 5, 4, 3 and uses level 3's time.
                        if (rankLengthBans.get(nextBanLevel) == null) {
                            int i = nextBanLevel;
                            while (rankLengthBans.get(i) == null && i != 0) {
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
                if (!findPermission) {
                    // No permission matched, so the "default" table is used with the same fallback
                    // rules.
                    LinkedHashMap<Integer, Double> rankLengthBans = PlayerDeath.banRankLength.get("default");
                    if (rankLengthBans.size() == 0) {
                        Main.errLog("Configuration error - file config.yml - line 97 - ban-rank-length");
                        Main.errLog("Ban length increasing by rank is enabled, but no value found");
                        return banTimeClass;
                    }
                    if (rankLengthBans.get(nextBanLevel) == null) {
                        int i = nextBanLevel;
                        while (rankLengthBans.get(i) == null && i != 0) {
                            i--;
                        }
                        banTimeClass.time = rankLengthBans.get(i);
                    } else {
                        banTimeClass.time = rankLengthBans.get(nextBanLevel);
                    }

                }
            } else {
                // Without per-rank lengths the global Data.bansLength table applies, with the same
                // walk-down for missing levels.
                if (Data.bansLength.size() == 0) {
                    Main.errLog("Configuration error - file config.yml - line 81 - ban-length");
                    Main.errLog("Value ban-length is selected increasing but ban-length is empty");
                    return banTimeClass;
                }
                if (Data.bansLength.get(nextBanLevel) == null) {
                    int i = nextBanLevel;
                    while (Data.bansLength.get(i) == null && i != 0) {
                        i--;
                    }
                    banTimeClass.time = Data.bansLength.get(i);
                } else {
                    banTimeClass.time = Data.bansLength.get(nextBanLevel);
                }
            }
        } else {
            // Any other or missing "ban-type" value lands here and leaves the time at 0.0.
            Main.errLog("Configuration error - file config.yml - line 37 - ban-type");
            Main.errLog("Incorrect value selected, enter \"increasing\" or \"constant\"");
        }

        return banTimeClass;
    }
}
