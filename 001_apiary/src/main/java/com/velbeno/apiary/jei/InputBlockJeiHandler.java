/*
 * Lets JEI recognise the bee shown in an input block's bee slot under the mouse. It walks the
 * menu's bee slots, skips empty ones, hit-tests each slot's 16 by 16 square in screen coordinates,
 * and wraps the bee's Productive Bees ingredient together with that square. Menu slot index i is
 * used for bee i because the menu adds its bee display slots before any other slot.
 */
package com.velbeno.apiary.jei;

import com.velbeno.apiary.bee.BeeInhabitant;
import com.velbeno.apiary.client.screen.InputBlockScreen;
import com.velbeno.apiary.menu.InputBlockMenu;

import cy.jdkdigital.productivebees.compat.jei.ProductiveBeesJeiPlugin;
import cy.jdkdigital.productivebees.compat.jei.ingredients.BeeIngredient;
import cy.jdkdigital.productivebees.compat.jei.ingredients.BeeIngredientFactory;

import java.util.Optional;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.library.ingredients.TypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.Slot;

public class InputBlockJeiHandler implements IGuiContainerHandler<InputBlockScreen> {

    @Override
    public Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(InputBlockScreen screen, double mouseX, double mouseY) {
        InputBlockMenu menu = screen.m_6262_();

        for (int i = 0; i < menu.getBeeSlotCount(); i++) {
            BeeInhabitant bee = menu.getInhabitantAt(i);
            if (bee == null) continue;

            // Slot positions are relative to the screen image, so the gui offset is added.
            // Example: with gui left 100 and slot x 26, the slot covers 126 up to but not
            // including 142.
            Slot slot = menu.f_38839_.get(i);
            int slotScreenX = screen.getGuiLeft() + slot.f_40220_;
            int slotScreenY = screen.getGuiTop() + slot.f_40221_;

            if (mouseX >= slotScreenX && mouseX < slotScreenX + 16 &&
                    mouseY >= slotScreenY && mouseY < slotScreenY + 16) {
                String beeKey = bee.getBeeKey();
                BeeIngredient ingredient = BeeIngredientFactory.getIngredient(beeKey).get();
                // A null ingredient moves on to the next slot instead of ending the search.
                if (ingredient == null) continue;

                Rect2i area = new Rect2i(slotScreenX, slotScreenY, 16, 16);
                // The ingredient is wrapped without validation, and the area returned is the same
                // square used for the hit test.
                ITypedIngredient<BeeIngredient> typed = TypedIngredient.createUnvalidated(
                        ProductiveBeesJeiPlugin.BEE_INGREDIENT, ingredient);

                return Optional.of(new IClickableIngredient<BeeIngredient>() {
                    @Override
                    public ITypedIngredient<BeeIngredient> getTypedIngredient() {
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
