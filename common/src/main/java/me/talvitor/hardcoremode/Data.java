/*
 * Holds the plugin's shared static state and moves it between config.yml, the cache file and
 * memory. Event handlers read fields such as bansLength, isStaticBan, tasksID and kickList
 * directly. The load methods and setBanType fill those fields from config.yml. The get and save
 * pairs copy maps to and from sections under data in the cache file, and checkUpdate asks the
 * resource site for the newest version.
 */
package me.talvitor.hardcoremode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import me.talvitor.hardcoremode.Managers.FilesManager;

import org.bukkit.plugin.Plugin;

public class Data {

    /**
     * Part of the default update address built in checkUpdate.
     */
    public static int resourceId;
    public static String resourceURL, discussionURL, version;
    public static Plugin plugin;
    public static List<UUID> joinedOpsList = new ArrayList<>();
    /**
     * Maps a death level to a ban length in minutes, since PlayerDeath adds its whole part as
     * calendar minutes; the death handlers and the join handler look it up.
     */
    public static Map<Integer, Double> bansLength = new HashMap<>();
    /**
     * Maps player UUID text to a scheduler task id; PlayerDeath cancels the player's task on
     * death, and saveTasksID writes the map to the cache.
     */
    public static Map<String, Integer> tasksID = new HashMap<>();
    public static Map<String, Integer> tasksLoweringBans = new HashMap<>();
    public static Map<String, Integer> tasksRenewingLives = new HashMap<>();
    /**
     * True for every ban-type other than increasing, unknown values included.
     */
    public static boolean isStaticBan = false;
    /**
     * UUID text of each player that PlayerDeath has banned and is about to kick.
     */
    public static List<String> kickList = new ArrayList<>();
    // folders
    public static String pluginFolder = "plugins/HardcoreMode/";
    public static String languagesFolder = "plugins/HardcoreMode/languages/";
    /**
     * Has no trailing slash, unlike the two folders above; PlayerJoin passes it as the parent of
     * new File.
     */
    public static String userdataFolder = "plugins/HardcoreMode/userdata";
    public static String cacheFolder = "plugins/HardcoreMode/cache";
    // ANSI caps
    public static final String ANSI_RED = "\u001B[91m";
    public static final String ANSI_GREEN = "\u001B[32m";
    public static final String ANSI_YELLOW = "\u001B[93m";

    // spigot
    static {
        resourceId = 104642;
        resourceURL = "https://www.spigotmc.org/resources/hardcoremode-temporary-bans-after-death-1-13-x-1-19-x.104642/";
        discussionURL = resourceURL + "#discussion";
        // Stays N/A until checkUpdate stores the version read from the site.
        version = "N/A";
    }

    // load data from config.yml time for death level
    public static void loadBansLength() {
        // With no ban-length section, the table is left as it was.
        if (FilesManager.getConfigYml().getConfigurationSection("ban-length") == null) {
            return;
        }
        FilesManager.getConfigYml().getConfigurationSection("ban-length").getKeys(false).forEach(x -> {
            // Keys must be integers, or parseInt throws NumberFormatException; for example, keys 1
            // and 2 with values 30 and 60 give {1=30.0, 2=60.0}.
            bansLength.put(Integer.parseInt(x), FilesManager.getConfigYml().getDouble("ban-length." + x));
        });
        Map<Integer, Double> temporaryMap = new HashMap<>();
        // A TreeSet yields the keys in ascending order for the copy into the new map that replaces
        // the table.
        SortedSet<Integer> keys = new TreeSet<>(bansLength.keySet());
        for (Integer key : keys) {
            temporaryMap.put(key, bansLength.get(key));
        }
        bansLength = temporaryMap;
    }

    /**
     * Returns an empty map, not null, when the section is missing, so callers can iterate it
     * directly.
     */
    public static Map<String, Integer> getLastDeaths() {
        Map<String, Integer> ret = new HashMap<>();
        if (FilesManager.getCacheYml().getConfigurationSection("data.last-deaths") == null) {
            return ret;
        }
        FilesManager.getCacheYml().getConfigurationSection("data.last-deaths").getKeys(false).forEach(key -> {
            // Unlike getInt in the other getters, this cast throws ClassCastException when a
            // stored value is not an Integer.
            Integer content = (Integer) FilesManager.getCacheYml().get("data.last-deaths." + key);
            ret.put(key, content);
        });
        return ret;
    }

    public static Map<String, Integer> getLoweringBans() {
        Map<String, Integer> ret = new HashMap<>();
        if (FilesManager.getCacheYml().getConfigurationSection("data.lowering-bans") == null) {
            return ret;
        }
        FilesManager.getCacheYml().getConfigurationSection("data.lowering-bans").getKeys(false).forEach(x -> {
            // getInt gives 0 for a value that is not a number.
            ret.put(x, FilesManager.getCacheYml().getInt("data.lowering-bans." + x));
        });
        return ret;
    }

    public static Map<String, Integer> getRenewingLives() {
        Map<String, Integer> ret = new HashMap<>();
        if (FilesManager.getCacheYml().getConfigurationSection("data.renewing-lives") == null) {
            return ret;
        }
        FilesManager.getCacheYml().getConfigurationSection("data.renewing-lives").getKeys(false).forEach(x -> {
            ret.put(x, FilesManager.getCacheYml().getInt("data.renewing-lives." + x));
        });
        return ret;
    }

    public static Map<String, Integer> getLastDeathJoins() {
        Map<String, Integer> ret = new HashMap<>();
        if (FilesManager.getCacheYml().getConfigurationSection("data.last-death-join") == null) {
            return ret;
        }
        FilesManager.getCacheYml().getConfigurationSection("data.last-death-join").getKeys(false).forEach(key -> {
            Integer content = (Integer) FilesManager.getCacheYml().get("data.last-death-join." + key);
            ret.put(key, content);
        });
        return ret;
    }

    public static void saveLastDeathJoins(Map<String, Integer> map) {
        // An empty map removes the whole section. Otherwise each entry is written, and keys
        // already in the section but absent from the map are left as they were.
        if (map.isEmpty()) {
            FilesManager.getCacheYml().set("data.last-death-join", null);
            FilesManager.saveCacheYml();
            return;
        }
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            FilesManager.getCacheYml().set("data.last-death-join." + entry.getKey(), entry.getValue());
        }
        FilesManager.saveCacheYml();
    }

    public static void saveLastDeath(Map<String, Integer> map) {
        // Same scheme as saveLastDeathJoins, for data.last-deaths.
        if (map.isEmpty()) {
            FilesManager.getCacheYml().set("data.last-deaths", null);
            FilesManager.saveCacheYml();
            return;
        }
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            FilesManager.getCacheYml().set("data.last-deaths." + entry.getKey(), entry.getValue());
        }
        FilesManager.saveCacheYml();
    }

    public static void saveLoweringBans(Map<String, Integer> map) {
        if (map.isEmpty()) {
            FilesManager.getCacheYml().set("data.lowering-bans", null);
            FilesManager.saveCacheYml();
            return;
        }
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            FilesManager.getCacheYml().set("data.lowering-bans." + entry.getKey(), entry.getValue());
        }
        FilesManager.saveCacheYml();
    }

    public static void saveRenewingLives(Map<String, Integer> map) {
        if (map.isEmpty()) {
            FilesManager.getCacheYml().set("data.renewing-lives", null);
            FilesManager.saveCacheYml();
            return;
        }
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            FilesManager.getCacheYml().set("data.renewing-lives." + entry.getKey(), entry.getValue());
        }
        FilesManager.saveCacheYml();
    }

    public static void saveTasksID() {
        // Writes the in-memory tasksID map rather than one passed in, with the same empty-map
        // rule.
        if (tasksID.isEmpty()) {
            FilesManager.getCacheYml().set("data.tasks", null);
            FilesManager.saveCacheYml();
            return;
        }
        for (Map.Entry<String, Integer> entry : tasksID.entrySet()) {
            FilesManager.getCacheYml().set("data.tasks." + entry.getKey(), entry.getValue());
        }
        FilesManager.saveCacheYml();
    }

    public static void setBanType() {
        String banType = FilesManager.getConfigYml().getString("ban-type");
        if (banType.equals("increasing")) {
            isStaticBan = false;
        } else {
            isStaticBan = true;
        }
    }

    // load data from config.yml ban time for each rank, in file order
    public static LinkedHashMap<String, Double> loadBanRankTime() {
        LinkedHashMap<String, Double> ranks = new LinkedHashMap<>();
        if (FilesManager.getConfigYml().getConfigurationSection("ban-rank-time.ranks") == null) {
            return ranks;
        }
        FilesManager.getConfigYml().getConfigurationSection("ban-rank-time.ranks").getKeys(false).forEach(rank -> {
            // getDouble gives 0.0 for a rank whose value is not a number.
            ranks.put(rank, FilesManager.getConfigYml().getDouble("ban-rank-time.ranks." + rank));
        });
        return ranks;
    }

    // load data from config.yml ban length for each rank and death level, in file order
    public static LinkedHashMap<String, LinkedHashMap<Integer, Double>> loadBanRankLength() {
        LinkedHashMap<String, LinkedHashMap<Integer, Double>> ranks = new LinkedHashMap<>();
        if (FilesManager.getConfigYml().getConfigurationSection("ban-rank-length.ranks") == null) {
            return ranks;
        }
        FilesManager.getConfigYml().getConfigurationSection("ban-rank-length.ranks").getKeys(false).forEach(rank -> {
            LinkedHashMap<Integer, Double> levels = new LinkedHashMap<>();
            // A rank without levels keeps an empty table, which BanTime reports.
            if (FilesManager.getConfigYml().getConfigurationSection("ban-rank-length.ranks." + rank) != null) {
                FilesManager.getConfigYml().getConfigurationSection("ban-rank-length.ranks." + rank).getKeys(false).forEach(x -> {
                    // Example: rank vip with levels 1: 10 and 2: 20 gives {vip={1=10.0, 2=20.0}};
                    // a level key that is not an integer throws NumberFormatException.
                    levels.put(Integer.parseInt(x), FilesManager.getConfigYml().getDouble("ban-rank-length.ranks." + rank + "." + x));
                });
            }
            ranks.put(rank, levels);
        });
        return ranks;
    }

    /**
     * Asks the resource site for the newest version, kept in version, and tells whether it differs
     * from the running one. The address is the system property hardcoremode.update-url, by default
     * the site's update address for resourceId.
     */
    public static boolean checkUpdate(String currentVersion) {
        String url = System.getProperty("hardcoremode.update-url", "https://api.spigotmc.org/legacy/update.php?resource=" + resourceId);
        try {
            URLConnection connection = new URL(url).openConnection();
            // Five-second limits on connecting and reading, so an unreachable site fails instead
            // of waiting indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first line is read; an empty reply makes readLine return null, and the
                // resulting NullPointerException is caught below like an I/O error.
                version = reader.readLine().trim();
            }
        } catch (IOException | RuntimeException e) {
            Main.errLog("Unable to check for updates: " + e.getMessage());
            // On any failure, version keeps its previous value and no update is reported.
            return false;
        }
        // Any textual difference counts, so an older version on the site also returns true.
        return !version.equals(currentVersion);
    }
}
