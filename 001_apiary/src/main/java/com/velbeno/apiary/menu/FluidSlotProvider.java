/*
 * Menu contract for reading fluid slots by index; capacity defaults to the base tier's.
 */
package com.velbeno.apiary.menu;

import com.velbeno.apiary.block.ModuleTier;

import net.minecraftforge.fluids.FluidStack;

public interface FluidSlotProvider {
    int getFluidSlotCount();
    FluidStack getFluidInSlot(int index);
    default int getFluidCapacity() { return ModuleTier.BASE.fluidCapacity; }
}
