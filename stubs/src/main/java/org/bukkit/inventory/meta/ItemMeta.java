// Stand-in for the Paper server API: an item's name, lore and custom model data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/**
 * A class here, where Paper's ItemMeta is an interface.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    /** The meta a new item of that type starts with: a written book's is a BookMeta. */
    public static ItemMeta forType(Material type) {
        // Paper gives many meta types, such as a BookMeta for writable books too; here only
        // written books get a BookMeta.
        return type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    /** The name, or "" when none is set, as Paper gives it. */
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        // Unset, this unboxing throws NullPointerException, where Paper throws
        // IllegalStateException.
        return customModelData;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public boolean isEmpty() {
        return serialize().isEmpty();
    }

    /** The meta's set fields, by name; what a config keeps. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        putIfSet(map, "display-name", displayName);
        putIfSet(map, "lore", getLore());
        putIfSet(map, "custom-model-data", customModelData);
        return map;
    }

    protected static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public void load(Map<String, Object> map) {
        displayName = (String) map.get("display-name");
        setLore((List<String>) map.get("lore"));
        customModelData = (Integer) map.get("custom-model-data");
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.load(serialize());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((ItemMeta) other).serialize().equals(serialize());
    }

    @Override
    public int hashCode() {
        return serialize().hashCode();
    }
}
