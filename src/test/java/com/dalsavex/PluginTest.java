/*
 * Checks plugin-wide behaviour on a fresh Session. On enable, the recipes are registered and the
 * config file is written. On join, recipes are discovered. The console and non-operators are
 * refused. Each /portal subcommand is checked by its printed reply and by its effect on the
 * inventory, the blocks and Steve's position.
 */
package com.dalsavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginTest {
    @TempDir
    Path dir;

    @Test
    void enablingRegistersTheThreeRecipesAndWritesTheDefaultConfig() throws Exception {
        Session s = new Session(dir);
        Map<String, String> shapes = new HashMap<>();
        // Maps each shaped recipe's key to its rows joined by slashes. Because the whole map is
        // compared, no other shaped recipe may exist.
        for (ShapedRecipe recipe : s.start.getServer().getRecipes()) {
            shapes.put(recipe.getKey().toString(), String.join("/", recipe.getShape()));
        }
        assertEquals(Map.of("dalsavex:portal_frame", "DOD/OEO/DOD", "dalsavex:portal_crafting_station", "IBI/DCD/OOO",
            "dalsavex:otherworld_book", "NDN/DBS/NDN"), shapes);
        // The default config.yml is already on disk under plugins/DalsaVex in the session folder
        // before any command runs.
        String config = Files.readString(dir.resolve("plugins/DalsaVex/config.yml"));
        assertTrue(config.contains("portals") && config.contains("crafting_stations"), config);
    }

    @Test
    void aJoiningPlayerDiscoversTheTwoRecipesAndIsTold() throws Exception {
        Session s = new Session(dir);
        // Only the frame and station recipes are checked here; the Otherworld book recipe is not.
        assertTrue(s.steve().hasDiscoveredRecipe(new NamespacedKey(s.plugin(), "portal_frame")));
        assertTrue(s.steve().hasDiscoveredRecipe(new NamespacedKey(s.plugin(), "portal_crafting_station")));
        // The unlock message is sent while the session starts up, so it appears in s.startup
        // rather than in any run output.
        assertTrue(s.startup.contains("[Steve] §aPortal crafting recipes unlocked!"), s.startup);
    }

    @Test
    void theConsoleIsRefused() throws Exception {
        // A line prefixed with console runs without a player, and the refusal is printed under
        // [console].
        assertTrue(new Session(dir).run("console /portal help").contains("[console] §cThis command can only be used by players!"));
    }

    @Test
    void aNonOperatorIsRefused() throws Exception {
        Session s = new Session(dir);
        // After "op off", each refused command must leave no trace. Slot 0 stays empty, Steve
        // stays at the spawn point 0.5 64 0.5, and 0 64 0 remains air.
        String out = s.run("op off", "/portal items");
        assertTrue(out.contains("You need to be an operator"), out);
        assertNull(s.steve().getInventory().getItem(0));
        for (String command : new String[] {"/portal goto world", "/portal tp 5 70 5"}) {
            assertTrue(s.run(command).contains("You need to be an operator"), command);
        }
        assertEquals(new Location(s.world("world"), 0.5, 64, 0.5), s.steve().getLocation());
        assertEquals(Material.AIR, s.block(0, 64, 0));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        String out = new Session(dir).run("/portal help");
        assertTrue(out.contains("/portal items") && out.contains("/portal worldinfo"), out);
    }

    @Test
    void itemsGivesTheSevenMaterialsAndTheTwoSpecialBlocks() throws Exception {
        Session s = new Session(dir);
        s.run("/portal items");
        PlayerInventory inventory = s.steve().getInventory();
        List<String> items = new ArrayList<>();
        // Reads slots from 0 up to the first empty one, recording the amount, the material and any
        // custom model data. The expected list therefore fixes both the order and the slots used.
        for (int slot = 0; inventory.getItem(slot) != null; slot++) {
            ItemStack item = inventory.getItem(slot);
            items.add(item.getAmount() + " " + item.getType()
                + (item.getItemMeta().hasCustomModelData() ? " " + item.getItemMeta().getCustomModelData() : ""));
        }
        assertEquals(List.of("4 DIAMOND_ORE", "7 OBSIDIAN", "1 EMERALD_BLOCK", "2 IRON_BLOCK", "1 BOOKSHELF", "2 DIAMOND",
            "1 CRAFTING_TABLE", "1 LODESTONE 1001", "1 CRAFTING_TABLE 1002"), items);
    }

    @Test
    void givebookGivesABookOfThatThemeAndAWrongThemeListsThemAll() throws Exception {
        Session s = new Session(dir);
        s.run("/portal givebook crystal_caves");
        BookMeta meta = (BookMeta) s.steve().getInventory().getItem(0).getItemMeta();
        // The theme is read back from page 1 of the book through OtherworldManager.getWorldTheme.
        assertEquals(1003, meta.getCustomModelData());
        assertEquals(WorldTheme.CRYSTAL_CAVES, s.plugin().getOtherworldManager().getWorldTheme(meta.getPage(1)));
        // An unknown theme name makes the reply list every WorldTheme constant by its enum name.
        String out = s.run("/portal givebook NOWHERE");
        for (WorldTheme theme : WorldTheme.values()) {
            assertTrue(out.contains("§7- §f" + theme.name()), out);
        }
    }

    @Test
    void worldinfoInTheMainWorldSaysItIsNormal() throws Exception {
        String out = new Session(dir).run("/portal worldinfo");
        assertTrue(out.contains("World Info: §7world") && out.contains("This is a normal world."), out);
    }

    @Test
    void gotoBuildsAStandingSpotAndMovesThePlayer() throws Exception {
        Session s = new Session(dir);
        // Dirt at 0 65 0 sits in the way. After goto, 0 64 0 is stone and 0 65 0 and 0 66 0 are
        // air.
        s.world("world").getBlockAt(0, 65, 0).setType(Material.DIRT);
        assertTrue(s.run("/portal goto world").contains("Teleported to world"));
        assertEquals(List.of(Material.STONE, Material.AIR, Material.AIR), List.of(s.block(0, 64, 0), s.block(0, 65, 0), s.block(0, 66, 0)));
        // where prints a header line and then the position, so the first 18 characters of the
        // second line are compared.
        assertEquals("world 0.0 66.0 0.0", s.run("where").lines().skip(1).findFirst().orElseThrow().substring(0, 18));
        assertTrue(s.run("/portal goto nowhere").contains("World not found: nowhere"));
    }

    @Test
    void tpMovesThePlayerAndReportsFrameBlocks() throws Exception {
        Session s = new Session(dir);
        // A lodestone is reported as a frame block. It is found near 5 70 5 at 6 71 6; 50 70 50
        // has none; non-numeric coordinates are rejected.
        s.world("world").getBlockAt(6, 71, 6).setType(Material.LODESTONE);
        String out = s.run("/portal tp 5 70 5");
        assertTrue(out.contains("Found frame block at Location{world=world,x=6.0,y=71.0,z=6.0"), out);
        assertEquals(5.0, s.steve().getLocation().getX());
        assertTrue(s.run("/portal tp 50 70 50").contains("No frame blocks found"));
        assertTrue(s.run("/portal tp a b c").contains("Invalid coordinates!"));
    }
}
