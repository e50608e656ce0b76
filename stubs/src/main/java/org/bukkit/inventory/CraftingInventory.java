// Stand-in for the Paper server API: a crafting grid and the result it shows.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
    private ItemStack result;

    public CraftingInventory(ItemStack result) {
        super(10, "Crafting");
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
