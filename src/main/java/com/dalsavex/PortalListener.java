package com.dalsavex;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.TileState;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles placing, using and protecting the 4x5 lodestone portal frames and the purple glass
 * inside them.
 */
public class PortalListener implements Listener {
    private final DalsaVex plugin;

    public PortalListener(DalsaVex plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPortalBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (!isPortalBlock(item)) return;

        Block block = event.getBlock();
        Player player = event.getPlayer();

        // Check for valid portal shape
        if (!isValidPortalLocation(block, player)) {
            event.setCancelled(true);
            player.sendMessage("§cInvalid portal location! Need 4x5 space.");
            return;
        }

        // The placement is cancelled even when valid, so the held block is not set at the clicked
        // spot; the frame is written by setType below instead. The cancel keeps the item, so one
        // is taken from the hand's stack here.
        event.setCancelled(true); // Cancel the original event
        item.setAmount(item.getAmount() - 1);
        
        // Create the portal frame
        BlockFace direction = getPlacementDirection(player);
        // North/south facing lays the frame along X; east/west lays it along Z. This must match
        // isValidPortalLocation and isInsidePortal.
        boolean isNorthSouth = direction == BlockFace.NORTH || direction == BlockFace.SOUTH;
        
        // Create frame
        for (int x = -2; x <= 1; x++) {
            for (int y = -2; y <= 2; y++) {
                // This skips the 2x3 interior (x -1..0, y -1..1), leaving 14 frame blocks. These
                // interior positions are the ones isInsidePortal treats as glass.
                if (x >= -1 && x <= 0 && y >= -1 && y <= 1) continue;
                
                Block frameBlock = isNorthSouth ? 
                    block.getRelative(x, y, 0) : 
                    block.getRelative(0, y, x);
                
                frameBlock.setType(Material.LODESTONE);
                // The frame tag is written only when the new block's state is a TileState.
                // onBlockBreak relies on this tag to drop the portal item.
                if (frameBlock.getState() instanceof TileState) {
                    TileState state = (TileState) frameBlock.getState();
                    NamespacedKey key = new NamespacedKey(plugin, "portal_frame_block");
                    state.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, 1);
                    state.update();
                }
            }
        }
        
        player.sendMessage("§aPortal frame created! Place a controller and insert a coded book to activate.");
        
        // Create portal frame in manager
        // The portal is keyed by the placed block's location with an empty code, so it stays
        // inactive until a book is inserted.
        plugin.getPortalManager().registerPortal(block.getLocation(), "", direction);
        player.sendMessage("§7Debug: Portal frame registered"); // Debug message
    }

    @EventHandler
    public void onPortalInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        
        // Check for portal book usage
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            ItemStack item = event.getItem();
            if (item != null && item.getType() == Material.WRITTEN_BOOK) {
                BookMeta meta = (BookMeta) item.getItemMeta();
                // Books titled "Portal Code:" never open their reading screen. In air there is
                // nothing else to do, but on a block the handling below still runs.
                if (meta != null && meta.getTitle() != null && meta.getTitle().startsWith("Portal Code:")) {
                    player.sendMessage("§7Debug: Found portal book"); // Debug message
                    event.setCancelled(true);
                    if (event.getAction() == Action.RIGHT_CLICK_AIR) return;
                }
            }
        }

        // Only handle block interactions from here on
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        Block block = event.getClickedBlock();
        if (block == null) return;

        // Check for portal frame interaction
        if (block.getType() == Material.LODESTONE) {
            // Check if this is a portal controller
            PortalFrame portal = plugin.getPortalManager().getPortalAt(block.getLocation());
            if (portal == null) {
                player.sendMessage("§7Debug: No portal frame found at this location"); // Debug message
                return;
            }
            player.sendMessage("§7Debug: Found portal frame"); // Debug message

            // Handle different portal interactions
            if (event.getPlayer().isSneaking() && portal.isActive()) {
                // Sneak-right-click to eject book
                handleBookEjection(player, portal);
                event.setCancelled(true);
            } else {
                // Regular right-click to insert book
                ItemStack item = event.getItem();
                if (item != null && item.getType() == Material.WRITTEN_BOOK) {
                    player.sendMessage("§7Debug: Attempting book insertion"); // Debug message
                    handleBookInsertion(player, portal, item);
                    event.setCancelled(true);
                }
            }
            // Lodestone clicks stop here so they never reach the glass handling below.
            return;
        }

        // Handle portal glass interaction for teleportation
        if (block.getType() == Material.PURPLE_STAINED_GLASS) {
            PortalFrame portal = findPortalByGlassBlock(block.getLocation());
            if (portal != null && portal.isActive()) {
                handlePortalTeleport(player, portal);
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        
        // Check if breaking portal glass
        if (block.getType() == Material.PURPLE_STAINED_GLASS) {
            PortalFrame portal = findPortalByGlassBlock(block.getLocation());
            if (portal != null) {
                // Glass of any registered portal is protected, whether or not that portal is
                // active.
                event.setCancelled(true);
                event.getPlayer().sendMessage("§cYou cannot break an active portal! " + 
                    (portal.isOtherworldPortal() ? "Otherworld portals cannot be deactivated!" : "Deactivate it first."));
                return;
            }
        }
        
        // Check if breaking portal controller
        if (block.getType() != Material.LODESTONE) return;
        
        PortalFrame portal = plugin.getPortalManager().getPortalAt(block.getLocation());
        if (portal != null) {
            // Notify player of portal deactivation
            if (portal.isOtherworldPortal()) {
                event.getPlayer().sendMessage("§5This otherworld portal has been damaged and both ends have been deactivated!");
            } else {
                event.getPlayer().sendMessage("§cPortal frame has been damaged and deactivated!");
            }
            // The portal is damaged before it is removed from the manager, so handleDamage still
            // sees it registered.
            portal.handleDamage();
            plugin.getPortalManager().removePortal(portal.getLocation());
            // Lodestone has no tile state to tag, so the registered frame itself gives back the
            // portal frame block in place of this block's drop.
            event.setDropItems(false);
            block.getWorld().dropItemNaturally(block.getLocation(), new CraftingListener(plugin).createPortalBlock());
        }

        // Handle portal frame block drop
        if (!(block.getState() instanceof TileState)) return;
        TileState state = (TileState) block.getState();
        NamespacedKey key = new NamespacedKey(plugin, "portal_frame_block");
        if (state.getPersistentDataContainer().has(key, PersistentDataType.INTEGER)) {
            // The vanilla drop is suppressed and replaced with the custom portal block item, so
            // broken frame pieces can be reused.
            event.setDropItems(false);
            // Create and drop portal frame block item
            ItemStack portalBlock = new CraftingListener(plugin).createPortalBlock();
            block.getWorld().dropItemNaturally(block.getLocation(), portalBlock);
        }
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // Check if explosion is near any portal frames
        Iterator<Block> iterator = event.blockList().iterator();
        while (iterator.hasNext()) {
            Block block = iterator.next();
            if (block.getType() == Material.PURPLE_STAINED_GLASS) {
                // Prevent explosions from destroying portal glass
                if (findPortalByGlassBlock(block.getLocation()) != null) {
                    // Removing a block from the explosion list keeps it from being destroyed.
                    iterator.remove();
                    continue;
                }
            }
            // Any block in a registered frame is also kept. If the frame has lost integrity, the
            // portal is unregistered as well.
            if (checkPortalDamage(block.getLocation())) {
                iterator.remove();
            }
        }
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        // Check if explosion is near any portal frames
        Iterator<Block> iterator = event.blockList().iterator();
        while (iterator.hasNext()) {
            Block block = iterator.next();
            if (block.getType() == Material.PURPLE_STAINED_GLASS) {
                // Prevent explosions from destroying portal glass
                if (findPortalByGlassBlock(block.getLocation()) != null) {
                    iterator.remove();
                    continue;
                }
            }
            if (checkPortalDamage(block.getLocation())) {
                iterator.remove();
            }
        }
    }

    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent event) {
        for (Block block : event.getBlocks()) {
            if (block.getType() == Material.PURPLE_STAINED_GLASS) {
                if (findPortalByGlassBlock(block.getLocation()) != null) {
                    // One portal glass block among the moved blocks cancels the whole piston move.
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }
    
    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent event) {
        for (Block block : event.getBlocks()) {
            if (block.getType() == Material.PURPLE_STAINED_GLASS) {
                if (findPortalByGlassBlock(block.getLocation()) != null) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /** Adds the item to the player's inventory; what does not fit drops at the player's feet. */
    static void giveOrDrop(HumanEntity player, ItemStack item) {
        player.getInventory().addItem(item).values()
            .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

    private boolean isPortalBlock(ItemStack item) {
        if (item == null || item.getType() != Material.LODESTONE) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasCustomModelData()) return false;
        // Only a lodestone with custom model data 1001 counts as a portal block. Plain lodestone
        // is placed normally.
        return meta.getCustomModelData() == 1001;
    }

    private boolean isValidPortalLocation(Block center, Player player) {
        BlockFace direction = getPlacementDirection(player);
        player.sendMessage("§eTrying to create portal at: " + center.getLocation() + " facing: " + direction);
        boolean isNorthSouth = direction == BlockFace.NORTH || direction == BlockFace.SOUTH;

        for (int x = -2; x <= 1; x++) {
            for (int y = -2; y <= 2; y++) {
                // The interior, including the clicked block itself, is not checked. Only the 14
                // frame positions must be air or water.
                if (x >= -1 && x <= 0 && y >= -1 && y <= 1) continue;

                Block checkBlock = isNorthSouth ? 
                    center.getRelative(x, y, 0) : 
                    center.getRelative(0, y, x);

                player.sendMessage("§7Checking block at: " + checkBlock.getLocation() + " Type: " + checkBlock.getType());

                if (!checkBlock.getType().isAir() && !checkBlock.getType().equals(Material.WATER)) {
                    player.sendMessage("§cBlocked by: " + checkBlock.getType() + " at " + checkBlock.getLocation());
                    return false;
                }
            }
        }

        return true;
    }

    private void handleBookInsertion(Player player, PortalFrame portal, ItemStack book) {
        if (!isValidPortalBook(book)) {
            player.sendMessage("§cInvalid portal book!");
            return;
        }

        BookMeta meta = (BookMeta) book.getItemMeta();
        // Books with custom model data 1003 take the otherworld path instead of normal pairing.
        boolean isOtherworldBook = meta.hasCustomModelData() && meta.getCustomModelData() == 1003;
        
        // getPage is 1-based, so this reads the first page. Surrounding whitespace is trimmed so
        // the code matches between books.
        String code = meta.getPage(1).trim();
        
        if (isOtherworldBook) {
            handleOtherworldPortalCreation(player, portal, book);
            return;
        }
        
        // Regular portal book handling
        if (!plugin.getPortalManager().canActivatePortal(code, portal)) {
            player.sendMessage("§cThere is already a pair of portals with this code!");
            return;
        }
        
        // An active portal gets its old book back and is left inactive. The new book stays in hand
        // and is not inserted.
        if (portal.isActive()) {
            // If portal is active, deactivate it first
            ItemStack oldBook = portal.removeBook();
            giveOrDrop(player, oldBook);
            player.sendMessage("§cThis portal is already active! Deactivated it first.");
            plugin.getPortalManager().savePortals();
            return;
        }

        // Create a normal book item for the portal to store
        ItemStack bookCopy = book.clone();
        // The portal stores exactly one copy, even if the player holds a stack.
        bookCopy.setAmount(1);
        portal.insertBook(bookCopy);
        
        // Save portal states after book insertion
        plugin.getPortalManager().savePortals();
        
        // Remove book from player's hand
        // The event's item is the stack in the hand that used it, main or off hand, so one book
        // is taken from it.
        book.setAmount(book.getAmount() - 1);
        
        // Try to find and activate linked portal
        PortalFrame linkedPortal = plugin.getPortalManager().getLinkedPortal(portal);
        if (linkedPortal != null) {
            player.sendMessage("§aPortal activated and linked! Code: " + code);
        } else {
            player.sendMessage("§ePortal activated! Place another portal with the same code to create a link.");
        }
    }

    private void handleOtherworldPortalCreation(Player player, PortalFrame portal, ItemStack book) {
        if (portal.isActive()) {
            player.sendMessage("§cThis portal is already active!");
            return;
        }
        
        BookMeta meta = (BookMeta) book.getItemMeta();
        String code = meta.getPage(1).trim();
        
        // Remove book from player's hand immediately to prevent duplication. From here on book is
        // a copy of the one book taken.
        ItemStack held = book;
        book = book.clone();
        book.setAmount(1);
        held.setAmount(held.getAmount() - 1);
        
        player.sendMessage("§5Creating Otherworld portal... §dThis may take a moment.");
        
        try {
            // Create the otherworld portal frame first
            Location otherworldLoc = plugin.getOtherworldManager().createOtherworldPortal(portal.getLocation(), code);
            
            // Activate the source portal
            portal.insertBook(book.clone());
            portal.setCode(code);
            portal.setActive(true);
            
            // Create and activate the otherworld portal entry
            PortalFrame otherworldPortal = plugin.getPortalManager().getPortalAt(otherworldLoc);
            
            // Debug logging
            plugin.getLogger().info("Looking for otherworld portal at: " + otherworldLoc);
            
            if (otherworldPortal != null) {
                plugin.getLogger().info("Found otherworld portal, activating...");
                // Both ends store copies of the same book and code, so they pair by code.
                otherworldPortal.insertBook(book.clone());
                otherworldPortal.setCode(code);
                otherworldPortal.setActive(true);
                
                // Save portal states after book insertion
                plugin.getPortalManager().savePortals();
                
                player.sendMessage("§5Portal to the Otherworld created! §dBeware of what lies beyond...");
            } else {
                plugin.getLogger().warning("Failed to find otherworld portal at: " + otherworldLoc);
                player.sendMessage("§cFailed to create otherworld portal! Please contact an administrator.");
                
                // If otherworld portal wasn't created, return the book to the player
                giveOrDrop(player, book.clone());
                // This undoes the insert and clears the code when the far end could not be found.
                portal.removeBook();
                portal.setCode("");
            }
        } catch (Exception e) {
            player.sendMessage("§cError creating otherworld portal: " + e.getMessage());
            plugin.getLogger().severe("Error creating otherworld portal: " + e.getMessage());
            e.printStackTrace();
            
            // Return the book if there was an error, and undo the insert as above
            giveOrDrop(player, book.clone());
            portal.removeBook();
            portal.setCode("");
        }
    }

    private void handlePortalTeleport(Player player, PortalFrame sourcePortal) {
        PortalFrame targetPortal = plugin.getPortalManager().getLinkedPortal(sourcePortal);
        if (targetPortal == null) {
            player.sendMessage("§cNo linked portal found!");
            return;
        }

        // Get target location with offset based on portal orientation
        Location targetLoc = targetPortal.getLocation().clone();
        
        // Always add +0.5 to entry coordinates
        // +0.5 on X and Z centres the player on the block, e.g. 10,64,-3 becomes 10.5,64,-2.5.
        targetLoc.add(0.5, 0.0, 0.5); // Ensure exactly +0.5 on X and Z

        // Maintain player's pitch but update yaw based on orientation
        targetLoc.setPitch(player.getLocation().getPitch());
        // Minecraft yaw is 0 south, 90 west, 180 north and 270 east, so the player faces the
        // target's orientation. Any other face keeps the stored yaw.
        switch (targetPortal.getOrientation()) {
            case NORTH: targetLoc.setYaw(180); break;
            case SOUTH: targetLoc.setYaw(0); break;
            case EAST:  targetLoc.setYaw(270); break;
            case WEST:  targetLoc.setYaw(90); break;
        }

        // Teleport player
        player.teleport(targetLoc);
        
        // Play portal effect
        playPortalEffect(player, sourcePortal.getCode());
    }

    private boolean isValidPortalBook(ItemStack book) {
        if (book.getType() != Material.WRITTEN_BOOK) return false;
        BookMeta meta = (BookMeta) book.getItemMeta();
        if (meta == null || !meta.hasPages()) return false;
        // A written book must have at least one page, because the code is read from page 1.
        if (meta.getPageCount() == 0) return false;
        
        return true;
    }

    private void playPortalEffect(Player player, String code) {
        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation(), 50, 0.5, 1.0, 0.5, 0.1);
        player.getWorld().spawnParticle(Particle.DUST, player.getLocation(), 20, 0.5, 1.0, 0.5,
            new Particle.DustOptions(plugin.getPortalManager().getPortalColor(code), 1.0f));
    }

    private boolean checkPortalDamage(Location location) {
        for (PortalFrame portal : plugin.getPortalManager().getAllPortals()) {
            if (portal.isPartOfFrame(location)) {
                if (!portal.checkIntegrity()) {
                    deactivatePortal(portal);
                    plugin.getPortalManager().removePortal(portal.getLocation());
                }
                // True is returned whenever the location is in a frame, even an intact one, so
                // explosions never remove frame blocks.
                return true;
            }
        }
        return false;
    }

    private void deactivatePortal(PortalFrame portal) {
        if (portal.isActive()) {
            // The stored book drops at the portal location rather than being lost with the portal.
            ItemStack book = portal.removeBook();
            if (book != null) {
                portal.getLocation().getWorld().dropItemNaturally(
                    portal.getLocation(),
                    book
                );
            }
        }
        portal.clearPortalBlocks();
        
        // Notify nearby players
        for (Player player : portal.getLocation().getWorld().getNearbyPlayers(portal.getLocation(), 10)) {
            player.sendMessage("§cA portal has been damaged and deactivated!");
        }
    }

    private BlockFace getPlacementDirection(Player player) {
        float yaw = player.getLocation().getYaw();
        // Yaw may be negative. Adding 360 once maps it into 0..360, e.g. -90 becomes 270, which
        // gives EAST.
        if (yaw < 0) {
            yaw += 360;
        }
        // The quadrants are [315,45) south, [45,135) west, [135,225) north and [225,315) east.
        if (yaw >= 315 || yaw < 45) {
            return BlockFace.SOUTH;
        } else if (yaw < 135) {
            return BlockFace.WEST;
        } else if (yaw < 225) {
            return BlockFace.NORTH;
        } else {
            return BlockFace.EAST;
        }
    }
    
    private PortalFrame findPortalByGlassBlock(Location glassLoc) {
        // Find the portal that this glass block belongs to
        for (PortalFrame portal : plugin.getPortalManager().getAllPortals()) {
            // The first portal whose interior holds the location is returned. Portals with
            // overlapping interiors resolve by list order.
            if (isInsidePortal(glassLoc, portal)) {
                return portal;
            }
        }
        return null;
    }
    
    private boolean isInsidePortal(Location loc, PortalFrame portal) {
        Location portalLoc = portal.getLocation();
        boolean isNorthSouth = portal.getOrientation() == BlockFace.NORTH || 
                              portal.getOrientation() == BlockFace.SOUTH;
        
        // Check all possible glass positions
        for (int y = -1; y <= 1; y++) {
            // These are the same 2x3 interior offsets that frame placement skips.
            for (int x = -1; x <= 0; x++) {
                Location checkLoc = isNorthSouth ?
                    portalLoc.clone().add(x, y, 0) :
                    portalLoc.clone().add(0, y, x);
                // Location equality also compares world and yaw/pitch, so both sides must be plain
                // block locations.
                if (loc.equals(checkLoc)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleBookEjection(Player player, PortalFrame portal) {
        if (!portal.isActive()) {
            player.sendMessage("§cThis portal is not active!");
            return;
        }

        ItemStack book = portal.getPortalBook();
        if (book != null && book.hasItemMeta() && book.getItemMeta() instanceof BookMeta) {
            BookMeta meta = (BookMeta) book.getItemMeta();
            String code = meta.getPage(1).trim();
            // Books whose code starts with "OW_" stay in the portal, so those portals cannot be
            // turned off by sneak-clicking.
            if (code.startsWith("OW_")) {
                player.sendMessage("§5This otherworld portal book cannot be retrieved!");
                return;
            }
        }

        book = portal.removeBook();
        if (book != null) {
            giveOrDrop(player, book);
            player.sendMessage("§aPortal deactivated and book retrieved!");
            plugin.getPortalManager().savePortals();
        }
    }
}
