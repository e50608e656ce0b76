// Stand-in for the Paper server API: an online player and what it knows.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;

public class Player extends HumanEntity {
    private final Set<NamespacedKey> discoveredRecipes = new HashSet<>();
    private boolean sneaking;

    public Player(Server server, String name, Location location, boolean op) {
        super(server, name, location, op);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean hasDiscoveredRecipe(NamespacedKey recipe) {
        return discoveredRecipes.contains(recipe);
    }

    /**
     * Any new key counts as discovered here, registered recipe or not; Paper ignores unregistered
     * keys.
     */
    public boolean discoverRecipe(NamespacedKey recipe) {
        return discoveredRecipes.add(recipe);
    }
}
