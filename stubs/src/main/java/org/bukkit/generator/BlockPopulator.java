// Stand-in for the Paper server API: what a plug-in extends to decorate a chunk once it is loaded.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.World;

public abstract class BlockPopulator {
    public abstract void populate(World world, Random random, Chunk chunk);
}
