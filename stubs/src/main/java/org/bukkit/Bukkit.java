// Stand-in for the game server's Bukkit API: hands each call on to the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static void broadcastMessage(String message) {
        server.print("broadcast: " + message);
    }

    public static BanList getBanList(BanList.Type type) {
        return server.banList;
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.player(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.players.computeIfAbsent(id, unknown -> new Player(server, null, unknown));
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values().stream().filter(Player::isOnline).toList();
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }
}
