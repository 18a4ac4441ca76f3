// Stand-in for Forge 47: how a fluid is drawn on the client (still texture, tint colour).
package net.minecraftforge.client.extensions.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;

public interface IClientFluidTypeExtensions {
    /** No texture, no tint: what a fluid without client extensions (and the empty fluid) gets. */
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    /** Water and lava use their vanilla textures; another registered fluid uses <ns>:block/<path>_still. */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        if (fluid == null || fluid == Fluids.f_76191_) return DEFAULT;
        if (fluid == Fluids.WATER) return of(new ResourceLocation("block/water_still"), 0xFF3F76E4);
        if (fluid == Fluids.LAVA) return of(new ResourceLocation("block/lava_still"), 0xFFFFFFFF);
        ResourceLocation id = BuiltInRegistries.f_257020_.getKey(fluid);
        if (id == null) return DEFAULT;
        return of(new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_() + "_still"), 0xFFFFFFFF);
    }

    private static IClientFluidTypeExtensions of(ResourceLocation still, int tint) {
        return new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture(FluidStack stack) { return still; }
            @Override public int getTintColor(FluidStack stack) { return tint; }
        };
    }

    default ResourceLocation getStillTexture(FluidStack stack) { return null; }

    default int getTintColor(FluidStack stack) { return 0xFFFFFFFF; }
}
