package me.talvitor.hardcoremode;

import me.talvitor.hardcoremode.Managers.FilesManager;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * What every version's Main does at its start, and the console output that all classes use
 * through Main.log and Main.errLog.
 */
public abstract class HardcoreModePlugin extends JavaPlugin {

    // prepares and reads the files and settings, then registers the version's listeners
    protected void enable(Listener... listeners) {
        Data.plugin = this;
        FilesManager.manageFiles();
        FilesManager.loadYmlFiles();
        Data.loadBansLength();
        Data.setBanType();
        for (Listener listener : listeners) {
            Bukkit.getPluginManager().registerEvents(listener, this);
        }
    }

    public static void log(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    public static void errLog(String message) {
        Bukkit.getConsoleSender().sendMessage(Data.ANSI_RED + message);
    }
}
