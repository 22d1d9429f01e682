// Host stand-in for Bukkit's Material: the materials the plug-in and its YAML name, plus common ones
// a tester would type, with air checks, stack sizes and name matching.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    STONE,
    DIRT,
    GRASS_BLOCK,
    COBBLESTONE,
    OAK_LOG,
    OAK_PLANKS,
    GLASS,
    DIAMOND,
    EMERALD,
    GOLD_INGOT,
    IRON_INGOT,
    NETHERITE_INGOT,
    GOLD_NUGGET,
    COAL,
    REDSTONE,
    LAPIS_LAZULI,
    DIAMOND_SWORD,
    NETHERITE_SWORD,
    IRON_SWORD,
    DIAMOND_PICKAXE,
    DIAMOND_HELMET,
    ELYTRA,
    TOTEM_OF_UNDYING,
    ENCHANTED_BOOK,
    ENCHANTED_GOLDEN_APPLE,
    GOLDEN_APPLE,
    APPLE,
    BREAD,
    COOKED_BEEF,
    EXPERIENCE_BOTTLE,
    ENDER_PEARL,
    BLAZE_ROD,
    SHULKER_BOX,
    BEACON,
    NETHER_STAR,
    PLAYER_HEAD,
    PAPER,
    BOOK,
    WRITABLE_BOOK,
    NAME_TAG,
    CLOCK,
    COMPASS,
    BARRIER,
    CHEST,
    ENDER_CHEST,
    BARREL,
    HOPPER,
    ANVIL,
    ARROW,
    ITEM_FRAME,
    LAVA_BUCKET,
    WATER_BUCKET,
    BUCKET,
    SUNFLOWER,
    CHEST_MINECART,
    CRAFTER,
    COMMAND_BLOCK,
    LIME_DYE,
    RED_DYE,
    WHITE_STAINED_GLASS_PANE,
    ORANGE_STAINED_GLASS_PANE,
    MAGENTA_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE,
    CYAN_STAINED_GLASS_PANE,
    PURPLE_STAINED_GLASS_PANE,
    BLUE_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE,
    GREEN_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE,
    SNOWBALL,
    EGG;

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Tools, armour, filled buckets, minecarts and a few single items stack to 1; pearls,
     * snowballs, eggs and empty buckets to 16; everything else to 64.
     */
    public int getMaxStackSize() {
        String name = name();
        if (name.endsWith("_SWORD") || name.endsWith("_PICKAXE") || name.endsWith("_HELMET")
                || name.endsWith("_BUCKET") || name.endsWith("_MINECART")) {
            return 1;
        }
        return switch (this) {
            case ELYTRA, TOTEM_OF_UNDYING, ENCHANTED_BOOK, SHULKER_BOX, WRITABLE_BOOK -> 1;
            case ENDER_PEARL, SNOWBALL, EGG, BUCKET -> 16;
            default -> 64;
        };
    }

    /**
     * Case-blind; trims, drops a "minecraft:" prefix and turns spaces and dashes into underscores.
     * Null for null or unknown names.
     */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        if (normalized.startsWith("MINECRAFT:")) {
            normalized = normalized.substring("MINECRAFT:".length());
        }
        normalized = normalized.replaceAll("[\\s-]+", "_");
        if (normalized.isEmpty()) {
            return null;
        }
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
