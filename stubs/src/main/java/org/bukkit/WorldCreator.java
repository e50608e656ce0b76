// Stand-in for the Paper server API: the settings a new world is made from.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;

    public WorldCreator(String name) {
        this.name = name;
    }

    /** The stand-in has only the normal environment. */
    public WorldCreator environment(World.Environment environment) {
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    /** The stand-in makes no vanilla structures; a world has only what its generator makes. */
    public WorldCreator generateStructures(boolean generateStructures) {
        return this;
    }

    public String name() {
        return name;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public World createWorld() {
        return Bukkit.getServer().createWorld(this);
    }
}
