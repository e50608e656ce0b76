// Stand-in for the Paper server API: numbered slots of items. getItem gives the stack in the slot
// itself, so changing its amount changes the inventory; setItem and addItem keep copies.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        if (slots[slot] != null && (slots[slot].getAmount() <= 0 || slots[slot].getType().isAir())) {
            slots[slot] = null;
        }
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null ? null : item.clone();
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null element fails here with NullPointerException, where Paper throws
            // IllegalArgumentException.
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack held = getItem(slot);
                if (held != null && held.isSimilar(items[i])) {
                    int moved = Math.min(left, held.getMaxStackSize() - held.getAmount());
                    if (moved > 0) {
                        held.setAmount(held.getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = items[i].clone();
                    placed.setAmount(Math.min(left, placed.getMaxStackSize()));
                    slots[slot] = placed;
                    left -= placed.getAmount();
                }
            }
            putLeftover(leftover, i, items[i], left);
        }
        return leftover;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (int slot = 0; slot < slots.length; slot++) {
            ItemStack held = getItem(slot);
            if (held != null && held.isSimilar(item)) {
                found += held.getAmount();
            }
        }
        return found >= amount;
    }

    /** Takes each stack's amount from similar stacks; returns what could not be found. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null element fails here with NullPointerException, where Paper throws
            // IllegalArgumentException.
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack held = getItem(slot);
                if (held != null && held.isSimilar(items[i])) {
                    int taken = Math.min(left, held.getAmount());
                    held.setAmount(held.getAmount() - taken);
                    left -= taken;
                }
            }
            putLeftover(leftover, i, items[i], left);
        }
        return leftover;
    }

    private static void putLeftover(HashMap<Integer, ItemStack> leftover, int index, ItemStack item, int left) {
        if (left > 0) {
            ItemStack rest = item.clone();
            rest.setAmount(left);
            leftover.put(index, rest);
        }
    }
}
