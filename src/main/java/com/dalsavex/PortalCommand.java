/*
 * Runs the /portal command for players only. Operators can use goto, which moves them to 0,64,0 in
 * a named world after laying a stone block there, and tp, which moves them to given coordinates
 * and reports nearby lodestones; both match only the exact lowercase word. Every other subcommand
 * sits behind the operator check and is chosen case-insensitively: help, items, worldinfo, which
 * reads theme details from OtherworldManager, and givebook, which tries fixed codes until one maps
 * to the requested theme.
 */
package com.dalsavex;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class PortalCommand implements CommandExecutor {
    private final DalsaVex plugin;
    /**
     * Used only for its item factories, so the items this command hands out match the recipe
     * results and their custom model data.
     */
    private final CraftingListener craftingListener;

    public PortalCommand(DalsaVex plugin) {
        this.plugin = plugin;
        this.craftingListener = new CraftingListener(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get a message and nothing else, since every branch
        // below needs a player's location or inventory.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            // Returning true tells Bukkit the command was handled, so its usage text is not
            // printed; every branch of this method returns true.
            return true;
        }

        // goto and tp are operator commands too: a non-operator falls through to the check below.
        if (args.length > 0 && args[0].equals("goto") && player.isOp()) {
            if (args.length < 2) {
                player.sendMessage("§cUsage: /portal goto <worldname>");
                return true;
            }
            
            String worldName = args[1];
            // The lookup matches only worlds the server has loaded, by exact name; an unloaded or
            // misspelled name gives null.
            World world = plugin.getServer().getWorld(worldName);
            if (world == null) {
                player.sendMessage("§cWorld not found: " + worldName);
                return true;
            }

            // Build a safe standing spot at spawn
            Location spawnLoc = new Location(world, 0, 64, 0);
            // Passing true lets the chunk be generated if it does not exist yet, so the block
            // changes below always act on a loaded chunk.
            world.getChunkAt(spawnLoc).load(true);
            spawnLoc.getBlock().setType(Material.STONE);
            // add changes spawnLoc itself, so these two lines clear y=65 and y=66 above the stone
            // at y=64, and the teleport below targets 0,66,0 rather than the stone's own height.
            spawnLoc.add(0, 1, 0).getBlock().setType(Material.AIR);
            spawnLoc.add(0, 1, 0).getBlock().setType(Material.AIR);

            player.teleport(spawnLoc);
            player.sendMessage("§aTeleported to " + worldName);
            return true;
        }

        if (args.length > 0 && args[0].equals("tp") && player.isOp()) {
            if (args.length < 4) {
                player.sendMessage("§cUsage: /portal tp <x> <y> <z> [world]");
                return true;
            }
            
            try {
                double x = Double.parseDouble(args[1]);
                double y = Double.parseDouble(args[2]);
                double z = Double.parseDouble(args[3]);
                // A fifth argument names the target world; without it the player's current world
                // is used, and an unknown name gives null, handled just below.
                World world = args.length > 4 ? plugin.getServer().getWorld(args[4]) : player.getWorld();
                
                if (world == null) {
                    player.sendMessage("§cWorld not found!");
                    return true;
                }
                
                Location loc = new Location(world, x, y, z);
                player.teleport(loc);
                player.sendMessage("§aTeleported to " + loc);
                
                // Debug: Check for nearby frame blocks
                boolean foundFrame = false;
                // Offsets from -2 to 2 on each axis cover a 5x5x5 cube of 125 blocks around the
                // target, and every lodestone in it is reported, not only the first.
                for (int i = -2; i <= 2; i++) {
                    for (int j = -2; j <= 2; j++) {
                        for (int k = -2; k <= 2; k++) {
                            // clone keeps loc fixed; adding to loc directly would pile up the
                            // offsets, so the scan would drift away from the target after the
                            // first block.
                            Block block = loc.clone().add(i, j, k).getBlock();
                            // Matching is by block type only, so any lodestone counts, whether or
                            // not it was placed from a portal frame item.
                            if (block.getType() == Material.LODESTONE) {
                                foundFrame = true;
                                player.sendMessage("§aFound frame block at " + block.getLocation());
                            }
                        }
                    }
                }
                if (!foundFrame) {
                    player.sendMessage("§cNo frame blocks found in 5x5x5 area!");
                }
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid coordinates!");
            }
            return true;
        }

        // Admin commands require operator status
        if (!player.isOp()) {
            player.sendMessage("§cYou need to be an operator to use this command!");
            return true;
        }

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(player);
            return true;
        }

        // Lower-casing lets ITEMS or Items match, unlike goto and tp above, which need the exact
        // lowercase word; an upper-case GOTO ends up in the default branch.
        switch (args[0].toLowerCase()) {
            case "items":
                giveTestItems(player);
                break;

            case "worldinfo":
                // worldinfo needs both operator status and the dalsavex.admin permission.
                if (!player.hasPermission("dalsavex.admin")) {
                    player.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                displayWorldInfo(player);
                break;

            case "givebook":
                if (args.length < 2) {
                    sender.sendMessage("Usage: /portal givebook <theme>");
                    return true;
                }
                try {
                    // Upper-casing lets frozen_wasteland match FROZEN_WASTELAND; a name with no
                    // constant makes valueOf throw IllegalArgumentException, which the catch below
                    // turns into a list of every theme.
                    WorldTheme targetTheme = WorldTheme.valueOf(args[1].toUpperCase());
                    
                    // Generate a code that will give this theme
                    String code = null;
                    // We'll try codes until we find one that gives our desired theme
                    for (int i = 0; i < 1000 && code == null; i++) {
                        // %08x pads the counter to eight hex digits, so i = 26 gives OW_0000001a,
                        // the same OW_ plus eight hex characters shape as a crafted code; counters
                        // are tried from 0 upward, so the lowest matching one wins.
                        String testCode = "OW_" + String.format("%08x", i);
                        WorldTheme theme = plugin.getOtherworldManager().getWorldTheme(testCode);
                        if (theme == targetTheme) {
                            code = testCode;
                            break;
                        }
                    }
                    
                    // Reached only when none of the 1000 candidates maps to the requested theme.
                    if (code == null) {
                        sender.sendMessage("§cFailed to generate a valid code for theme " + targetTheme.name());
                        return true;
                    }
                    
                    // Built here rather than with createOtherworldBook, since that method picks a
                    // random code instead of the one just found.
                    ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
                    BookMeta meta = (BookMeta) book.getItemMeta();
                    
                    meta.setTitle("§5Otherworld Portal Book");
                    meta.setAuthor("Ancient Portal Makers");
                    meta.setCustomModelData(1003); // Otherworld Book model data
                    meta.addPage(code);
                    // Unlike the crafted book, this one is marked a copy of a copy, a generation
                    // that vanilla book copying does not duplicate further.
                    meta.setGeneration(BookMeta.Generation.COPY_OF_COPY);
                    
                    List<String> lore = Arrays.asList(
                        "§dA mystical book that can create",
                        "§da portal to the Otherworld",
                        "§8Code: " + code
                    );
                    meta.setLore(lore);
                    
                    book.setItemMeta(meta);
                    player.getInventory().addItem(book);
                    player.sendMessage("§aGave you a portal book for " + targetTheme.name() + " theme!");
                } catch (IllegalArgumentException e) {
                    sender.sendMessage("§cInvalid theme. Available themes:");
                    for (WorldTheme theme : WorldTheme.values()) {
                        sender.sendMessage("§7- §f" + theme.name());
                    }
                }
                break;

            default:
                sendHelpMessage(player);
                break;
        }
        return true;
    }

    /**
     * The amounts are exactly one craft of each recipe: the frame takes 4 diamond ore, 4 obsidian
     * and 1 emerald block, and the station takes 2 iron blocks, 1 bookshelf, 2 diamonds, 1
     * crafting table and 3 obsidian, making 7 obsidian in all. No Otherworld book materials are
     * given.
     */
    private void giveTestItems(Player player) {
        // Give basic materials
        player.getInventory().addItem(new ItemStack(Material.DIAMOND_ORE, 4));
        player.getInventory().addItem(new ItemStack(Material.OBSIDIAN, 7));
        player.getInventory().addItem(new ItemStack(Material.EMERALD_BLOCK, 1));
        player.getInventory().addItem(new ItemStack(Material.IRON_BLOCK, 2));
        player.getInventory().addItem(new ItemStack(Material.BOOKSHELF, 1));
        player.getInventory().addItem(new ItemStack(Material.DIAMOND, 2));
        player.getInventory().addItem(new ItemStack(Material.CRAFTING_TABLE, 1));

        // Give special blocks
        player.getInventory().addItem(craftingListener.createPortalBlock());
        // Both ready-made items come from the recipe factories, so they carry custom model data
        // 1001 and 1002; the station's 1002 is what CraftingListener.onBlockPlace checks when the
        // block is placed.
        player.getInventory().addItem(craftingListener.createCraftingStation());

        player.sendMessage("§aYou have received all the items needed for Custom Portals!");
        player.sendMessage("§eUse the crafting table to create the portal frame and crafting station.");
    }

    private void sendHelpMessage(Player player) {
        player.sendMessage("§6Custom Portals Commands:");
        player.sendMessage("§e/portal items §7- Get all items needed for testing");
        player.sendMessage("§e/portal help §7- Show this help message");
        
        if (player.hasPermission("dalsavex.admin")) {
            player.sendMessage("§6/portal worldinfo §7- Display information about the current world");
        }
    }

    private void displayWorldInfo(Player player) {
        World world = player.getWorld();
        String worldName = world.getName();
        // Only worlds whose names carry the otherworld_ prefix get theme details; any other world
        // gets its name and a one-line note.
        if (!worldName.startsWith("otherworld_")) {
            player.sendMessage("§6World Info: §7" + worldName);
            player.sendMessage("§7This is a normal world.");
            return;
        }

        try {
            // Get the current world's theme
            String code = "OW_" + worldName.replace("otherworld_", "");
            // The code is the world name with its prefix swapped, so otherworld_1a2b3c4d gives
            // OW_1a2b3c4d; anything thrown while looking up or reading the theme is caught below
            // and shown to the player.
            WorldTheme theme = plugin.getOtherworldManager().getWorldTheme(code);

            player.sendMessage("§6=== Otherworld Information ===");
            player.sendMessage("§7World: §f" + worldName);
            player.sendMessage("§7Theme: §f" + formatThemeName(theme.name()));
            player.sendMessage("§7Base Height: §f" + theme.baseHeight);
            player.sendMessage("§7Height Variation: §f" + theme.heightVariation);
            player.sendMessage("§7Surface Material: §f" + formatMaterialName(theme.surfaceMaterial.name()));

            // Display layer materials
            player.sendMessage("§7Layer Materials:");
            for (Material mat : theme.layerMaterials) {
                player.sendMessage("  §8- §f" + formatMaterialName(mat.name()));
            }

            // Display special blocks
            player.sendMessage("§7Special Materials:");
            for (Material mat : theme.specialBlocks) {
                player.sendMessage("  §8- §f" + formatMaterialName(mat.name()));
            }

            // Display unique features based on theme
            player.sendMessage("§7Special Features:");
            // Themes without a case here print the heading and no features.
            switch (theme) {
                case CRYSTAL_CAVES:
                    player.sendMessage("  §8- §fCrystal Formations");
                    player.sendMessage("  §8- §fAmethyst Clusters");
                    break;
                case FROZEN_WASTELAND:
                    player.sendMessage("  §8- §fIce Spikes");
                    player.sendMessage("  §8- §fPermanent Snow");
                    player.sendMessage("  §8- §fHidden Ore Deposits");
                    break;
                case CHERRY_PARADISE:
                    player.sendMessage("  §8- §fCherry Trees");
                    player.sendMessage("  §8- §fFalling Petals");
                    player.sendMessage("  §8- §fPerpetual Spring");
                    break;
                case VOLCANIC_HELL:
                    player.sendMessage("  §8- §fLava Pools");
                    player.sendMessage("  §8- §fVolcanic Spires");
                    player.sendMessage("  §8- §fMagma Vents");
                    break;
                case MUSHROOM_FOREST:
                    player.sendMessage("  §8- §fGiant Mushrooms");
                    player.sendMessage("  §8- §fGlowing Fungi");
                    player.sendMessage("  §8- §fMycelium Spread");
                    break;
                case FANTASY_ISLES:
                    player.sendMessage("  §8- §fSpiral Trees");
                    player.sendMessage("  §8- §fFloating Platforms");
                    player.sendMessage("  §8- §fHanging Lanterns");
                    player.sendMessage("  §8- §fNatural Paths");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            player.sendMessage("§cError getting world information: " + e.getMessage());
        }
    }

    /**
     * Lower-cases the name, turns underscores into spaces and upper-cases the first character, so
     * DEEPSLATE_DIAMOND_ORE becomes Deepslate diamond ore; the name must not be empty, as
     * substring(0, 1) needs one character.
     */
    private String formatMaterialName(String name) {
        // Helper method to format material names nicely
        return name.replace("_", " ").toLowerCase()
            .substring(0, 1).toUpperCase() + 
            name.replace("_", " ").toLowerCase().substring(1);
    }

    /**
     * Same steps as formatMaterialName: FROZEN_WASTELAND becomes Frozen wasteland.
     */
    private String formatThemeName(String name) {
        // Helper method to format theme names nicely
        return name.replace("_", " ").toLowerCase()
            .substring(0, 1).toUpperCase() + 
            name.replace("_", " ").toLowerCase().substring(1);
    }
}
