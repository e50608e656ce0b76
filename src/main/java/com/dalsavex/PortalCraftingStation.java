/*
 * Runs a custom menu on registered crafting tables that turns paper into portal code books.
 * Right-clicking a crafting table whose location string is flagged true in the plugin config
 * cancels the normal table and opens a 27-slot menu with three buttons. Clicks in that menu and in
 * a second digit-entry menu are routed by view title through onInventoryClick. Random and paired
 * books cost one paper from the cursor, and the paired path first collects three to six digits per
 * player in codeInputs. The Otherworld book consumes a fixed set of materials, and every finished
 * book is a written book whose first page holds the code.
 */
package com.dalsavex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class PortalCraftingStation implements Listener {
    /**
     * Both titles are how clicks are matched to a menu, so they must differ from each other and
     * from any other inventory's title, or clicks there would be cancelled too.
     */
    private static final String GUI_TITLE = "§6Portal Crafting Station";
    private static final String PAIRED_GUI_TITLE = "§6Enter Portal Code";
    /**
     * Digits typed by each player in the paired-code GUI. An entry is dropped when the GUI opens
     * and once a book is made, and reset to empty by the clear button.
     */
    private Map<Player, StringBuilder> codeInputs = new HashMap<>();

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks on a block are handled; left clicks and clicks on air pass through
        // unchanged.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        if (event.getClickedBlock() != null && 
            event.getClickedBlock().getType() == Material.CRAFTING_TABLE) {
            
            // Check if this is a registered crafting station
            String loc = event.getClickedBlock().getLocation().toString();
            // The config key is the Location's toString() form, so a table matches only if its
            // entry was written with exactly that string; a missing key reads as false and the
            // vanilla table opens as usual.
            if (!DalsaVex.getInstance().getConfig()
                    .getBoolean("crafting_stations." + loc, false)) {
                return;
            }
            
            // Cancelling stops the vanilla crafting grid from opening in place of the custom menu.
            event.setCancelled(true);
            openCraftingStation(event.getPlayer());
        }
    }

    /**
     * The menu is built fresh on each opening, so the Otherworld lore reflects the player's
     * inventory at that moment.
     */
    private void openCraftingStation(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, GUI_TITLE);
        
        // Random book button
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta paperMeta = paper.getItemMeta();
        paperMeta.setDisplayName("§fCreate Random Code Book");
        paperMeta.setLore(Arrays.asList(
            "§7Click with paper to create",
            "§7a book with random code"
        ));
        paper.setItemMeta(paperMeta);
        
        // Paired book button
        ItemStack pairedPaper = new ItemStack(Material.PAPER);
        ItemMeta pairedMeta = pairedPaper.getItemMeta();
        pairedMeta.setDisplayName("§fCreate Paired Code Book");
        pairedMeta.setLore(Arrays.asList(
            "§7Click with paper to create",
            "§7a book with specific code"
        ));
        pairedPaper.setItemMeta(pairedMeta);

        // Otherworld book button
        ItemStack otherworldPaper = new ItemStack(Material.PAPER);
        ItemMeta otherworldMeta = otherworldPaper.getItemMeta();
        otherworldMeta.setDisplayName("§5Create Otherworld Book");
        
        // containsAtLeast adds up matching stacks across the whole inventory, so two diamonds in
        // each of two slots meet the x4 requirement.
        boolean hasNetherite = player.getInventory().containsAtLeast(new ItemStack(Material.NETHERITE_INGOT), 4);
        boolean hasDiamonds = player.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 4);
        boolean hasNetherStar = player.getInventory().containsAtLeast(new ItemStack(Material.NETHER_STAR), 1);
        boolean hasPaper = player.getInventory().containsAtLeast(new ItemStack(Material.PAPER), 1);
        
        // Each requirement gets a green tick when met and a red cross when not; the final line
        // reads "Click to craft!" only when all four are present.
        otherworldMeta.setLore(Arrays.asList(
            "§7Requires:",
            (hasNetherite ? "§a✔" : "§c✘") + " §7Netherite Ingot x4",
            (hasDiamonds ? "§a✔" : "§c✘") + " §7Diamond x4",
            (hasNetherStar ? "§a✔" : "§c✘") + " §7Nether Star x1",
            (hasPaper ? "§a✔" : "§c✘") + " §7Paper x1",
            "",
            hasNetherite && hasDiamonds && hasNetherStar && hasPaper ?
                "§aClick to craft!" : "§cMissing materials!"
        ));
        otherworldPaper.setItemMeta(otherworldMeta);
        
        // Fill with decorative glass
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName(" ");
        border.setItemMeta(borderMeta);
        
        // Slots 10, 13 and 16 are left free for the buttons; onInventoryClick recognises the
        // buttons by these raw slot numbers, so moving a button means changing both places.
        for (int i = 0; i < 27; i++) {
            if (i != 10 && i != 13 && i != 16) {
                gui.setItem(i, border);
            }
        }
        
        gui.setItem(10, paper);
        gui.setItem(13, pairedPaper);
        gui.setItem(16, otherworldPaper);
        
        player.openInventory(gui);
    }

    /**
     * Recomputes the same lore as openCraftingStation so the display follows items gained or lost
     * while the menu stays open, then writes the stack back into slot 16 so the change shows.
     */
    private void updateOtherworldButton(Inventory gui, Player player) {
        ItemStack otherworldPaper = gui.getItem(16);
        if (otherworldPaper != null) {
            ItemMeta meta = otherworldPaper.getItemMeta();
            boolean hasNetherite = player.getInventory().containsAtLeast(new ItemStack(Material.NETHERITE_INGOT), 4);
            boolean hasDiamonds = player.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 4);
            boolean hasNetherStar = player.getInventory().containsAtLeast(new ItemStack(Material.NETHER_STAR), 1);
            boolean hasPaper = player.getInventory().containsAtLeast(new ItemStack(Material.PAPER), 1);
            
            meta.setLore(Arrays.asList(
                "§7Requires:",
                (hasNetherite ? "§a✔" : "§c✘") + " §7Netherite Ingot x4",
                (hasDiamonds ? "§a✔" : "§c✘") + " §7Diamond x4",
                (hasNetherStar ? "§a✔" : "§c✘") + " §7Nether Star x1",
                (hasPaper ? "§a✔" : "§c✘") + " §7Paper x1",
                "",
                hasNetherite && hasDiamonds && hasNetherStar && hasPaper ?
                    "§aClick to craft!" : "§cMissing materials!"
            ));
            otherworldPaper.setItemMeta(meta);
            gui.setItem(16, otherworldPaper);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only the two menus defined here are handled; any other inventory view returns at once.
        if (!event.getView().getTitle().equals(GUI_TITLE) && 
            !event.getView().getTitle().equals(PAIRED_GUI_TITLE)) return;
        
        // Cancel all clicks in the GUI inventory
        if (event.getRawSlot() < event.getInventory().getSize()) {
            // Raw slots below the top inventory's size belong to the menu, so only those clicks
            // are cancelled here; in the main menu the player can still move items in their own
            // inventory.
            event.setCancelled(true);
        }
        
        // Ignore clicks on black glass panes
        if (event.getCurrentItem() != null && 
            event.getCurrentItem().getType() == Material.BLACK_STAINED_GLASS_PANE) {
            // Any glass pane ends handling, whether it sits in the border or in the player's own
            // inventory.
            return;
        }
        
        if (event.getView().getTitle().equals(GUI_TITLE)) {
            // Refresh Otherworld button lore on every click
            if (event.getWhoClicked() instanceof Player) {
                // Runs on every click that gets past the glass check, including clicks in the
                // player's own inventory, so moving items there updates the tick marks.
                updateOtherworldButton(event.getInventory(), (Player) event.getWhoClicked());
            }
            
            Player player = (Player) event.getWhoClicked();
            
            // Check if player is holding paper for book creation
            if ((event.getRawSlot() == 10 || event.getRawSlot() == 13) && 
                (event.getCursor() == null || event.getCursor().getType() != Material.PAPER)) {
                // The random and paired buttons need paper held on the cursor, not merely in the
                // inventory.
                player.sendMessage("§cHold paper and click to create a book!");
                return;
            }
            
            if (event.getRawSlot() == 10) {  // Random book
                if (event.getCursor() != null && event.getCursor().getType() == Material.PAPER) {
                    ItemStack cursor = event.getCursor();
                    // One sheet is taken from the cursor stack; when a single sheet is held the
                    // amount drops to 0 and the cursor is cleared rather than left as an empty
                    // stack.
                    cursor.setAmount(cursor.getAmount() - 1);
                    event.setCursor(cursor.getAmount() > 0 ? cursor : null);
                    createPortalBook(player, generateRandomCode());
                } else {
                    player.sendMessage("§cYou need paper to create a portal book!");
                }
            } 
            else if (event.getRawSlot() == 13) {  // Paired book
                if (event.getCursor() != null && event.getCursor().getType() == Material.PAPER) {
                    ItemStack cursor = event.getCursor();
                    cursor.setAmount(cursor.getAmount() - 1);
                    event.setCursor(cursor.getAmount() > 0 ? cursor : null);
                    // The paper is spent when the digit menu opens, before any code has been
                    // entered.
                    openCodeInput(player);
                } else {
                    player.sendMessage("§cYou need paper to create a portal book!");
                }
            }
            else if (event.getRawSlot() == 16) {  // Otherworld book
                // These checks read the inventory rather than the cursor, so paper held on the
                // cursor does not count toward the Paper x1 requirement.
                if (hasOtherworldMaterials(player)) {
                    removeOtherworldMaterials(player);
                    createOtherworldBook(player);
                } else {
                    player.sendMessage("§cYou don't have the required materials!");
                }
            }
        } 
        else if (event.getView().getTitle().equals(PAIRED_GUI_TITLE)) {
            handleCodeInputClick(event);
        }
    }

    /**
     * The code becomes both the title suffix and page 1; PortalFrame.insertBook reads page 1 back
     * as the portal's code. Closing the inventory afterwards also ends the digit menu.
     */
    private void createPortalBook(HumanEntity player, String code) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        
        meta.setTitle("Portal Code: " + code);
        meta.setAuthor("Portal System");
        meta.addPage(code);
        
        book.setItemMeta(meta);
        // A book that does not fit drops at the player's feet.
        PortalListener.giveOrDrop(player, book);
        
        player.closeInventory();
        player.sendMessage("§aCreated portal book with code: " + code);
    }

    /**
     * Removing any earlier entry starts each session from an empty code. Digits 0 to 9 fill slots
     * 10 to 19, with create at 22 and clear at 26.
     */
    private void openCodeInput(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, PAIRED_GUI_TITLE);
        codeInputs.remove(player);
        
        // Number buttons
        for (int i = 0; i < 10; i++) {
            ItemStack button = new ItemStack(Material.LIGHT_BLUE_CONCRETE);
            ItemMeta meta = button.getItemMeta();
            // The digit is read back from this name by dropping the two-character colour prefix,
            // so this format and the substring(2) in handleCodeInputClick must change together.
            meta.setDisplayName("§b" + i);
            meta.setLore(Arrays.asList(
                "§7Click to add number",
                "§7Code can be up to 6 digits"
            ));
            button.setItemMeta(meta);
            gui.setItem(10 + i, button);
        }
        
        // Create button
        ItemStack create = new ItemStack(Material.LIME_CONCRETE);
        ItemMeta createMeta = create.getItemMeta();
        createMeta.setDisplayName("§aCreate Book");
        createMeta.setLore(Arrays.asList(
            "§7Click to create book",
            "§7Minimum 3 digits required"
        ));
        create.setItemMeta(createMeta);
        gui.setItem(22, create);
        
        // Clear button
        ItemStack clear = new ItemStack(Material.RED_CONCRETE);
        ItemMeta clearMeta = clear.getItemMeta();
        clearMeta.setDisplayName("§cClear Code");
        clear.setItemMeta(clearMeta);
        gui.setItem(26, clear);
        
        player.openInventory(gui);
    }

    /**
     * Every click is cancelled, including clicks in the player's own inventory. Buttons are
     * recognised by material, and only in the GUI's own slots.
     */
    private void handleCodeInputClick(InventoryClickEvent event) {
        event.setCancelled(true);
        
        if (event.getCurrentItem() == null) return;
        if (event.getRawSlot() >= event.getInventory().getSize()) return;
        
        Player player = (Player) event.getWhoClicked();
        
        if (event.getCurrentItem().getType() == Material.LIME_CONCRETE) {
            // Create book with current code
            String code = codeInputs.getOrDefault(player, new StringBuilder()).toString();
            // Codes keep leading zeros, so pressing 0, 0, 7 creates a book with code "007".
            if (code.length() >= 3) {
                createPortalBook(player, code);
                codeInputs.remove(player);
            } else {
                player.sendMessage("§cPlease enter at least 3 digits!");
            }
        } 
        else if (event.getCurrentItem().getType() == Material.RED_CONCRETE) {
            // Clear code
            codeInputs.put(player, new StringBuilder());
            player.sendMessage("§cCode cleared!");
        }
        else if (event.getCurrentItem().getType() == Material.LIGHT_BLUE_CONCRETE) {
            // Number button clicked
            String number = event.getCurrentItem().getItemMeta().getDisplayName().substring(2);
            // The builder is created on the first digit and then edited in place, so later presses
            // extend the same stored code.
            StringBuilder currentCode = codeInputs.computeIfAbsent(player, k -> new StringBuilder());
            // Each press adds one character, so after 123456 a further press of 7 is refused and
            // the code stays 123456.
            if (currentCode.length() < 6) {
                currentCode.append(number);
                player.sendMessage("§7Current code: " + currentCode.toString());
            } else {
                player.sendMessage("§cMaximum code length reached!");
            }
        }
    }

    private String generateRandomCode() {
        // Picks 0 to 999 and zero-pads to three digits, so 42 becomes "042" and random codes match
        // the three-digit minimum for paired codes.
        return String.format("%03d", (int)(Math.random() * 1000));
    }

    /**
     * The amounts here must match those shown in the Otherworld lore and those taken in
     * removeOtherworldMaterials.
     */
    private boolean hasOtherworldMaterials(Player player) {
        return player.getInventory().containsAtLeast(new ItemStack(Material.NETHERITE_INGOT), 4) &&
               player.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 4) &&
               player.getInventory().containsAtLeast(new ItemStack(Material.NETHER_STAR), 1) &&
               player.getInventory().containsAtLeast(new ItemStack(Material.PAPER), 1);
    }

    /**
     * Called only after hasOtherworldMaterials succeeds, so each removal finds enough items;
     * removeItem takes from several stacks when a single stack is too small.
     */
    private void removeOtherworldMaterials(Player player) {
        player.getInventory().removeItem(new ItemStack(Material.NETHERITE_INGOT, 4));
        player.getInventory().removeItem(new ItemStack(Material.DIAMOND, 4));
        player.getInventory().removeItem(new ItemStack(Material.NETHER_STAR, 1));
        player.getInventory().removeItem(new ItemStack(Material.PAPER, 1));
    }

    private void createOtherworldBook(Player player) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        // The OW_ prefix is what PortalFrame checks to treat a portal as Otherworld; the rest is
        // the first eight characters of a random UUID.
        String code = "OW_" + UUID.randomUUID().toString().substring(0, 8);
        
        meta.setTitle("§5Otherworld Portal Book");
        meta.setAuthor("Ancient Portal Makers");
        meta.setCustomModelData(1003);
        meta.addPage(code);
        // Vanilla book copying refuses a copy of a copy, so this book cannot be duplicated at a
        // crafting table.
        meta.setGeneration(BookMeta.Generation.COPY_OF_COPY);
        
        // The code is repeated in the lore so it can be seen without opening the book.
        List<String> lore = Arrays.asList(
            "§dA mystical book that can create",
            "§da portal to the Otherworld",
            "§8Code: " + code
        );
        meta.setLore(lore);
        
        book.setItemMeta(meta);
        PortalListener.giveOrDrop(player, book);
        player.closeInventory();
        
        player.sendMessage("§5Created Otherworld Portal Book! §dUse with caution...");
    }
}
