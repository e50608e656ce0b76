package com.dalsavex;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftingListener implements Listener {
    private final DalsaVex plugin;

    public CraftingListener(DalsaVex plugin) {
        this.plugin = plugin;
    }

    public void registerRecipes() {
        // Portal Frame Block Recipe
        ShapedRecipe portalFrameRecipe = new ShapedRecipe(
            new NamespacedKey(plugin, "portal_frame"),
            createPortalBlock()
        );
        portalFrameRecipe.shape(
            "DOD",
            "OEO",
            "DOD"  // D = Diamond Ore, O = Obsidian, E = Emerald Block
        );
        portalFrameRecipe.setIngredient('D', Material.DIAMOND_ORE);
        portalFrameRecipe.setIngredient('O', Material.OBSIDIAN);
        portalFrameRecipe.setIngredient('E', Material.EMERALD_BLOCK);

        // Portal Crafting Station Recipe
        ShapedRecipe craftingStationRecipe = new ShapedRecipe(
            new NamespacedKey(plugin, "portal_crafting_station"),
            createCraftingStation()
        );
        craftingStationRecipe.shape(
            "IBI",
            "DCD",
            "OOO"  // I = Iron Block, B = Bookshelf, D = Diamond
        );
        craftingStationRecipe.setIngredient('I', Material.IRON_BLOCK);
        craftingStationRecipe.setIngredient('B', Material.BOOKSHELF);
        craftingStationRecipe.setIngredient('D', Material.DIAMOND);
        craftingStationRecipe.setIngredient('C', Material.CRAFTING_TABLE);
        craftingStationRecipe.setIngredient('O', Material.OBSIDIAN);

        // Otherworld Book Recipe
        ShapedRecipe otherworldBookRecipe = new ShapedRecipe(
            new NamespacedKey(plugin, "otherworld_book"),
            createOtherworldBook()
        );
        otherworldBookRecipe.shape(
            "NDN",
            "DBS",
            "NDN"  // N = Netherite Ingot, D = Diamond, B = Book, S = Nether Star
        );
        otherworldBookRecipe.setIngredient('N', Material.NETHERITE_INGOT);
        otherworldBookRecipe.setIngredient('D', Material.DIAMOND);
        otherworldBookRecipe.setIngredient('B', Material.BOOK);
        otherworldBookRecipe.setIngredient('S', Material.NETHER_STAR);

        // Register all recipes
        plugin.getServer().addRecipe(portalFrameRecipe);
        plugin.getServer().addRecipe(craftingStationRecipe);
        plugin.getServer().addRecipe(otherworldBookRecipe);
    }

    public ItemStack createPortalBlock() {
        ItemStack portalBlock = new ItemStack(Material.LODESTONE);
        ItemMeta meta = portalBlock.getItemMeta();
        
        meta.setDisplayName("§bPortal Frame Block");
        meta.setCustomModelData(1001); // Unique model data for identification
        
        List<String> lore = Arrays.asList(
            "§7Place to create a portal frame",
            "§7Requires a 3x3 empty space"
        );
        meta.setLore(lore);
        
        portalBlock.setItemMeta(meta);
        return portalBlock;
    }

    public ItemStack createCraftingStation() {
        ItemStack station = new ItemStack(Material.CRAFTING_TABLE);
        ItemMeta meta = station.getItemMeta();
        
        meta.setDisplayName("§6Portal Crafting Station");
        meta.setCustomModelData(1002); // Unique model data for identification
        
        station.setItemMeta(meta);
        return station;
    }

    public ItemStack createOtherworldBook() {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        
        meta.setTitle("§5Otherworld Portal Book");
        meta.setAuthor("Ancient Portal Makers");
        meta.setCustomModelData(1003); // Unique model data for identification
        
        // Add random portal code
        String code = "OW_" + UUID.randomUUID().toString().substring(0, 8);
        meta.addPage(code);
        
        List<String> lore = Arrays.asList(
            "§dA mystical book that can create",
            "§da portal to the Otherworld",
            "§8Code: " + code
        );
        meta.setLore(lore);
        
        book.setItemMeta(meta);
        return book;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        ItemStack result = event.getInventory().getResult();
        
        if (result == null) return;

        // Check for portal frame block
        if (result.getType() == Material.LODESTONE && 
            result.hasItemMeta() && 
            result.getItemMeta().hasCustomModelData()) {
            validatePortalBlockCrafting(event);
        }

        // Check for crafting station
        else if (result.getType() == Material.CRAFTING_TABLE && 
                 result.hasItemMeta() && 
                 result.getItemMeta().hasCustomModelData()) {
          validateCraftingStationCrafting(event);
        }

        // The registered result is made once, so each craft of the Otherworld book recipe gets a
        // book with a code of its own
        else if (event.getRecipe() instanceof ShapedRecipe recipe && 
                 recipe.getKey().equals(new NamespacedKey(plugin, "otherworld_book"))) {
            event.getInventory().setResult(createOtherworldBook());
        }
    }

    private void validatePortalBlockCrafting(PrepareItemCraftEvent event) {
        // Add any additional crafting validation for portal blocks
        // For example, check material quality or require specific conditions
    }

    private void validateCraftingStationCrafting(PrepareItemCraftEvent event) {
        // Add any additional crafting validation for stations
        // For example, check for specific pattern or material arrangements
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        
        // Check if it's a portal crafting station
        if (item.getType() == Material.CRAFTING_TABLE) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasCustomModelData() && meta.getCustomModelData() == 1002) {
                Block block = event.getBlock();
                
                // Register the block as special crafting station
                try {
                    // Store the crafting station location in config
                    plugin.getConfig().set("crafting_stations." + block.getLocation().toString(), true);
                    plugin.saveConfig();
                    
                    event.getPlayer().sendMessage("§aPortal Crafting Station placed!");
                } catch (Exception e) {
                    event.getPlayer().sendMessage("§cError: Cannot place crafting station here!");
                    block.setType(Material.AIR);
                }
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        
        if (block.getType() == Material.CRAFTING_TABLE) {
            String loc = block.getLocation().toString();
            if (plugin.getConfig().getBoolean("crafting_stations." + loc, false)) {
                // Drop the custom station item and remove it from config
                event.setDropItems(false);
                ItemStack craftingStation = createCraftingStation();
                block.getWorld().dropItemNaturally(block.getLocation(), craftingStation);
                plugin.getConfig().set("crafting_stations." + loc, null);
                plugin.saveConfig();
            }
        }
    }
}
