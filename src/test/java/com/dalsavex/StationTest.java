/*
 * Checks the Portal Crafting Station: its three shaped recipes, placing and breaking a station
 * along with its config flag, and the three paper buttons of its menu. The random-book button
 * turns one sheet of held paper into a book with a three-digit code. The paired-book button opens
 * a code screen that builds a code of 3 to 6 digits and yields books that link two portals. The
 * Otherworld button checks for its materials and consumes them. openStation places a station at 0
 * 64 5 and opens it.
 */
package com.dalsavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StationTest {
    /**
     * A station is recorded under crafting_stations as a boolean, keyed by the toString of its
     * Location.
     */
    private static final String STATION_KEY = "crafting_stations.Location{world=world,x=0.0,y=64.0,z=5.0,pitch=0.0,yaw=0.0}";

    @TempDir
    Path dir;

    /** A Portal Crafting Station placed at 0 64 5 and opened. */
    private Session openStation() throws Exception {
        Session s = new Session(dir);
        s.hold(new CraftingListener(s.plugin()).createCraftingStation());
        s.run("place 0 64 5", "use 0 64 5");
        return s;
    }

    private static BookMeta heldBook(Session s, int slot) {
        return (BookMeta) s.steve().getInventory().getItem(slot).getItemMeta();
    }

    @Test
    void theThreeRecipesCraftTheirItemsAndAnUnknownGridTakesNothing() throws Exception {
        Session s = new Session(dir);
        s.run("/portal items", "give NETHERITE_INGOT 8", "give DIAMOND 6", "give NETHER_STAR 2", "give BOOK 2");
        // Each craft line lists nine ingredients row by row, with "-" for an empty cell. The three
        // grids match the DOD/OEO/DOD, IBI/DCD/OOO and NDN/DBS/NDN shapes.
        assertTrue(s.run("craft DIAMOND_ORE OBSIDIAN DIAMOND_ORE OBSIDIAN EMERALD_BLOCK OBSIDIAN DIAMOND_ORE OBSIDIAN DIAMOND_ORE")
            .contains("crafted 1 LODESTONE \"§bPortal Frame Block\" model 1001"));
        assertTrue(s.run("craft IRON_BLOCK BOOKSHELF IRON_BLOCK DIAMOND CRAFTING_TABLE DIAMOND OBSIDIAN OBSIDIAN OBSIDIAN")
            .contains("crafted 1 CRAFTING_TABLE \"§6Portal Crafting Station\" model 1002"));
        String book = "craft NETHERITE_INGOT DIAMOND NETHERITE_INGOT DIAMOND BOOK NETHER_STAR NETHERITE_INGOT DIAMOND NETHERITE_INGOT";
        String first = s.run(book);
        assertTrue(first.contains("crafted 1 WRITTEN_BOOK \"§5Otherworld Portal Book\" model 1003"), first);
        // Crafting the Otherworld book twice gives different page contents, so each book carries
        // its own code.
        String second = s.run(book);
        assertFalse(second.substring(second.indexOf("pages")).equals(first.substring(first.indexOf("pages"))), second);
        PlayerInventory inventory = s.steve().getInventory();
        // The crafted frame block stacks onto the one /portal items put in slot 7. The two crafts
        // use up all seven obsidian: four for the frame and three for the station.
        assertEquals(2, inventory.getItem(7).getAmount());
        assertFalse(inventory.containsAtLeast(new ItemStack(Material.OBSIDIAN), 1));

        s.run("give STONE 2");
        // A grid that matches no recipe consumes none of its stone.
        assertTrue(s.run("craft STONE STONE - - - - - - -").contains("no recipe matches"));
        assertTrue(inventory.containsAtLeast(new ItemStack(Material.STONE), 2));
    }

    @Test
    void aPlacedStationIsRegisteredOpensItsViewAndDropsItselfWhenBroken() throws Exception {
        Session s = new Session(dir);
        s.hold(new CraftingListener(s.plugin()).createCraftingStation());
        assertTrue(s.run("place 0 64 5").contains("Portal Crafting Station placed!"));
        assertTrue(s.plugin().getConfig().getBoolean(STATION_KEY, false));
        s.hold(new ItemStack(Material.CRAFTING_TABLE));
        s.run("place 2 64 5", "use 2 64 5");
        // A plain crafting table is not registered and opens no station view.
        assertNull(s.steve().getOpenInventory());
        assertFalse(s.plugin().getConfig().getBoolean(STATION_KEY.replace("x=0.0", "x=2.0"), false));

        s.run("use 0 64 5");
        InventoryView view = s.steve().getOpenInventory();
        assertEquals("§6Portal Crafting Station", view.getTitle());
        for (int slot = 0; slot < 27; slot++) {
            // In the 27-slot view, slots 10, 13 and 16 are paper buttons and every other slot is
            // black glass pane.
            Material expected = slot == 10 || slot == 13 || slot == 16 ? Material.PAPER : Material.BLACK_STAINED_GLASS_PANE;
            assertEquals(expected, view.getItem(slot).getType(), "slot " + slot);
        }

        String out = s.run("break 0 64 5", "drops");
        assertTrue(out.contains("dropped 1 CRAFTING_TABLE \"§6Portal Crafting Station\" model 1002"), out);
        // Breaking drops only the named station item, never a plain table, and clears the config
        // flag.
        assertFalse(out.contains("dropped 1 CRAFTING_TABLE at"), out);
        assertFalse(s.plugin().getConfig().getBoolean(STATION_KEY, false));
    }

    @Test
    void theRandomBookButtonUsesOneSheetOfPaper() throws Exception {
        Session s = openStation();
        // With an empty cursor, slot 10 only prompts. With three sheets of paper on the cursor, it
        // uses one, leaving two, and closes the view.
        assertTrue(s.run("click 10").contains("Hold paper and click to create a book!"));
        assertTrue(s.run("click 10 PAPER 3").contains("cursor: 2 PAPER; view: none"));
        BookMeta book = heldBook(s, 0);
        assertTrue(book.getTitle().matches("Portal Code: \\d{3}"), book.getTitle());
        // The code is the title after its 13-character prefix "Portal Code: " and is also page 1.
        assertEquals(book.getTitle().substring(13), book.getPage(1));

        // 2304 stone is 36 stacks of 64, which leaves the inventory no room, so the new book is
        // dropped. The station is reopened because the last click closed it.
        s.run("give STONE 2304", "use 0 64 5");
        assertTrue(s.run("click 10 PAPER", "drops").contains("dropped 1 WRITTEN_BOOK \"Portal Code: "));
    }

    @Test
    void thePairedBookButtonTakesThreeToSixDigitsAndItsBooksLinkTwoPortals() throws Exception {
        Session s = openStation();
        assertTrue(s.run("click 13 PAPER").contains("view: §6Enter Portal Code"));
        // Slots 10 to 15 enter digits 0 to 5, and the seventh digit click is refused at the
        // six-digit limit.
        String out = s.run("click 10", "click 11", "click 12", "click 13", "click 14", "click 15", "click 16");
        assertTrue(out.contains("Current code: 012345") && out.contains("Maximum code length reached!"), out);
        // Slot 26 clears the code, and slots 18 and 19 add 8 and 9. Slot 22 confirms and refuses
        // fewer than three digits; slot 17 adds 7.
        assertTrue(s.run("click 26", "click 18", "click 19").contains("Current code: 89"));
        assertTrue(s.run("click 22").contains("Please enter at least 3 digits!"));
        assertTrue(s.run("click 17", "click 22").contains("Created portal book with code: 897"));
        s.run("use 0 64 5", "click 13 PAPER", "click 18", "click 19", "click 17", "click 22");
        assertEquals(2, s.steve().getInventory().getItem(0).getAmount());
        // Slot 0 ends with two books coded 897, one for each frame below.
        assertEquals("897", heldBook(s, 0).getPage(1));

        ItemStack books = s.steve().getInventory().getItem(0).clone();
        s.frame(10, 64, 10);
        s.frame(20, 64, 10);
        s.activate(10, 64, 10, books);
        assertTrue(s.run("use 18 62 10").contains("Portal activated and linked! Code: 897"));
    }

    @Test
    void theCodeScreenStartsEmptyAndTakesOnlyItsOwnButtons() throws Exception {
        Session s = openStation();
        s.run("give LIGHT_BLUE_CONCRETE", "click 13 PAPER", "click 11");
        // A click on slot 54, outside the code screen's buttons, leaves the screen open, takes
        // nothing onto the cursor and raises no listener error.
        String out = s.run("click 54");
        assertTrue(out.contains("cursor: nothing; view: §6Enter Portal Code") && !out.contains("Could not pass"), out);
        // Reopening starts from an empty code, so the earlier digit 1 is not carried into 234.
        s.run("use 0 64 5", "click 13 PAPER", "click 12", "click 13", "click 14");
        assertTrue(s.run("click 22").contains("Created portal book with code: 234"));
    }

    @Test
    void theOtherworldButtonNeedsItsMaterialsAndTakesThem() throws Exception {
        Session s = openStation();
        s.run("give PAPER 2", "give DIAMOND 4", "give NETHER_STAR");
        // Without netherite the button refuses. The view marks each requirement with a cross or a
        // tick, and the paper stays.
        String out = s.run("click 16", "view");
        assertTrue(out.contains("You don't have the required materials!"), out);
        assertTrue(out.contains("§c✘ §7Netherite Ingot x4, §a✔ §7Diamond x4"), out);
        assertTrue(s.steve().getInventory().containsAtLeast(new ItemStack(Material.PAPER), 2));

        s.run("give NETHERITE_INGOT 4");
        out = s.run("click 16");
        assertTrue(out.contains("Created Otherworld Portal Book!") && out.contains("view: none"), out);
        PlayerInventory inventory = s.steve().getInventory();
        // Success uses one of the two sheets of paper and all four diamonds. It places the book in
        // slot 1, with page 1 holding OW_ and eight hex digits.
        assertEquals(1, inventory.getItem(0).getAmount());
        assertFalse(inventory.containsAtLeast(new ItemStack(Material.DIAMOND), 1));
        BookMeta book = heldBook(s, 1);
        assertEquals(1003, book.getCustomModelData());
        assertTrue(book.getPage(1).matches("OW_[0-9a-f]{8}"), book.getPage(1));
    }
}
