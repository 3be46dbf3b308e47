// Stand-in for the game server's Entity: a named thing in the world, with the last damage it took.
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageEvent;

public class Entity {
    protected String name;
    private EntityDamageEvent lastDamageCause;

    public Entity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        lastDamageCause = event;
    }
}
