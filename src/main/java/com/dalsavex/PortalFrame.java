/*
 * Models one portal: a lodestone ring around a two-wide, three-high opening, anchored at location
 * and laid out along X or Z according to orientation. The constructor works out the ring positions
 * once, and checkIntegrity verifies them plus an opening holding only air or purple glass.
 * insertBook then takes the code from the book's first page, fills the opening with purple glass
 * and starts a repeating particle task. The active flag, the book and the task are shared state
 * that each deactivation path resets. A code starting with OW_ at construction marks an Otherworld
 * portal, whose book removeBook will not return and whose damage also takes down its linked
 * portal.
 */
package com.dalsavex;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class PortalFrame {
    private Location location;
    private String code;
    private boolean active;
    private ItemStack portalBook;
    private BukkitTask particleTask;
    private final DalsaVex plugin;
    private static final int FRAME_WIDTH = 3;
    private static final int FRAME_HEIGHT = 3;
    /**
     * Absolute positions of the 14 lodestone blocks, filled from location and orientation.
     */
    private Set<Location> frameBlocks;
    private BlockFace orientation;
    private boolean isOtherworldPortal;

    public PortalFrame(DalsaVex plugin, Location location, String code, BlockFace orientation) {
        this.plugin = plugin;
        this.location = location;
        this.code = code;
        this.active = false;
        this.frameBlocks = new HashSet<>();
        this.orientation = orientation;
        // Fixed at construction from the first code; later changes through insertBook or setCode
        // do not alter it.
        this.isOtherworldPortal = code.startsWith("OW_");
        initializeFrameBlocks();
    }

    private void initializeFrameBlocks() {
        // North- or south-facing portals extend along X; any other face, including UP or DOWN,
        // lays the frame out along Z.
        boolean isNorthSouth = orientation == BlockFace.NORTH || orientation == BlockFace.SOUTH;
        
        // The frame is a ring of blocks around a 2x3 opening
        for (int x = -2; x <= 1; x++) {
            // x from -2 to 1 and y from -2 to 2 cover a 4 by 5 rectangle; taking out the 2 by 3
            // opening at x -1..0, y -1..1 leaves 14 blocks, such as the side pillars at x -2 and x
            // 1 and the top row at y 2.
            for (int y = -2; y <= 2; y++) {
                // Skip the opening
                if (x < -1 || x > 0 || y < -1 || y > 1) {
                    Location blockLoc;
                    if (isNorthSouth) {
                        blockLoc = location.clone().add(x, y, 0);
                    } else {
                        blockLoc = location.clone().add(0, y, x);
                    }
                    frameBlocks.add(blockLoc);
                }
            }
        }
    }

    public boolean checkIntegrity() {
        boolean isNorthSouth = orientation == BlockFace.NORTH || orientation == BlockFace.SOUTH;
        
        // Check frame blocks
        for (Location frameLoc : frameBlocks) {
            Block block = frameLoc.getBlock();
            // A single block that is not lodestone anywhere in the ring fails the check.
            if (block.getType() != Material.LODESTONE) {
                return false;
            }
        }
        
        // Check inner space
        for (int y = -1; y <= 1; y++) {
            for (int x = -1; x <= 0; x++) {
                Location blockLoc;
                if (isNorthSouth) {
                    blockLoc = location.clone().add(x, y, 0);
                } else {
                    blockLoc = location.clone().add(0, y, x);
                }
                Block block = blockLoc.getBlock();
                Material type = block.getType();
                // Purple glass is accepted so a portal that is already lit still passes; anything
                // else in the opening fails.
                if (type != Material.AIR && type != Material.PURPLE_STAINED_GLASS) {
                    return false;
                }
            }
        }
        return true;
    }

    public void insertBook(ItemStack book) {
        if (!checkIntegrity()) {
            // Nothing is changed when the frame is incomplete; the caller must handle this
            // exception.
            throw new IllegalStateException("Portal frame is damaged!");
        }
        
        // Read the code from the book's first page
        if (book.getItemMeta() instanceof BookMeta) {
            BookMeta meta = (BookMeta) book.getItemMeta();
            // Bukkit numbers pages from 1, so this is the first page, with surrounding whitespace
            // trimmed. An item without book meta keeps the frame's current code but still
            // activates the portal.
            String bookCode = meta.getPage(1).trim();
            this.code = bookCode;
        }
        
        this.portalBook = book;
        this.active = true;
        // Placing glass here is why checkIntegrity must accept purple glass in the opening.
        updatePortalEffect();
    }

    public ItemStack removeBook() {
        if (isOtherworldPortal) {
            return null; // Can't remove Otherworld books
        }
        ItemStack book = portalBook;
        deactivateWithoutDrop(); // The book is handed back to the caller instead of dropped
        return book;
    }

    private void updatePortalEffect() {
        // Cancelling the previous timer first keeps repeated activations from running two particle
        // tasks for the same portal.
        if (particleTask != null) {
            particleTask.cancel();
        }

        boolean isNorthSouth = orientation == BlockFace.NORTH || orientation == BlockFace.SOUTH;
        
        // Clear existing portal blocks
        clearPortalBlocks();
        
        // Create the actual portal blocks (purple stained glass)
        for (int y = -1; y <= 1; y++) {
            for (int x = -1; x <= 0; x++) {
                Location blockLoc;
                if (isNorthSouth) {
                    blockLoc = location.clone().add(x, y, 0);
                } else {
                    blockLoc = location.clone().add(0, y, x);
                }
                blockLoc.getBlock().setType(Material.PURPLE_STAINED_GLASS);
            }
        }

        // Add particles
        Color portalColor = getPortalColor();
        
        // Runs every 2 ticks starting at once; time grows by 0.1 per run, so the sine swirl
        // repeats about every 63 runs, roughly 126 ticks.
        particleTask = new BukkitRunnable() {
            double time = 0;
            
            @Override
            public void run() {
                // When a run finds active false, the task stops itself and also removes the glass.
                if (!active) {
                    cancel();
                    clearPortalBlocks(); // Ensure portal is cleared when task ends
                    return;
                }

                time += 0.1;
                
                // Create swirling effect
                for (int y = -1; y <= 1; y++) {
                    for (int x = -1; x <= 0; x++) {
                        double baseX, baseZ;
                        
                        // Adding 0.5 centres particles on the two columns, at -0.5 and 0.5 along
                        // the portal's axis; y + 0.5 below centres each row.
                        if (isNorthSouth) {
                            baseX = x + 0.5;
                            baseZ = 0;
                        } else {
                            baseX = 0;
                            baseZ = x + 0.5;
                        }
                        
                        // Sways up to 0.2 blocks within the portal plane; adding y shifts the
                        // phase so the three rows move out of step.
                        double swirl = Math.sin(time + y) * 0.2;
                        
                        if (isNorthSouth) {
                            baseX += swirl;
                        } else {
                            baseZ += swirl;
                        }
                        
                        Location particleLoc = location.clone().add(baseX, y + 0.5, baseZ);
                        
                        // Spawn portal particles
                        location.getWorld().spawnParticle(
                            Particle.DUST,
                            particleLoc,
                            1,
                            0.1, 0.1, 0.1,
                            new Particle.DustOptions(portalColor, 1.0f)
                        );
                        
                        // About 30% of runs add an extra vanilla portal particle at each position.
                        if (Math.random() < 0.3) {
                            location.getWorld().spawnParticle(
                                Particle.PORTAL,
                                particleLoc,
                                1,
                                0.1, 0.1, 0.1,
                                0.02
                            );
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Any exception from the manager lookup falls back to purple, so the effect still starts.
     */
    private Color getPortalColor() {
        try {
            return plugin.getPortalManager().getPortalColor(code);
        } catch (Exception e) {
            return Color.fromRGB(128, 0, 128);
        }
    }

    /**
     * Unlike deactivateWithoutDrop, this stops only the particles and leaves the book, the code
     * and the glass blocks as they are.
     */
    private void deactivatePortal() {
        if (particleTask != null) {
            particleTask.cancel();
            particleTask = null;
        }
    }

    public void clearPortalBlocks() {
        boolean isNorthSouth = orientation == BlockFace.NORTH || orientation == BlockFace.SOUTH;
        
        for (int y = -1; y <= 1; y++) {
            for (int x = -1; x <= 0; x++) {
                Location blockLoc;
                if (isNorthSouth) {
                    blockLoc = location.clone().add(x, y, 0);
                } else {
                    blockLoc = location.clone().add(0, y, x);
                }
                
                // Only purple glass is removed, so other blocks inside the opening stay.
                if (blockLoc.getBlock().getType() == Material.PURPLE_STAINED_GLASS) {
                    blockLoc.getBlock().setType(Material.AIR);
                }
            }
        }
    }

    public void handleDamage() {
        // Check if this is an Otherworld portal by either:
        // 1. The portal's internal flag
        // 2. The book's contents if it has one
        boolean hasOtherworldBook = false;
        if (portalBook != null && portalBook.hasItemMeta() && portalBook.getItemMeta() instanceof BookMeta) {
            BookMeta meta = (BookMeta) portalBook.getItemMeta();
            String bookCode = meta.getPage(1).trim();
            hasOtherworldBook = bookCode.startsWith("OW_");
        }

        // The linked portal is unregistered from the manager by its location and shut down before
        // this one.
        if (isOtherworldPortal || hasOtherworldBook) {
            // Get the portal manager to remove the portal registration
            PortalFrame linkedPortal = plugin.getPortalManager().getLinkedPortal(this);
            if (linkedPortal != null) {
                plugin.getPortalManager().removePortal(linkedPortal.getLocation());
                linkedPortal.deactivateWithoutDrop();
            }
            this.deactivateWithoutDrop();
            
            return; // Destroy completely without dropping anything
        }

        if (isActive()) {
            // The book is kept in a local first because deactivateWithoutDrop sets portalBook to
            // null; ordinary portals then drop it at the anchor location.
            ItemStack book = portalBook;
            deactivateWithoutDrop();
            clearPortalBlocks();
            if (book != null) {
                location.getWorld().dropItemNaturally(location, book);
            }
        }
    }

    // Deactivates the portal without dropping the book
    private void deactivateWithoutDrop() {
        if (particleTask != null) {
            particleTask.cancel();
            particleTask = null;
        }
        portalBook = null;
        active = false;
        // After this, getCode returns an empty string until a new book is inserted or setCode is
        // called.
        code = "";
        clearPortalBlocks();
    }

    // Checks whether this portal can be deactivated by a player
    public boolean canBeDeactivatedByPlayer() {
        // Uses only the flag set at construction, not the book currently inserted.
        return !isOtherworldPortal;
    }

    public String getCode() { return code; }
    public boolean isActive() { return active; }
    public Location getLocation() { return location; }
    public ItemStack getPortalBook() { return portalBook; }
    public BlockFace getOrientation() { return orientation; }

    public boolean isPartOfFrame(Location loc) {
        // Refills the ring positions if the set is empty, though the constructor normally fills
        // it.
        if (frameBlocks == null || frameBlocks.isEmpty()) {
            initializeFrameBlocks();
        }
        // Compares block coordinates and world, so any point inside a frame block matches;
        // Location.equals would also compare fractional coordinates, yaw and pitch.
        return frameBlocks.stream().anyMatch(blockLoc -> 
            blockLoc.getBlockX() == loc.getBlockX() &&
            blockLoc.getBlockY() == loc.getBlockY() &&
            blockLoc.getBlockZ() == loc.getBlockZ() &&
            blockLoc.getWorld().equals(loc.getWorld())
        );
    }

    /**
     * The portal colour is looked up from code when the effect starts, so this must run before
     * setActive(true) for a new colour to apply.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
        // true rebuilds the glass and restarts the particles; false only stops the particle task
        // through deactivatePortal.
        if (active) {
            updatePortalEffect();
        } else {
            deactivatePortal();
        }
    }

    public boolean isOtherworldPortal() {
        return isOtherworldPortal;
    }
}
