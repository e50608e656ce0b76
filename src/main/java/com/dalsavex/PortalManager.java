package com.dalsavex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.TileState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Holds every portal keyed by "world,x,y,z" of its block. Each change rewrites the whole "portals"
 * config section and saves the file.
 */
public class PortalManager {
    private final DalsaVex plugin;
    private final Map<String, PortalFrame> portals;
    /** Entries of worlds that were not loaded when loadPortals ran, by key, as the file held them. */
    private final Map<String, ConfigurationSection> unloadedPortals = new HashMap<>();

    public PortalManager(DalsaVex plugin) {
        this.plugin = plugin;
        this.portals = new HashMap<>();
    }

    public void registerPortal(Location location, String code, BlockFace orientation) {
        String key = getLocationKey(location);
        PortalFrame portal = new PortalFrame(plugin, location, code, orientation);
        // Replaces any portal already registered at the same block key.
        portals.put(key, portal);
        savePortals();
    }

    public void removePortal(Location location) {
        String key = getLocationKey(location);
        PortalFrame portal = portals.get(key);
        
        // Check if this is an Otherworld portal that should delete its pair
        if (portal != null) {
            // Check both the portal's state and its book
            boolean isOtherworldPortal = portal.isOtherworldPortal();
            boolean hasOtherworldBook = false;
            
            ItemStack book = portal.getPortalBook();
            if (book != null && book.hasItemMeta() && book.getItemMeta() instanceof BookMeta) {
                BookMeta meta = (BookMeta) book.getItemMeta();
                // Book pages are 1-based, so the first page holds the code. An "OW_" prefix marks
                // an Otherworld link.
                String bookCode = meta.getPage(1).trim();
                hasOtherworldBook = bookCode.startsWith("OW_");
            }
            
            // If either check indicates we have an Otherworld connection, delete both portals
            if (isOtherworldPortal || hasOtherworldBook) {
                // Only the first active portal sharing the code is removed with this one.
                PortalFrame linkedPortal = getLinkedPortal(portal);
                if (linkedPortal != null) {
                    String linkedKey = getLocationKey(linkedPortal.getLocation());
                    portals.remove(linkedKey);
                }
            }
        }
        
        // Always remove the original portal
        portals.remove(key);
        savePortals();
    }

    public PortalFrame getLinkedPortal(PortalFrame sourcePortal) {
        String code = sourcePortal.getCode();
        // An empty code means unassigned. Frames from createPortalFrame start with "", so they
        // never link.
        if (code.isEmpty()) {
            return null;
        }

        // With more than two active portals on one code, which one is returned depends on HashMap
        // order.
        return portals.values().stream()
                .filter(portal -> portal.getCode().equals(code) && portal.isActive())
                .filter(portal -> portal != sourcePortal)
                .findFirst()
                .orElse(null);
    }

    /**
     * Only the low 24 bits of String.hashCode are used, so negative hashes work. For example, a
     * hash of 0x12345678 gives RGB (0x34, 0x56, 0x78).
     */
    public Color getPortalColor(String code) {
        // Generate a consistent color based on the portal code
        int hash = code.hashCode();
        return Color.fromRGB(
            (hash & 0xFF0000) >> 16,
            (hash & 0x00FF00) >> 8,
            hash & 0x0000FF
        );
    }

    /**
     * Block coordinates drop fractions, so any point inside one block gives the same key, for
     * example "world,10,64,-3".
     */
    private String getLocationKey(Location loc) {
        return String.format("%s,%d,%d,%d",
                loc.getWorld().getName(),
                loc.getBlockX(),
                loc.getBlockY(),
                loc.getBlockZ());
    }

    public PortalFrame getPortalAt(Location location) {
        // First try exact location match
        String exactKey = getLocationKey(location);
        PortalFrame exactMatch = portals.get(exactKey);
        if (exactMatch != null) {
            return exactMatch;
        }

        // If no exact match, check if this location is part of any portal frame
        return portals.values().stream()
            .filter(portal -> portal.isPartOfFrame(location))
            .findFirst()
            .orElse(null);
    }

    public void loadPortals() {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection portalsSection = config.getConfigurationSection("portals");
        
        if (portalsSection == null) return;

        // The section key becomes the map key unchanged, which relies on savePortals having
        // written it with getLocationKey.
        for (String key : portalsSection.getKeys(false)) {
            ConfigurationSection portalSection = portalsSection.getConfigurationSection(key);
            if (portalSection == null) continue;

            String worldName = portalSection.getString("world");
            World world = plugin.getServer().getWorld(worldName);
            // Entries for unloaded worlds are skipped. savePortals writes them back, so they load
            // on a later enable once their world is there.
            if (world == null) {
                unloadedPortals.put(key, portalSection);
                continue;
            }

            double x = portalSection.getDouble("x");
            double y = portalSection.getDouble("y");
            double z = portalSection.getDouble("z");
            Location location = new Location(world, x, y, z);

            // Ensure chunk is loaded
            if (!world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                world.loadChunk(location.getBlockX() >> 4, location.getBlockZ() >> 4);
            }

            String code = portalSection.getString("code", "");
            boolean active = portalSection.getBoolean("active", false);
            // An unknown name makes valueOf throw. When called from onEnable, this stops
            // loading the remaining entries.
            BlockFace orientation = BlockFace.valueOf(portalSection.getString("orientation", "NORTH"));

            PortalFrame portal = new PortalFrame(plugin, location, code, orientation);
            portals.put(key, portal);

            // If the portal is active, restore its state
            if (active) {
                portal.setActive(true);
                if (portalSection.contains("book")) {
                    ItemStack book = portalSection.getItemStack("book");
                    if (book != null) {
                        portal.insertBook(book);
                    }
                }
            }
        }

    }

    public void savePortals() {
        FileConfiguration config = plugin.getConfig();
        // Clearing first keeps removed portals from lingering in the file. The entries that
        // loadPortals skipped are put back as they were, unless a portal now stands at that key.
        config.set("portals", null);
        unloadedPortals.forEach((key, section) -> {
            if (!portals.containsKey(key)) {
                config.set("portals." + key, section);
            }
        });

        for (Map.Entry<String, PortalFrame> entry : portals.entrySet()) {
            PortalFrame portal = entry.getValue();
            Location loc = portal.getLocation();
            String path = "portals." + entry.getKey();

            config.set(path + ".world", loc.getWorld().getName());
            // Exact coordinates are stored even though the key uses block coordinates.
            config.set(path + ".x", loc.getX());
            config.set(path + ".y", loc.getY());
            config.set(path + ".z", loc.getZ());
            config.set(path + ".code", portal.getCode());
            config.set(path + ".active", portal.isActive());
            config.set(path + ".orientation", portal.getOrientation().name());

            if (portal.isActive() && portal.getPortalBook() != null) {
                config.set(path + ".book", portal.getPortalBook());
            }
        }

        plugin.saveConfig();
    }

    public Collection<PortalFrame> getAllPortals() {
        // This is a live view of the map, not a copy.
        return portals.values();
    }

    /**
     * A code may have at most two active portals. The count excludes the portal being checked, so
     * one other is allowed and two are refused.
     */
    public boolean canActivatePortal(String code, PortalFrame portal) {
        // Check if this is an Otherworld portal
        boolean isOtherworldCode = code.startsWith("OW_");
        
        // Count active portals with the same code
        long matchingPortals = portals.values().stream()
            .filter(p -> p != portal && p.getCode().equals(code) && p.isActive())
            .count();

        // If two or more other active portals already use this code, we can't activate another one
        if (matchingPortals > 1) {
            return false;
        }

        // If this is an Otherworld portal, we need additional checks
        if (isOtherworldCode) {
            // Only allow one active Otherworld portal at a time
            boolean hasOtherOtherworldPortals = portals.values().stream()
                .filter(p -> p != portal && p.isActive() && p.getCode().startsWith("OW_"))
                .findAny()
                .isPresent();

            return !hasOtherOtherworldPortals;
        }

        return true;
    }

    /**
     * Builds a ring 4 wide (i -2..1) and 5 tall (j -2..2) around a 2x3 cavity, placing 20 - 6 = 14
     * blocks. NORTH/SOUTH lays it along X and other faces lay it along Z.
     */
    public PortalFrame createPortalFrame(Location location, BlockFace orientation, boolean isOtherworld) {
        boolean isNorthSouth = orientation == BlockFace.NORTH || orientation == BlockFace.SOUTH;
        
        for (int i = -2; i <= 1; i++) {
            for (int j = -2; j <= 2; j++) {
                if (i >= -1 && i <= 0 && j >= -1 && j <= 1) {
                    continue; // Skip the portal cavity area
                }

                Block frameBlock;
                if (isNorthSouth) {
                    frameBlock = location.getBlock().getRelative(i, j, 0);
                } else {
                    frameBlock = location.getBlock().getRelative(0, j, i);
                }

                frameBlock.setType(Material.LODESTONE);

                // Set frame-specific block data
                if (frameBlock.getState() instanceof TileState) {
                    TileState state = (TileState) frameBlock.getState();
                    NamespacedKey key = new NamespacedKey(plugin, "portal_frame_block");
                    state.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, 1);
                    state.update();
                }
            }
        }

        // Create and register the portal
        PortalFrame portal = new PortalFrame(plugin, location, "", orientation);
        portals.put(getLocationKey(location), portal);
        savePortals();
        return portal;
    }

}
