// Stand-in for the game server's Location: a point in a world.
package org.bukkit;

public class Location {
    final double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
