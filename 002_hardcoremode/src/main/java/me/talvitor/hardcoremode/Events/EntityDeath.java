/*
 * Broadcasts a configurable chat message when a player dies and fills its ${killer} placeholder
 * from the fatal damager. onEntityDeath runs for every entity death. It stores the last damage
 * cause's damager in the shared field before it stops for non-players. For a player it computes
 * the ban length as PlayerDeath does, picks the template for the damage cause and broadcasts it.
 * onEntityDamageByEntityEvent also writes the shared field.
 */
package me.talvitor.hardcoremode.Events;

import java.util.Objects;

import me.talvitor.hardcoremode.Data;
import me.talvitor.hardcoremode.Librrary.ConvertTime;
import me.talvitor.hardcoremode.Managers.FilesManager;
import me.talvitor.hardcoremode.Managers.UserDataManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class EntityDeath implements Listener {

    YamlConfiguration config = FilesManager.getConfigYml();
    /**
     * Holds the entity whose hit killed the dying player, taken from the death's own damage cause.
     * It is used only as a ${killer} fallback.
     */
    Entity damager = null;

    /**
     * NORMAL handlers run before HIGH ones, so when PlayerDeath handles the same death, this reads
     * death-level before PlayerDeath raises it, and the time shown matches the ban about to be
     * applied.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    private void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        if (entity == null) return;
        EntityDamageEvent entityDamageEvent = entity.getLastDamageCause();
        if (entityDamageEvent == null) return;
        EntityDamageEvent.DamageCause damageCause = entityDamageEvent.getCause();
        if (damageCause == null) return;
        // Assigned before the Player check, so every death overwrites the field; damage not dealt
        // by an entity, such as a fall, sets it to null.
        damager = entityDamageEvent instanceof EntityDamageByEntityEvent ? ((EntityDamageByEntityEvent) entityDamageEvent).getDamager() : null;
        if (!(entity instanceof Player)) return;
            Player player = (Player) entity;

            // The enum constant name, such as FALL, becomes the key looked up under death-reason.
            String deathReason = damageCause.toString();
            String deathMessage = "";
            // Stays the length for the constant type, or when the level table is empty.
            double time = config.getDouble("ban-time");
            YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(player);
            int currentBanLevel = yamlConfiguration.getInt("death-level");
            int nextBanLevel = currentBanLevel + 1;
            // Takes the length for the level after the current one, or else the nearest lower
            // configured level. Example: table {1: 30, 2: 60} and death-level 3 give nextBanLevel
            // 4, which is absent, so the walk goes 4, 3, 2 and time is 60.
            if (config.getString("ban-type").equals("increasing") && Data.bansLength.size() > 0) {
                if (Data.bansLength.get(nextBanLevel) == null) {
                    int i = nextBanLevel;
                    while (Data.bansLength.get(i) == null && i != 0) {
                        i--;
                    }
                    time = Data.bansLength.get(i);
                } else {
                    time = Data.bansLength.get(nextBanLevel);
                }
            }

            if (config.getBoolean("death-reason-enable")) {
                if (config.getString("death-reason." + deathReason) != null) {
                    deathMessage = Objects.requireNonNull(config.getString("death-reason." + deathReason))
                            .replace("${player}", player.getName())
                            .replace("${time}", ConvertTime.min(time) + " " + ConvertTime.sec(time));

                    // killed by player or mob
                    if (player.getKiller() != null) {
                        // getKiller is set only for a player killer, and it takes precedence over
                        // the stored damager.
                        deathMessage = deathMessage.replace("${killer}", player.getKiller().getName());
                    } else if (deathMessage.contains("${killer}")) {
                        // Reached only when no player killed and the template holds ${killer}; an
                        // entity damager supplies its name, and with no entity source the literal
                        // text below is used.
                        if (damager != null) {
                            deathMessage = deathMessage.replace("${killer}", damager.getName());
                        } else {
                            deathMessage = deathMessage.replace("${killer}", "unknown killer");
                        }
                    }
                    // Color codes written with & become chat colors before the broadcast.
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', deathMessage));
                } else {
                    // Causes without their own template use death-reason.OTHER; if that key is
                    // missing too, requireNonNull throws and no message is sent.
                    deathMessage = Objects.requireNonNull(config.getString("death-reason.OTHER"))
                            .replace("${player}", player.getName())
                            .replace("${time}", ConvertTime.min(time) + " " + ConvertTime.sec(time));

                    // killed by player or mob
                    if (player.getKiller() != null) {
                        deathMessage = deathMessage.replace("${killer}", player.getKiller().getName());
                    } else if (deathMessage.contains("${killer}")) {
                        if (damager != null) {
                            deathMessage = deathMessage.replace("${killer}", damager.getName());
                        } else {
                            deathMessage = deathMessage.replace("${killer}", "unknown killer");
                        }
                    }
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', deathMessage));
                }

            }
        }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent e) {
        // Runs on every entity-on-entity hit, not only fatal ones; onEntityDeath reassigns the
        // field from the dying entity's own last damage cause before reading it.
        damager = e.getDamager();
    }
}
