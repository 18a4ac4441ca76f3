/*
 * Renders a container screen whose size and label positions come from TierGuiLayout, based on how
 * many slots the menu has beyond the 36 player slots. GuiPanel draws the background first. If the
 * menu is a FluidSlotProvider, fluid fill levels are then drawn in empty fluid slots, and after
 * the standard render a ProgressOverlayProvider menu gets green bottom-up progress bars. Tooltips
 * are tried in a fixed order (fluid details, progress percentage, module quantity, then the
 * default), and the first that applies returns early so only one is drawn. The menu's optional
 * interfaces are checked with instanceof on every frame, so a menu may implement any subset of
 * them.
 */
package com.velbeno.apiary.client.screen;

import com.velbeno.apiary.menu.FluidSlotProvider;
import com.velbeno.apiary.menu.ItemCountProvider;
import com.velbeno.apiary.menu.ProgressOverlayProvider;
import com.velbeno.apiary.menu.TierGuiLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidStack;

public class Simple9x3Screen extends AbstractContainerScreen<AbstractContainerMenu> {
    /**
     * Number of non-player slots, fixed at construction; it sizes the layout and bounds which slot
     * indices get the quantity tooltip.
     */
    private final int moduleSlots;

    public Simple9x3Screen(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Clamped at zero, so a menu with fewer than 36 slots gets the zero-module layout; for
        // example, a 45-slot menu gives 9.
        this.moduleSlots = Math.max(0, menu.f_38839_.size() - 36); // menu is player + modules slots
        this.f_97726_ = TierGuiLayout.imageWidth(moduleSlots);
        this.f_97727_ = TierGuiLayout.imageHeight(moduleSlots);
        this.f_97730_ = TierGuiLayout.inventoryLabelX(moduleSlots);
        this.f_97731_ = TierGuiLayout.inventoryLabelY(moduleSlots);
        this.f_97728_ = TierGuiLayout.titleLabelX(moduleSlots);
        // Only the title's vertical position is fixed; every other layout value depends on
        // moduleSlots.
        this.f_97729_ = 6;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Runs before super so that the slots, items and the overlays below are drawn on top of
        // it.
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // Draw per-slot progress overlays when menu provides progress
        if (this.f_97732_ instanceof ProgressOverlayProvider pov) {
            // Drawn after super so the bars cover slot items, and before any tooltip so tooltips
            // stay on top.
            drawProgressOverlays(gfx, pov);
        }

        // Fluid-aware tooltip: show fluid info when hovering a fluid slot
        if (this.f_97732_ instanceof FluidSlotProvider fsp && this.f_97734_ != null && !this.f_97734_.m_6657_()) {
            // indexOf searches the whole slot list on every frame; a result of -1 fails the range
            // check below.
            int hoveredIndex = this.f_97732_.f_38839_.indexOf(this.f_97734_);
            // Fluid slots are taken to be the first getFluidSlotCount indices of the menu's slot
            // list.
            if (hoveredIndex >= 0 && hoveredIndex < fsp.getFluidSlotCount()) {
                FluidStack fs = fsp.getFluidInSlot(hoveredIndex);
                if (!fs.isEmpty()) {
                    List<Component> lines = new ArrayList<>();
                    lines.add(fs.getDisplayName().m_6881_().m_130940_(ChatFormatting.AQUA));
                    lines.add(Component.m_237110_("tooltip.mystianapiary.fluid_amount", fs.getAmount(), fsp.getFluidCapacity())
                            .m_130940_(ChatFormatting.GRAY));
                    // Amounts are in millibuckets: 2500 shows as "2.5", while the capacity uses
                    // integer division, so 8500 shows as 8.
                    lines.add(Component.m_237110_("tooltip.mystianapiary.fluid_buckets",
                            String.format("%.1f", fs.getAmount() / 1000.0), fsp.getFluidCapacity() / 1000)
                            .m_130940_(ChatFormatting.DARK_GRAY));
                    gfx.m_280666_(this.f_96547_, lines, mouseX, mouseY);
                    // Returning here skips the later tooltip branches and the default item
                    // tooltip.
                    return;
                }
            }
        }

        // Progress-aware tooltip: hovering over overlay slots reports processing percentage
        if (this.f_97732_ instanceof ProgressOverlayProvider pov && this.f_97734_ != null && this.f_97734_.m_6657_()) {
            int hoveredIndex = this.f_97732_.f_38839_.indexOf(this.f_97734_);
            if (hoveredIndex >= 0) {
                int start = pov.getOverlaySlotStart();
                int count = pov.getOverlaySlotCount();
                int end = start + count;
                if (hoveredIndex >= start && hoveredIndex < end) {
                    int local = hoveredIndex - start;
                    int prog = Math.max(0, pov.getOverlayProgress(local));
                    int max = Math.max(1, pov.getOverlayMax(local));
                    // With max clamped to at least 1 there is no division by zero; for example,
                    // prog 37 and max 120 give 3700/120 = 30.8, floored to 30%.
                    int pct = (int) Math.floor((prog * 100f) / max);
                    List<Component> lines = new ArrayList<>(m_280152_(this.f_96541_, this.f_97734_.m_7993_()));
                    lines.add(Component.m_237113_(pct + "%").m_130938_(s -> s.m_178520_(0x55FF55)));
                    // Warn when the stack holds more than the slot's allowed amount
                    int allowedCap = this.f_97734_.m_5866_(this.f_97734_.m_7993_());
                    int have = this.f_97734_.m_7993_().m_41613_();
                    if (have > allowedCap) lines.add(Component.m_237110_("tooltip.mystianapiary.only_processing", have, allowedCap).m_130940_(ChatFormatting.RED));
                    gfx.m_280666_(this.f_96547_, lines, mouseX, mouseY);
                    return;
                }
            }
        }

        // Quantity tooltip for module slots holding more than one item; exact count while shift is held
        if (this.f_97732_ instanceof FluidSlotProvider && this.f_97734_ != null && this.f_97734_.m_6657_()) {
            int idx = this.f_97732_.f_38839_.indexOf(this.f_97734_);
            // Only the first moduleSlots indices count, so player inventory slots keep the normal
            // tooltip.
            if (idx >= 0 && idx < this.moduleSlots) {
                ItemStack st = this.f_97734_.m_7993_();
                int have = slotCount(idx, st);
                if (have > 1) {
                    List<Component> lines = new ArrayList<>(m_280152_(this.f_96541_, st));
                    // Otherwise the count is shown in GuiPanel.count's short form.
                    String q = m_96638_() ? Integer.toString(have) : GuiPanel.count(have);
                    lines.add(
                            Component.m_237110_("tooltip.mystianapiary.quantity", q)
                                    .m_130940_(ChatFormatting.GRAY)
                    );
                    gfx.m_280666_(this.f_96547_, lines, mouseX, mouseY);
                    return;
                }
            }
        }

        // Reached only when no custom tooltip returned early.
        this.m_280072_(gfx, mouseX, mouseY);
    }


    // Count for a slot: prefer the menu provider's logical count when it exceeds the stack count
    private int slotCount(int index, ItemStack stack) {
        if (index >= 0 && this.f_97732_ instanceof ItemCountProvider provider && index < provider.getItemCountSlots()) {
            return Math.max(stack.m_41613_(), provider.getItemCount(index));
        }
        return stack.m_41613_();
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTicks, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        // The whole slot list is passed in so GuiPanel can draw slot frames itself.
        GuiPanel.draw(gfx, x, y, this.f_97726_, this.f_97727_, this.f_97732_.f_38839_);

        // Fluid-aware background: draw fill level for slots that contain fluid
        if (this.f_97732_ instanceof FluidSlotProvider fsp) {
            // Bounded by both counts, so a provider reporting more fluid slots than the menu has
            // cannot index past the list.
            for (int i = 0; i < Math.min(fsp.getFluidSlotCount(), this.f_97732_.f_38839_.size()); i++) {
                Slot slot = this.f_97732_.f_38839_.get(i);
                if (slot.m_6657_()) continue; // slot holds an item, no fluid fill
                FluidStack fs = fsp.getFluidInSlot(i);
                if (!fs.isEmpty()) {
                    // Slot coordinates are relative to the screen's corner, so the corner position
                    // is added.
                    renderFluidInSlot(gfx, fs, x + slot.f_40220_, y + slot.f_40221_, fsp.getFluidCapacity());
                }
            }
        }
    }

    /**
     * Render a fluid fill level inside a 16x16 slot, filling from the bottom.
     */
    private void renderFluidInSlot(GuiGraphics gfx, FluidStack fluid, int x, int y, int capacity) {
        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.getFluid());
        ResourceLocation stillTex = ext.getStillTexture(fluid);
        // A fluid with no still texture is skipped and draws nothing.
        if (stillTex == null) return;

        // The sprite is looked up in the atlas named by InventoryMenu.f_39692_.
        TextureAtlasSprite sprite = this.f_96541_.m_91258_(InventoryMenu.f_39692_).apply(stillTex);
        int tint = ext.getTintColor(fluid);

        float fillRatio = Math.min(1f, (float) fluid.getAmount() / Math.max(1, capacity));
        // For example, 4000 in a 16000 capacity gives a ratio of 0.25, so 4 pixels are filled and
        // yOffset is 12; any non-empty amount shows at least 1 pixel, and overfill is capped at
        // 16.
        int fillH = Math.max(1, Math.round(16f * fillRatio));
        int yOffset = 16 - fillH;

        // The tint is unpacked as ARGB with 8 bits per channel.
        float a = ((tint >> 24) & 0xFF) / 255f;
        float r = ((tint >> 16) & 0xFF) / 255f;
        float g = ((tint >> 8)  & 0xFF) / 255f;
        float b = (tint & 0xFF) / 255f;
        if (a == 0f) a = 1f; // treat a zero-alpha tint as opaque
        gfx.m_280246_(r, g, b, a);

        gfx.m_280159_(x, y + yOffset, 0, 16, fillH, sprite);
        // Resets the shader color so the tint does not leak into later drawing.
        gfx.m_280246_(1f, 1f, 1f, 1f);
    }

    // --- Progress overlay drawing ---
    private void drawProgressOverlays(GuiGraphics gfx, ProgressOverlayProvider pov) {
        int start = pov.getOverlaySlotStart();
        int count = pov.getOverlaySlotCount();
        // ARGB with ~50% opacity
        final int overlayColor = 0x8022FF22;
        final int topEdge = 0xA0AAFFAA; // light green edge along the fill's top
        for (int i = 0; i < count; i++) {
            int menuSlotIndex = start + i;
            // Stops at the first index outside the slot list rather than skipping it, so later
            // overlay entries are ignored.
            if (menuSlotIndex < 0 || menuSlotIndex >= this.f_97732_.f_38839_.size()) break;
            Slot slot = this.f_97732_.f_38839_.get(menuSlotIndex);
            int prog = Math.max(0, pov.getOverlayProgress(i));
            int max = Math.max(1, pov.getOverlayMax(i));
            // Slots with no progress get no bar, not even the 1-pixel minimum.
            if (prog <= 0) continue;
            float ratio = Math.min(1f, (float) prog / max);
            int sx = this.f_97735_ + slot.f_40220_;
            int sy = this.f_97736_ + slot.f_40221_;
            // For example, prog 50 and max 200 give a ratio of 0.25, a 4-pixel fill from the
            // bottom and a 1-pixel edge on its top row.
            int fillH = Math.max(1, Math.round(16f * ratio));
            int y0 = sy + (16 - fillH);
            int y1 = sy + 16;
            // Fill overlay
            gfx.m_280509_(sx, y0, sx + 16, y1, overlayColor);
            // Top edge highlight
            gfx.m_280509_(sx, y0, sx + 16, y0 + 1, topEdge);
        }
    }
}
