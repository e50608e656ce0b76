// Stand-in for the Paper server API: what a crafting recipe makes.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
