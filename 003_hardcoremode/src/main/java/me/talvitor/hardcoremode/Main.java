package me.talvitor.hardcoremode;

import me.talvitor.hardcoremode.Commands.HardcoreMode;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Events.PlayerJoin;
import me.talvitor.hardcoremode.Librrary.Lives;
import me.talvitor.hardcoremode.Librrary.LoweringBan;
import me.talvitor.hardcoremode.Managers.FilesManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Starts the plugin: checks for a newer version, prepares and reads its files, then registers the
 * listeners and timers; hands on its commands.
 */
public class Main extends HardcoreModePlugin {

    public static boolean canUpdate = false;

    @Override
    public void onEnable() {
        enable(new PlayerDeath(), new PlayerJoin());
        canUpdate = Data.checkUpdate(getDescription().getVersion());
        // ban times and lengths by rank
        PlayerDeath.banRankTimeEnable = FilesManager.getConfigYml().getBoolean("ban-rank-time.enable");
        PlayerDeath.banRankTime = Data.loadBanRankTime();
        PlayerDeath.banRankLengthEnable = FilesManager.getConfigYml().getBoolean("ban-rank-length.enable");
        PlayerDeath.banRankLength = Data.loadBanRankLength();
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
}
