/*
 * Broadcasts a configurable message when a player dies. The message comes from the config key that
 * matches the damage cause of the player's last damage. It calls BanTime.get to find the ban this
 * death carries, and uses the NO_BAN_ variant of the key when that time is zero. It then fills the
 * ${player}, ${time} and ${killer} placeholders. Both handlers share the damager field: each
 * entity-on-entity hit overwrites it, and each death with a recorded damage cause resets it before
 * it is used as the killer fallback.
 */
package me.talvitor.hardcoremode.Events;

import java.util.Objects;

import me.talvitor.hardcoremode.Librrary.BanTime;
import me.talvitor.hardcoremode.Librrary.ConvertTime;
import me.talvitor.hardcoremode.Managers.FilesManager;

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

    /**
     * Read once when the listener is created, then reused for every event this instance handles.
     */
    YamlConfiguration config = FilesManager.getConfigYml();

    /**
     * Holds the entity whose hit killed the player, taken from the death's own damage cause. It is
     * only the ${killer} fallback when the dead player has no killer.
     */
    Entity damager = null;

    /**
     * Runs for the death of any living entity, but only players get past the type check. Deaths
     * with no recorded last damage cause, or no cause, return before any message is built.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    private void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        if (entity == null) return;

        EntityDamageEvent entityDamageEvent = entity.getLastDamageCause();
        if (entityDamageEvent == null) return;

        EntityDamageEvent.DamageCause damageCause = entityDamageEvent.getCause();
        if (damageCause == null) return;
        // Reset on every death so that an earlier hit, possibly on another entity, is not reused
        // when this death came from a non-entity cause such as FALL.
        damager = entityDamageEvent instanceof EntityDamageByEntityEvent ? ((EntityDamageByEntityEvent) entityDamageEvent).getDamager() : null;

        if (entity instanceof Player) {
            Player player = (Player) entity;

            // The enum constant name becomes the key suffix, e.g. FALL selects death-reason.FALL
            // or death-reason.NO_BAN_FALL.
            String deathReason = damageCause.toString();
            String deathMessage = "";

            // Used here only to choose the message variant and fill ${time}; the exemptions below
            // set this returned object's time to zero.
            BanTime.BanTimeClass banTimeClass = BanTime.get(player);

            // Mirrors the exemptions PlayerDeath applies before banning, so an exempt player gets
            // the NO_BAN_ message.
            if (config.getBoolean("admin-no-ban-after-death")) {
                if (player.isOp()) {
                    banTimeClass.time = 0.0;
                }
            }

            if (config.getString("no-death-permission") != null && player.hasPermission(config.getString("no-death-permission"))) {
                banTimeClass.time = 0.0;
            }

            if (config.getBoolean("death-reason-enable")) {
                // An exact zero test, so any positive time, even a fraction of a minute, selects
                // the banning message.
                if (banTimeClass.time == 0) {
                    if (config.getString("death-reason.NO_BAN_" + deathReason) != null) {
                        deathMessage = Objects.requireNonNull(config.getString("death-reason.NO_BAN_" + deathReason)).replace("${player}", player.getName());
                    }
                } else {
                    if (config.getString("death-reason." + deathReason) != null) {
                        // ${time} becomes ConvertTime's minutes text and seconds text, joined by a
                        // space.
                        deathMessage = Objects.requireNonNull(config.getString("death-reason." + deathReason)).replace("${player}", player.getName()).replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time));
                    }
                }
                // A player killer takes priority. Otherwise ${killer} is filled only if the
                // template uses it: first from the damager of the death's cause, such as a
                // zombie's name, and failing that with the literal text unknown killer.
                if (player.getKiller() != null) {
                    deathMessage = deathMessage.replace("${killer}", player.getKiller().getName());
                } else if (deathMessage.contains("${killer}")) {
                    if (damager != null) {
                        deathMessage = deathMessage.replace("${killer}", damager.getName());
                    } else {
                        deathMessage = deathMessage.replace("${killer}", "unknown killer");
                    }
                }

                // Turns & colour codes into chat colour codes before sending to all online
                // players. If neither key existed, the message is still the empty string at this
                // point.
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', deathMessage));
            } else if (config.getBoolean("death-reason-enable")) {
                deathMessage = Objects.requireNonNull(config.getString("death-reason.OTHER")).replace("${player}", player.getName()).replace("${time}", ConvertTime.min(banTimeClass.time) + " " + ConvertTime.sec(banTimeClass.time));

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

    /**
     * Records every entity-on-entity hit, not only hits on players; a death replaces it with the
     * damager of its own damage cause.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent e) {
        damager = e.getDamager();
    }
}
