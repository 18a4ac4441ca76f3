/*
 * Lets JEI recognise the fluid shown in a 9x3 screen's slot under the mouse, but only when that
 * screen's menu implements FluidSlotProvider; other menus yield nothing. The first fluid slots are
 * scanned in order, and the first slot that holds no item, has a non-empty fluid and contains the
 * mouse in its 16 by 16 square is returned as a Forge fluid ingredient.
 */
package com.velbeno.apiary.jei;

import com.velbeno.apiary.client.screen.Simple9x3Screen;
import com.velbeno.apiary.menu.FluidSlotProvider;

import java.util.Optional;

import mezz.jei.api.forge.ForgeTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.library.ingredients.TypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.fluids.FluidStack;

public class OutputBlockJeiHandler implements IGuiContainerHandler<Simple9x3Screen> {

    @Override
    public Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(Simple9x3Screen screen, double mouseX, double mouseY) {
        if (!(screen.m_6262_() instanceof FluidSlotProvider fsp)) return Optional.empty();

        // The count is capped by the real slot list size so get(i) stays in range; with 10 fluid
        // slots reported and 8 menu slots, only 8 are scanned.
        int slotCount = Math.min(fsp.getFluidSlotCount(), screen.m_6262_().f_38839_.size());
        for (int i = 0; i < slotCount; i++) {
            Slot slot = screen.m_6262_().f_38839_.get(i);
            // A slot that holds an item is skipped, so no fluid is offered for it.
            if (slot.m_6657_()) continue;

            FluidStack fluid = fsp.getFluidInSlot(i);
            if (fluid.isEmpty()) continue;

            int slotScreenX = screen.getGuiLeft() + slot.f_40220_;
            int slotScreenY = screen.getGuiTop() + slot.f_40221_;

            if (mouseX >= slotScreenX && mouseX < slotScreenX + 16 &&
                    mouseY >= slotScreenY && mouseY < slotScreenY + 16) {

                Rect2i area = new Rect2i(slotScreenX, slotScreenY, 16, 16);
                ITypedIngredient<FluidStack> typed = TypedIngredient.createUnvalidated(ForgeTypes.FLUID_STACK, fluid);

                return Optional.of(new IClickableIngredient<FluidStack>() {
                    @Override
                    public ITypedIngredient<FluidStack> getTypedIngredient() {
                        return typed;
                    }

                    @Override
                    public Rect2i getArea() {
                        return area;
                    }
                });
            }
        }

        return Optional.empty();
    }
}
