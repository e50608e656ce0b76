/*
 * Builds themed Bukkit worlds named after a portal code and places arrival portals in them. A
 * code's hash picks the theme and seeds the weather choices, the terrain noise and the island
 * layout, so the same code always gives the same world shape. createOtherworldPortal reuses the
 * world if the server already has it loaded, or else creates it, storing mob spawn rules and
 * registering a spawn listener as it does. createPortalInWorld then picks a random spot, builds a
 * platform and a lodestone frame, registers the frame with the plugin's portal manager and inserts
 * a book carrying the code. OtherworldGenerator writes each chunk's blocks from noise or floating
 * islands, and OtherworldPopulator later adds theme trees and underground rooms to generated
 * chunks.
 */
package com.dalsavex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.TileState;
import org.bukkit.entity.EntityType;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The plugin holds one of these. findSafeLocation reaches this same manager back through the
 * plugin. Portal creation starts at createOtherworldPortal, and getWorldTheme is public so other
 * code can read a code's theme.
 */
public class OtherworldManager {
    /**
     * Lower clamp for a noise-terrain column's height in generateNoise. The cave pass also starts
     * carving at this y.
     */
    private static final int MIN_HEIGHT = 40;
    /**
     * Upper clamp on column height. The surface block of a noise-terrain column therefore sits at
     * y 119 at most, since it goes at height minus one.
     */
    private static final int MAX_HEIGHT = 120;
    /**
     * Width of a chunk in blocks. It is also the exclusive upper bound when chunk-local x or z
     * offsets are checked.
     */
    private static final int CHUNK_SIZE = 16;
    private final DalsaVex plugin;
    private Map<String, World> otherworlds = new HashMap<>();
    private Map<String, WorldProperties> worldProperties = new HashMap<>();

    /**
     * Spawn rules per world name, filled in createOtherworld. The listener registered there is
     * handed the same rules object that is stored here.
     */
    private final Map<String, MobSpawnRules> worldSpawnRules = new HashMap<>();

    /**
     * Keeps the plugin for server access, logging, the portal manager and namespaced keys.
     */
    public OtherworldManager(DalsaVex plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the server's world of that name if it is loaded. Otherwise it creates the world with
     * the code-driven generator and no vanilla structures, records spawn rules, registers a spawn
     * listener, and sets weather and time from the theme. Rules and listener are added only on
     * this creation path, so a world found by name at the start gets neither again. Any exception
     * during creation or setup is logged and becomes null, as does a null from createWorld.
     */
    private World createOtherworld(String code) {
        // Every occurrence of OW_ is removed, so code OW_ABC names world otherworld_ABC.
        // createOtherworldPortal and findSafeLocation rebuild names and codes with the same string
        // replacements.
        String worldName = "otherworld_" + code.replace("OW_", "");

        // getWorld finds only worlds the server already has loaded. A second call for the same
        // code returns that world without re-running the setup below.
        World existingWorld = plugin.getServer().getWorld(worldName);
        if (existingWorld != null) {
            return existingWorld;
        }

        WorldCreator creator = new WorldCreator(worldName);
        creator.environment(World.Environment.NORMAL);
        // The generator takes its theme and noise seeds from the code string's hash.
        creator.generator(new OtherworldGenerator(code));
        // Vanilla structures are off, so the only structures come from this generator and its
        // populator.
        creator.generateStructures(false);

        try {
            World world = creator.createWorld();
            if (world == null)
                return null;

            // Spawn chunks of this world are not kept loaded.
            world.setKeepSpawnInMemory(false);
            // The theme comes from the same hash the generator uses, so weather and mob rules
            // match the terrain.
            WorldTheme theme = getWorldTheme(code);
            // Seeded from the code's hash, so the random weather draws below come out the same
            // each time a world for this code is set up.
            Random random = new Random(code.hashCode());

            // Add mob spawn rules based on theme
            Set<EntityType> allowedMobs = new HashSet<>();
            boolean hostileOnly = false;
            boolean peacefulOnly = false;
            double spawnMultiplier = 1.0;

            // Builds the allowed mob types, a hostile-only or peaceful-only flag and a spawn
            // multiplier for each theme. Themes without a case here, such as CLASSIC_WORLD, keep
            // an empty set, both flags false and a multiplier of 1.0.
            switch (theme) {
                case FROZEN_WASTELAND:
                    allowedMobs.addAll(Arrays.asList(
                            EntityType.STRAY,
                            EntityType.POLAR_BEAR,
                            EntityType.SKELETON));
                    hostileOnly = true;
                    spawnMultiplier = 1.5;
                    break;
                case VOLCANIC_HELL:
                    allowedMobs.addAll(Arrays.asList(
                            EntityType.BLAZE,
                            EntityType.MAGMA_CUBE,
                            EntityType.GHAST,
                            EntityType.ZOMBIFIED_PIGLIN));
                    hostileOnly = true;
                    spawnMultiplier = 2.0;
                    break;
                case CHERRY_PARADISE:
                    allowedMobs.addAll(Arrays.asList(
                            EntityType.RABBIT,
                            EntityType.SHEEP,
                            EntityType.FOX,
                            EntityType.BEE,
                            EntityType.PANDA));
                    peacefulOnly = true;
                    spawnMultiplier = 1.2;
                    break;
                case CRYSTAL_CAVES:
                    // CRYSTAL_CAVES allows only endermen, sets neither flag, and gets a multiplier
                    // below 1.
                    allowedMobs.add(EntityType.ENDERMAN);
                    spawnMultiplier = 0.8;
                    break;
                case MUSHROOM_FOREST:
                    allowedMobs.addAll(Arrays.asList(
                            EntityType.MOOSHROOM,
                            EntityType.CHICKEN,
                            EntityType.SLIME));
                    spawnMultiplier = 1.3;
                    break;
                case FANTASY_ISLES:
                    allowedMobs.addAll(Arrays.asList(
                            EntityType.ALLAY,
                            EntityType.PARROT,
                            EntityType.AXOLOTL,
                            EntityType.FROG,
                            EntityType.GLOW_SQUID));
                    spawnMultiplier = 1.0;
                    break;
                case SKY_ISLANDS:
                    allowedMobs.addAll(Arrays.asList(
                            EntityType.COW,
                            EntityType.SHEEP,
                            EntityType.CHICKEN,
                            EntityType.HUSK,
                            EntityType.CAMEL,
                            EntityType.PARROT,
                            EntityType.OCELOT,
                            EntityType.PANDA,
                            EntityType.POLAR_BEAR,
                            EntityType.STRAY,
                            EntityType.MOOSHROOM,
                            EntityType.PIGLIN,
                            EntityType.BLAZE));
                    spawnMultiplier = 1.0;
                    break;
            }

            // Store spawn rules for this world
            worldSpawnRules.put(world.getName(), new MobSpawnRules(allowedMobs, hostileOnly, peacefulOnly,
                    spawnMultiplier));

            // Register spawn listener
            plugin.getServer().getPluginManager().registerEvents(
                    new OtherworldMobSpawnListener(
                            world.getName(),
                            worldSpawnRules.get(world.getName())),
                    plugin);

            // Weather and time setup based on theme
            switch (theme) {
                // Frozen worlds keep a permanent storm with the weather cycle stopped. Thunder is
                // a coin flip from the code-seeded random, so it is fixed per code.
                case FROZEN_WASTELAND:
                    world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
                    world.setStorm(true);
                    world.setThundering(random.nextBoolean());
                    break;
                case VOLCANIC_HELL:
                    world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
                    // Starts at night. The weather cycle is frozen with a thunderstorm forced on;
                    // thunder needs the storm. This code does not touch the daylight cycle.
                    world.setTime(14000L);
                    world.setStorm(true);
                    world.setThundering(true);
                    break;
                // The world starts at time 6000 with the weather cycle running. A storm is started
                // for 30% of codes, and the cycle may later end it.
                case CHERRY_PARADISE:
                    world.setGameRule(GameRule.DO_WEATHER_CYCLE, true);
                    world.setTime(6000L);
                    if (random.nextDouble() < 0.3) {
                        world.setStorm(true);
                    }
                    break;
                // For every other theme, the draws come from the code-seeded random, so whether
                // weather is frozen, and the storm and thunder states chosen, stay the same for a
                // given code.
                default:
                    // Balanced weather chance for other themes
                    if (random.nextDouble() < 0.4) { // 40% chance for weather
                        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
                        world.setStorm(random.nextBoolean());
                        world.setThundering(random.nextDouble() < 0.3); // 30% chance for thunder
                    } else {
                        world.setGameRule(GameRule.DO_WEATHER_CYCLE, true);
                    }
                    break;
            }

            return world;

        } catch (Exception e) {
            // Only the exception message is logged. The caller sees a null world.
            plugin.getLogger().severe("Failed to create otherworld: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the centre of a new portal inside the code's otherworld, creating the world first if
     * the server doesn't have it loaded. Each call builds another portal at a fresh random spot,
     * even when the world already exists. Throws IllegalStateException when world creation yields
     * null.
     */
    public Location createOtherworldPortal(Location sourceLocation, String code) {
        // Check if we already have a world for this code
        World otherworld = plugin.getServer().getWorld("otherworld_" + code.replace("OW_", ""));
        // Uses the same name rule as createOtherworld, so an existing world skips creation and its
        // spawn setup.
        if (otherworld != null) {
            return createPortalInWorld(otherworld, sourceLocation, code);
        }

        // If not, create a new world
        World world = createOtherworld(code);
        if (world == null) {
            throw new IllegalStateException("Failed to create otherworld");
        }

        return createPortalInWorld(world, sourceLocation, code);
    }

    /**
     * Platform and frame blocks are placed before the portal manager is asked to register and look
     * up the frame at the target. The portal is activated and given a book only after that lookup
     * succeeds. The returned target is a cell inside the frame's opening.
     */
    private Location createPortalInWorld(World world, Location sourceLocation, String code) {
        plugin.getLogger().info("Creating otherworld portal...");

        // Find safe location
        Location targetLoc = findSafeLocation(world);
        // Chunk coordinates are block coordinates shifted right by 4, which divides by 16 rounding
        // toward negative infinity: x -1 is in chunk -1 and x 31 in chunk 1.
        if (!world.isChunkLoaded(targetLoc.getBlockX() >> 4, targetLoc.getBlockZ() >> 4)) {
            world.loadChunk(targetLoc.getBlockX() >> 4, targetLoc.getBlockZ() >> 4);
        }

        // Portals in otherworlds always face north
        BlockFace orientation = BlockFace.NORTH;

        // First create the portal frame blocks (before registration)
        createPortalFrameBlocks(targetLoc, orientation);

        // Give blocks time to update
        try {
            // Pauses the calling thread for 50 ms between placing the frame and registering it.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and carries on with registration.
            Thread.currentThread().interrupt();
        }

        // The code and the north orientation go to the portal manager, and the lookup at the same
        // location follows straight after.
        plugin.getPortalManager().registerPortal(targetLoc, code, orientation);

        // Set up portal properties
        PortalFrame portal = plugin.getPortalManager().getPortalAt(targetLoc);
        // A null lookup leaves the frame blocks in place. The exception then reaches
        // createOtherworldPortal's caller.
        if (portal == null) {
            throw new IllegalStateException("Portal registration failed");
        }

        portal.setCode(code);
        portal.setActive(true);

        // Add a book to the portal automatically
        ItemStack book = createOtherworldBook(code);
        // The portal gets a copy of the freshly built book.
        portal.insertBook(book.clone());

        plugin.getLogger().info("Successfully created otherworld portal at " + targetLoc);
        return targetLoc;
    }

    /**
     * Builds a written book whose only page is the code and whose lore repeats it, with a fixed
     * title, author, custom model data and generation.
     */
    private ItemStack createOtherworldBook(String code) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        // The cast holds because the meta of a WRITTEN_BOOK stack is a BookMeta.
        BookMeta meta = (BookMeta) book.getItemMeta();

        meta.setTitle("\u00a75Otherworld Portal Book");
        meta.setAuthor("Ancient Portal Makers");
        meta.setCustomModelData(1003);

        // Add the code as a page
        meta.addPage(code);

        // Set book properties
        meta.setGeneration(BookMeta.Generation.COPY_OF_COPY);

        // Add lore
        List<String> lore = Arrays.asList(
                "\u00a7dA mystical book that can create",
                "\u00a7da portal to the Otherworld",
                "\u00a78Code: " + code);
        // Each lore line starts with a section-sign formatting code. The last line carries the
        // code again.
        meta.setLore(lore);

        // getItemMeta hands out a copy, so the changes above reach the stack only when it is
        // written back here.
        book.setItemMeta(meta);
        return book;
    }

    /**
     * Builds a 4-wide, 5-tall frame in a vertical plane around location. All 20 cells are cleared
     * first; then the 14 border cells become lodestone and the 6 inner cells, two wide and three
     * tall, stay air. The plane runs along x for NORTH or SOUTH and along z for any other face.
     * The frame reaches from two blocks below the centre to two above it, and from two cells on
     * one side to one on the other.
     */
    public void createPortalFrameBlocks(Location location, BlockFace orientation) {
        boolean isNorthSouth = (orientation == BlockFace.NORTH || orientation == BlockFace.SOUTH);
        Block center = location.getBlock();

        // First, clear the entire portal area
        for (int i = -2; i <= 1; i++) {
            // i runs across the frame's width from -2 to 1, and j runs up from -2 to 2.
            for (int j = -2; j <= 2; j++) {
                Block clearBlock;
                if (isNorthSouth) {
                    clearBlock = center.getRelative(i, j, 0);
                } else {
                    clearBlock = center.getRelative(0, j, i);
                }
                // Clearing first means no earlier block survives inside the opening.
                clearBlock.setType(Material.AIR);
            }
        }

        // Now place the lodestone frame
        for (int i = -2; i <= 1; i++) {
            for (int j = -2; j <= 2; j++) {
                // A cell is border when it is in an outer column (i -2 or 1) or an outer row (j -2
                // or 2). For example, i -1, j 0 is inside and stays air.
                if (i < -1 || i > 0 || j < -1 || j > 1) { // Frame borders only
                    Block frameBlock;
                    if (isNorthSouth) {
                        frameBlock = center.getRelative(i, j, 0);
                    } else {
                        frameBlock = center.getRelative(0, j, i);
                    }

                    // Set the block type to lodestone
                    frameBlock.setType(Material.LODESTONE);

                    // Immediately store in persistent data
                    if (frameBlock.getState() instanceof TileState) {
                        // The marker is written only when the placed block has a tile-entity
                        // state. The first getState call serves only the type test. The key is
                        // then set to 1 on a fresh snapshot, which update() writes back.
                        TileState state = (TileState) frameBlock.getState();
                        NamespacedKey key = new NamespacedKey(plugin, "portal_frame_block");
                        state.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, 1);
                        state.update();
                    }
                }
            }
        }
    }

    /**
     * Picks a random arrival spot with x and z in -500..499, builds a platform there and returns
     * its centre, trying up to 50 columns. The theme is read by mapping the world name back to a
     * code: otherworld_ABC is looked up as OW_ABC. On SKY_ISLANDS it looks for island ground
     * between y 180 and 81 and otherwise builds a platform at y 150. Other themes use each
     * column's highest block and throw IllegalStateException when all 50 columns fail. The
     * returned centre is three above the platform floor, so the portal frame's bottom row, two
     * below the centre, rests right on that floor.
     */
    private Location findSafeLocation(World world) {
        // Unseeded, so arrival spots differ from call to call even for the same code.
        Random random = new Random();
        int attempts = 0;
        final int maxAttempts = 50;

        // Special handling for sky islands
        if (plugin.getOtherworldManager().getWorldTheme(world.getName().replace("otherworld_", "OW_")) == WorldTheme.SKY_ISLANDS) {
            // Try to find a high spot
            while (attempts++ < maxAttempts) {
                // nextInt(1000) - 500 gives -500..499 on each axis.
                int x = random.nextInt(1000) - 500;
                int z = random.nextInt(1000) - 500;

                // Start checking from high up
                int y = 180;

                // Check for chunk loading
                if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                    // Loading generates the chunk if needed, so the block reads below see the
                    // generator's output.
                    world.loadChunk(x >> 4, z >> 4);
                }

                // Check for solid ground
                for (; y > 80; y--) {
                    // The scan stops at y 81. A column with no solid block from 180 down to 81
                    // moves on to the next attempt.
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType().isSolid()) {
                        // Found ground - create platform above it
                        Location loc = new Location(world, x, y + 3, z);
                        // The platform replaces the found ground. With ground at y 120 the
                        // location is 123, the floor is laid at 120 and air is cleared from 121 to
                        // 126.
                        try {
                            createPlatform(loc);
                            plugin.getLogger().info("Created sky island platform at " + loc);
                            return loc;
                        } catch (Exception e) {
                            // A failed platform abandons this column and starts the next attempt.
                            break;
                        }
                    }
                }
            }

            // Fallback - create floating platform
            Location defaultLoc = new Location(world,
                    random.nextInt(1000) - 500,
                    150,
                    random.nextInt(1000) - 500);
            // Reached after 50 columns without island ground. The floor of this floating platform
            // is at y 147.
            createPlatform(defaultLoc);
            return defaultLoc;
        }

        // attempts is still 0 here, because the sky branch above always returns.
        while (attempts++ < maxAttempts) {
            int x = random.nextInt(1000) - 500;
            int z = random.nextInt(1000) - 500;

            // Load chunk if needed
            if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                world.loadChunk(x >> 4, z >> 4);
            }

            // Read after the chunk load, so the height reflects generated terrain.
            int y = world.getHighestBlockYAt(x, z);

            // Ensure we're not too low or too high
            if (y < 0 || y > 255)
                continue;

            // With a highest block at 64, the location is at 69, the floor at 66 and air from 67
            // to 72. The floor sits one block above ground, and block 65 is left as it was.
            y += 5; // Place platform 5 blocks above ground

            // Ensure we're not too close to max height
            if (y + 5 >= world.getMaxHeight())
                continue;

            Location loc = new Location(world, x, y, z);
            Block center = loc.getBlock();

            // Builds the same 7 × 7 floor and six-high clearing as createPlatform, inline, so a
            // thrown exception is caught, logged and leads to the next column.
            try {
                // Clear area and create platform
                for (int i = -3; i <= 3; i++) {
                    for (int j = -3; j <= 3; j++) {
                        Block platformBlock = center.getRelative(i, -3, j);
                        platformBlock.setType(Material.POLISHED_BLACKSTONE);

                        // Clear space above
                        for (int h = -2; h <= 3; h++) {
                            Block airBlock = center.getRelative(i, h, j);
                            airBlock.setType(Material.AIR);
                        }
                    }
                }

                plugin.getLogger().info("Created otherworld platform at " + loc);
                return loc;
            } catch (Exception e) {
                // If we fail to create platform, try another location
                plugin.getLogger().warning("Failed to create platform, trying another location...");
            }
        }

        // Reached only when every attempt failed a height check or threw. createPortalInWorld lets
        // this propagate.
        throw new IllegalStateException("Could not find safe location after " + maxAttempts + " attempts");
    }

    // Helper method to create the platform
    private void createPlatform(Location loc) {
        // Lays a 7 × 7 floor of polished blackstone three blocks below loc and clears air from two
        // below to three above over the same square, a space 6 blocks high. The floor row is never
        // cleared, because clearing starts one row above it. Exceptions go to the caller.
        Block center = loc.getBlock();
        // Create platform
        for (int i = -3; i <= 3; i++) {
            for (int j = -3; j <= 3; j++) {
                Block platformBlock = center.getRelative(i, -3, j);
                platformBlock.setType(Material.POLISHED_BLACKSTONE);

                // Clear space above
                for (int h = -2; h <= 3; h++) {
                    Block airBlock = center.getRelative(i, h, j);
                    airBlock.setType(Material.AIR);
                }
            }
        }
    }

    private void customizeWorld(World world, Random random) {
    }

    /**
     * Chunk generator for one code. Its theme and four noise sources are fixed at construction,
     * generateNoise writes blocks into each chunk's ChunkData, and getDefaultPopulators attaches
     * the populator that runs after generation. SKY_ISLANDS worlds take a separate island path.
     * Other themes get heightmap terrain, a cave pass and rare underground rooms.
     */
    private class OtherworldGenerator extends ChunkGenerator {
        private final WorldTheme theme;
        /**
         * Main height and layer noise, built with the theme's scale.
         */
        private final SimplexNoise noise;
        private final SimplexNoise resourceNoise; // Noise for resource distribution
        private final SimplexNoise biomeNoise; // Noise for biome variation
        /**
         * Noise for carving caves in the second pass.
         */
        private final SimplexNoise caveNoise;

        /**
         * Surface block for each floating-island biome. generateSkyIslands picks one uniformly at
         * random per island.
         */
        private enum IslandBiome {
            PLAINS(Material.GRASS_BLOCK),
            DESERT(Material.SAND),
            JUNGLE(Material.MOSS_BLOCK),
            SNOW(Material.SNOW_BLOCK),
            MUSHROOM(Material.MYCELIUM),
            NETHER(Material.NETHERRACK);

            final Material surfaceBlock;

            IslandBiome(Material surface) {
                this.surfaceBlock = surface;
            }
        }

        /**
         * Noise 0.0 becomes 0.5, inside the 0.48 to 0.64 band, and gives SNOW. Noise 1.0 stays 1.0
         * and gives NETHER, whose band from 0.80 up is wider than the other bands' 0.16.
         */
        private IslandBiome getIslandBiome(double noise) {
            // Convert -1 to 1 range to 0 to 1
            noise = (noise + 1) / 2;
            // Map noise to biomes with varying thresholds
            if (noise < 0.16)
                return IslandBiome.PLAINS;
            if (noise < 0.32)
                return IslandBiome.DESERT;
            if (noise < 0.48)
                return IslandBiome.JUNGLE;
            if (noise < 0.64)
                return IslandBiome.SNOW;
            if (noise < 0.80)
                return IslandBiome.MUSHROOM;
            return IslandBiome.NETHER;
        }

        /**
         * All four seeds come from the code's hash, the last three XORed with distinct constants
         * so each noise differs. The noise shapes therefore depend only on the code.
         */
        public OtherworldGenerator(String code) {
            this.theme = getWorldTheme(code);
            this.noise = new SimplexNoise(code.hashCode(), theme.scale);
            this.resourceNoise = new SimplexNoise(code.hashCode() ^ 0xcafebabe, 0.05);
            this.biomeNoise = new SimplexNoise(code.hashCode() ^ 0xdeadbeef, 0.02);
            this.caveNoise = new SimplexNoise(code.hashCode() ^ 0xfeedbeef, 0.1);
        }

        @Override
        public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunk) {
            // Sky islands skip the terrain border, the cave pass and the underground rooms
            // entirely.
            if (theme == WorldTheme.SKY_ISLANDS) {
                generateSkyIslands(chunk, random, chunkX, chunkZ);
                return;
            }

            // Only generate terrain within -100x100 to +100x100 chunks
            if (Math.abs(chunkX) > 100 || Math.abs(chunkZ) > 100) {
                // Fill with bedrock outside border
                for (int x = 0; x < CHUNK_SIZE; x++) {
                    for (int z = 0; z < CHUNK_SIZE; z++) {
                        // Chunks more than 100 from the origin on either axis get only a bedrock
                        // floor at y 0.
                        chunk.setBlock(x, 0, z, Material.BEDROCK);
                    }
                }
                return;
            }
            // Generate terrain using noise
            for (int x = 0; x < CHUNK_SIZE; x++) {
                for (int z = 0; z < CHUNK_SIZE; z++) {
                    // World coordinates keep the noise continuous across chunk borders.
                    int worldX = (chunkX * CHUNK_SIZE) + x;
                    int worldZ = (chunkZ * CHUNK_SIZE) + z;

                    // Get biome value for terrain variation
                    double biomeValue = (biomeNoise.getNoise(worldX * 1f, worldZ * 1f) + 1) / 2;
                    // The noise is moved from -1..1 to 0..1 first. For example, noise -0.6 becomes
                    // 0.2 and selects FLAT_PLAINS.
                    TerrainType terrain = getTerrainType(biomeValue);

                    // Base terrain noise plus finer detail
                    double baseNoise = noise.getNoise(worldX * 1f, worldZ * 1f);
                    // The same noise sampled at doubled coordinates gives finer variation,
                    // weighted at 0.3 before the terrain factor below.
                    double detailNoise = noise.getNoise(worldX * 2f, worldZ * 2f) * 0.3;

                    // Modify terrain based on type
                    switch (terrain) {
                        case FLAT_PLAINS:
                            baseNoise *= 0.3; // Flatter areas
                            detailNoise *= 0.2;
                            break;
                        case ROLLING_HILLS:
                            baseNoise *= 0.7;
                            detailNoise *= 0.5;
                            break;
                        case MOUNTAINS:
                            baseNoise *= 1.5;
                            detailNoise *= 1.2;
                            break;
                        case PLATEAUS:
                            // Rounds to the nearest 0.5 to make steps: 0.6 becomes round(1.2) / 2
                            // = 0.5, and 0.8 becomes round(1.6) / 2 = 1.0.
                            baseNoise = Math.round(baseNoise * 2.0) / 2.0;
                            detailNoise *= 0.3;
                            break;
                    }

                    // For ROLLING_HILLS with base 0.5 and detail 0.1, the sum is 0.35 + 0.05 =
                    // 0.4. With a heightVariation of 30 and a baseHeight of 10 that gives 40 + 12
                    // + 10 = 62. The int cast truncates toward zero.
                    int height = (int) (40 + ((baseNoise + detailNoise) * theme.heightVariation) + theme.baseHeight);
                    // Clamping to 40..120 keeps bedrock, fill and surface within that span.
                    height = Math.min(Math.max(height, MIN_HEIGHT), MAX_HEIGHT);

                    chunk.setBlock(x, 0, z, Material.BEDROCK);

                    // Fill runs from y 1 to height minus 2. Height minus 1 is the surface block,
                    // set after this loop.
                    for (int y = 1; y < height - 1; y++) {
                        // 3D resource noise at this cell marks out resource pockets.
                        double resourceValue = resourceNoise.getNoise(worldX * 1f, y * 1f, worldZ * 1f);

                        // Special blocks need resource noise above 0.7 and at least five blocks of
                        // cover (y below height minus 5). Even then they appear at only half the
                        // theme's special chance. Every other cell takes the theme's layer
                        // material from 3D noise at half scale.
                        if (resourceValue > 0.7 && y < height - 5) {
                            if (random.nextDouble() < (theme.specialBlockChance * 0.5)) {
                                chunk.setBlock(x, y, z, theme.getSpecialBlock(random));
                            } else {
                                double layerNoise = noise.getNoise(worldX * 0.5f, y * 0.5f, worldZ * 0.5f);
                                chunk.setBlock(x, y, z, theme.getLayerMaterial(layerNoise, random));
                            }
                        } else {
                            double layerNoise = noise.getNoise(worldX * 0.5f, y * 0.5f, worldZ * 0.5f);
                            chunk.setBlock(x, y, z, theme.getLayerMaterial(layerNoise, random));
                        }
                    }

                    chunk.setBlock(x, height - 1, z, theme.surfaceMaterial);
                }
            }

            // Second pass: Add caves with structure-friendly spaces
            for (int x = 0; x < CHUNK_SIZE; x++) {
                // Runs after every column is filled, so carving and the neighbour checks see this
                // chunk's finished terrain.
                for (int z = 0; z < CHUNK_SIZE; z++) {
                    int worldX = (chunkX * CHUNK_SIZE) + x;
                    int worldZ = (chunkZ * CHUNK_SIZE) + z;

                    // Caves are carved only from y 40 to 99, whatever the column's height. Carved
                    // cells above the surface just replace air.
                    for (int y = MIN_HEIGHT; y < 100; y++) {
                        double caveValue = caveNoise.getNoise(worldX * 1f, y * 0.5f, worldZ * 1f);

                        // Any cell above 0.7 is carved, including fill and surface blocks.
                        if (caveValue > 0.7) {
                            // Cave generation - mix of natural caves and decorated air pockets
                            chunk.setBlock(x, y, z, Material.CAVE_AIR);
                            if (caveValue > 0.8) {
                                // Above 0.8 the carved cell stays plain. The band from 0.7 to 0.8
                                // is an air pocket that may be decorated.
                                continue;
                            }
                            // Occasionally decorate air pockets
                            if (random.nextDouble() < 0.1) {
                                // Check if this spot has solid blocks around it
                                boolean hasSupport = false;
                                // A decoration needs at least one solid, non-bedrock face
                                // neighbour inside this chunk. Neighbours in adjacent chunks are
                                // not looked at, and cells carved earlier in this pass already
                                // count as air.
                                int[][] offsets = {
                                        { 0, 1, 0 }, { 0, -1, 0 }, // Up and down
                                        { 1, 0, 0 }, { -1, 0, 0 }, // East and West
                                        { 0, 0, 1 }, { 0, 0, -1 } // North and South
                                };

                                for (int[] offset : offsets) {
                                    int checkX = x + offset[0];
                                    int checkY = y + offset[1];
                                    int checkZ = z + offset[2];

                                    // Check if position is inside chunk bounds
                                    if (checkX >= 0 && checkX < CHUNK_SIZE && checkY >= 0 &&
                                            checkZ >= 0 && checkZ < CHUNK_SIZE) {
                                        // checkY could only fall below 0 at y 0, which this loop
                                        // never reaches because it starts at 40.
                                        Material checkMaterial = chunk.getType(checkX, checkY, checkZ);
                                        if (checkMaterial.isSolid() && checkMaterial != Material.BEDROCK) {
                                            hasSupport = true;
                                            break;
                                        }
                                    }
                                }

                                // The cell holds the CAVE_AIR carved above.
                                if (hasSupport) {
                                    // Most themes also need a solid block directly below. The
                                    // CRYSTAL_CAVES, FANTASY_ISLES and SKY_ISLANDS cases skip that
                                    // check. The y > 0 tests always hold here.
                                    switch (theme) {
                                        case FROZEN_WASTELAND:
                                            if (y > 0 && chunk.getType(x, y - 1, z).isSolid()) {
                                                chunk.setBlock(x, y, z, Material.ICE);
                                            }
                                            break;
                                        case VOLCANIC_HELL:
                                            if (y > 0 && chunk.getType(x, y - 1, z).isSolid()) {
                                                if (random.nextDouble() < 0.8) { // 80% chance for magma
                                                    chunk.setBlock(x, y, z, Material.MAGMA_BLOCK);
                                                } else {
                                                    chunk.setBlock(x, y, z, Material.LAVA);
                                                }
                                            }
                                            break;
                                        case CHERRY_PARADISE:
                                            if (y > 0 && chunk.getType(x, y - 1, z).isSolid()) {
                                                chunk.setBlock(x, y, z,
                                                        random.nextBoolean() ? Material.PINK_STAINED_GLASS
                                                                : Material.FLOWERING_AZALEA);
                                            }
                                            break;
                                        case CRYSTAL_CAVES:
                                            // Places a crystal on every decorated cell, unlike the
                                            // other themes.
                                            chunk.setBlock(x, y, z,
                                                    random.nextBoolean() ? Material.AMETHYST_CLUSTER
                                                            : Material.SMALL_AMETHYST_BUD);
                                            break;
                                        case MUSHROOM_FOREST:
                                            if (y > 0 && chunk.getType(x, y - 1, z).isSolid()) {
                                                chunk.setBlock(x, y, z,
                                                        random.nextBoolean() ? Material.SHROOMLIGHT
                                                                : Material.BROWN_MUSHROOM);
                                            }
                                            break;
                                        case FANTASY_ISLES:
                                            if (random.nextDouble() < 0.7) { // 70% chance for lighting
                                                chunk.setBlock(x, y, z,
                                                        random.nextBoolean() ? Material.GLOWSTONE
                                                                : Material.SEA_LANTERN);
                                            }
                                            break;
                                        case SKY_ISLANDS:
                                            if (random.nextDouble() < 0.3) {
                                                chunk.setBlock(x, y, z,
                                                        random.nextBoolean() ? Material.WHITE_STAINED_GLASS
                                                                : Material.CALCITE);
                                            }
                                            break;
                                        case CLASSIC_WORLD:
                                            if (y > 0 && chunk.getType(x, y - 1, z).isSolid()) {
                                                double chance = random.nextDouble();
                                                if (chance < 0.4) {
                                                    chunk.setBlock(x, y, z, Material.MOSSY_COBBLESTONE);
                                                } else if (chance < 0.7) {
                                                    chunk.setBlock(x, y, z, Material.COBWEB);
                                                } else {
                                                    chunk.setBlock(x, y, z, Material.VINE);
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }

                        // Rarely place an underground structure
                        if (y > 50 && y < 90 && random.nextDouble() < 0.0001) {
                            // Tried for every cell from y 51 to 89, carved or not. A chunk has 16
                            // × 16 × 39 = 9984 such cells, so this averages about one attempt per
                            // chunk.
                            generateUndergroundStructure(chunk, x, y, z, random);
                        }
                    }
                }
            }
        }

        /**
         * Islands sit on a grid of 4 × 4-chunk regions, each with four candidate centres. The
         * candidates of this chunk's own region and the nearest ones of its neighbours are checked,
         * since an island reaches up to 36 blocks from its centre, and only the part overlapping
         * this chunk is drawn.
         */
        private void generateSkyIslands(ChunkData chunk, Random random, int chunkX, int chunkZ) {
            // floorDiv keeps negative chunks in the right region: chunk -1 gives region -1, where
            // plain division would give 0.
            int regionX = Math.floorDiv(chunkX, 4);
            int regionZ = Math.floorDiv(chunkZ, 4);

            // quad -1..2 gives chunk offsets -2, 0, 2 and 4 from the region's first chunk on each
            // axis, so 16 candidate centres are checked for every chunk.
            for (int quadX = -1; quadX < 3; quadX++) {
                for (int quadZ = -1; quadZ < 3; quadZ++) {
                    // Centres sit half a chunk into chunk offsets 0 and 2 of the region. Region 1,
                    // for example, gives x = 72 and x = 104; quad -1 and 2 are the neighbours'
                    // centres at x = 40 and x = 136.
                    double islandX = (regionX * 4 + quadX * 2 + 0.5) * CHUNK_SIZE;
                    double islandZ = (regionZ * 4 + quadZ * 2 + 0.5) * CHUNK_SIZE;

                    // Create unique seed for this island position
                    long seed = (long) islandX * 341873128712L + (long) islandZ * 132897987541L;
                    // Seeding from the centre alone means every chunk that checks this candidate
                    // draws the same sequence. All pieces of one island therefore agree on size,
                    // height, biome and shape. Changing the order of these draws reshapes every
                    // island.
                    Random islandRandom = new Random(seed);

                    // 30% of candidate centres hold an island.
                    if (islandRandom.nextFloat() < 0.3) {
                        // Radius is 12 to 19, and the top's base height is 80 to 139.
                        int radius = islandRandom.nextInt(8) + 12;
                        int height = 80 + islandRandom.nextInt(60);

                        // Randomly select a biome for this island
                        IslandBiome biome = IslandBiome.values()[islandRandom.nextInt(IslandBiome.values().length)];

                        // Calculate which parts of the island are in this chunk. Noise stretches the
                        // radius up to 1.9 times (see generateIsland).
                        int minX = (int) (islandX - radius * 1.9);
                        // A centre at 104 with radius 12 gives 104 ± 22.8, truncated to 81..126.
                        int maxX = (int) (islandX + radius * 1.9);
                        int minZ = (int) (islandZ - radius * 1.9);
                        int maxZ = (int) (islandZ + radius * 1.9);

                        // Calculate chunk bounds
                        int chunkMinX = chunkX * CHUNK_SIZE;
                        // Chunk bounds are inclusive: 16 blocks from chunkMinX to chunkMinX + 15.
                        int chunkMaxX = chunkMinX + 15;
                        int chunkMinZ = chunkZ * CHUNK_SIZE;
                        // The overlap test uses the largest adjusted radius. An island at x 104
                        // with radius 12 spans 81..126 and touches chunks 5, 6 and 7.
                        int chunkMaxZ = chunkMinZ + 15;

                        // Only proceed if island intersects with this chunk
                        if (maxX >= chunkMinX && minX <= chunkMaxX &&
                                maxZ >= chunkMinZ && minZ <= chunkMaxZ) {
                            // Generate island within the current chunk's bounds
                            generateIsland(chunk,
                                    islandX - chunkMinX, // Convert to chunk coordinates
                                    islandZ - chunkMinZ,
                                    height, radius, biome, islandRandom);
                        }
                    }
                }
            }

            // Bedrock layer
            for (int x = 0; x < CHUNK_SIZE; x++) {
                for (int z = 0; z < CHUNK_SIZE; z++) {
                    // A bedrock floor at y 0 under every column, written after the islands.
                    chunk.setBlock(x, 0, z, Material.BEDROCK);
                }
            }
        }

        // Generates the part of an island that lies within the current chunk
        private void generateIsland(ChunkData chunk, double centerX, double centerZ,
                int baseHeight, int radius, IslandBiome biome, Random random) {
            // Built from the island's own random, so every chunk holding part of this island gets
            // the same shape noise.
            SimplexNoise shapeNoise = new SimplexNoise(random.nextLong(), 0.2);

            for (int x = 0; x < CHUNK_SIZE; x++) {
                for (int z = 0; z < CHUNK_SIZE; z++) {
                    // centerX and centerZ are in this chunk's local coordinates and can lie
                    // outside 0..15 when the centre is in another chunk.
                    double dx = x - centerX;
                    double dz = z - centerZ;
                    double distance = Math.sqrt(dx * dx + dz * dz);

                    // Modify island shape with noise
                    // Sampled at the offset from the island's centre, which every chunk agrees on.
                    double noiseValue = shapeNoise.getNoise(dx * 0.1, dz * 0.1) * 3;
                    // Noise 1 gives 3 × 0.3 = 0.9, so the radius grows to 1.9 times. Noise -1
                    // shrinks it to 0.1 times.
                    double adjustedRadius = radius * (1 + noiseValue * 0.3);

                    if (distance <= adjustedRadius) {
                        // Height falls off toward the edge, with some noise
                        double heightFactor = Math.cos(distance / adjustedRadius * Math.PI / 2);
                        // Before noise the factor is 1 at the centre and 0 at the edge. The added
                        // noise can push it below 0 near the edge, putting the top below
                        // baseHeight.
                        heightFactor += shapeNoise.getNoise(dx * 0.2, dz * 0.2) * 0.3;
                        // With baseHeight 100 and factor 1 at the centre, the top is at 115. With
                        // an adjusted radius of 15 the underside starts at 100 - 4 = 96, so that
                        // column fills 96..114.
                        int height = baseHeight + (int) (heightFactor * 15);

                        // Generate from bottom up
                        for (int y = baseHeight - (int) (adjustedRadius * 0.3); y < height; y++) {
                            // Cells outside 0..255 are skipped, not clamped.
                            if (y >= 0 && y < 256) { // Ensure y is within world height limits
                                // The top cell (height minus 1) takes the biome surface, the two
                                // below it are dirt, and the rest are stone.
                                if (y >= height - 1) {
                                    // Surface layer - add biome decorations
                                    chunk.setBlock(x, y, z, biome.surfaceBlock);

                                    // Add random decorations based on biome
                                    if (y + 1 < 256 && random.nextDouble() < 0.3) {
                                        addBiomeDecoration(chunk, x, y + 1, z, biome, random);
                                    }
                                } else if (y >= height - 3) {
                                    // Subsurface
                                    chunk.setBlock(x, y, z, Material.DIRT);
                                } else {
                                    // Deep layer with resources
                                    Material deep = Material.STONE;
                                    // Deep cells within 80% of the adjusted radius have a 10%
                                    // chance of the world theme's special block, which does not
                                    // depend on the island's biome.
                                    if (distance < adjustedRadius * 0.8 && random.nextDouble() < 0.1) {
                                        deep = theme.getSpecialBlock(random);
                                    }
                                    chunk.setBlock(x, y, z, deep);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Each else-if draws a fresh number, so a later branch's share is a product. PLAINS gives
         * 70% grass, 30% × 30% = 9% trees, and the remaining 21% flowers.
         */
        private void addBiomeDecoration(ChunkData chunk, int x, int y, int z, IslandBiome biome, Random random) {
            switch (biome) {
                case PLAINS:
                    if (random.nextDouble() < 0.7)
                        chunk.setBlock(x, y, z, Material.SHORT_GRASS);
                    else if (random.nextDouble() < 0.3)
                        generateSmallTree(chunk, x, y, z, Material.OAK_LOG, Material.OAK_LEAVES, random);
                    else
                        chunk.setBlock(x, y, z, random.nextBoolean() ? Material.DANDELION : Material.POPPY);
                    break;

                // 20% dead bush, 80% × 10% = 8% cactus, and nothing otherwise.
                case DESERT:
                    if (random.nextDouble() < 0.2)
                        chunk.setBlock(x, y, z, Material.DEAD_BUSH);
                    else if (random.nextDouble() < 0.1)
                        chunk.setBlock(x, y, z, Material.CACTUS);
                    break;

                // 40% trees, 60% × 30% = 18% grass, 42% × 20% = 8.4% bamboo, and nothing
                // otherwise.
                case JUNGLE:
                    if (random.nextDouble() < 0.4)
                        generateSmallTree(chunk, x, y, z, Material.JUNGLE_LOG, Material.JUNGLE_LEAVES, random);
                    else if (random.nextDouble() < 0.3)
                        chunk.setBlock(x, y, z, Material.SHORT_GRASS);
                    else if (random.nextDouble() < 0.2)
                        chunk.setBlock(x, y, z, Material.BAMBOO);
                    break;

                case SNOW:
                    // 30% trees, 70% × 20% = 14% snow layers, and nothing otherwise.
                    if (random.nextDouble() < 0.3)
                        generateSmallTree(chunk, x, y, z, Material.SPRUCE_LOG, Material.SPRUCE_LEAVES, random);
                    else if (random.nextDouble() < 0.2)
                        chunk.setBlock(x, y, z, Material.SNOW);
                    break;

                case MUSHROOM:
                    // 30% mushrooms split evenly between red and brown, 70% × 10% = 7%
                    // shroomlight.
                    if (random.nextDouble() < 0.3)
                        chunk.setBlock(x, y, z,
                                random.nextBoolean() ? Material.RED_MUSHROOM : Material.BROWN_MUSHROOM);
                    else if (random.nextDouble() < 0.1)
                        chunk.setBlock(x, y, z, Material.SHROOMLIGHT);
                    break;

                case NETHER:
                    // 30% crimson fungus, 70% × 20% = 14% warped fungus, 56% × 10% = 5.6% fire.
                    if (random.nextDouble() < 0.3)
                        chunk.setBlock(x, y, z, Material.CRIMSON_FUNGUS);
                    else if (random.nextDouble() < 0.2)
                        chunk.setBlock(x, y, z, Material.WARPED_FUNGUS);
                    else if (random.nextDouble() < 0.1)
                        chunk.setBlock(x, y, z, Material.FIRE);
                    break;
            }
        }

        /**
         * Writes a trunk of 3 or 4 logs from y upward and a leaf cluster around its top. Any leaf
         * that falls outside this chunk is dropped, so trees near a chunk edge are cut off there.
         */
        private void generateSmallTree(ChunkData chunk, int x, int y, int z,
                Material logType, Material leafType, Random random) {
            // Check if the tree fits below the height limit
            if (y + 4 >= 256)
                return;

            // Generate trunk
            int height = random.nextInt(2) + 3; // Height between 3 and 4
            for (int i = 0; i < height; i++) {
                chunk.setBlock(x, y + i, z, logType);
            }

            // Generate leaves
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // Leaves cover the top two trunk rows and one row above the trunk. With height
                    // 4 that is dy 2, 3 and 4. The trunk column is left alone below dy 4, and the
                    // corners of the 5 × 5 square are always empty.
                    for (int dy = height - 2; dy <= height; dy++) {
                        // Skip trunk position
                        if (dx == 0 && dz == 0 && dy < height)
                            continue;
                        // Skip corners
                        if (Math.abs(dx) == 2 && Math.abs(dz) == 2)
                            continue;

                        if (x + dx >= 0 && x + dx < CHUNK_SIZE && z + dz >= 0 && z + dz < CHUNK_SIZE && y + dy < 256) {
                            if (random.nextDouble() < 0.7) { // 70% leaf density
                                chunk.setBlock(x + dx, y + dy, z + dz, leafType);
                            }
                        }
                    }
                }
            }
        }

        private enum TerrainType {
            FLAT_PLAINS,
            ROLLING_HILLS,
            MOUNTAINS,
            PLATEAUS
        }

        /**
         * Splits 0..1 into quarters. A value of exactly 0.5 gives MOUNTAINS.
         */
        private TerrainType getTerrainType(double biomeValue) {
            if (biomeValue < 0.25)
                return TerrainType.FLAT_PLAINS;
            if (biomeValue < 0.50)
                return TerrainType.ROLLING_HILLS;
            if (biomeValue < 0.75)
                return TerrainType.MOUNTAINS;
            return TerrainType.PLATEAUS;
        }

        /**
         * Builds one theme room at a chunk-local cell. The cell must be STONE, and at least 70% of
         * the part of the surrounding 5 × 5 × 5 cube that lies in this chunk (y 1 and up) must be
         * STONE. Whether any room can start therefore depends on which blocks the theme's layer
         * and special materials place.
         */
        private void generateUndergroundStructure(ChunkData chunk, int x, int y, int z, Random random) {
            // Only start from stone
            if (chunk.getType(x, y, z) != Material.STONE)
                return;

            // Check surrounding blocks
            int solidCount = 0;
            // The centre always passes the bounds test, so totalChecks is at least 1 and the ratio
            // is defined.
            int totalChecks = 0;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        // A cell at local x 0, z 0 counts only dx and dz 0..2, which is 3 × 5 × 3
                        // = 45 cells. It then needs 32 of them to be stone, since 0.7 × 45 = 31.5.
                        if (x + dx >= 0 && x + dx < CHUNK_SIZE && y + dy >= 1 && z + dz >= 0 && z + dz < CHUNK_SIZE) {
                            totalChecks++;
                            if (chunk.getType(x + dx, y + dy, z + dz) == Material.STONE) {
                                solidCount++;
                            }
                        }
                    }
                }
            }

            // Only generate if area is mostly solid
            if ((double) solidCount / totalChecks >= 0.7) {
                // SKY_ISLANDS has no case, so nothing is built for it.
                switch (theme) {
                    case CRYSTAL_CAVES:
                        generateCrystalChamber(chunk, x, y, z, random);
                        break;
                    case FROZEN_WASTELAND:
                        generateFrozenTomb(chunk, x, y, z, random);
                        break;
                    case VOLCANIC_HELL:
                        generateMagmaChamber(chunk, x, y, z, random);
                        break;
                    case MUSHROOM_FOREST:
                        generateMushroomCavern(chunk, x, y, z, random);
                        break;
                    case CHERRY_PARADISE:
                        generateCherryGrotto(chunk, x, y, z, random);
                        break;
                    case FANTASY_ISLES:
                        generateEnchantedCavern(chunk, x, y, z, random);
                        break;
                    case CLASSIC_WORLD:
                        generateMineshaft(chunk, x, y, z, random);
                        break;
                }
            }
        }

        /**
         * Fills a sphere of radius 3 or 4, clipped to this chunk. Cells at distance r-1 to r
         * become amethyst and nearer cells become CAVE_AIR. Only STONE and CAVE_AIR are replaced,
         * so other blocks inside the sphere, including earlier decorations, stay.
         */
        private void generateCrystalChamber(ChunkData chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3; // 3-4 block radius

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Make sure we're within the chunk bounds
                        if (x + dx >= 0 && x + dx < CHUNK_SIZE && y + dy >= 1 && z + dz >= 0 && z + dz < CHUNK_SIZE) {
                            // With radius 3, (2,0,0) at distance 2 is wall, (1,1,0) at about 1.41
                            // is air, and (3,1,0) at about 3.16 lies outside.
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Material currentBlock = chunk.getType(x + dx, y + dy, z + dz);

                                // Only replace air or stone to avoid destroying unique terrain
                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Chamber walls
                                        chunk.setBlock(x + dx, y + dy, z + dz, Material.AMETHYST_BLOCK);
                                    } else {
                                        // Air space
                                        chunk.setBlock(x + dx, y + dy, z + dz, Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.3) {
                                            chunk.setBlock(x + dx, y + dy, z + dz, Material.BUDDING_AMETHYST);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Fills a box 7 to 11 blocks along each horizontal axis and 5 to 7 tall. Cells on any face
         * become packed ice and inner cells CAVE_AIR, replacing only STONE and CAVE_AIR inside the
         * chunk.
         */
        private void generateFrozenTomb(ChunkData chunk, int x, int y, int z, Random random) {
            int width = random.nextInt(3) + 3; // 3-5
            int height = random.nextInt(2) + 2; // 2-3
            int length = random.nextInt(3) + 3; // 3-5

            for (int dx = -width; dx <= width; dx++) {
                for (int dy = -height; dy <= height; dy++) {
                    for (int dz = -length; dz <= length; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            // A cell is wall when any offset equals its half-size. Width 3, for
                            // example, makes dx -3 and 3 the side walls.
                            boolean isWall = Math.abs(dx) == width || Math.abs(dy) == height
                                    || Math.abs(dz) == length;
                            Material currentBlock = chunk.getType(posX, posY, posZ);

                            if (isWall) {
                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    chunk.setBlock(posX, posY, posZ, Material.PACKED_ICE);
                                }
                            } else {
                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    chunk.setBlock(posX, posY, posZ, Material.CAVE_AIR);

                                    // Decorations
                                    if (dy == -height && random.nextDouble() < 0.2) {
                                        chunk.setBlock(posX, posY, posZ, Material.BLUE_ICE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same sphere rule as the crystal chamber, with basalt walls around CAVE_AIR.
         */
        private void generateMagmaChamber(ChunkData chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Material currentBlock = chunk.getType(posX, posY, posZ);

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Chamber walls
                                        chunk.setBlock(posX, posY, posZ, Material.BASALT);
                                    } else if (dy == -radius + 1) {
                                        // Magma floor
                                        chunk.setBlock(posX, posY, posZ, Material.MAGMA_BLOCK);
                                    } else {
                                        chunk.setBlock(posX, posY, posZ, Material.CAVE_AIR);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same sphere rule, with mycelium walls around CAVE_AIR.
         */
        private void generateMushroomCavern(ChunkData chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Material currentBlock = chunk.getType(posX, posY, posZ);

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Walls are mycelium
                                        chunk.setBlock(posX, posY, posZ, Material.MYCELIUM);
                                    } else {
                                        // Air space
                                        chunk.setBlock(posX, posY, posZ, Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.4) {
                                            chunk.setBlock(posX, posY, posZ,
                                                    random.nextBoolean() ? Material.RED_MUSHROOM_BLOCK
                                                            : Material.BROWN_MUSHROOM_BLOCK);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same sphere rule, with cherry wood walls around CAVE_AIR.
         */
        private void generateCherryGrotto(ChunkData chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Material currentBlock = chunk.getType(posX, posY, posZ);

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Walls are cherry wood
                                        chunk.setBlock(posX, posY, posZ, Material.CHERRY_WOOD);
                                    } else {
                                        // Air space
                                        chunk.setBlock(posX, posY, posZ, Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.3) {
                                            chunk.setBlock(posX, posY, posZ, Material.PINK_PETALS);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same sphere rule. Each wall cell is prismarine or sea lantern on a coin flip, and inner
         * cells are CAVE_AIR.
         */
        private void generateEnchantedCavern(ChunkData chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (x + dx >= 0 && x + dx < CHUNK_SIZE && y + dy >= 1 && z + dz >= 0 && z + dz < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Material currentBlock = chunk.getType(x + dx, y + dy, z + dz);

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Glowing walls
                                        chunk.setBlock(x + dx, y + dy, z + dz,
                                                random.nextBoolean() ? Material.PRISMARINE
                                                        : Material.SEA_LANTERN);
                                    } else {
                                        chunk.setBlock(x + dx, y + dy, z + dz, Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.3) {
                                            chunk.setBlock(x + dx, y + dy, z + dz, Material.GLOWSTONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Carves a straight tunnel along x or z, 2 × length + 1 long (9 to 13 blocks). Cobblestone
         * floor, ceiling and side walls surround a CAVE_AIR interior 3 wide and 3 tall. The tunnel
         * is clipped to this chunk and replaces only STONE and CAVE_AIR.
         */
        private void generateMineshaft(ChunkData chunk, int x, int y, int z, Random random) {
            int length = random.nextInt(3) + 4; // 4-6 blocks length
            int width = 2; // 5 blocks wide
            // The ceiling is row dy 3 and the floor dy -1, leaving dy 0..2 as interior.
            int height = 3;

            // Randomly choose direction (x or z axis)
            boolean alongX = random.nextBoolean();

            for (int i = -length; i <= length; i++) {
                for (int dx = -width; dx <= width; dx++) {
                    for (int dy = -1; dy <= height; dy++) {
                        // dx is the cross-tunnel offset. When alongX is false, dx runs on x and i
                        // runs on z.
                        int posX = x + (alongX ? i : dx);
                        int posZ = z + (alongX ? dx : i);

                        if (posX >= 0 && posX < CHUNK_SIZE && y + dy >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            Material currentBlock = chunk.getType(posX, y + dy, posZ);

                            if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                if (dy == -1 || dy == height || Math.abs(dx) == width) {
                                    // Walls and floor
                                    chunk.setBlock(posX, y + dy, posZ,
                                            random.nextDouble() < 0.3 ? Material.MOSSY_COBBLESTONE
                                                    : Material.COBBLESTONE);

                                    // Add supports
                                    if (Math.abs(dx) == width && dy == 0 && i % 3 == 0) {
                                        // Side-wall cells on the interior's lowest row become logs
                                        // wherever i is a multiple of 3: i -6, -3, 0, 3 and 6.
                                        // Java's % gives -3 % 3 = 0.
                                        chunk.setBlock(posX, y + dy, posZ, Material.OAK_LOG);
                                    }
                                } else {
                                    // Air
                                    chunk.setBlock(posX, y + dy, posZ, Material.CAVE_AIR);

                                    // Rails
                                    if (dx == 0 && dy == 0) {
                                        // The centre line of the lowest interior row gets rails.
                                        chunk.setBlock(posX, y + dy, posZ, Material.RAIL);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns a new list on each call, holding one populator with this generator's theme.
         */
        @Override
        public List<BlockPopulator> getDefaultPopulators(World world) {
            List<BlockPopulator> populators = new ArrayList<>();
            populators.add(new OtherworldPopulator(theme));
            return populators;
        }
    }

    /**
     * The hash's absolute value modulo the number of themes picks the constant. Reordering or
     * adding WorldTheme constants therefore changes the theme of existing codes. With eight
     * themes, a hash of -19 gives 19 % 8 = 3.
     */
    public WorldTheme getWorldTheme(String code) {
        // Map code to a theme
        return WorldTheme.values()[Math.abs(code.hashCode()) % WorldTheme.values().length];
    }

    /**
     * Runs after chunk generation and edits the world through Block objects, so its trees can
     * reach into neighbouring chunks. Each chunk near the origin gets one or two tries at a
     * surface structure. Crystal and volcanic worlds also get a chance at an underground room.
     */
    private class OtherworldPopulator extends BlockPopulator {
        private final WorldTheme theme;
        private final Random random;
        /**
         * A percentage out of 100, checked on each attempt. With the two attempts on sky islands,
         * at least one passes 1 - 0.85² ≈ 27.75% of the time.
         */
        private static final int STRUCTURE_CHANCE = 15; // Chance per chunk to attempt structure generation

        public OtherworldPopulator(WorldTheme theme) {
            this.theme = theme;
            this.random = new Random();
        }

        /**
         * Every draw here uses the random passed in for this chunk.
         */
        @Override
        public void populate(World world, Random random, Chunk chunk) {
            // Only populate within -50x50 to +50x50 chunks
            if (Math.abs(chunk.getX()) > 50 || Math.abs(chunk.getZ()) > 50) {
                // Only chunks within 50 of the origin on both axes are populated, a smaller square
                // than the generator's 100.
                return;
            }
            // Try structure generation at random position
            int maxAttempts = (theme == WorldTheme.SKY_ISLANDS) ? 2 : 1; // Try twice as hard for sky islands
            for (int attempt = 0; attempt < maxAttempts; attempt++) {

                if (random.nextInt(100) < STRUCTURE_CHANCE) {
                    // Get random position within chunk
                    int x = random.nextInt(CHUNK_SIZE);
                    // x and z are chunk-local, which is what Chunk.getBlock expects.
                    int z = random.nextInt(CHUNK_SIZE);

                    // Find the highest solid block
                    int y = getHighestSolidBlock(chunk, x, z);

                    // Skip positions that are too low or too high
                    if (y < 5 || y >= world.getMaxHeight() - 10) {
                        // A column with nothing solid returns -1 and is skipped by this check too.
                        continue;
                    }

                    // Ground at y 70 needs y 71 to 75 to be air; hasEnoughSpace checks five blocks
                    // starting at above.
                    Block ground = chunk.getBlock(x, y, z);
                    Block above = ground.getRelative(0, 1, 0);

                    // Ensure we have a suitable spawn location
                    if (!isValidGroundMaterial(ground.getType()) ||
                            !above.getType().isAir() ||
                            !hasEnoughSpace(above, 5)) {
                        continue;
                    }

                    // Generate appropriate structure based on theme
                    generateThemeStructures(ground, random);
                }
            }

            // Runs whether or not a surface structure was built.
            if (theme == WorldTheme.CRYSTAL_CAVES || theme == WorldTheme.VOLCANIC_HELL) {
                generateUndergroundFeatures(chunk, random);
            }
        }

        /**
         * Scans from the top of the world down to y 0 and returns the first solid block, or -1.
         * Cells below y 0 are never looked at.
         */
        private int getHighestSolidBlock(Chunk chunk, int x, int z) {
            for (int y = chunk.getWorld().getMaxHeight() - 1; y >= 0; y--) {
                Block block = chunk.getBlock(x, y, z);
                if (block.getType().isSolid()) {
                    return y;
                }
            }
            return -1;
        }

        /**
         * With a 30% chance, picks one column and a depth from y 10 up to below the lower of 40
         * and the surface minus 5. A surface at 60 gives y 10..39, a surface at 20 gives y 10..14,
         * and a surface at 15 or lower gives no room.
         */
        private void generateUndergroundFeatures(Chunk chunk, Random random) {
            // Try to generate underground structures
            if (random.nextInt(100) < 30) { // 30% chance per chunk
                // Get random position within chunk
                int x = random.nextInt(CHUNK_SIZE);
                int z = random.nextInt(CHUNK_SIZE);

                // Get the surface height
                int surfaceY = getHighestSolidBlock(chunk, x, z);
                if (surfaceY < 0)
                    return;

                // Generate underground structures between y=10 and surfaceY-5
                int maxY = Math.min(surfaceY - 5, 40); // Keep structures below y=40
                int minY = 10;

                if (maxY <= minY)
                    return;

                // nextInt(maxY - minY) + minY yields minY to maxY - 1.
                int y = random.nextInt(maxY - minY) + minY;

                Block block = chunk.getBlock(x, y, z);
                // The solid and enclosure checks come first. generateUndergroundStructure then
                // also needs the cell to be STONE.
                if (block.getType().isSolid() &&
                        block.getType() != Material.BEDROCK &&
                        isValidCaveLocation(block)) {
                    generateUndergroundStructure(chunk, x, y, z, random);
                }
            }
        }

        /**
         * Counts the 26 neighbours. Reaching 70% means at least 19 of them are solid and not
         * bedrock, since 0.7 × 26 = 18.2. Neighbours may lie in adjacent chunks, because
         * getRelative works in world space.
         */
        private boolean isValidCaveLocation(Block center) {
            // Check surrounding blocks to ensure the spot is mostly enclosed
            int solidCount = 0;
            int totalChecks = 0;

            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0)
                            continue;
                        totalChecks++;

                        Block relative = center.getRelative(x, y, z);
                        if (relative.getType().isSolid() && relative.getType() != Material.BEDROCK) {
                            solidCount++;
                        }
                    }
                }
            }

            // Need at least 70% solid blocks around
            return ((double) solidCount / totalChecks) >= 0.7;
        }

        /**
         * start is the ground block. Trunks and spikes begin at offset 0 and so replace that
         * ground block, while mushrooms place only into air and begin one above it. CRYSTAL_CAVES,
         * VOLCANIC_HELL and SKY_ISLANDS have no case and get no surface structure.
         */
        private void generateThemeStructures(Block start, Random random) {
            // Generate different structures based on theme
            switch (theme) {
                case CHERRY_PARADISE:
                    double treeType = random.nextDouble();
                    if (treeType < 0.4) { // 40% regular cherry trees
                        createCherryTree(start, random);
                    } else if (treeType < 0.7) { // 30% weeping cherry trees
                        createWeepingCherryTree(start, random);
                    } else { // 30% fancy cherry trees
                        createFancyCherryTree(start, random);
                    }
                    break;

                case FROZEN_WASTELAND:
                    createIceSpike(start, random);
                    break;

                case FANTASY_ISLES:
                    double fantasyType = random.nextDouble();
                    if (fantasyType < 0.3) { // 30% fantasy trees
                        createFantasyTree(start, random);
                    } else if (fantasyType < 0.6) { // 30% crystal trees
                        createCrystalTree(start, random);
                    } else { // 40% glowing willow trees
                        createWillowTree(start, random);
                    }
                    break;

                case MUSHROOM_FOREST:
                    if (random.nextDouble() < 0.6) {
                        createGiantMushroom(start, random);
                    } else {
                        createGlowingMushroom(start, random);
                    }
                    break;

                case CLASSIC_WORLD:
                    if (random.nextDouble() < 0.7) {
                        createClassicTree(start, random);
                    } else {
                        createBirchTree(start, random);
                    }
                    break;
            }
        }

        // Tree creation methods
        private void createCherryTree(Block start, Random random) {
            // The trunk is 8 to 13 logs, from the ground block up.
            int height = random.nextInt(6) + 8; // 8-13 blocks tall

            // Create trunk
            for (int y = 0; y < height; y++) {
                start.getRelative(0, y, 0).setType(Material.CHERRY_LOG);
            }

            // Create cherry blossom canopy
            for (int y = height - 4; y < height + 2; y++) {
                // With height 10, rows 6 to 11 get radius 0, 1, 2, 3, 2 and 1, so the widest layer
                // is at row 9, the trunk's top. Leaves can overwrite trunk logs in rows 6 to 9.
                int radius = 3 - Math.abs(y - (height - 1)); // Wider in the middle
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (random.nextDouble() < 0.7) { // 70% chance for leaves
                            start.getRelative(x, y, z).setType(Material.CHERRY_LEAVES);
                        }
                    }
                }
            }
        }

        /**
         * Every cell of each diamond layer is set, to packed or blue ice at random.
         */
        private void createIceSpike(Block start, Random random) {
            int height = random.nextInt(8) + 6; // 6-13 blocks tall

            for (int y = 0; y < height; y++) {
                // With height 12, y 0 gives radius 4, y 6 gives 2, and y 10 and 11 get the minimum
                // of 1.
                int radius = Math.max(1, (height - y) / 3); // Get thinner towards top

                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.abs(x) + Math.abs(z) <= radius) { // Diamond shape
                            Block block = start.getRelative(x, y, z);
                            block.setType(random.nextBoolean() ? Material.PACKED_ICE : Material.BLUE_ICE);
                        }
                    }
                }
            }
        }

        /**
         * Height is 20 to 34. The trunk spirals around the origin, prismarine platforms sit on
         * some rows of its upper part, and a glass half dome goes five below the top. The dome is
         * centred on the origin column, not on the spiral.
         */
        private void createFantasyTree(Block start, Random random) {
            int height = random.nextInt(15) + 20; // Tall fantasy trees

            // Create twisted trunk
            for (int y = 0; y < height; y++) {
                // π/8 per row makes a full turn every 16 rows.
                double angle = y * Math.PI / 8;
                // The int cast truncates toward zero: y 0 gives offsets (0, 2), and y 2, at angle
                // π/4, gives (1, 1).
                int xOffset = (int) (Math.sin(angle) * 2);
                int zOffset = (int) (Math.cos(angle) * 2);

                start.getRelative(xOffset, y, zOffset).setType(Material.WARPED_STEM);

                // Make trunk thicker
                for (int x = -1; x <= 1; x++) {
                    for (int z = -1; z <= 1; z++) {
                        if (Math.abs(x) + Math.abs(z) <= 1 && random.nextDouble() < 0.7) {
                            start.getRelative(xOffset + x, y, zOffset + z).setType(Material.WARPED_STEM);
                        }
                    }
                }

                // Create branch platforms
                if (y % 5 == 0 && y > height / 3) {
                    // Platforms go on rows that are multiples of 5 and above a third of the
                    // height. Height 24 gives rows 10, 15 and 20.
                    createTreePlatform(start.getRelative(xOffset, y, zOffset), random);
                }
            }

            // Create magical canopy
            createFantasyCanopy(start.getRelative(0, height - 5, 0), random);
        }

        /**
         * A disc of radius 3 or 4 in prismarine. On top of each disc cell goes azalea 20% of the
         * time, or else a sea lantern 80% × 10% = 8% of the time.
         */
        private void createTreePlatform(Block center, Random random) {
            int radius = random.nextInt(2) + 3;

            // Round prismarine platform with occasional decorations on top
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.sqrt(x * x + z * z) <= radius) {
                        Block platform = center.getRelative(x, 0, z);
                        platform.setType(Material.PRISMARINE);

                        if (random.nextDouble() < 0.2) {
                            platform.getRelative(0, 1, 0).setType(Material.FLOWERING_AZALEA);
                        } else if (random.nextDouble() < 0.1) {
                            platform.getRelative(0, 1, 0).setType(Material.SEA_LANTERN);
                        }
                    }
                }
            }
        }

        /**
         * Fills the upper part of a sphere of radius 8 to 11, up to radius/2 rows high. 70% of
         * cells become glass, cyan and light blue at 70/30.
         */
        private void createFantasyCanopy(Block center, Random random) {
            int radius = random.nextInt(4) + 8;

            // Half dome of tinted glass
            for (int x = -radius; x <= radius; x++) {
                // Integer division: radius 9 gives rows 0 to 4.
                for (int y = 0; y <= radius / 2; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        double distance = Math.sqrt(x * x + y * y + z * z);
                        if (distance <= radius) {
                            Block leaf = center.getRelative(x, y, z);
                            if (random.nextDouble() < 0.7) {
                                leaf.setType(random.nextDouble() < 0.7 ? Material.CYAN_STAINED_GLASS
                                        : Material.LIGHT_BLUE_STAINED_GLASS);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Leaves cover rows from height-3 to height. The top row, one above the last log, has
         * radius 1 and the others radius 2; corners are skipped. With height 5 the trunk fills
         * rows 0..4 and the leaves rows 2..5.
         */
        private void createClassicTree(Block start, Random random) {
            int height = random.nextInt(3) + 4; // 4-6 blocks tall - typical oak height

            // Create trunk
            for (int y = 0; y < height; y++) {
                start.getRelative(0, y, 0).setType(Material.OAK_LOG);
            }

            // Create leaves
            for (int y = height - 3; y < height + 1; y++) {
                int radius = y == height ? 1 : 2;

                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        // For radius 2, the skipped corners are the four cells with |x| = |z| = 2.
                        if (Math.abs(x) != radius || Math.abs(z) != radius) { // Skip corners
                            if (random.nextDouble() < 0.8) { // 80% leaf density
                                start.getRelative(x, y, z).setType(Material.OAK_LEAVES);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Like the classic tree, but the trunk is 5 or 6, leaves start at height-2, and corners
         * are not skipped.
         */
        private void createBirchTree(Block start, Random random) {
            int height = random.nextInt(2) + 5; // 5-6 blocks tall

            // Create trunk
            for (int y = 0; y < height; y++) {
                start.getRelative(0, y, 0).setType(Material.BIRCH_LOG);
            }

            // Create leaves
            for (int y = height - 2; y < height + 1; y++) {
                int radius = y == height ? 1 : 2;

                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (random.nextDouble() < 0.7) { // 70% leaf density
                            start.getRelative(x, y, z).setType(Material.BIRCH_LEAVES);
                        }
                    }
                }
            }
        }

        /**
         * The four rows below the trunk top each get a radius-4 disc. Each disc cell hangs a drop
         * 2 to 4 blocks long, so leaves reach as low as height-7.
         */
        private void createWeepingCherryTree(Block start, Random random) {
            int height = random.nextInt(4) + 8; // Shorter than regular cherry trees

            // Create trunk
            for (int y = 0; y < height; y++) {
                start.getRelative(0, y, 0).setType(Material.CHERRY_LOG);
            }

            // Create wide canopy with hanging branches
            for (int y = height - 4; y < height; y++) {
                int radius = 4;
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.sqrt(x * x + z * z) <= radius) {
                            // Create hanging leaves
                            int dropLength = random.nextInt(3) + 2;
                            // Each cell of a drop is placed on its own 70% chance, so drops can
                            // have gaps.
                            for (int drop = 0; drop < dropLength; drop++) {
                                if (random.nextDouble() < 0.7) {
                                    start.getRelative(x, y - drop, z).setType(Material.CHERRY_LEAVES);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * A curved trunk of 10 to 14 logs under three stacked leaf discs.
         */
        private void createFancyCherryTree(Block start, Random random) {
            int height = random.nextInt(5) + 10; // Tall and elegant

            // Create curved trunk
            for (int y = 0; y < height; y++) {
                // π/12 per row makes a full turn every 24 rows. The 1.5 amplitude truncates to
                // offsets -1..1.
                double angle = y * Math.PI / 12;
                int xOffset = (int) (Math.sin(angle) * 1.5);
                int zOffset = (int) (Math.cos(angle) * 1.5);
                start.getRelative(xOffset, y, zOffset).setType(Material.CHERRY_LOG);
            }

            // Create layered canopy
            for (int layer = 0; layer < 3; layer++) {
                // Layers sit at height, height-3 and height-6 with radius 4, 3 and 2. Layer 0 is
                // one row above the last log. Every layer is centred on the origin column, not on
                // the curved trunk.
                int y = height - (layer * 3);
                int radius = 4 - layer;

                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.sqrt(x * x + z * z) <= radius) {
                            if (random.nextDouble() < 0.8) {
                                start.getRelative(x, y, z).setType(Material.CHERRY_LEAVES);
                            }
                        }
                    }
                }
            }
        }

        /**
         * A purpur trunk of 8 to 13. The canopy radius peaks at 3 on the trunk's top row and
         * shrinks by one for each row away from it. Each canopy cell has a 60% chance, split
         * evenly between amethyst and purple glass.
         */
        private void createCrystalTree(Block start, Random random) {
            int height = random.nextInt(6) + 8;

            // Create crystal trunk
            for (int y = 0; y < height; y++) {
                start.getRelative(0, y, 0).setType(Material.PURPUR_PILLAR);
            }

            // Create crystalline canopy
            for (int y = height - 5; y < height + 2; y++) {
                int radius = 3 - Math.abs(y - (height - 1));
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (random.nextDouble() < 0.6) {
                            // Mix of magical blocks
                            Material crystal = random.nextDouble() < 0.5 ? Material.AMETHYST_BLOCK
                                    : Material.PURPLE_STAINED_GLASS;
                            start.getRelative(x, y, z).setType(crystal);
                        }
                    }
                }
            }
        }

        /**
         * A trunk of 10 to 13. Every column within radius 5 then hangs a strand of glass 4 to 9
         * blocks long from height-2 downward, 80% per cell.
         */
        private void createWillowTree(Block start, Random random) {
            int height = random.nextInt(4) + 10;

            // Create trunk
            for (int y = 0; y < height; y++) {
                start.getRelative(0, y, 0).setType(Material.WARPED_STEM);
            }

            // Create hanging branches
            int radius = 5;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.sqrt(x * x + z * z) <= radius) {
                        // Create vertical vine-like leaves
                        int vineLength = random.nextInt(6) + 4;
                        // With height 12 and a strand length of 4, the strand fills y 10, 9, 8 and
                        // 7.
                        for (int y = height - 2; y > height - 2 - vineLength; y--) {
                            if (random.nextDouble() < 0.8) {
                                Material vine = random.nextDouble() < 0.7 ? Material.CYAN_STAINED_GLASS
                                        : Material.LIGHT_BLUE_STAINED_GLASS;
                                start.getRelative(x, y, z).setType(vine);
                            }
                        }
                    }
                }
            }
        }

        /**
         * A stem of 3 to 5, placed only into air. With the ground as origin, the bottom stem cell
         * is skipped: height 3 gives stem blocks at 1 and 2 and the cap at 3. The cap covers the 5
         * × 5 square minus its four corners (|x| + |z| ≤ 3), 21 cells.
         */
        private void createGiantMushroom(Block start, Random random) {
            int height = random.nextInt(3) + 3; // 3-5 blocks tall

            // Create stem
            for (int y = 0; y < height; y++) {
                Block stem = start.getRelative(0, y, 0);
                if (stem.getType().isAir()) { // Only place in air
                    stem.setType(Material.MUSHROOM_STEM);
                }
            }

            // Create cap
            int radius = 2;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.abs(x) + Math.abs(z) <= radius + 1) { // Diamond shape
                        Block cap = start.getRelative(x, height, z);
                        if (cap.getType().isAir()) { // Only place in air
                            cap.setType(random.nextBoolean() ? Material.RED_MUSHROOM_BLOCK
                                    : Material.BROWN_MUSHROOM_BLOCK);
                        }
                    }
                }
            }
        }

        /**
         * A stem of 2 or 3 under a cap of 13 shroomlight cells (x² + z² ≤ 4). The 5 inner cells
         * (|x| + |z| ≤ 1) each get a stem block on top with a 40% chance.
         */
        private void createGlowingMushroom(Block start, Random random) {
            int height = random.nextInt(2) + 2; // Shorter than giant mushrooms

            // Create stem
            for (int y = 0; y < height; y++) {
                Block stem = start.getRelative(0, y, 0);
                if (stem.getType().isAir()) {
                    stem.setType(Material.MUSHROOM_STEM);
                }
            }

            // Create glowing cap
            int radius = 2;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.sqrt(x * x + z * z) <= radius) {
                        Block cap = start.getRelative(x, height, z);
                        if (cap.getType().isAir()) {
                            cap.setType(Material.SHROOMLIGHT);

                            // Add some stem blocks on top of the inner cap
                            if (Math.abs(x) + Math.abs(z) <= radius - 1 && random.nextDouble() < 0.4) {
                                // This write above the cap isn't checked for air.
                                cap.getRelative(0, 1, 0).setType(Material.MUSHROOM_STEM);
                            }
                        }
                    }
                }
            }
        }

        // Helper methods
        private boolean hasEnoughSpace(Block start, int requiredHeight) {
            // Checks requiredHeight cells straight up from start, start included.
            for (int y = 0; y < requiredHeight; y++) {
                if (!start.getRelative(0, y, 0).getType().isAir()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Rejects non-solid blocks, bedrock, the three ice types, and any material whose name
         * contains LEAVES, LOG or GLASS.
         */
        private boolean isValidGroundMaterial(Material material) {
            return material.isSolid() &&
                    material != Material.BEDROCK &&
                    material != Material.ICE &&
                    material != Material.PACKED_ICE &&
                    material != Material.BLUE_ICE &&
                    !material.name().contains("LEAVES") && // No trees on top of leaves
                    !material.name().contains("LOG") && // No trees on top of logs
                    !material.name().contains("GLASS"); // No trees on top of glass
        }

        /**
         * Same checks as the generator's version, but on live blocks of a generated chunk; x and z
         * are chunk-local and Chunk.getBlock resolves them. Reached here only through
         * generateUndergroundFeatures, which runs only for CRYSTAL_CAVES and VOLCANIC_HELL worlds.
         */
        private void generateUndergroundStructure(Chunk chunk, int x, int y, int z, Random random) {
            // Only start from stone
            if (chunk.getBlock(x, y, z).getType() != Material.STONE)
                return;

            // Check surrounding blocks that lie inside this chunk
            int solidCount = 0;
            // The centre is within bounds, so totalChecks is at least 1.
            int totalChecks = 0;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        if (x + dx >= 0 && x + dx < CHUNK_SIZE && y + dy >= 1 && z + dz >= 0 && z + dz < CHUNK_SIZE) {
                            Block check = chunk.getBlock(x + dx, y + dy, z + dz);
                            if (check.getType() == Material.STONE)
                                solidCount++;
                            totalChecks++;
                        }
                    }
                }
            }

            // Only generate if area is mostly solid
            if ((double) solidCount / totalChecks >= 0.7) {
                switch (theme) {
                    case CRYSTAL_CAVES:
                        generateCrystalChamber(chunk, x, y, z, random);
                        break;
                    case FROZEN_WASTELAND:
                        generateFrozenTomb(chunk, x, y, z, random);
                        break;
                    case VOLCANIC_HELL:
                        generateMagmaChamber(chunk, x, y, z, random);
                        break;
                    case MUSHROOM_FOREST:
                        generateMushroomCavern(chunk, x, y, z, random);
                        break;
                    case CHERRY_PARADISE:
                        generateCherryGrotto(chunk, x, y, z, random);
                        break;
                    case FANTASY_ISLES:
                        generateEnchantedCavern(chunk, x, y, z, random);
                        break;
                    case CLASSIC_WORLD:
                        generateMineshaft(chunk, x, y, z, random);
                        break;
                }
            }
        }

        /**
         * Block-based copy of the generator's crystal chamber. Each setType writes straight into
         * the world.
         */
        private void generateCrystalChamber(Chunk chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3; // 3-4 block radius

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Make sure we're within the chunk bounds
                        if (x + dx >= 0 && x + dx < CHUNK_SIZE && y + dy >= 1 && z + dz >= 0 && z + dz < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Block block = chunk.getBlock(x + dx, y + dy, z + dz);
                                Material currentBlock = block.getType();

                                // Only replace air or stone to avoid destroying unique terrain
                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Chamber walls
                                        block.setType(Material.AMETHYST_BLOCK);
                                    } else {
                                        // Air space
                                        block.setType(Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.3) {
                                            block.setType(Material.BUDDING_AMETHYST);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Block-based copy of the generator's frozen tomb: the same box sizes, with packed ice
         * faces around CAVE_AIR.
         */
        private void generateFrozenTomb(Chunk chunk, int x, int y, int z, Random random) {
            int width = random.nextInt(3) + 3; // 3-5
            int height = random.nextInt(2) + 2; // 2-3
            int length = random.nextInt(3) + 3; // 3-5

            for (int dx = -width; dx <= width; dx++) {
                for (int dy = -height; dy <= height; dy++) {
                    for (int dz = -length; dz <= length; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            Block block = chunk.getBlock(posX, posY, posZ);
                            boolean isWall = Math.abs(dx) == width || Math.abs(dy) == height
                                    || Math.abs(dz) == length;
                            Material currentBlock = block.getType();

                            if (isWall) {
                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    block.setType(Material.PACKED_ICE);
                                }
                            } else {
                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    block.setType(Material.CAVE_AIR);

                                    // Decorations
                                    if (dy == -height && random.nextDouble() < 0.2) {
                                        block.setType(Material.BLUE_ICE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Block-based copy of the generator's magma chamber: a sphere with basalt walls around
         * CAVE_AIR.
         */
        private void generateMagmaChamber(Chunk chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Block block = chunk.getBlock(posX, posY, posZ);
                                Material currentBlock = block.getType();

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Chamber walls
                                        block.setType(Material.BASALT);
                                    } else if (dy == -radius + 1) {
                                        // Magma floor
                                        block.setType(Material.MAGMA_BLOCK);
                                    } else {
                                        block.setType(Material.CAVE_AIR);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Block-based copy of the generator's mushroom cavern: a sphere with mycelium walls around
         * CAVE_AIR.
         */
        private void generateMushroomCavern(Chunk chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Block block = chunk.getBlock(posX, posY, posZ);
                                Material currentBlock = block.getType();

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Walls are mycelium
                                        block.setType(Material.MYCELIUM);
                                    } else {
                                        // Air space
                                        block.setType(Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.4) {
                                            block.setType(random.nextBoolean() ? Material.RED_MUSHROOM_BLOCK
                                                    : Material.BROWN_MUSHROOM_BLOCK);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Block-based copy of the generator's cherry grotto: a sphere with cherry wood walls
         * around CAVE_AIR.
         */
        private void generateCherryGrotto(Chunk chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        int posX = x + dx;
                        int posY = y + dy;
                        int posZ = z + dz;

                        if (posX >= 0 && posX < CHUNK_SIZE && posY >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Block block = chunk.getBlock(posX, posY, posZ);
                                Material currentBlock = block.getType();

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Walls are cherry wood
                                        block.setType(Material.CHERRY_WOOD);
                                    } else {
                                        // Air space
                                        block.setType(Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.3) {
                                            block.setType(Material.PINK_PETALS);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Block-based copy of the generator's enchanted cavern, with prismarine or sea lantern
         * walls.
         */
        private void generateEnchantedCavern(Chunk chunk, int x, int y, int z, Random random) {
            int radius = random.nextInt(2) + 3;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (x + dx >= 0 && x + dx < CHUNK_SIZE && y + dy >= 1 && z + dz >= 0 && z + dz < CHUNK_SIZE) {
                            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                            if (distance <= radius) {
                                Block block = chunk.getBlock(x + dx, y + dy, z + dz);
                                Material currentBlock = block.getType();

                                if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                    if (distance >= radius - 1) {
                                        // Glowing walls
                                        block.setType(
                                                random.nextBoolean() ? Material.PRISMARINE : Material.SEA_LANTERN);
                                    } else {
                                        block.setType(Material.CAVE_AIR);

                                        // Floor decorations
                                        if (dy == -radius + 1 && random.nextDouble() < 0.3) {
                                            block.setType(Material.GLOWSTONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Block-based copy of the generator's tunnel: 9 to 13 long, with a 3 × 3 interior.
         */
        private void generateMineshaft(Chunk chunk, int x, int y, int z, Random random) {
            int length = random.nextInt(3) + 4; // 4-6 blocks length
            int width = 2; // 5 blocks wide
            int height = 3;

            // Randomly choose direction (x or z axis)
            boolean alongX = random.nextBoolean();

            for (int i = -length; i <= length; i++) {
                for (int dx = -width; dx <= width; dx++) {
                    for (int dy = -1; dy <= height; dy++) {
                        int posX = x + (alongX ? i : dx);
                        int posZ = z + (alongX ? dx : i);

                        if (posX >= 0 && posX < CHUNK_SIZE && y + dy >= 1 && posZ >= 0 && posZ < CHUNK_SIZE) {
                            Block block = chunk.getBlock(posX, y + dy, posZ);
                            Material currentBlock = block.getType();

                            if (currentBlock == Material.STONE || currentBlock == Material.CAVE_AIR) {
                                if (dy == -1 || dy == height || Math.abs(dx) == width) {
                                    // Walls and floor
                                    block.setType(random.nextDouble() < 0.3 ? Material.MOSSY_COBBLESTONE
                                            : Material.COBBLESTONE);

                                    // Add supports
                                    if (Math.abs(dx) == width && dy == 0 && i % 3 == 0) {
                                        // Logs go at the same positions as in the generator's
                                        // tunnel: i -6, -3, 0, 3 and 6 on the interior's lowest
                                        // row.
                                        block.setType(Material.OAK_LOG);
                                    }
                                } else {
                                    // Air
                                    block.setType(Material.CAVE_AIR);

                                    // Rails
                                    if (dx == 0 && dy == 0) {
                                        block.setType(Material.RAIL);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder of five final per-world settings, set once in the constructor.
     */
    private class WorldProperties {
        final Material baseBlock;
        final Material surfaceBlock;
        final int structureFrequency;
        final double terrainRoughness;
        final boolean hasSpecialMobs;

        WorldProperties(Material base, Material surface, int freq, double rough, boolean mobs) {
            this.baseBlock = base;
            this.surfaceBlock = surface;
            this.structureFrequency = freq;
            this.terrainRoughness = rough;
            this.hasSpecialMobs = mobs;
        }
    }

}
