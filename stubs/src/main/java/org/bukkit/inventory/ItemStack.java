// Stand-in for the Paper server API: a stack of one material, with its meta. Stacks are similar
// when their type and meta match; a config keeps one as the map serialize() gives.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy of the meta, to change and set back; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? ItemMeta.forType(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        // This stub keeps any meta and always returns true; Paper returns false for meta that does
        // not fit the type.
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.hasItemMeta() == hasItemMeta()
            && (!hasItemMeta() || meta.equals(other.meta));
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * The amount is always written and the meta as a plain map, where Paper leaves out an amount
     * of 1 and keeps the ItemMeta object itself.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (hasItemMeta()) {
            map.put("meta", meta.serialize());
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        Material type = Material.valueOf((String) map.get("type"));
        ItemStack item = new ItemStack(type, ((Number) map.getOrDefault("amount", 1)).intValue());
        if (map.get("meta") instanceof Map<?, ?> meta) {
            ItemMeta itemMeta = ItemMeta.forType(type);
            itemMeta.load((Map<String, Object>) meta);
            item.meta = itemMeta;
        }
        return item;
    }

    @Override
    public String toString() {
        return amount + " " + type + (hasItemMeta() ? " " + meta.serialize() : "");
    }
}
