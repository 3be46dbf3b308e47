/*
 * Handles the plugin's main command for the console and for players. A "reload" argument rereads
 * the files and ban settings, while "help" or no argument prints the configured help lines.
 * Console senders may reload without any check. Players need both the hardcoremode.reload
 * permission and operator status, and a player reload also re-enables lives when the config turns
 * them on. Any other first argument produces no output.
 */
package me.talvitor.hardcoremode.Commands;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.MessagesManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HardcoreMode {
    public static void executeCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    FilesManager.manageFiles();
                    FilesManager.loadYmlFiles();
                    Data.loadBansLength();
                    Data.setBanType();
                    Main.log(MessagesManager.getMessage("reload-complete"));
                } else if (args[0].equalsIgnoreCase("help")) {
                    for (String str : MessagesManager.getMessages("help")) {
                        // Each help line has its '&' colour codes translated and its ${link}
                        // placeholder replaced by Data.discussionURL; all four help loops render
                        // lines the same way.
                        Main.log(ChatColor.translateAlternateColorCodes('&', str).replace("${link}", Data.discussionURL));
                    }
                }
            } else {
                for (String str : MessagesManager.getMessages("help")) {
                    Main.log(ChatColor.translateAlternateColorCodes('&', str).replace("${link}", Data.discussionURL));
                }
            }
        } else {
            Player p = (Player) sender;
            // Refreshes the player's effective permissions so the hasPermission check below sees
            // their current state.
            p.recalculatePermissions();
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    // Both conditions are required: an operator without the permission node, or a
                    // holder of the node who is not op, gets the no-permissions message.
                    if (p.hasPermission("hardcoremode.reload") && p.isOp()) {
                        FilesManager.manageFiles();
                        FilesManager.loadYmlFiles();
                        Data.loadBansLength();
                        Data.setBanType();
                        if (FilesManager.getConfigYml().getBoolean("lives.enable")) {
                            me.talvitor.hardcoremode.Librrary.Lives.enable();
                        }
                        // The console log is written in addition to the player's own confirmation
                        // message.
                        Main.log(MessagesManager.getMessage("reload-complete"));
                        p.sendMessage(MessagesManager.getMessage("player-reload-complete"));
                    } else {
                        p.sendMessage(MessagesManager.getMessage("no-permissions"));
                    }
                } else if (args[0].equalsIgnoreCase("help")) {
                    for (String str : MessagesManager.getMessages("help")) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', str).replace("${link}", Data.discussionURL));
                    }
                }
            } else {
                for (String str : MessagesManager.getMessages("help")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', str).replace("${link}", Data.discussionURL));
                }
            }
        }
    }
}
