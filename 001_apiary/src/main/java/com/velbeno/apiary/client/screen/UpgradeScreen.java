/*
 * Renders the upgrade block's menu: a fixed 176x166 background, tinted upgrade slots, faded ghost
 * items in empty slots, upgrade-specific tooltips, and a status panel read from UpgradeBlockMenu.
 * Ghost stacks are built lazily and cached in a static array shared by every instance. Each slot
 * index from 0 to 4 is tied to one upgrade kind in the ghost switch, in both color arrays and in
 * the tooltip switch, so reordering the menu's slots means changing all of these together. Tooltip
 * figures such as time and output multipliers are computed here from PBIntegration values and the
 * slot's stack count.
 */
package com.velbeno.apiary.client.screen;

import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.menu.UpgradeBlockMenu;

import cy.jdkdigital.productivebees.init.ModItems;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Screen for the upgrade block.
 * Shows ghost items for empty upgrade slots, hover tooltips for upgrades,
 * and a structure status indicator.
 */
public class UpgradeScreen extends AbstractContainerScreen<UpgradeBlockMenu> {

    /**
     * Drawn once as the full background in m_7286_, with its top-left corner at texture
     * coordinates 0,0.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("mystianapiary", "textures/gui/base_background.png");

    /** Items shown as ghost icons in empty upgrade slots. Indexed by slot order. */
    private static final ItemStack[] GHOST_STACKS = new ItemStack[UpgradeBlockMenu.UPGRADE_SLOTS];

    public UpgradeScreen(UpgradeBlockMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Fixed size, unlike the layout-driven sizing of other screens.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Ghosts and tints are drawn after super, so they sit above the normal slot contents.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Ghost items for empty slots
        renderGhostUpgrades(graphics);

        // Slot tints
        renderSlotBackgrounds(graphics);

        // Tooltips last — on top of everything
        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Render semi-transparent ghost versions of upgrade items
     * in their respective empty slots.
     */
    private void renderGhostUpgrades(GuiGraphics graphics) {
        for (int i = 0; i < UpgradeBlockMenu.UPGRADE_SLOTS; i++) {
            // Assumes the first UPGRADE_SLOTS menu slots are the upgrade slots.
            Slot slot = this.f_97732_.f_38839_.get(i);
            if (!slot.m_6657_()) {
                ItemStack ghost = getGhostStackForSlot(i);
                if (!ghost.m_41619_()) {
                    int x = this.f_97735_ + slot.f_40220_;
                    int y = this.f_97736_ + slot.f_40221_;
                    graphics.m_280168_().m_85836_();
                    // Moves the ghost forward in depth, and the push/pop pair keeps that shift
                    // from affecting later drawing.
                    graphics.m_280168_().m_252880_(0f, 0f, 100f);
                    // The alpha of 0.35 fades the ghost; the reset right after keeps later drawing
                    // opaque.
                    graphics.m_280246_(1f, 1f, 1f, 0.35f);
                    graphics.m_280480_(ghost, x, y);
                    graphics.m_280246_(1f, 1f, 1f, 1f);
                    graphics.m_280168_().m_85849_();
                }
            }
        }
    }

    /**
     * Draw colored tints over the upgrade slots to differentiate upgrade types.
     */
    private void renderSlotBackgrounds(GuiGraphics graphics) {
        // Indexed by slot number in the loop below, so UPGRADE_SLOTS may not exceed the five
        // entries in each array.
        int[] slotColors = {
                0x304488FF, // time — blue
                0x3044FF44, // productivity — green
                0x30FFAA22, // comb_block — orange
                0x30AA44FF, // sampler — purple
                0x30FF6622, // centrifuge — red-orange
        };
        int[] filledColors = {
                0x182244AA, // time — faded dark blue
                0x1822AA22, // productivity — faded dark green
                0x18AA7711, // comb_block — faded brown
                0x186622AA, // sampler — faded dark purple
                0x18AA3311, // centrifuge — faded dark red
        };

        for (int i = 0; i < UpgradeBlockMenu.UPGRADE_SLOTS; i++) {
            Slot slot = this.f_97732_.f_38839_.get(i);
            // Shifted by 1 and sized 18 so the tint covers the slot's frame as well as its 16x16
            // interior.
            int x = this.f_97735_ + slot.f_40220_ - 1;
            int y = this.f_97736_ + slot.f_40221_ - 1;

            if (slot.m_6657_()) {
                // Faint tint for slots with upgrades
                graphics.m_280509_(x, y, x + 18, y + 18, filledColors[i]);
            } else {
                // Stronger tint behind empty slots
                graphics.m_280509_(x, y, x + 18, y + 18, slotColors[i]);
            }
        }
    }

    /**
     * Get the ghost item for a given upgrade slot index.
     * Uses the matching upgrade item so the player
     * knows exactly which item to place here.
     */
    private ItemStack getGhostStackForSlot(int slot) {
        // Filled on first use and kept for the life of the class, so each ghost ItemStack is
        // created at most once per slot.
        if (GHOST_STACKS[slot] == null) {
            GHOST_STACKS[slot] = switch (slot) {
                case 0 -> new ItemStack(ModItems.UPGRADE_TIME.get());
                case 1 -> new ItemStack(ModItems.UPGRADE_PRODUCTIVITY.get());
                case 2 -> new ItemStack(ModItems.UPGRADE_COMB_BLOCK.get());
                case 3 -> new ItemStack(ModItems.UPGRADE_BEE_SAMPLER.get());
                case 4 -> new ItemStack(com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE.get());
                // Any other index caches the empty stack, which renderGhostUpgrades and
                // getUpgradeTooltip skip.
                default -> ItemStack.f_41583_;
            };
        }
        return GHOST_STACKS[slot];
    }

    // ──────────────────────────── Slot Tooltips ────────────────────────────

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Check each upgrade slot (0-4) for hover
        for (int i = 0; i < UpgradeBlockMenu.UPGRADE_SLOTS; i++) {
            Slot slot = this.f_97732_.f_38839_.get(i);
            // The hit test uses the slot's relative coordinates and a 16x16 area; only the upgrade
            // slots are checked here.
            if (this.m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) {
                List<Component> tooltip = getUpgradeTooltip(i);
                // An empty list means there is no stack to describe, so the loop moves on and may
                // reach the default tooltip.
                if (!tooltip.isEmpty()) {
                    graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
                    return;
                }
            }
        }
        // Fall back to default item tooltips for player inventory etc.
        super.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Build a detailed tooltip for an upgrade slot.
     */
    private List<Component> getUpgradeTooltip(int slot) {
        Slot menuSlot = this.f_97732_.f_38839_.get(slot);
        ItemStack stack = menuSlot.m_7993_();
        // An empty slot counts as 0, so it shows the ghost item's name with zero-count figures.
        int count = stack.m_41619_() ? 0 : stack.m_41613_();
        int maxCount = menuSlot.m_6641_();
        ItemStack displayStack = stack.m_41619_() ? getGhostStackForSlot(slot) : stack;
        if (displayStack.m_41619_()) {
            return List.of();
        }

        return switch (slot) {
            case 0 -> { // Time upgrade
                double speedBonus = PBIntegration.getTimeUpgradeBonus();
                // Each installed item subtracts one speed bonus from 1.0, clamped at 0; for
                // example, a bonus of 0.2 with 3 items gives 0.40.
                double multiplier = Math.max(0, 1.0 - (count * speedBonus));
                yield List.of(
                        displayStack.m_41786_(),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.count", count, maxCount),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.time_multiplier",
                                String.format("%.2f", multiplier))
                );
            }
            case 1 -> { // Productivity upgrade
                double multiplier = 1.0;
                if (!stack.m_41619_()) {
                    int tier = PBIntegration.getProductivityTier(stack);
                    double perItem = PBIntegration.getProductivityMultiplier(tier);
                    // The tier's multiplier is doubled for each item beyond the first: 3 items
                    // give perItem × 4. An empty slot keeps 1.0.
                    multiplier = perItem * Math.pow(2, Math.max(0, count - 1));
                }
                yield List.of(
                        displayStack.m_41786_(),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.count", count, maxCount),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.output_multiplier",
                                String.format("%.2f", multiplier))
                );
            }
            case 2 -> { // Comb block
                boolean installed = count > 0;
                yield List.of(
                        displayStack.m_41786_(),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.installed",
                                Component.m_237115_(installed ? "word.mystianapiary.yes" : "word.mystianapiary.no"))
                );
            }
            case 3 -> { // Bee sampler
                double samplerChance = PBIntegration.getSamplerChance();
                // Converted to a percentage; for example, a chance of 0.05 with 2 samplers shows
                // "10.0".
                double totalChance = samplerChance * count * 100;
                yield List.of(
                        displayStack.m_41786_(),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.count", count, maxCount),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.sampler_chance",
                                String.format("%.1f", totalChance))
                );
            }
            case 4 -> { // Centrifuge
                boolean installed = count > 0;
                yield List.of(
                        displayStack.m_41786_(),
                        Component.m_237110_("tooltip.mystianapiary.upgrade.installed",
                                Component.m_237115_(installed ? "word.mystianapiary.yes" : "word.mystianapiary.no")),
                        Component.m_237115_("tooltip.mystianapiary.upgrade.centrifuge_desc")
                );
            }
            default -> List.of();
        };
    }

    // ──────────────────────────── Background ────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Standard background
        graphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);

        // Slot frames for upgrade slots 3 and 4
        for (int s = 3; s <= 4; s++) {
            // Only slots 3 and 4 get frames drawn in code; slots 0 to 2 rely on the background
            // texture.
            Slot slot = this.f_97732_.f_38839_.get(s);
            int sx = x + slot.f_40220_ - 1;
            int sy = y + slot.f_40221_ - 1;
            // A dark top and left edge with a white bottom and right edge give a sunken bevel, and
            // the last fill is the grey 16x16 interior.
            graphics.m_280509_(sx, sy, sx + 18, sy + 1, 0xFF373737);
            graphics.m_280509_(sx, sy, sx + 1, sy + 18, 0xFF373737);
            graphics.m_280509_(sx, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
            graphics.m_280509_(sx + 17, sy, sx + 18, sy + 18, 0xFFFFFFFF);
            graphics.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is drawn at the label position kept by the base class.
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);

        // Structure status
        boolean isValid = this.f_97732_.isStructureValid();
        int statusX = 8;
        int statusY = 40;

        if (isValid) {
            graphics.m_280056_(this.f_96547_, "●", statusX, statusY, 0x00CC00, false);
            graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.mystianapiary.status.all_present"),
                    statusX + 10, statusY, 0x00AA00, false);
        } else {
            graphics.m_280056_(this.f_96547_, "●", statusX, statusY, 0xFF4444, false);
            graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.mystianapiary.status.missing"),
                    statusX + 10, statusY, 0xFF0000, false);
        }

        // Each status line is 12 pixels below the previous one; when no bee line is drawn, the
        // cycle line moves up into its place.
        statusY += 12;

        int beeCount = this.f_97732_.getActiveBeeCount();
        int producingCount = this.f_97732_.getProducingBeeCount();
        // With no active bees the producing/active line is left out entirely.
        if (beeCount > 0) {
            Component beeInfo = Component.m_237110_("screen.mystianapiary.bee_info",
                    producingCount, beeCount);
            graphics.m_280614_(this.f_96547_, beeInfo, statusX, statusY, 0x404040, false);
            statusY += 12;
        }

        int cycleTime = this.f_97732_.getEffectiveTime();
        // Hidden while the structure is invalid, even when a positive cycle time is reported.
        if (cycleTime > 0 && isValid) {
            // Divides by 20 ticks per second; for example, 100 ticks shows as "5.0".
            double seconds = cycleTime / 20.0;
            Component timeInfo = Component.m_237110_("screen.mystianapiary.cycle_time",
                    String.format("%.1f", seconds));
            graphics.m_280614_(this.f_96547_, timeInfo, statusX, statusY, 0x606060, false);
        }

        // Drawn last at the coordinates held in f_97730_ and f_97731_.
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }
}
