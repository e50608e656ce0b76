// Stand-in for the Paper server API: what a generator may know of the world it fills.
package org.bukkit.generator;

public class WorldInfo {
    private final String name;
    private final long seed;

    public WorldInfo(String name, long seed) {
        this.name = name;
        this.seed = seed;
    }

    public String getName() {
        return name;
    }

    public long getSeed() {
        return seed;
    }

    public int getMinHeight() {
        return 0;
    }

    public int getMaxHeight() {
        return 320;
    }
}
