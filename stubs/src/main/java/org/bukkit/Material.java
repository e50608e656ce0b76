// Stand-in for the Paper server API: the blocks and items the plug-in names. A constant with no
// argument is a solid block; 'n' marks a block the player passes through, 'a' air, 'i' an item.
package org.bukkit;

/**
 * Only these constants exist, so Material.valueOf on typed names throws IllegalArgumentException
 * for any other name the real enum has, and isAir misses VOID_AIR.
 */
public enum Material {
    AIR('a'),
    CAVE_AIR('a'),
    AMETHYST_BLOCK,
    AMETHYST_CLUSTER,
    ANCIENT_DEBRIS,
    BAMBOO,
    BASALT,
    BEDROCK,
    BIRCH_LEAVES,
    BIRCH_LOG,
    BLACKSTONE,
    BLACK_STAINED_GLASS_PANE,
    BLUE_ICE,
    BLUE_TERRACOTTA,
    BOOK('i'),
    BOOKSHELF,
    BROWN_MUSHROOM('n'),
    BROWN_MUSHROOM_BLOCK,
    BUDDING_AMETHYST,
    CACTUS,
    CALCITE,
    CHERRY_LEAVES,
    CHERRY_LOG,
    CHERRY_WOOD,
    COAL_ORE,
    COBBLESTONE,
    COBWEB('n'),
    CRAFTING_TABLE,
    CRIMSON_FUNGUS('n'),
    CYAN_STAINED_GLASS,
    CYAN_TERRACOTTA,
    DANDELION('n'),
    DEAD_BUSH('n'),
    DEEPSLATE,
    DIAMOND('i'),
    DIAMOND_ORE,
    DIRT,
    EMERALD_BLOCK,
    EMERALD_ORE,
    FIRE('n'),
    FLOWERING_AZALEA,
    GLOWSTONE,
    GOLD_BLOCK,
    GOLD_ORE,
    GRASS_BLOCK,
    GRAVEL,
    ICE,
    IRON_BLOCK,
    IRON_ORE,
    JUNGLE_LEAVES,
    JUNGLE_LOG,
    LAVA('n'),
    LIGHT_BLUE_CONCRETE,
    LIGHT_BLUE_STAINED_GLASS,
    LIGHT_BLUE_TERRACOTTA,
    LIME_CONCRETE,
    LIME_TERRACOTTA,
    LODESTONE,
    MAGMA_BLOCK,
    MOSSY_COBBLESTONE,
    MOSS_BLOCK,
    MUSHROOM_STEM,
    MYCELIUM,
    NETHERITE_INGOT('i'),
    NETHERRACK,
    NETHER_STAR('i'),
    OAK_LEAVES,
    OAK_LOG,
    OBSIDIAN,
    PACKED_ICE,
    PAPER('i'),
    PINK_CONCRETE,
    PINK_PETALS('n'),
    PINK_STAINED_GLASS,
    PINK_TERRACOTTA,
    PINK_WOOL,
    POLISHED_BLACKSTONE,
    POPPY('n'),
    PRISMARINE,
    PURPLE_CONCRETE,
    PURPLE_STAINED_GLASS,
    PURPLE_TERRACOTTA,
    PURPUR_PILLAR,
    RAIL('n'),
    RED_CONCRETE,
    RED_MUSHROOM('n'),
    RED_MUSHROOM_BLOCK,
    SAND,
    SEA_LANTERN,
    SHORT_GRASS('n'),
    SHROOMLIGHT,
    SMALL_AMETHYST_BUD,
    SNOW('n'),
    SNOW_BLOCK,
    SPRUCE_LEAVES,
    SPRUCE_LOG,
    STONE,
    TUFF,
    VINE('n'),
    WARPED_FUNGUS('n'),
    WARPED_STEM,
    WATER('n'),
    WHITE_CONCRETE,
    WHITE_STAINED_GLASS,
    WHITE_TERRACOTTA,
    WRITTEN_BOOK('i');

    private final char kind;

    Material() {
        this('s');
    }

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isAir() {
        return kind == 'a';
    }

    public boolean isSolid() {
        return kind == 's';
    }

    public boolean isBlock() {
        return kind != 'i';
    }

    public int getMaxStackSize() {
        return this == WRITTEN_BOOK ? 16 : 64;
    }
}
