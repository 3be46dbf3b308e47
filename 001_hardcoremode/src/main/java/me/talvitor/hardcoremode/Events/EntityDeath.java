/*
 * Registers a highest-priority listener for entity deaths whose handler body is empty, so those
 * deaths are left unchanged; the config is read once when the listener is constructed.
 */
package me.talvitor.hardcoremode.Events;

import me.talvitor.hardcoremode.Managers.FilesManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class EntityDeath implements Listener {
    YamlConfiguration config = FilesManager.getConfigYml();
    Entity damager = null;
    @EventHandler(priority = EventPriority.HIGHEST)
    private void onEntityDeath(EntityDeathEvent e) {
    }

}
