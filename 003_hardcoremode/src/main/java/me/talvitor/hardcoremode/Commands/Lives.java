/*
 * Implements the lives command, which changes a player's stored life count and toggles their lives
 * info display. The console accepts only the three-argument form add|set|remove <player> <amount>
 * and logs its results. Players may use that form with the hardcoremode.lives permission. They may
 * use the one-argument show|hide form when lives.toggle-info is on, or when they are an op who
 * holds that permission. Each path loads the affected player's userdata YAML through
 * UserDataManager, edits the "lives" or "lives-info" key, then saves it back under that player's
 * UUID.
 */
package me.talvitor.hardcoremode.Commands;

import java.util.ArrayList;
import java.util.List;

import me.talvitor.hardcoremode.Librrary.Numeric;
import me.talvitor.hardcoremode.Main;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.MessagesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Lives {
    public static void executeCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders take this branch, and every reply goes through Main.log instead of
        // chat.
        if (!(sender instanceof Player)) {
            if (args.length == 3) {
                // The action word is lowercased so "ADD" and "add" both match; the player name and
                // amount keep their case.
                String type = args[0].toLowerCase();
                String player = args[1];
                String amount = args[2];
                List<String> types = new ArrayList<>();
                types.add("add");
                types.add("set");
                types.add("remove");
                if (types.contains(type)) {
                    // hasPlayedBefore rejects names that have never joined this server, and those
                    // get the player-not-found message.
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player);
                    if (offlinePlayer != null && offlinePlayer.hasPlayedBefore()) {
                        // Numeric.check gates the parseInt below, so a non-numeric amount reports
                        // an error and leaves the userdata untouched.
                        if (Numeric.check(amount)) {
                            YamlConfiguration userdata = UserDataManager.getUserDataYml(offlinePlayer);
                            int value = Integer.parseInt(amount);
                            switch (type) {
                                case "add":
                                    // Adds to the stored count; a missing "lives" key reads as 0
                                    // through getInt, so the result then equals the amount.
                                    userdata.set("lives", userdata.getInt("lives") + value);
                                    Main.log(MessagesManager.getMessage("cmd-lives-add").replace("${player}", offlinePlayer.getName()).replace("${count}", String.valueOf(value)));
                                    break;
                                case "set":
                                    // Negative amounts are clamped, so "set <player> -3" stores 0
                                    // lives.
                                    if (value < 0) value = 0;
                                    userdata.set("lives", value);
                                    Main.log(MessagesManager.getMessage("cmd-lives-set").replace("${player}", offlinePlayer.getName()).replace("${count}", String.valueOf(value)));
                                    break;
                                case "remove":
                                    // Removal is capped at the current count so lives never go
                                    // below 0: with 2 lives, "remove 5" becomes 2, stores 0 and
                                    // the message reports 2 removed.
                                    if (value > userdata.getInt("lives")) {
                                        value = userdata.getInt("lives");
                                    }
                                    userdata.set("lives", userdata.getInt("lives") - value);
                                    Main.log(MessagesManager.getMessage("cmd-lives-remove").replace("${player}", offlinePlayer.getName()).replace("${count}", String.valueOf(value)));
                                    break;
                            }
                            // One save after the switch covers all three actions, keyed by the
                            // target's UUID string.
                            UserDataManager.save(offlinePlayer.getUniqueId().toString(), userdata);
                        } else {
                            Main.log(MessagesManager.getMessage("cmd-lives-amount-is-not-number"));
                        }
                    } else {
                        Main.log(MessagesManager.getMessage("cmd-lives-player-not-found"));
                    }
                } else {
                    // An action other than add, set or remove gets the same usage message as a
                    // wrong argument count.
                    Main.log(MessagesManager.getMessage("cmd-lives-incorrect-use").replace("${command}", "lives"));
                }
            } else {
                Main.log(MessagesManager.getMessage("cmd-lives-incorrect-use").replace("${command}", "lives"));
            }
        } else {
            Player p = (Player) sender;
            p.recalculatePermissions();
            // The sender's own userdata is loaded up front but only edited by the show/hide
            // branch; the three-argument branch loads the target's data separately.
            YamlConfiguration userdata = UserDataManager.getUserDataYml(p);
            if (args.length == 1) {
                // show/hide is open to everyone when lives.toggle-info is true; otherwise only ops
                // who also hold hardcoremode.lives may use it.
                if (FilesManager.getConfigYml().getBoolean("lives.toggle-info") || (p.isOp() && p.hasPermission("hardcoremode.lives"))) {
                    String type = args[0].toLowerCase();
                    List<String> options = new ArrayList<>();
                    options.add("show");
                    options.add("hide");
                    if (options.contains(type)) {
                        switch (type) {
                            case "show":
                                // lives-info stores the player's chosen display setting: true for
                                // show, false for hide.
                                userdata.set("lives-info", true);
                                p.sendMessage(MessagesManager.getMessage("cmd-lives-show"));
                                break;
                            case "hide":
                                userdata.set("lives-info", false);
                                p.sendMessage(MessagesManager.getMessage("cmd-lives-hide"));
                                break;
                        }
                        UserDataManager.save(p.getUniqueId().toString(), userdata);
                    } else {
                        p.sendMessage(MessagesManager.getMessage("cmd-lives-incorrect-use").replace("${command}", "lives"));
                    }
                } else {
                    p.sendMessage(MessagesManager.getMessage("no-permissions"));
                }
            } else if (args.length == 3) {
                // Unlike show/hide, editing lives checks only the permission node, not operator
                // status, and ignores lives.toggle-info.
                if (p.hasPermission("hardcoremode.lives")) {
                    String type = args[0].toLowerCase();
                    String player = args[1];
                    String amount = args[2];
                    List<String> types = new ArrayList<>();
                    types.add("add");
                    types.add("set");
                    types.add("remove");
                    if (types.contains(type)) {
                        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player);
                        if (offlinePlayer != null && offlinePlayer.hasPlayedBefore()) {
                            if (Numeric.check(amount)) {
                                YamlConfiguration targetUserdata = UserDataManager.getUserDataYml(offlinePlayer);
                                int value = Integer.parseInt(amount);
                                switch (type) {
                                    case "add":
                                        targetUserdata.set("lives", targetUserdata.getInt("lives") + value);
                                        p.sendMessage(MessagesManager.getMessage("cmd-lives-add").replace("${player}", offlinePlayer.getName()).replace("${count}", String.valueOf(value)));
                                        break;
                                    case "set":
                                        if (value < 0) value = 0;
                                        targetUserdata.set("lives", value);
                                        p.sendMessage(MessagesManager.getMessage("cmd-lives-set").replace("${player}", offlinePlayer.getName()).replace("${count}", String.valueOf(value)));
                                        break;
                                    case "remove":
                                        if (value > targetUserdata.getInt("lives")) {
                                            value = targetUserdata.getInt("lives");
                                        }
                                        targetUserdata.set("lives", targetUserdata.getInt("lives") - value);
                                        p.sendMessage(MessagesManager.getMessage("cmd-lives-remove").replace("${player}", offlinePlayer.getName()).replace("${count}", String.valueOf(value)));
                                        break;
                                }
                                // Saved under the target's UUID rather than the sender's, so a
                                // player editing someone else's lives leaves their own file
                                // unchanged.
                                UserDataManager.save(offlinePlayer.getUniqueId().toString(), targetUserdata);
                            } else {
                                p.sendMessage(MessagesManager.getMessage("cmd-lives-amount-is-not-number"));
                            }
                        } else {
                            p.sendMessage(MessagesManager.getMessage("cmd-lives-player-not-found"));
                        }
                    } else {
                        p.sendMessage(MessagesManager.getMessage("cmd-lives-incorrect-use").replace("${command}", "lives"));
                    }
                } else {
                    p.sendMessage(MessagesManager.getMessage("no-permissions"));
                }
            } else {
                // With a wrong argument count, users allowed to toggle see the usage message and
                // everyone else sees no-permissions.
                if (FilesManager.getConfigYml().getBoolean("lives.toggle-info") || (p.isOp() && p.hasPermission("hardcoremode.lives"))) {
                    p.sendMessage(MessagesManager.getMessage("cmd-lives-incorrect-use").replace("${command}", "lives"));
                } else {
                    p.sendMessage(MessagesManager.getMessage("no-permissions"));
                }
            }
        }
    }
}
