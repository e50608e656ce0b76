/*
 * Exercises portal frames in the main world. The tests cover building a frame from a frame block
 * or through PortalManager, activating it with a code book and linking a second frame with the
 * same code. They also cover travel through the glass, taking the book back while sneaking, and
 * the protection against breaking, pistons and explosions.
 */
package com.dalsavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortalTest {
    @TempDir
    Path dir;

    /**
     * Counts lodestones in the 4 by 5 rectangle from x-2 to x+1 and from y-2 to y+2 at z. A full
     * frame is the 14-block ring, which is 20 cells minus the 2 by 3 inside.
     */
    private static int lodestones(Session s, int x, int y, int z) {
        int count = 0;
        for (int dx = -2; dx <= 1; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                count += s.block(x + dx, y + dy, z) == Material.LODESTONE ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void aFrameBlockBuildsTheFrameOrIsRefusedWhereItWouldHitSomethingSolid() throws Exception {
        Session s = new Session(dir);
        // Placing the block at 10 64 10 while facing north builds the whole ring and uses up the
        // held block. The placed spot itself stays air.
        assertTrue(s.frame(10, 64, 10).contains("Portal frame created!"));
        assertEquals(14, lodestones(s, 10, 64, 10));
        assertEquals(Material.AIR, s.steve().getInventory().getItemInMainHand().getType());
        assertEquals(Material.AIR, s.block(10, 64, 10));
        // The lower-left frame block at 8 62 10 also resolves to the portal.
        PortalFrame portal = s.plugin().getPortalManager().getPortalAt(s.world("world").getBlockAt(8, 62, 10).getLocation());
        assertEquals(BlockFace.NORTH, portal.getOrientation());
        assertFalse(portal.isActive());

        // Stone at 28 62 10 lies inside the rectangle needed. Placement is refused, nothing is
        // built, no portal is registered, and the frame block stays in hand.
        s.world("world").getBlockAt(28, 62, 10).setType(Material.STONE);
        assertTrue(s.frame(30, 64, 10).contains("Invalid portal location! Need 4x5 space."));
        assertEquals(0, lodestones(s, 30, 64, 10));
        assertEquals(1, s.steve().getInventory().getItemInMainHand().getAmount());
        assertNull(s.plugin().getPortalManager().getPortalAt(new Location(s.world("world"), 30, 64, 10)));
    }

    @Test
    void createPortalFrameBuildsTheSameFrameAsAnInactivePortalWithNoCode() throws Exception {
        Session s = new Session(dir);
        // Passing false yields an inactive frame with an empty code. The top-right frame block at
        // 11 66 10 resolves to it.
        PortalFrame portal = s.plugin().getPortalManager()
            .createPortalFrame(new Location(s.world("world"), 10, 64, 10), BlockFace.NORTH, false);
        assertEquals(14, lodestones(s, 10, 64, 10));
        assertEquals(portal, s.plugin().getPortalManager().getPortalAt(new Location(s.world("world"), 11, 66, 10)));
        assertFalse(portal.isActive());
        assertEquals("", portal.getCode());
    }

    @Test
    void aCodeBookActivatesAPortalAndASecondLinksButAThirdIsRefused() throws Exception {
        Session s = new Session(dir);
        s.frame(10, 64, 10);
        s.frame(20, 64, 10);
        s.frame(30, 64, 10);
        // Activating takes one book from the stack of three and fills the opening with purple
        // stained glass.
        assertTrue(s.activate(10, 64, 10, Session.book("123", 3)).contains("§ePortal activated!"));
        assertEquals(Material.PURPLE_STAINED_GLASS, s.block(9, 65, 10));
        assertEquals(2, s.steve().getInventory().getItemInMainHand().getAmount());
        assertTrue(s.run("tick 2", "particles").contains("DUST: 6"));
        // The two remaining books are still held, so using the second frame's corner links it
        // under code 123. A third frame with the same code is refused and its opening stays air.
        assertTrue(s.run("use 18 62 10").contains("Portal activated and linked! Code: 123"));
        assertTrue(s.run("use 28 62 10").contains("There is already a pair of portals with this code!"));
        assertEquals(Material.AIR, s.block(29, 64, 10));
        // A written book with no code page is rejected.
        assertTrue(s.activate(30, 64, 10, new ItemStack(Material.WRITTEN_BOOK)).contains("Invalid portal book!"));

        // With stone in the main hand, "off" uses the code book in the off hand. Only that book is
        // consumed.
        s.hold(new ItemStack(Material.STONE, 5));
        s.steve().getInventory().setItemInOffHand(Session.book("456", 1));
        assertTrue(s.run("use 28 62 10 off").contains("§ePortal activated!"));
        assertEquals(5, s.steve().getInventory().getItemInMainHand().getAmount());
        assertEquals(Material.AIR, s.steve().getInventory().getItemInOffHand().getType());
    }

    @Test
    void theGlassOfALinkedPortalTakesThePlayerAcross() throws Exception {
        Session s = new Session(dir);
        s.frame(10, 64, 10);
        s.frame(20, 64, 10);
        s.frame(30, 64, 10);
        s.activate(10, 64, 10, Session.book("123", 2));
        s.run("use 18 62 10", "particles");
        // Steve faces yaw 0 before stepping in and arrives at yaw 180, so the arrival yaw is not
        // copied from the player.
        s.run("look 0", "use 9 64 10");
        assertEquals(new Location(s.world("world"), 20.5, 64, 10.5, 180, 0), s.steve().getLocation());
        String particles = s.run("particles");
        assertTrue(particles.contains("PORTAL: 50, last at world 20.5 64.0 10.5"), particles);
        assertTrue(particles.contains("DUST: 20, last at world 20.5 64.0 10.5, colour "
            + s.plugin().getPortalManager().getPortalColor("123")), particles);

        // A portal activated alone has no partner, so its glass refuses travel.
        s.activate(30, 64, 10, Session.book("456", 1));
        assertTrue(s.run("use 29 64 10").contains("No linked portal found!"));
    }

    @Test
    void sneakUsingAFrameGivesTheBookBackUnlessItIsAnOtherworldCode() throws Exception {
        Session s = new Session(dir);
        s.frame(10, 64, 10);
        s.frame(20, 64, 10);
        s.activate(10, 64, 10, Session.book("123", 1));
        // Sneak-using an active frame deactivates it, puts the code book back in the main hand and
        // clears the glass.
        assertTrue(s.run("sneak on", "use 8 62 10").contains("Portal deactivated and book retrieved!"));
        assertEquals("123", ((BookMeta) s.steve().getInventory().getItemInMainHand().getItemMeta()).getPage(1));
        assertEquals(Material.AIR, s.block(9, 65, 10));

        s.run("sneak off");
        // A code of the OW_ form, here OW_test, is kept in the frame when sneak-used, and the
        // portal stays active.
        s.activate(20, 64, 10, Session.book("OW_test", 1));
        assertTrue(s.run("sneak on", "use 18 62 10").contains("This otherworld portal book cannot be retrieved!"));
        assertEquals(Material.PURPLE_STAINED_GLASS, s.block(19, 65, 10));
    }

    @Test
    void framesAndGlassAreProtected() throws Exception {
        Session s = new Session(dir);
        s.frame(10, 64, 10);
        s.activate(10, 64, 10, Session.book("123", 1));
        // While the portal is active, its glass cannot be broken, and pistons pushing or pulling
        // it are cancelled.
        assertTrue(s.run("break 9 64 10").contains("You cannot break an active portal! Deactivate it first."));
        assertEquals(Material.PURPLE_STAINED_GLASS, s.block(9, 64, 10));
        assertTrue(s.run("piston 9 64 10 SOUTH").contains("piston cancelled"));
        assertTrue(s.run("piston 9 64 10 SOUTH pull").contains("piston cancelled"));

        // Both an entity explosion and a block explosion at 9 64 11 remove the stone beside the
        // portal but spare all 14 lodestones and the glass.
        for (String explosion : new String[] {"explode 9 64 11 3", "explode block 9 64 11 3"}) {
            s.world("world").getBlockAt(9, 64, 11).setType(Material.STONE);
            s.run(explosion);
            assertEquals(Material.AIR, s.block(9, 64, 11), explosion);
            assertEquals(14, lodestones(s, 10, 64, 10), explosion);
            assertEquals(Material.PURPLE_STAINED_GLASS, s.block(9, 64, 10), explosion);
        }

        // Breaking a frame block of an active portal succeeds. It deactivates the portal, drops
        // the code book and one named frame block item, and drops no unnamed lodestone.
        String out = s.run("break 8 62 10", "drops");
        assertTrue(out.contains("Portal frame has been damaged and deactivated!"), out);
        assertTrue(out.contains("dropped 1 WRITTEN_BOOK \"Portal Code: 123\""), out);
        assertTrue(out.contains("dropped 1 LODESTONE \"§bPortal Frame Block\" model 1001"), out);
        assertFalse(out.contains("dropped 1 LODESTONE at"), out);
        assertEquals(Material.AIR, s.block(9, 64, 10));
        assertNull(s.plugin().getPortalManager().getPortalAt(new Location(s.world("world"), 10, 64, 10)));
    }
}
