package me.talvitor.hardcoremode;

import me.talvitor.hardcoremode.Commands.HardcoreMode;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Events.PlayerJoin;
import me.talvitor.hardcoremode.Librrary.Lives;
import me.talvitor.hardcoremode.Librrary.LoweringBan;
import me.talvitor.hardcoremode.Managers.FilesManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the plugin: checks for a newer version, prepares and reads its files, then registers the
 * listeners and timers; hands on its commands.
 */
public class Main extends JavaPlugin {

    public static boolean canUpdate = false;

    @Override
    public void onEnable() {
        Data.plugin = this;
        canUpdate = Data.checkUpdate(getDescription().getVersion());
        FilesManager.manageFiles();
        FilesManager.loadYmlFiles();
        Data.loadBansLength();
        Data.setBanType();
        // ban times and lengths by rank
        PlayerDeath.banRankTimeEnable = FilesManager.getConfigYml().getBoolean("ban-rank-time.enable");
        PlayerDeath.banRankTime = Data.loadBanRankTime();
        PlayerDeath.banRankLengthEnable = FilesManager.getConfigYml().getBoolean("ban-rank-length.enable");
        PlayerDeath.banRankLength = Data.loadBanRankLength();
        Bukkit.getPluginManager().registerEvents(new PlayerDeath(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoin(), this);
        // timers: the lives bar, renewing lives and lowering bans
        if (FilesManager.getConfigYml().getBoolean("lives.enable")) {
            Lives.enable();
            if (FilesManager.getConfigYml().getBoolean("lives.renewing-lives.enable")) {
                Lives.run();
            }
        }
        if (FilesManager.getConfigYml().getBoolean("lowering-ban.enable")) {
            LoweringBan.run();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("hardcoremode")) {
            HardcoreMode.executeCommand(sender, cmd, label, args);
        } else if (cmd.getName().equalsIgnoreCase("lives")) {
            me.talvitor.hardcoremode.Commands.Lives.executeCommand(sender, cmd, label, args);
        }
        return true;
    }

    public static void log(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    public static void errLog(String message) {
        Bukkit.getConsoleSender().sendMessage(Data.ANSI_RED + message);
    }
}
