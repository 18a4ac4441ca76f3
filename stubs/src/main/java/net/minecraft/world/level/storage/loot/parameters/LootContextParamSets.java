// Stand-in for Minecraft 1.20.1: the loot parameter sets of an entity's and a block's drops.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

import static net.minecraft.world.level.storage.loot.parameters.LootContextParams.*;

public final class LootContextParamSets {
    /** A killed entity's drops. */
    public static final LootContextParamSet f_81415_ = new LootContextParamSet(
            Set.of(f_81455_, f_81460_, f_81457_), Set.of(f_81458_, f_81459_, f_81456_));
    /** A broken block's drops (the mod's parameters of it; the block state is not modelled). */
    public static final LootContextParamSet BLOCK = new LootContextParamSet(
            Set.of(f_81460_, f_81463_), Set.of(f_81455_, f_81462_));

    private LootContextParamSets() {}
}
