/*
 * Checks that plugin state survives a reload: linked portals with their codes, books, glass,
 * particle colour and travel, a placed crafting station, and the portals section of config.yml.
 * That section includes an entry for a world created only after startup. The helper builds frames
 * at x 10, 20 and 30, activates the first with two books coded 123 and links the second with the
 * remaining book, leaving the third inactive.
 */
package com.dalsavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReloadTest {
    @TempDir
    Path dir;

    private static Session linkedPairAndAnInactiveFrame(Session s) {
        s.frame(10, 64, 10);
        s.frame(20, 64, 10);
        s.frame(30, 64, 10);
        s.activate(10, 64, 10, Session.book("123", 2));
        s.run("use 18 62 10");
        return s;
    }

    @Test
    void portalsAreBackAfterAReload() throws Exception {
        Session s = linkedPairAndAnInactiveFrame(new Session(dir));
        s.run("reload", "particles");
        PortalManager portals = s.plugin().getPortalManager();
        PortalFrame first = portals.getPortalAt(new Location(s.world("world"), 10, 64, 10));
        assertTrue(first.isActive());
        assertEquals("123", first.getCode());
        // The saved book comes back as an item whose page 1 holds the code.
        assertEquals("123", ((BookMeta) first.getPortalBook().getItemMeta()).getPage(1));
        assertEquals(Material.PURPLE_STAINED_GLASS, s.block(19, 65, 10));
        String particles = s.run("tick 2", "particles");
        // After two ticks the restored portals animate with dust in the colour of code 123.
        assertTrue(particles.contains("DUST: 12") && particles.contains("colour " + portals.getPortalColor("123")), particles);

        s.run("use 9 64 10");
        assertEquals(new Location(s.world("world"), 20.5, 64, 10.5, 180, 0), s.steve().getLocation());
        assertFalse(portals.getPortalAt(new Location(s.world("world"), 30, 64, 10)).isActive());
        // The third frame is still inactive after reload and still accepts a new code.
        assertTrue(s.activate(30, 64, 10, Session.book("456", 1)).contains("Portal activated!"));
    }

    @Test
    void aStationStillOpensAndDropsItselfAfterAReload() throws Exception {
        Session s = new Session(dir);
        // The station is placed, and the server reloads before Steve uses it.
        s.hold(new CraftingListener(s.plugin()).createCraftingStation());
        s.run("place 0 64 5", "reload", "use 0 64 5");
        assertEquals("§6Portal Crafting Station", s.steve().getOpenInventory().getTitle());
        assertTrue(s.run("break 0 64 5", "drops").contains("dropped 1 CRAFTING_TABLE \"§6Portal Crafting Station\" model 1002"));
    }

    @Test
    void theConfigFileHoldsEachPortalAndKeepsOnesWhoseWorldLoadsLater() throws Exception {
        // An entry for a world named elsewhere is written into config.yml before the session
        // starts, while that world does not exist yet.
        File config = new File(dir.toFile(), "plugins/DalsaVex/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "portals:\n  elsewhere,5,64,5:\n    world: elsewhere\n    x: 5.0\n    y: 64.0\n"
            + "    z: 5.0\n    code: '777'\n    active: false\n    orientation: NORTH\n");
        Session s = new Session(dir);
        // elsewhere is created only after enabling. The 777 entry must then survive the saves that
        // building and linking portals write to the file.
        new WorldCreator("elsewhere").createWorld();
        linkedPairAndAnInactiveFrame(s);
        FileConfiguration file = FileConfiguration.load(config);
        assertEquals("777", file.getString("portals.elsewhere,5,64,5.code"));
        // Entries are keyed world,x,y,z. Each stores the coordinates, code, active flag and
        // orientation, plus the book item for an active portal.
        ConfigurationSection active = file.getConfigurationSection("portals.world,10,64,10");
        assertEquals("world 10.0 64.0 10.0 123 true NORTH", active.getString("world") + " " + active.getDouble("x") + " "
            + active.getDouble("y") + " " + active.getDouble("z") + " " + active.getString("code") + " "
            + active.getBoolean("active", false) + " " + active.getString("orientation"));
        assertEquals("Portal Code: 123", ((BookMeta) active.getItemStack("book").getItemMeta()).getTitle());
        ConfigurationSection inactive = file.getConfigurationSection("portals.world,30,64,10");
        // An inactive frame is saved with an empty code and no book.
        assertEquals("", inactive.getString("code"));
        assertFalse(inactive.contains("book"));

        s.run("reload");
        // Four portals load after reload: the three built here and the one in elsewhere.
        assertEquals(4, s.plugin().getPortalManager().getAllPortals().size());
    }
}
