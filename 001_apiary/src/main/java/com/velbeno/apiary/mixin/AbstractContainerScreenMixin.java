package com.velbeno.apiary.mixin;

import com.velbeno.apiary.client.screen.GuiPanel;
import com.velbeno.apiary.client.screen.Simple9x3Screen;
import com.velbeno.apiary.menu.ItemCountProvider;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the item-decoration call in {@code renderSlot}. On {@link Simple9x3Screen}s, when no
 * count text is given, the larger count reported by an {@link ItemCountProvider} menu is shown,
 * and counts above 999 are drawn in the compact form from {@link GuiPanel#count(int)}.
 */
@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {

    /**
     * Only the count text changes; the call always goes through with the same stack and position.
     */
    @Redirect(
            method = "m_280092_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;m_280302_(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V"))
    private void mystianapiary$compactCount(GuiGraphics gfx, Font font, ItemStack stack, int x, int y, String text, GuiGraphics outerGfx, Slot slot) {
        // Null text is the usual case, and any text already given is kept. The cast through Object
        // lets the mixin test its target's type.
        if (text == null && !stack.m_41619_() && (Object) this instanceof Simple9x3Screen screen) {
            // Start from the rendered stack's count; menus that sync real counts may report more.
            int count = stack.m_41613_();
            var menu = screen.m_6262_();
            if (menu instanceof ItemCountProvider provider) {
                // A menu slot's index equals the provider's index only for the leading output
                // slots, hence the bound check.
                int idx = menu.f_38839_.indexOf(slot);
                if (idx >= 0 && idx < provider.getItemCountSlots()) {
                    // Taking the max keeps the stack's own count while the synced counts are still
                    // 0 before the first update.
                    count = Math.max(count, provider.getItemCount(idx));
                }
            }
            if (count > 999) {
                // Compact form for large counts.
                text = GuiPanel.count(count);
            } else if (count != stack.m_41613_()) {
                // The client stack is capped at its max stack size; show the larger synced count.
                text = Integer.toString(count);
            }
        }
        gfx.m_280302_(font, stack, x, y, text);
    }
}
