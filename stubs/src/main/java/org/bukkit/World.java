// Stand-in for the Paper server API: a world whose blocks are really stored, chunk by chunk, from
// y 0 to 319. A world with a generator has each chunk made by it the first time one of its blocks
// is needed, and populated the first time the chunk is loaded.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;

public class World extends WorldInfo {
    /**
     * Only the normal environment exists here; Bukkit also has NETHER, THE_END and CUSTOM.
     */
    public enum Environment {
        NORMAL
    }

    private final Server server;
    private final ChunkGenerator generator;
    private final List<BlockPopulator> populators;
    private final Map<Long, Material[]> chunks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private boolean storm;
    private boolean thundering;
    private long time;

    public World(Server server, String name, long seed, ChunkGenerator generator) {
        super(name, seed);
        this.server = server;
        this.generator = generator;
        this.populators = generator == null ? List.of() : new ArrayList<>(generator.getDefaultPopulators(this));
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        if (y < getMinHeight() || y >= getMaxHeight()) {
            return Material.AIR;
        }
        return blocks(x >> 4, z >> 4)[ChunkGenerator.ChunkData.index(x & 15, y, z & 15)];
    }

    public void setType(int x, int y, int z, Material type) {
        if (y >= getMinHeight() && y < getMaxHeight()) {
            blocks(x >> 4, z >> 4)[ChunkGenerator.ChunkData.index(x & 15, y, z & 15)] = type;
        }
    }

    /** A chunk's blocks, generated the first time they are needed. */
    private Material[] blocks(int chunkX, int chunkZ) {
        Material[] blocks = chunks.get(key(chunkX, chunkZ));
        if (blocks == null) {
            blocks = new Material[16 * 16 * getMaxHeight()];
            Arrays.fill(blocks, Material.AIR);
            chunks.put(key(chunkX, chunkZ), blocks);
            if (generator != null) {
                generator.generateNoise(this, chunkRandom(chunkX, chunkZ), chunkX, chunkZ,
                    new ChunkGenerator.ChunkData(blocks));
            }
        }
        return blocks;
    }

    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xffffffffL);
    }

    private Random chunkRandom(int chunkX, int chunkZ) {
        return new Random(getSeed() ^ key(chunkX, chunkZ) * 0x9E3779B97F4A7C15L);
    }

    public Chunk getChunkAt(Location location) {
        return new Chunk(this, location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return loadedChunks.contains(key(chunkX, chunkZ));
    }

    /** The first load of a chunk runs each of the generator's populators on it, once. */
    public void loadChunk(int chunkX, int chunkZ) {
        blocks(chunkX, chunkZ);
        if (loadedChunks.add(key(chunkX, chunkZ))) {
            for (BlockPopulator populator : populators) {
                populator.populate(this, chunkRandom(chunkX, chunkZ), new Chunk(this, chunkX, chunkZ));
            }
        }
    }

    /** The highest non-air block of the column, or -1 where the column is all air. */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y >= getMinHeight(); y--) {
            if (!getType(x, y, z).isAir()) {
                return y;
            }
        }
        return getMinHeight() - 1;
    }

    /** The stand-in keeps every chunk it has made in memory. */
    public void setKeepSpawnInMemory(boolean keepSpawnInMemory) {
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) gameRules.getOrDefault(rule, rule.getDefaultValue());
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    /**
     * Returns the value exactly as last set, with no wrapping, whereas Bukkit's getTime gives the
     * time of day, from 0 to 23999.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // The offsets and extra are ignored and nothing is shown: the particle is only recorded on
        // the server, unlike Bukkit, which sends it to players nearby.
        spawn(particle, location, count, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, T data) {
        spawn(particle, location, count, data);
    }

    private void spawn(Particle particle, Location location, int count, Object data) {
        if (particle.getDataType() != Void.class && !particle.getDataType().isInstance(data)) {
            throw new IllegalArgumentException(particle + " needs " + particle.getDataType().getSimpleName());
        }
        server.recordParticle(particle, location, count, data);
    }

    /**
     * Records a copy of the item on the server instead of spawning anything, whereas Bukkit spawns
     * an item entity with a small random offset and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.recordDrop(location, item.clone());
    }

    public Collection<Player> getNearbyPlayers(Location location, double radius) {
        List<Player> nearby = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this && player.getLocation().distance(location) <= radius) {
                nearby.add(player);
            }
        }
        return nearby;
    }
}
