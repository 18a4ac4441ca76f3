// Stand-in for Minecraft 1.20.1: the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid f_76191_ = register("empty", new Fluid(Fluid::noBucket, Blocks.AIR::m_49966_));
    public static final Fluid WATER = register("water", new Fluid(() -> Items.WATER_BUCKET, Blocks.WATER::m_49966_));
    public static final Fluid LAVA = register("lava", new Fluid(() -> Items.LAVA_BUCKET, Blocks.LAVA::m_49966_));

    private Fluids() {}

    private static Fluid register(String name, Fluid fluid) {
        return BuiltInRegistries.f_257020_.register(new ResourceLocation(name), fluid);
    }
}
