// Stand-in for the game server's LivingEntity: an entity that can die, and the player who killed it.
package org.bukkit.entity;

public class LivingEntity extends Entity {
    private Player killer;

    public LivingEntity(String name) {
        super(name);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
