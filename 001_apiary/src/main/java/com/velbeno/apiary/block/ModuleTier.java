package com.velbeno.apiary.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Upgrade tiers for the apiary modules. Each tier sets the slot count, the items
 * per slot and the fluid tank capacity.
 */
public enum ModuleTier {
    /**
     * Slots grow by SLOTS_PER_STEP per level (27, 54, 81, 108). Item capacity grows ×4 per level.
     * Fluid grows ×4 up to TIER_2, but TIER_3 is 1,000,000 rather than 2,048,000.
     */
    BASE(0, 27, 64, 32000),
    TIER_1(1, 54, 256, 128000),
    TIER_2(2, 81, 1024, 512000),
    TIER_3(3, 108, 4096, 1000000);

    /** Number of slots added per step. */
    public static final int SLOTS_PER_STEP = 27;

    /**
     * Must equal the constant's ordinal: byLevel and next index BY_LEVEL by this value.
     */
    public final int level;
    public final int slots;        // item slot count
    public final int itemCapacity; // items per slot
    public final int fluidCapacity; // fluid tank capacity in mB

    ModuleTier(int level, int slots, int itemCapacity, int fluidCapacity) {
        this.level = level;
        this.slots = slots;
        this.itemCapacity = itemCapacity;
        this.fluidCapacity = fluidCapacity;
    }

    private static final ModuleTier[] BY_LEVEL = values();

    public static ModuleTier byLevel(int level) {
        // Out-of-range levels, such as negative values, fall back to BASE instead of throwing.
        return level >= 0 && level < BY_LEVEL.length ? BY_LEVEL[level] : BASE;
    }

    /** The next upgrade tier, or {@code null} if this is already the max. */
    public ModuleTier next() {
        return level + 1 < BY_LEVEL.length ? BY_LEVEL[level + 1] : null;
    }

    /**
     * Implemented by blocks that have a module tier.
     */
    public interface Tiered {
        ModuleTier getTier();
    }

    /** The tier of the module placed as {@code state}, or {@link #BASE} if it isn't a tiered module. */
    public static ModuleTier of(BlockState state) {
        return state != null && state.m_60734_() instanceof Tiered t ? t.getTier() : BASE;
    }
}
