/*
 * Terrain presets, each holding a surface block, an ordered set of layer blocks, a set of rare
 * special blocks and four tuning numbers (scale, base height, height variation and special-block
 * chance), all passed through the constructor into public final fields. The two methods read those
 * arrays: getLayerMaterial maps a noise value onto a layer, and getSpecialBlock picks a special
 * block with the caller's Random. How the numbers shape terrain is left to the code that reads
 * these fields.
 */
package com.dalsavex;

import java.util.Random;

import org.bukkit.Material;

public enum WorldTheme {
    CRYSTAL_CAVES(
        Material.PURPLE_CONCRETE,
        new Material[]{
            Material.PURPLE_TERRACOTTA,
            Material.CYAN_TERRACOTTA,
            Material.BLUE_TERRACOTTA
        },
        new Material[]{
            Material.AMETHYST_BLOCK,
            Material.BUDDING_AMETHYST
        },
        0.03,  // scale
        30.0,  // baseHeight
        15.0,  // heightVariation
        0.10   // specialBlockChance
    ),
    FROZEN_WASTELAND(
        Material.SNOW_BLOCK,
        new Material[]{
            Material.PACKED_ICE,
            Material.BLUE_ICE,
            Material.ICE
        },
        new Material[]{
            Material.DIAMOND_ORE,
            Material.EMERALD_ORE
        },
        0.02,  // scale
        30.0,   // baseHeight
        15.0,  // heightVariation
        0.05   // specialBlockChance
    ),
    CHERRY_PARADISE(
        Material.PINK_CONCRETE,
        new Material[]{
            Material.PINK_TERRACOTTA,
            Material.WHITE_TERRACOTTA,
            Material.PINK_WOOL
        },
        new Material[]{
            Material.CHERRY_LOG,
            Material.PINK_STAINED_GLASS
        },
        0.04,  // scale
        50.0,   // baseHeight
        25.0,  // heightVariation
        0.15   // specialBlockChance
    ),
    VOLCANIC_HELL(
        Material.BLACKSTONE,
        new Material[]{
            Material.BASALT,
            Material.MAGMA_BLOCK,
            Material.NETHERRACK
        },
        new Material[]{
            Material.ANCIENT_DEBRIS,
            Material.GOLD_ORE
        },
        0.025, // scale
        35.0,  // baseHeight
        30.0,  // heightVariation
        0.08   // specialBlockChance
    ),
    MUSHROOM_FOREST(
        Material.MYCELIUM,
        new Material[]{
            Material.BROWN_MUSHROOM_BLOCK,
            Material.RED_MUSHROOM_BLOCK,
            Material.MUSHROOM_STEM
        },
        new Material[]{
            Material.SHROOMLIGHT,
            Material.GLOWSTONE
        },
        0.015, // scale
        30.0,  // baseHeight
        15.0,  // heightVariation
        0.08   // specialBlockChance
    ),
    FANTASY_ISLES(
        Material.LIGHT_BLUE_CONCRETE,
        new Material[]{
            Material.LIGHT_BLUE_TERRACOTTA,
            Material.CYAN_TERRACOTTA,
            Material.LIME_TERRACOTTA,
            Material.WHITE_CONCRETE
        },
        new Material[]{
            Material.PRISMARINE,
            Material.SEA_LANTERN,
            Material.EMERALD_BLOCK
        },
        0.01,  // scale
        35.0,  // baseHeight
        15.0,  // heightVariation
        0.05   // specialBlockChance
    ),
    CLASSIC_WORLD(
        Material.GRASS_BLOCK,
        new Material[]{
            Material.DIRT,
            Material.STONE,
            Material.GRAVEL,
            Material.COAL_ORE
        },
        new Material[]{
            Material.IRON_ORE,
            Material.GOLD_ORE,
            Material.DIAMOND_ORE
        },
        0.025, // scale
        64.0,  // baseHeight
        20.0,  // heightVariation
        0.05   // specialBlockChance
    ),
    /**
     * The base height of 150.0 is far above the 30.0 to 64.0 used by every other constant.
     */
    SKY_ISLANDS(
        Material.GRASS_BLOCK,
        new Material[]{
            Material.DIRT,
            Material.STONE,
            Material.DEEPSLATE,
            Material.TUFF
        },
        new Material[]{
            Material.DIAMOND_ORE,
            Material.EMERALD_ORE,
            Material.ANCIENT_DEBRIS,
            Material.GOLD_BLOCK
        },
        0.03,  // scale
        150.0, // baseHeight
        30.0,  // heightVariation
        0.08   // specialBlockChance
    );

    public final Material surfaceMaterial;
    /**
     * Every constant gives three or four entries here. Order matters, because getLayerMaterial
     * gives the first entry to the lowest noise values and the last entry to the highest.
     */
    public final Material[] layerMaterials;
    /**
     * Every constant gives two to four entries, so the bound passed to nextInt in getSpecialBlock
     * is always positive.
     */
    public final Material[] specialBlocks;
    public final double scale;
    public final double baseHeight;
    public final double heightVariation;
    public final double specialBlockChance;

    WorldTheme(Material surfaceMaterial, Material[] layerMaterials, Material[] specialBlocks, 
              double scale, double baseHeight, double heightVariation, double specialBlockChance) {
        this.surfaceMaterial = surfaceMaterial;
        this.layerMaterials = layerMaterials;
        this.specialBlocks = specialBlocks;
        this.scale = scale;
        this.baseHeight = baseHeight;
        this.heightVariation = heightVariation;
        this.specialBlockChance = specialBlockChance;
    }

    /**
     * Spreads noise from -1 to 1 evenly across the layer array with (noise + 1) * length / 2, and
     * the int cast drops the fraction. For CLASSIC_WORLD's four layers, noise 0.3 gives 1.3 * 4 /
     * 2 = 2.6, which becomes index 2 and returns STONE.
     */
    public Material getLayerMaterial(double noise, Random random) {
        // Use noise value to select a layer
        int index = (int) ((noise + 1) * layerMaterials.length / 2);
        // The clamp keeps edge and out-of-range noise inside the array. With three layers, noise
        // 1.0 gives 3 and becomes 2, and noise -3.0 gives -3 and becomes 0. Noise -1.5 gives
        // -0.75, which the cast already truncates to 0.
        index = Math.min(Math.max(index, 0), layerMaterials.length - 1);
        return layerMaterials[index];
    }

    /**
     * Each entry has the same chance, because nextInt returns a value from 0 up to length - 1.
     */
    public Material getSpecialBlock(Random random) {
        return specialBlocks[random.nextInt(specialBlocks.length)];
    }
}
