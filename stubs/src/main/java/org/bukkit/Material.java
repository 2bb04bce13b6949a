package org.bukkit;

/**
 * Stand-in for the server API: a few materials, each with the flags block (b), solid (s) and
 * item (i); without flags it is a solid, placeable block.
 */
public enum Material {
    AIR("b"), TORCH("bi"), POPPY("bi"), OAK_SIGN("bi"), STRUCTURE_VOID("bi"), OAK_WALL_SIGN("b"),
    GHAST_TEAR("i"), ARROW("i"), COMPASS("i"), DIAMOND("i"), STICK("i"),
    STONE, COBBLESTONE, STONE_BRICKS, MOSSY_STONE_BRICKS, SMOOTH_STONE, END_STONE, GRANITE, DIORITE,
    ANDESITE, DEEPSLATE, GRASS_BLOCK, DIRT, SAND, GRAVEL, CLAY, OAK_LOG, OAK_PLANKS, OAK_WOOD,
    STRIPPED_OAK_LOG, DARK_OAK_LOG, DARK_OAK_PLANKS, SPRUCE_LOG, SPRUCE_PLANKS, BIRCH_LOG,
    BIRCH_PLANKS, JUNGLE_LOG, ACACIA_LOG, BRICKS, SANDSTONE, RED_SANDSTONE, GLASS, OBSIDIAN,
    NETHERRACK, GLOWSTONE, BOOKSHELF, CRAFTING_TABLE, FURNACE, COAL_ORE, IRON_ORE, GOLD_ORE,
    DIAMOND_ORE, EMERALD_ORE, COAL_BLOCK, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK,
    REDSTONE_BLOCK, LAPIS_BLOCK, QUARTZ_BLOCK, PRISMARINE, SEA_LANTERN, HAY_BLOCK, MELON, PUMPKIN,
    TNT, SPONGE, SNOW_BLOCK, ICE, PACKED_ICE, WHITE_WOOL, LIME_WOOL, TERRACOTTA, RED_TERRACOTTA,
    WHITE_BED, LIME_BED, RED_BED, BARRIER, LEGACY_STONE;

    private final String flags;

    Material() { this("bsi"); }

    Material(String flags) { this.flags = flags; }

    public boolean isBlock() { return flags.contains("b"); }

    public boolean isSolid() { return flags.contains("s"); }

    public boolean isItem() { return flags.contains("i"); }

    /**
     * Only AIR counts as air here; the server API also counts CAVE_AIR and VOID_AIR, which this
     * stub lacks.
     */
    public boolean isAir() { return this == AIR; }
}
