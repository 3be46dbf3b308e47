// Stand-in for the game server's Player: one per name, with its UUID, operator flag, permission
// nodes and online state; what it is sent is printed by the stand-in Server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    private final Server server;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private boolean op, online, playedBefore;

    public Player(Server server, String name, UUID uniqueId) {
        super(name);
        this.server = server;
        this.uniqueId = uniqueId;
    }

    /** The one UUID of a name, as a server without sign-in gives it. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    /** Permissions are read as they are asked for, so there is nothing to recalculate. */
    public void recalculatePermissions() {
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean isOnline() {
        return online;
    }

    /** Takes the player online or offline; a name first seen by UUID gets its name here. */
    public void setOnline(boolean online, String name) {
        this.online = online;
        this.name = name;
        playedBefore |= online;
    }

    public Player getPlayer() {
        return online ? this : null;
    }

    public World getWorld() {
        return server.world;
    }

    public Location getLocation() {
        return new Location(server.world, 0, 64, 0);
    }

    public void sendMessage(String message) {
        if (online) {
            server.print("to " + name + ": " + message);
        }
    }

    public void kickPlayer(String message) {
        if (online) {
            online = false;
            server.print(name + " was kicked: " + message);
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            if (online) {
                server.print("to " + name + ": " + Server.plainText(components));
            }
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position != ChatMessageType.ACTION_BAR) {
                sendMessage(components);
            } else if (online) {
                server.print("action bar " + name + ": " + Server.plainText(components));
            }
        }
    }
}
