// Stand-in for the Paper server API: a player's 36 slots; slots 0 to 8 are the hotbar, and one of
// them is the main hand. The off hand is a slot of its own.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;
    private ItemStack offHand;

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8");
        }
        heldItemSlot = slot;
    }

    /** The stack in the main hand itself, or air for an empty hand. */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldItemSlot);
        return held == null ? new ItemStack(Material.AIR, 0) : held;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    /** The stack in the off hand itself, or air for an empty hand. */
    public ItemStack getItemInOffHand() {
        if (offHand == null || offHand.getAmount() <= 0 || offHand.getType().isAir()) {
            offHand = null;
            return new ItemStack(Material.AIR, 0);
        }
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item == null ? null : item.clone();
    }
}
