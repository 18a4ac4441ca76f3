// Stand-in for Minecraft 1.20.1: a fluid type, with its bucket and its block.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import java.util.function.Supplier;

public class Fluid {
    private final Supplier<Item> bucket;
    private final Supplier<BlockState> block;

    public Fluid(Supplier<Item> bucket, Supplier<BlockState> block) {
        this.bucket = bucket;
        this.block = block;
    }

    public Item getBucket() { return bucket.get(); }

    /**
     * A new FluidState each call; Minecraft returns one shared default state.
     */
    public final FluidState m_76145_() { return new FluidState(this); }

    BlockState legacyBlock() { return block.get(); }

    @Override public String toString() { return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_257020_.getKey(this)); }

    static Item noBucket() { return Items.AIR; }
}
