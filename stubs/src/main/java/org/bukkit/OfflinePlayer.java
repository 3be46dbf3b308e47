// Stand-in for the game server's OfflinePlayer: a name known to the server, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();

    Player getPlayer();
}
