// Stand-in for the Paper server API: a mob is about to spawn, for a reason.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
    /**
     * Only three of Bukkit's many spawn reasons are here, so breeding, commands and the rest have
     * no value.
     */
    public enum SpawnReason {
        NATURAL,
        SPAWNER,
        SPAWNER_EGG
    }

    private final Location location;
    private final EntityType entityType;
    private final SpawnReason spawnReason;
    private boolean cancelled;

    public CreatureSpawnEvent(Location location, EntityType entityType, SpawnReason spawnReason) {
        this.location = location;
        this.entityType = entityType;
        this.spawnReason = spawnReason;
    }

    public Location getLocation() {
        return location;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
