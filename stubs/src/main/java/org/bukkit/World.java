// Stand-in for the game server's world: the one world, where lightning is shown.
package org.bukkit;

public class World {
    private final Server server;

    World(Server server) {
        this.server = server;
    }

    public void strikeLightningEffect(Location location) {
        server.print("lightning at " + location.x + " " + location.y + " " + location.z);
    }
}
