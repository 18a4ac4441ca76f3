/*
 * Draws the container screen for an InputBlockMenu, with a size and label layout that depend on
 * the menu's bee-slot count. Each render call advances a spin angle. It then draws the panel with
 * tinted bee-slot plates, lets the superclass draw the slots, and adds a spinning entity model (or
 * a letter) for each occupied bee slot, green progress fills and a tooltip. Model entities are
 * built from each inhabitant's entity type id and data, then cached per slot index together with
 * the bee key they came from. They are dropped when the slot empties, when the key changes, or in
 * m_7861_. Tooltips read the same cache for Productive Bees gene values.
 */
package com.velbeno.apiary.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.velbeno.apiary.bee.BeeInhabitant;
import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;
import com.velbeno.apiary.menu.InputBlockMenu;
import com.velbeno.apiary.menu.TierGuiLayout;

import cy.jdkdigital.productivebees.common.entity.bee.ProductiveBee;
import cy.jdkdigital.productivebees.util.BeeAttribute;
import cy.jdkdigital.productivebees.util.BeeAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

public class InputBlockScreen extends AbstractContainerScreen<InputBlockMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/gui/container/shulker_box.png");

    /**
     * Render entities keyed by bee-slot index; only getOrCreateRenderEntity adds entries, and an
     * entry is removed when its slot empties, its bee key changes, or in m_7861_.
     */
    private final Map<Integer, Entity> renderEntityCache = new HashMap<>();
    /**
     * Bee key each cached entity was built from, under the same slot index; both maps are written
     * and cleared together so they stay in step.
     */
    private final Map<Integer, String> renderCacheKeys = new HashMap<>();
    /**
     * Accumulated spin in degrees; it is only wrapped with % 360 where it is used, so the stored
     * value keeps growing.
     */
    private float entityRotation = 0.0F;

    public InputBlockScreen(InputBlockMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Every layout value below comes from TierGuiLayout for this bee count, except the title's
        // y, which is fixed at 6.
        int bees = menu.getBeeSlotCount();
        this.f_97726_ = TierGuiLayout.imageWidth(bees);
        this.f_97727_ = TierGuiLayout.imageHeight(bees);
        this.f_97730_ = TierGuiLayout.inventoryLabelX(bees);
        this.f_97731_ = TierGuiLayout.inventoryLabelY(bees);
        this.f_97728_ = TierGuiLayout.titleLabelX(bees);
        this.f_97729_ = 6;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Grows by 1.5 times partialTick on each render call; for example, three calls with
        // partialTick 0.5 add 2.25 degrees.
        entityRotation += partialTick * 1.5F;

        // Each step draws over the one before, and the tooltip call comes last so it covers the
        // models and progress fills.
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        renderBeeEntities(gfx, mouseX, mouseY, partialTick);
        drawProgressOverlays(gfx);
        this.m_280072_(gfx, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTicks, int mouseX, int mouseY) {
        GuiPanel.draw(gfx, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_,
                this.f_97732_.f_38839_);

        // Tinted plates behind the bee slots
        for (int i = 0; i < this.f_97732_.getBeeSlotCount(); i++) {
            // Bee slots are taken to be the first getBeeSlotCount entries of the slot list, so i
            // is both the slot index and the inhabitant index.
            Slot slot = this.f_97732_.f_38839_.get(i);
            // The plate starts one pixel up and left of the slot and spans 18 pixels, framing the
            // 16-pixel slot on every side.
            int sx = this.f_97735_ + slot.f_40220_ - 1;
            int sy = this.f_97736_ + slot.f_40221_ - 1;
            BeeInhabitant bee = this.f_97732_.getInhabitantAt(i);
            // Amber tint for occupied bee slots
            if (bee != null) {
                // ARGB colours: alpha 0x30 for an occupied slot against 0x20 for an empty one, so
                // both stay faint.
                gfx.m_280509_(sx, sy, sx + 18, sy + 18, 0x30FFAA00);
            } else {
                // Empty slot - faint white tint
                gfx.m_280509_(sx, sy, sx + 18, sy + 18, 0x20FFFFFF);
            }
        }
    }

    /** Draws a bottom-up progress fill over each overlay slot whose bee has progress. */
    private void drawProgressOverlays(GuiGraphics gfx) {
        final int overlayColor = 0x8022FF22; // green (semi-transparent)
        final int topEdge = 0xA0AAFFAA; // light green top stripe

        // Overlay slots start at getOverlaySlotStart in the slot list, but the inhabitant,
        // progress and max are read with the overlay-relative index i.
        int start = this.f_97732_.getOverlaySlotStart();
        int count = this.f_97732_.getOverlaySlotCount();
        for (int i = 0; i < count; i++) {
            int menuSlotIndex = start + i;
            // Stops at the first overlay index that falls outside the slot list instead of
            // skipping it.
            if (menuSlotIndex < 0 || menuSlotIndex >= this.f_97732_.f_38839_.size())
                break;
            BeeInhabitant bee = this.f_97732_.getInhabitantAt(i);
            if (bee == null)
                continue;

            // Progress is clamped to zero or more and max to at least 1, so the division below
            // never divides by zero.
            int prog = Math.max(0, this.f_97732_.getOverlayProgress(i));
            int max = Math.max(1, this.f_97732_.getOverlayMax(i));
            if (prog <= 0)
                continue; // nothing yet

            // Capped at 1. For example, prog 30 and max 120 give 0.25, so fillH is round(4.0) = 4
            // and the fill runs from sy+12 to sy+16.
            float ratio = Math.min(1.0f, (float) prog / max);
            Slot slot = this.f_97732_.f_38839_.get(menuSlotIndex);
            int sx = this.f_97735_ + slot.f_40220_;
            int sy = this.f_97736_ + slot.f_40221_;
            // Fixed 16px slot size.
            final int slotSz = 16;
            // Draw overlay from bottom, height proportional to progress.
            int fillH = Math.max(1, Math.round(slotSz * ratio));
            int y0 = sy + (slotSz - fillH);
            int y1 = sy + slotSz;
            gfx.m_280509_(sx, y0, sx + slotSz, y1, overlayColor);
            // Bright top edge
            gfx.m_280509_(sx, y0, sx + slotSz, y0 + 1, topEdge);
        }
    }

    /** Render entity models inside bee slots. */
    private void renderBeeEntities(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level nothing is drawn, since entity creation below passes mc.f_91073_.
        if (mc.f_91073_ == null)
            return;

        for (int i = 0; i < this.f_97732_.getBeeSlotCount(); i++) {
            BeeInhabitant bee = this.f_97732_.getInhabitantAt(i);
            if (bee == null) {
                // Slot is empty — dispose any cached render entity for this slot
                Entity stale = renderEntityCache.remove(i);
                if (stale != null) stale.m_146870_();
                renderCacheKeys.remove(i);
                continue;
            }

            Slot slot = this.f_97732_.f_38839_.get(i);
            // The anchor sits at the horizontal centre of the 16-pixel slot (x + 8) and 12 pixels
            // down from its top.
            int cx = this.f_97735_ + slot.f_40220_ + 8;
            int cy = this.f_97736_ + slot.f_40221_ + 12;

            Entity entity = getOrCreateRenderEntity(i, bee, mc);
            if (entity != null) {
                renderEntityInSlot(gfx, entity, cx, cy, 8.0f);
            } else {
                // Fallback: draw first letter
                String name = bee.getDisplayName();
                if (!name.isEmpty()) {
                    String letter = name.substring(0, 1).toUpperCase();
                    int tx = this.f_97735_ + slot.f_40220_ + (16 - this.f_96547_.m_92895_(letter)) / 2;
                    int ty = this.f_97736_ + slot.f_40221_ + 4;
                    gfx.m_280056_(this.f_96547_, letter, tx, ty, 0xFFDD88, true);
                }
            }
        }
    }

    /** Get or create a render entity for a bee slot. */
    private Entity getOrCreateRenderEntity(int slotIndex, BeeInhabitant bee, Minecraft mc) {
        String currentKey = bee.getBeeKey();
        String cachedKey = renderCacheKeys.get(slotIndex);
        // When the slot now holds a bee with a different key, the old entity is dropped and the
        // code falls through to build a new one.
        if (cachedKey != null && !cachedKey.equals(currentKey)) {
            Entity old = renderEntityCache.remove(slotIndex);
            if (old != null) old.m_146870_();
            renderCacheKeys.remove(slotIndex);
        }

        Entity cached = renderEntityCache.get(slotIndex);
        // A cache hit returns the same entity on every frame, so its entity data is loaded once
        // per bee key.
        if (cached != null) return cached;

        // Any exception from a bad id or from creation returns null, which leads to the letter
        // fallback; nothing is cached on failure, so creation is tried again on the next frame.
        try {
            ResourceLocation typeRL = new ResourceLocation(bee.getEntityTypeId());
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(typeRL);
            if (type == null) return null;

            Entity entity = type.m_20615_(mc.f_91073_);
            if (entity == null) return null;

            try {
                // A failure while loading the bee's data is swallowed; the entity is still cached
                // and rendered with whatever state it has.
                entity.m_20258_(bee.getEntityData());
            } catch (Exception ignored) {}

            renderEntityCache.put(slotIndex, entity);
            renderCacheKeys.put(slotIndex, currentKey);
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /** Render an entity model at the given slot position. */
    private void renderEntityInSlot(GuiGraphics gfx, Entity entity, int cx, int cy, float scale) {
        PoseStack poseStack = gfx.m_280168_();
        // Push and pop bracket the transforms, so translation, scale and rotations do not leak
        // into later GUI drawing.
        poseStack.m_85836_();

        poseStack.m_252880_(cx, cy, 50.0f);
        // The negative y scale flips the model upright, because GUI y grows downward.
        poseStack.m_85841_(scale, -scale, scale);

        // The accumulated angle modulo 360 is applied first, then a fixed -10 degree rotation
        // about a second axis.
        Quaternionf rotation = Axis.f_252436_.m_252977_(entityRotation % 360.0f);
        poseStack.m_252781_(rotation);

        Quaternionf tilt = Axis.f_252529_.m_252977_(-10.0f);
        poseStack.m_252781_(tilt);

        var dispatcher = Minecraft.m_91087_().m_91290_();
        // This dispatcher flag is set to false only around this draw and is set back to true right
        // after it.
        dispatcher.m_114468_(false);
        RenderSystem.runAsFancy(() -> {
            MultiBufferSource.BufferSource bufferSource =
                    Minecraft.m_91087_().m_91269_().m_110104_();
            dispatcher.m_114384_(entity, 0, 0, 0, 0, 1, poseStack, bufferSource, 15728880);
            // The buffer is flushed inside the lambda, so the entity is drawn while this pose is
            // still pushed.
            bufferSource.m_109911_();
        });
        dispatcher.m_114468_(true);

        poseStack.m_85849_();
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        // The title, the inhabitant count and the inventory label are drawn; the count is
        // right-aligned 7 pixels from the panel's right edge on the title's row, so a width of 176
        // and a text of 30 pixels put it at x 139.
        gfx.m_280614_(this.f_96547_, this.f_96539_, f_97728_, f_97729_, 0x404040, false);
        int count = this.f_97732_.getInhabitantCount();
        Component countText = Component.m_237110_(
                "screen.mystianapiary.input.count", count, this.f_97732_.getBeeSlotCount());
        int countWidth = this.f_96547_.m_92852_(countText);
        gfx.m_280614_(this.f_96547_, countText, f_97726_ - countWidth - 7, f_97729_, 0x606060, false);
        gfx.m_280614_(this.f_96547_, f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }

    @Override
    protected void m_280072_(GuiGraphics gfx, int mouseX, int mouseY) {
        // Over a bee slot, a tooltip is drawn and the method returns, which keeps the superclass's
        // item tooltip from also drawing; the hit test uses panel-relative slot coordinates.
        for (int i = 0; i < this.f_97732_.getBeeSlotCount(); i++) {
            Slot slot = this.f_97732_.f_38839_.get(i);
            if (this.m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) {
                BeeInhabitant bee = this.f_97732_.getInhabitantAt(i);
                if (bee != null) {
                    List<Component> lines = buildBeeTooltip(bee, i);
                    gfx.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
                    return;
                } else {
                    gfx.m_280557_(this.f_96547_, Component.m_237115_("screen.mystianapiary.input.empty_slot"), mouseX, mouseY);
                    return;
                }
            }
        }
        super.m_280072_(gfx, mouseX, mouseY);
    }

    /**
     * Lines are built in this order: coloured name, gene lines (Productive Bees only, and only
     * once the slot's entity is cached), percent complete, a status line, and the Shift hint.
     */
    private List<Component> buildBeeTooltip(BeeInhabitant bee, int slotIndex) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(bee.getDisplayName())
                .m_130938_(s -> s.m_178520_(0xFFDD88)));

        // Check for shift (hasShiftDown via Screen)
        boolean showDetails = Screen.m_96638_();

        // Check cached entity for Productive Bee genetics
        if (bee.isProductiveBee()) {
            // The gene lines depend on the render cache, so they are left out until
            // renderBeeEntities has built a ProductiveBee for this slot.
            Entity entity = renderEntityCache.get(slotIndex);
            if (entity instanceof ProductiveBee pb) {
                lines.add(Component.m_237113_(""));
                
                // Always show Productivity
                int prod = safeGetAttribute(pb, BeeAttributes.PRODUCTIVITY, 0, 3);
                String prodName = PBIntegration.getGeneName("productivity", prod);
                int prodColor = PBIntegration.getGeneColor("productivity", prod);
                lines.add(Component.m_237113_("  Productivity: ")
                        .m_130938_(s -> s.m_178520_(0xBBBBBB))
                        .m_7220_(Component.m_237113_(prodName)
                                .m_130938_(s -> s.m_178520_(prodColor))));

                // Optionally show others
                if (showDetails) {
                    // Endurance (ignored)
                    int endur = safeGetAttribute(pb, BeeAttributes.ENDURANCE, 0, 3);
                    String endurName = PBIntegration.getGeneName("endurance", endur);
                    int endurColor = PBIntegration.getGeneColor("endurance", endur);
                    lines.add(Component.m_237113_("  Endurance: ")
                            .m_130938_(s -> s.m_178520_(0x888888))
                            .m_7220_(Component.m_237113_(endurName)
                                    .m_130938_(s -> s.m_178520_(endurColor)))
                            .m_7220_(Component.m_237113_(" (ignored)").m_130938_(s -> s.m_178520_(0x666666))));

                    // Temper (ignored)
                    int temp = safeGetAttribute(pb, BeeAttributes.TEMPER, 0, 3);
                    String tempName = PBIntegration.getGeneName("temper", temp);
                    int tempColor = PBIntegration.getGeneColor("temper", temp);
                    lines.add(Component.m_237113_("  Temper: ")
                            .m_130938_(s -> s.m_178520_(0x888888))
                            .m_7220_(Component.m_237113_(tempName)
                                    .m_130938_(s -> s.m_178520_(tempColor)))
                            .m_7220_(Component.m_237113_(" (ignored)").m_130938_(s -> s.m_178520_(0x666666))));

                    // Behavior (ignored)
                    int behav = safeGetAttribute(pb, BeeAttributes.BEHAVIOR, 0, 2);
                    String behavName = PBIntegration.getGeneName("behavior", behav);
                    int behavColor = PBIntegration.getGeneColor("behavior", behav);
                    lines.add(Component.m_237113_("  Behavior: ")
                            .m_130938_(s -> s.m_178520_(0x888888))
                            .m_7220_(Component.m_237113_(behavName)
                                    .m_130938_(s -> s.m_178520_(behavColor)))
                            .m_7220_(Component.m_237113_(" (ignored)").m_130938_(s -> s.m_178520_(0x666666))));

                    // Weather Tolerance (ignored)
                    int weather = safeGetAttribute(pb, BeeAttributes.WEATHER_TOLERANCE, 0, 2);
                    String weatherName = PBIntegration.getGeneName("weather", weather);
                    int weatherColor = PBIntegration.getGeneColor("weather", weather);
                    lines.add(Component.m_237113_("  Weather: ")
                            .m_130938_(s -> s.m_178520_(0x888888))
                            .m_7220_(Component.m_237113_(weatherName)
                                    .m_130938_(s -> s.m_178520_(weatherColor)))
                            .m_7220_(Component.m_237113_(" (ignored)").m_130938_(s -> s.m_178520_(0x666666))));
                }
            }
        }

        // Uses the same clamping as the overlay fill; for example, prog 45 and max 60 give
        // floor(4500 / 60) = 75%.
        int prog = Math.max(0, this.f_97732_.getOverlayProgress(slotIndex));
        int max = Math.max(1, this.f_97732_.getOverlayMax(slotIndex));
        int pct = (int) Math.floor((prog * 100.0f) / max);
        lines.add(Component.m_237113_(""));
        lines.add(Component.m_237113_(pct + "% complete")
                .m_130938_(s -> s.m_178520_(0x55FF55)));

        // Status line — bee status from server
        int status = this.f_97732_.getBeeStatus(slotIndex);
        if (status == UpgradeBlockEntity.STATUS_NO_FLOWER) {
            lines.add(Component.m_237115_("tooltip.mystianapiary.bee_status.no_flower")
                    .m_130938_(s -> s.m_178520_(0xFF6666)));
        } else if (status == UpgradeBlockEntity.STATUS_AWAITING_SPACE) {
            lines.add(Component.m_237115_("tooltip.mystianapiary.bee_status.awaiting_space")
                    .m_130938_(s -> s.m_178520_(0xFFAA33)));
        } else if (status == UpgradeBlockEntity.STATUS_RESTING) {
            lines.add(Component.m_237115_("tooltip.mystianapiary.bee_status.resting")
                    .m_130938_(s -> s.m_178520_(0x66AAFF)));
        }

        // The hint appears for any Productive Bee while Shift is not held, even when no gene lines
        // could be shown.
        if (bee.isProductiveBee() && !showDetails) {
            lines.add(Component.m_237113_("Hold [Shift] for details")
                    .m_130938_(s -> s.m_178520_(0x555555).m_131155_(true)));
        }

        return lines;
    }

    /**
     * Returns min when the value is null or reading it throws; otherwise it clamps into min..max,
     * so 5 with max 3 gives 3.
     */
    private int safeGetAttribute(ProductiveBee pb,
                                  BeeAttribute<Integer> attr, int min, int max) {
        try {
            Integer val = pb.getAttributeValue(attr);
            if (val == null) return min;
            return Math.max(min, Math.min(max, val));
        } catch (Exception e) {
            return min;
        }
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // After the superclass call, m_146870_ is called on every cached entity and both maps are
        // emptied, so no cached entity outlives this call.
        for (Entity e : renderEntityCache.values()) {
            if (e != null) {
                e.m_146870_();
            }
        }
        renderEntityCache.clear();
        renderCacheKeys.clear();
    }
}
