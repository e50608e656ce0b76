/*
 * Cancels natural creature spawns in one named world when they break a MobSpawnRules filter.
 * Spawns in other worlds pass untouched, as do spawns from spawners or spawn eggs. Any other spawn
 * must fit the hostile-only or peaceful-only flag, appear in the allowed set, and then survive a
 * random roll against the spawn multiplier. Each instance serves a single world.
 */
package com.dalsavex;

import java.util.Random;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Handles mob spawning in an Otherworld dimension
 */
public class OtherworldMobSpawnListener implements Listener {
    private final String worldName;
    private final MobSpawnRules spawnRules;
    private final Random random = new Random();

    public OtherworldMobSpawnListener(String worldName, MobSpawnRules spawnRules) {
        this.worldName = worldName;
        this.spawnRules = spawnRules;
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Only handle spawns in our target world
        if (!event.getLocation().getWorld().getName().equals(worldName)) {
            return;
        }

        // Always allow spawners and spawn eggs
        if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER || 
            event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER_EGG) {
            return;
        }

        EntityType entityType = event.getEntityType();
        boolean isHostile = isHostileMob(entityType);

        // Check if this mob matches our spawn rules
        if (spawnRules.peacefulOnly && isHostile) {
            event.setCancelled(true);
            return;
        }

        // With both flags set, these two checks together cancel every natural spawn.
        if (spawnRules.hostileOnly && !isHostile) {
            event.setCancelled(true);
            return;
        }

        // Check if this mob is in our allowed list
        if (!spawnRules.allowedMobs.contains(entityType)) {
            event.setCancelled(true);
            return;
        }

        // Apply spawn chance multiplier
        if (random.nextDouble() > spawnRules.spawnChanceMultiplier) {
            // nextDouble is uniform in [0,1), so a multiplier of 0.4 lets about 40% of the
            // remaining spawns through, and 1.0 or more lets all of them through.
            event.setCancelled(true);
        }
    }

    private boolean isHostileMob(EntityType type) {
        // Any type not listed here counts as non-hostile for the two flags above.
        return switch (type) {
            case ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, 
                 WITCH, SLIME, GHAST, BLAZE, MAGMA_CUBE, STRAY,
                 HUSK, DROWNED, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN, CAVE_SPIDER, PHANTOM, WITHER_SKELETON,
                 BOGGED, BREEZE, SILVERFISH, ENDERMITE, GUARDIAN, ELDER_GUARDIAN, SHULKER, PILLAGER,
                 VINDICATOR, EVOKER, RAVAGER, VEX, PIGLIN, PIGLIN_BRUTE, HOGLIN, ZOGLIN, WARDEN -> true;
            default -> false;
        };
    }
}
