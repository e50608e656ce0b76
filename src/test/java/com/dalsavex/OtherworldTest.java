/*
 * Drives whole Otherworld scenarios through a Session. Each test opens a portal with a book from
 * /portal givebook, finds the generated world from the portal's code, and then checks the world's
 * terrain, links, travel, weather, mob spawning and teardown. The open helper builds and activates
 * a frame at x 64 10, so each portal in one session needs its own x. The worldOf helper finds the
 * world named otherworld_ followed by the code with its first three characters removed.
 */
package com.dalsavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OtherworldTest {
    @TempDir
    Path dir;

    /** An Otherworld book of the theme, from /portal givebook, used on a frame at x 64 10. */
    private static PortalFrame open(Session s, WorldTheme theme, int x) {
        s.run("/portal givebook " + theme);
        ItemStack book = s.steve().getInventory().getItem(0).clone();
        s.frame(x, 64, 10);
        // Session.activate uses the book on the block two left of and two below x 64 10, which is
        // the lower-left corner of the frame that s.frame builds there.
        String out = s.activate(x, 64, 10, book);
        assertTrue(out.contains("Portal to the Otherworld created!"), out);
        // The frame is looked up where it was placed, so the result is the source end in the main
        // world.
        return s.plugin().getPortalManager().getPortalAt(new Location(s.world("world"), x, 64, 10));
    }

    private static World worldOf(Session s, PortalFrame source) {
        // substring(3) drops a three-character prefix from the code, and the rest of the code
        // names the world.
        return s.world("otherworld_" + source.getCode().substring(3));
    }

    @Test
    void anOtherworldBookCreatesTheWorldAndALinkedPortalThere() throws Exception {
        Session s = new Session(dir);
        PortalFrame source = open(s, WorldTheme.CRYSTAL_CAVES, 10);
        World world = worldOf(s, source);
        // The link must resolve both ways: source to far end, and far end back to source.
        PortalFrame far = s.plugin().getPortalManager().getLinkedPortal(source);
        assertEquals(world, far.getLocation().getWorld());
        assertEquals(source, s.plugin().getPortalManager().getLinkedPortal(far));
        assertTrue(source.isActive() && far.isActive());
        assertEquals(source.getCode(), far.getCode());
        assertEquals(BlockFace.NORTH, far.getOrientation());
        assertTrue(far.checkIntegrity());
        // The far end stands over polished blackstone three blocks below its location.
        assertEquals(Material.POLISHED_BLACKSTONE, far.getLocation().clone().add(0, -3, 0).getBlock().getType());
        // Opening the portal used up the held book, so the main hand is empty.
        assertEquals(Material.AIR, s.steve().getInventory().getItemInMainHand().getType());

        // Along z 0 from x 1000 to 1015, each column must have bedrock at y 0 and a theme layer or
        // special block at y 1. More than 8 of the 16 columns must be topped with purple concrete.
        int surfaces = 0;
        for (int x = 1000; x < 1016; x++) {
            assertEquals(Material.BEDROCK, world.getBlockAt(x, 0, 0).getType());
            assertTrue(Arrays.asList(WorldTheme.CRYSTAL_CAVES.layerMaterials).contains(world.getBlockAt(x, 1, 0).getType())
                || Arrays.asList(WorldTheme.CRYSTAL_CAVES.specialBlocks).contains(world.getBlockAt(x, 1, 0).getType()));
            surfaces += world.getBlockAt(x, world.getHighestBlockYAt(x, 0), 0).getType() == Material.PURPLE_CONCRETE ? 1 : 0;
        }
        assertTrue(surfaces > 8, "columns topped with the surface material: " + surfaces);
        // The box from x 960 to 975, z 0 to 15 and y 40 to 99 must hold at least one amethyst
        // cluster or small bud.
        int amethyst = 0;
        for (int x = 960; x < 976; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 40; y < 100; y++) {
                    Material cave = world.getBlockAt(x, y, z).getType();
                    amethyst += cave == Material.AMETHYST_CLUSTER || cave == Material.SMALL_AMETHYST_BUD ? 1 : 0;
                }
            }
        }
        assertTrue(amethyst > 0, "no cave decorations");

        // Using the source glass at 9 64 10 moves Steve onto the far portal's location, centred on
        // the block by adding 0.5 to x and z, with yaw 180.
        s.run("use 9 64 10");
        Location there = far.getLocation().clone().add(0.5, 0, 0.5);
        there.setYaw(180);
        assertEquals(there, s.steve().getLocation());
        // Using the block one west of the far location brings Steve back, centred at 10.5 64 10.5.
        s.run("use " + (far.getLocation().getBlockX() - 1) + " " + far.getLocation().getBlockY() + " " + far.getLocation().getBlockZ());
        assertEquals(new Location(s.world("world"), 10.5, 64, 10.5, 180, 0), s.steve().getLocation());
    }

    @Test
    void skyIslandsFloatOverBedrockAndRunOnAcrossChunkBorders() throws Exception {
        Session s = new Session(dir);
        World world = worldOf(s, open(s, WorldTheme.SKY_ISLANDS, 10));
        // Steps along z 8 from x 8 in strides of 32 until a column has a block above y 0. That
        // first island must top out at y 80 or higher, with bedrock at y 0 and only air from y 1
        // to 59. The loop has no upper bound, so it stops only when it finds such a column.
        for (int centre = 8; ; centre += 32) {
            int top = world.getHighestBlockYAt(centre, 8);
            if (top > 0) {
                assertTrue(top >= 80, "island top " + top);
                assertEquals(Material.BEDROCK, world.getBlockAt(centre, 0, 8).getType());
                for (int y = 1; y < 60; y++) {
                    assertTrue(world.getBlockAt(centre, y, 8).getType().isAir(), "y " + y);
                }
                break;
            }
        }

        // The underside of each column (0 for none) over 8 x 8 chunks. Neighbouring columns whose
        // undersides differ by more than 2 are a seam; seams must be no more common between two
        // chunks than inside one.
        int[][] underside = new int[129][128];
        // Scans 129 columns so that each of the 128 compared columns has a neighbour on its right.
        // Each column is read upward from y 60, and the first y that is not air is stored, which
        // ends that column's scan.
        for (int x = 0; x <= 128; x++) {
            for (int z = 0; z < 128; z++) {
                for (int y = 60; y < 200 && underside[x][z] == 0; y++) {
                    underside[x][z] = world.getBlockAt(512 + x, y, z).getType().isAir() ? 0 : y;
                }
            }
        }
        int[] seams = new int[2];
        for (int x = 0; x < 128; x++) {
            for (int z = 0; z < 128; z++) {
                // Index 1 counts pairs that straddle a chunk border. The scan starts at 512, a
                // multiple of 16, so this happens when x+1 is a multiple of 16. For example, x 15
                // pairs world x 527 with 528.
                seams[(x + 1) % 16 == 0 ? 1 : 0] += Math.abs(underside[x][z] - underside[x + 1][z]) > 2 ? 1 : 0;
            }
        }
        // 120 of each 128 pairs lie inside a chunk and 8 across a border.
        assertTrue(seams[1] * 120 < seams[0] * 8 * 1.5, "seams inside, across: " + Arrays.toString(seams));
    }

    @Test
    void theThemeSetsWeatherAndTimeAndWorldinfoDescribesIt() throws Exception {
        Session s = new Session(dir);
        World frozen = worldOf(s, open(s, WorldTheme.FROZEN_WASTELAND, 10));
        // The frozen theme leaves the world storming with the weather cycle turned off.
        assertTrue(frozen.hasStorm());
        assertFalse(frozen.getGameRuleValue(GameRule.DO_WEATHER_CYCLE));
        World volcanic = worldOf(s, open(s, WorldTheme.VOLCANIC_HELL, 30));
        // The volcanic theme sets the time to 14000 and turns on thunder.
        assertEquals(14000, volcanic.getTime());
        assertTrue(volcanic.isThundering());

        // worldinfo describes the world Steve stands in, so goto runs first in the same call.
        String out = s.run("/portal goto " + volcanic.getName(), "/portal worldinfo");
        assertTrue(out.contains("Theme: §fVolcanic hell") && out.contains("Base Height: §f35.0")
            && out.contains("Surface Material: §fBlackstone") && out.contains("Lava Pools"), out);
    }

    @Test
    void mobRulesHoldInTheOtherworldOnly() throws Exception {
        Session s = new Session(dir);
        String frozen = worldOf(s, open(s, WorldTheme.FROZEN_WASTELAND, 10)).getName();
        String cherry = worldOf(s, open(s, WorldTheme.CHERRY_PARADISE, 30)).getName();
        String volcanic = worldOf(s, open(s, WorldTheme.VOLCANIC_HELL, 50)).getName();
        // Each line gives an entity, a spawn reason, coordinates and a world. The outcome is
        // printed as "spawn of NAME went ahead" or "spawn of NAME cancelled".
        String out = s.run("spawn STRAY NATURAL 0 64 0 " + frozen, "spawn POLAR_BEAR NATURAL 0 64 0 " + frozen,
            "spawn ZOMBIE NATURAL 0 64 0 " + frozen, "spawn COW SPAWNER 0 64 0 " + frozen,
            "spawn ZOMBIE SPAWNER_EGG 0 64 0 " + frozen, "spawn RABBIT NATURAL 0 64 0 " + cherry,
            "spawn SKELETON NATURAL 0 64 0 " + cherry, "spawn ZOMBIE NATURAL 0 64 0 world",
            "spawn ZOMBIFIED_PIGLIN NATURAL 0 64 0 " + volcanic);
        // In the frozen world, a natural stray spawns but a polar bear and a zombie are cancelled.
        // The spawner cow and the spawner-egg zombie go ahead. Cherry paradise admits a rabbit and
        // refuses a skeleton. The main world and the volcanic piglin are untouched.
        assertEquals(List.of("STRAY went ahead", "POLAR_BEAR cancelled", "ZOMBIE cancelled", "COW went ahead",
            "ZOMBIE went ahead", "RABBIT went ahead", "SKELETON cancelled", "ZOMBIE went ahead",
            "ZOMBIFIED_PIGLIN went ahead"),
            out.lines().filter(line -> line.startsWith("spawn of ")).map(line -> line.substring(9)).toList());
    }

    @Test
    void gotoTakesThePlayerToTheOtherworldsStandingSpot() throws Exception {
        Session s = new Session(dir);
        World world = worldOf(s, open(s, WorldTheme.MUSHROOM_FOREST, 10));
        assertTrue(s.run("/portal goto " + world.getName()).contains("Teleported to " + world.getName()));
        // goto places Steve at 0 66 0 and puts stone under him at 0 64 0.
        assertEquals(new Location(world, 0, 66, 0), s.steve().getLocation());
        assertEquals(Material.STONE, world.getBlockAt(0, 64, 0).getType());
    }

    @Test
    void breakingEitherEndUnregistersBothAndDropsNoBook() throws Exception {
        Session s = new Session(dir);
        PortalFrame first = open(s, WorldTheme.CLASSIC_WORLD, 10);
        PortalFrame firstFar = s.plugin().getPortalManager().getLinkedPortal(first);
        // 8 62 10 is the first portal's lower-left frame block. Breaking it deactivates and
        // unregisters both ends, and no book drops because the code is an Otherworld code.
        String out = s.run("break 8 62 10", "drops");
        assertTrue(out.contains("Portal frame has been damaged and deactivated!"), out);
        assertFalse(out.contains("WRITTEN_BOOK"), out);
        assertFalse(first.isActive() || firstFar.isActive());
        assertNull(s.plugin().getPortalManager().getPortalAt(firstFar.getLocation()));
        assertNull(s.plugin().getPortalManager().getPortalAt(new Location(s.world("world"), 10, 64, 10)));

        PortalFrame second = open(s, WorldTheme.FANTASY_ISLES, 30);
        Location far = s.plugin().getPortalManager().getLinkedPortal(second).getLocation();
        // Stepping through first puts Steve at the far end, where the break happens.
        s.run("use 29 64 10");
        // Subtracting 2 from the far location's x and y gives the far frame's lower-left corner,
        // the same corner Session.activate clicks.
        out = s.run("break " + (far.getBlockX() - 2) + " " + (far.getBlockY() - 2) + " " + far.getBlockZ(), "drops");
        assertTrue(out.contains("both ends have been deactivated"), out);
        assertFalse(out.contains("WRITTEN_BOOK"), out);
        assertNull(s.plugin().getPortalManager().getPortalAt(new Location(s.world("world"), 30, 64, 10)));
        // The source glass at 29 64 10 is cleared along with the far end.
        assertEquals(Material.AIR, s.block(29, 64, 10));
    }
}
