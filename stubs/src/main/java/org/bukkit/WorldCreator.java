// Stand-in for the Paper server API: the settings a new world is made from.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator;
    private boolean generateStructures = true;

    public WorldCreator(String name) {
        this.name = name;
    }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public WorldCreator generateStructures(boolean generateStructures) {
        this.generateStructures = generateStructures;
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
