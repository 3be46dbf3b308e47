/*
 * Broadcasts a custom death message when a player dies. The message is chosen by the death's
 * damage cause from the death-reason section of config.yml, with death-reason.OTHER as the
 * fallback. It fills in ${player}, ${time} and ${killer}, where time is the ban length that the
 * player's next ban level maps to. The damager field is shared by both handlers: damage-by-entity
 * events overwrite it, and each death resets it from its own last damage cause.
 */
package me.talvitor.hardcoremode.Events;

import java.util.Objects;

import me.talvitor.hardcoremode.Data;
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
     * Holds the entity whose hit killed the player, taken from the death's own damage cause. It is
     * the ${killer} fallback.
     */
    Entity damager = null;


    @EventHandler(priority = EventPriority.NORMAL)
    private void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        // Deaths with no recorded last damage cause, or with no cause on it, are skipped entirely,
        // so no message is broadcast.
        if (entity == null)
            return;
        EntityDamageEvent entityDamageEvent = entity.getLastDamageCause();
        if (entityDamageEvent == null)
            return;
        EntityDamageEvent.DamageCause damageCause = entityDamageEvent.getCause();
        if (damageCause == null)
            return;
        damager = entityDamageEvent instanceof EntityDamageByEntityEvent ? ((EntityDamageByEntityEvent) entityDamageEvent).getDamager() : null;
        if (entity instanceof Player) {
            Player player = (Player) entity;
            String deathReason = damageCause.toString();
            String deathMessage = "";
            // Starts from the flat ban-time; in increasing mode it is replaced by the length for
            // death-level + 1. Example: with lengths for levels 1 to 3 and death-level 5, level 6
            // is missing, so the loop walks down to 3 and uses that length.
            int time = config.getInt("ban-time");
            YamlConfiguration yamlConfiguration = UserDataManager.getUserDataYml(player);
            int currentBanLevel = yamlConfiguration.getInt("death-level");
            int nextBanLevel = currentBanLevel + 1;
            if (config.getString("ban-type").equals("increasing") && Data.bansLength.size() > 0) {
                if (Data.bansLength.get(nextBanLevel) == null) {
                    int level = nextBanLevel;
                    while (Data.bansLength.get(level) == null && level != 0)
                        level--;
                    time = Data.bansLength.get(level).intValue();
                } else
                    time = Data.bansLength.get(nextBanLevel).intValue();
            }
            // The key is the enum name of the cause, so a FALL death looks up death-reason.FALL.
            if (config.getBoolean("death-reason-enable") && config.getString("death-reason." + deathReason) != null) {
                deathMessage = Objects.requireNonNull(config.getString("death-reason." + deathReason))
                        .replace("${player}", player.getName())
                        .replace("${time}", time + "");
                // The killer is resolved in this order: the player killer, else the stored
                // damager's name, else the literal "unknown killer". The fallbacks run only when
                // the template contains ${killer}.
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
            } else if (config.getBoolean("death-reason-enable")) {
                // Reached when reasons are enabled but the cause has no entry; requireNonNull
                // throws if OTHER is also missing. With death-reason-enable off, nothing is
                // broadcast.
                deathMessage = Objects.requireNonNull(config.getString("death-reason.OTHER"))
                        .replace("${player}", player.getName())
                        .replace("${time}", time + "");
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
        // Runs for every damage-by-entity event on any entity, so the field holds the most recent
        // damager server-wide, not per victim.
        damager = e.getDamager();
    }
}
