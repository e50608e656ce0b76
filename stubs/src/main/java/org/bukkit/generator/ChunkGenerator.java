// Stand-in for the Paper server API: what a plug-in extends to shape the chunks of its worlds.
package org.bukkit.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;

public abstract class ChunkGenerator {
    /** Fills a new chunk; x and z in chunkData are inside the chunk. */
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    public List<BlockPopulator> getDefaultPopulators(World world) {
        return new ArrayList<>();
    }

    /** The blocks of one chunk while it is being made. A y outside 0 to 319, or an x or z outside
     * the chunk, is ignored, and reads as air. */
    public static class ChunkData {
        private final Material[] blocks;

        public ChunkData(Material[] blocks) {
            this.blocks = blocks;
        }

        public static int index(int x, int y, int z) {
            return (y << 8) | (z << 4) | x;
        }

        private static boolean inside(int x, int y, int z) {
            return x >= 0 && x < 16 && z >= 0 && z < 16 && y >= 0 && y < 320;
        }

        public void setBlock(int x, int y, int z, Material material) {
            if (inside(x, y, z)) {
                blocks[index(x, y, z)] = material;
            }
        }

        public Material getType(int x, int y, int z) {
            return inside(x, y, z) ? blocks[index(x, y, z)] : Material.AIR;
        }
    }
}
