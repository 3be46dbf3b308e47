package me.talvitor.hardcoremode;

import me.talvitor.hardcoremode.Commands.HardcoreMode;
import me.talvitor.hardcoremode.Events.EntityDeath;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Events.PlayerJoin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Starts the plugin: prepares and reads its files, then registers the listeners; hands on its
 * command.
 */
public class Main extends HardcoreModePlugin {

    @Override
    public void onEnable() {
        enable(new EntityDeath(), new PlayerDeath(), new PlayerJoin());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("hardcoremode")) {
            HardcoreMode.executeCommand(sender, cmd, label, args);
        }
        return true;
    }
}
