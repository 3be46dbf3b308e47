/*
 * Handles the plugin's command: with no arguments it sends the configured help lines, and with
 * "reload" it re-runs file setup, reloads the YAML files, then rebuilds the ban lengths and ban
 * type in Data from them. Console and player senders take separate branches, and only the player
 * branch checks permissions.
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
        // If command is sent from console
        if (!(sender instanceof Player)) {
            // Any first argument other than reload is ignored silently, with no help or error
            // shown.
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    // Order matters: files are prepared and loaded before Data reads ban lengths
                    // and ban type, so Data sees the fresh configuration.
                    FilesManager.manageFiles();
                    FilesManager.loadYmlFiles();
                    Data.loadBansLength();
                    Data.setBanType();
                    Main.log(MessagesManager.getMessage("reload-complete"));
                }
            } else {
                for (String line : MessagesManager.getMessages("help")) {
                    Main.log(ChatColor.translateAlternateColorCodes('&', line));
                }
            }
        } else {
            Player p = (Player) sender;
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    // Both the permission and operator status are required; a player with only one
                    // of them gets the no-permissions message.
                    if (p.hasPermission("hardcoremode.reload") && p.isOp()) {
                        FilesManager.manageFiles();
                        FilesManager.loadYmlFiles();
                        Data.loadBansLength();
                        Data.setBanType();
                        Main.log(MessagesManager.getMessage("reload-complete"));
                        p.sendMessage(MessagesManager.getMessage("player-reload-complete"));
                    } else {
                        p.sendMessage(MessagesManager.getMessage("no-permissions"));
                    }
                }
            } else {
                for (String line : MessagesManager.getMessages("help")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
                }
            }
        }
    }
}
