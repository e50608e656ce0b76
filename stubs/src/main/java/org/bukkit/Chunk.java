// Stand-in for the Paper server API: a 16 x 16 column of a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    /** x and z inside the chunk, 0 to 15. */
    public Block getBlock(int blockX, int y, int blockZ) {
        return world.getBlockAt((x << 4) + blockX, y, (z << 4) + blockZ);
    }

    public boolean load(boolean generate) {
        world.loadChunk(x, z);
        return true;
    }
}
