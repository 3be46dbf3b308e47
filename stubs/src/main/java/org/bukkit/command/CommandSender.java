// Stand-in for the game server's CommandSender: the console or a player.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
