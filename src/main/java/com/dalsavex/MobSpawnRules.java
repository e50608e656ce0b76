/*
 * Holds one Otherworld's spawn filter as public final fields, read by OtherworldMobSpawnListener:
 * the permitted entity types, hostile-only and peaceful-only flags, and the chance that each
 * natural spawn is kept.
 */
package com.dalsavex;

import java.util.Set;

import org.bukkit.entity.EntityType;

/**
 * Represents the mob spawn rules for an Otherworld dimension
 */
public class MobSpawnRules {
    public final Set<EntityType> allowedMobs;
    public final boolean hostileOnly;
    public final boolean peacefulOnly;
    public final double spawnChanceMultiplier;

    public MobSpawnRules(Set<EntityType> allowedMobs, boolean hostileOnly, boolean peacefulOnly, double spawnChanceMultiplier) {
        this.allowedMobs = allowedMobs;
        this.hostileOnly = hostileOnly;
        this.peacefulOnly = peacefulOnly;
        this.spawnChanceMultiplier = spawnChanceMultiplier;
    }
}
