package me.talvitor.hardcoremode;

import me.talvitor.hardcoremode.Events.EntityDeath;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Events.PlayerJoin;
import me.talvitor.hardcoremode.Managers.FilesManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the plugin: prepares and reads its files, then registers the listeners.
 */
public class Main extends JavaPlugin {

    @Override
    public void onEnable() {
        Data.plugin = this;
        FilesManager.manageFiles();
        FilesManager.loadYmlFiles();
        Data.loadBansLength();
        Data.setBanType();
        Bukkit.getPluginManager().registerEvents(new EntityDeath(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerDeath(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoin(), this);
    }

    public static void log(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    public static void errLog(String message) {
        Bukkit.getConsoleSender().sendMessage(Data.ANSI_RED + message);
    }
}
