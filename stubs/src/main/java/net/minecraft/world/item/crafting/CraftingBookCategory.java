// Stand-in for Minecraft 1.20.1: the recipe book tab of a crafting recipe (JSON key "category").
package net.minecraft.world.item.crafting;

import java.util.Locale;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    /** The category named {@code name} ("building", ...), MISC for null or an unknown name. */
    public static CraftingBookCategory byName(String name) {
        for (CraftingBookCategory c : values()) if (c.getSerializedName().equals(name)) return c;
        return MISC;
    }
}
