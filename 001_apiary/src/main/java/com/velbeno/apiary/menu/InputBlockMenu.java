/*
 * Container menu for an input block: bee slots that only display, cage clicks that move bees into
 * and out of the block entity, and per-slot progress, maximum time and status synced for overlays.
 * The server-side instance finds a nearby upgrade controller at construction and serves its values
 * through three ContainerData objects; the client instance has no controller and keeps received
 * values in int arrays that the overlay and status getters read. Bee slots take indices 0 to
 * beeSlots minus 1, followed by 27 main inventory and 9 hotbar slots.
 */
package com.velbeno.apiary.menu;

import com.velbeno.apiary.bee.BeeInhabitant;
import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.blockentity.InputBlockEntity;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;
import com.velbeno.apiary.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class InputBlockMenu extends AbstractContainerMenu implements ProgressOverlayProvider {

    /**
     * Sizes the client arrays so they hold values for the largest possible slot count, whatever
     * beeSlots is.
     */
    private static final int MAX_INHABITANTS = InputBlockEntity.MAX_INHABITANTS;

    /**
     * Null when no InputBlockEntity was found at the given position; the menu then shows base-tier
     * bee slots, reports no bees and is never valid.
     */
    @Nullable
    public final InputBlockEntity blockEntity;
    private final int beeSlots;
    @Nullable
    private UpgradeBlockEntity controller;

    /**
     * Constructor used with the extra data buffer: reads the position that writeExtraData wrote
     * and looks it up in the player's level.
     */
    public InputBlockMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, getBlockEntity(inv, buf.m_130135_()));
    }

    public InputBlockMenu(int id, Inventory inv, @Nullable InputBlockEntity be) {
        super(ModMenus.INPUT_BLOCK.get(), id);
        this.blockEntity = be;
        this.beeSlots = be != null ? be.getSlotCount() : ModuleTier.BASE.slots;

        // The controller is searched only in a server level; the client gets its values through
        // the data slots instead.
        if (be != null && inv.f_35978_.m_9236_() != null && !inv.f_35978_.m_9236_().f_46443_) {
            this.controller = findController(inv.f_35978_.m_9236_(), be.m_58899_());
        }

        // Example: 12 bee slots give 9 columns and 2 rows in a 176-wide image, so bee 10 sits at x
        // 26, y 37.
        for (int i = 0; i < beeSlots; i++) {
            this.m_38897_(new BeeDisplaySlot(i, TierGuiLayout.slotX(beeSlots, i), TierGuiLayout.slotY(beeSlots, i)));
        }

        int invY = TierGuiLayout.playerInvY(beeSlots);
        int hotbarY = TierGuiLayout.hotbarY(beeSlots);
        // Main inventory rows use player inventory indices 9 to 35, and the hotbar row below uses
        // 0 to 8.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(inv, col + row * 9 + 9, TierGuiLayout.playerX(beeSlots, col), invY + row * 18));
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(inv, col, TierGuiLayout.playerX(beeSlots, col), hotbarY));

        // Registered in this fixed order, each with beeSlots entries, so server and client pair
        // the values up by position.
        this.m_38884_(this.progressData);
        this.m_38884_(this.maxTimeData);
        this.m_38884_(this.statusData);
    }

    public int getBeeSlotCount() {
        return beeSlots;
    }

    @Nullable
    private static UpgradeBlockEntity findController(Level level, BlockPos inputPos) {
        for (Direction d : Direction.values()) {
            if (d == Direction.UP || d == Direction.DOWN) continue;
            BlockPos candidate = inputPos.m_121945_(d);
            BlockEntity be = level.m_7702_(candidate);
            if (be instanceof UpgradeBlockEntity ub) return ub;
            for (Direction d2 : Direction.values()) {
                if (d2 == Direction.UP || d2 == Direction.DOWN) continue;
                BlockEntity be2 = level.m_7702_(candidate.m_121945_(d2));
                if (be2 instanceof UpgradeBlockEntity ub2) return ub2;
            }
        }
        return null;
    }

    private static InputBlockEntity getBlockEntity(Inventory playerInventory, BlockPos pos) {
        return playerInventory.f_35978_.m_9236_().m_7702_(pos) instanceof InputBlockEntity be ? be : null;
    }

    @Nullable
    public BeeInhabitant getInhabitantAt(int beeSlot) {
        return blockEntity != null ? blockEntity.getInhabitantAt(beeSlot) : null;
    }

    public int getInhabitantCount() {
        return blockEntity != null ? blockEntity.getInhabitantCount() : 0;
    }

    // ── Click handler ──────────────────────────────────────────────────────

    @Override
    public void m_150399_(int slotIndex, int button, ClickType clickType, Player player) {
        // Only clicks on bee slots are handled here; every other index, including negative ones
        // for clicks outside the window, falls through to the default handler at the end.
        if (slotIndex >= 0 && slotIndex < beeSlots && blockEntity != null) {
            ItemStack carried = this.m_142621_();

            if (clickType == ClickType.PICKUP) {
                // Insert the bee from the carried filled cage into this bee slot
                if (PBIntegration.isFilledCage(carried)) {
                    // A non-null result means the bee went in: one cage is taken from the cursor,
                    // and the returned stack goes to the cursor if it ran out, else to the
                    // inventory, else is dropped. Example: carrying 3 filled cages leaves 2 on the
                    // cursor and the result in the inventory.
                    ItemStack result = blockEntity.insertFromCage(carried, slotIndex);
                    if (result != null) {
                        if (controller != null) controller.resetSlotProgress(slotIndex);
                        carried.m_41774_(1);
                        if (!result.m_41619_()) {
                            if (carried.m_41619_()) this.m_142503_(result);
                            else if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
                        }
                        this.m_38946_();
                    }
                    return;
                }
                // Extract bee from occupied slot into carried empty cage
                if (PBIntegration.isEmptyCage(carried)) {
                    // Same hand-back order as insertion: the filled cage replaces the cursor stack
                    // only when the last empty cage was used.
                    ItemStack filledCage = blockEntity.extractIntoCage(carried, slotIndex);
                    if (filledCage != null) {
                        if (controller != null) controller.resetSlotProgress(slotIndex);
                        carried.m_41774_(1);
                        if (carried.m_41619_()) this.m_142503_(filledCage);
                        else if (!player.m_150109_().m_36054_(filledCage)) player.m_36176_(filledCage, false);
                        this.m_38946_();
                    }
                    return;
                }
                // Clicking a bee slot with anything other than a cage does nothing
                return;
            }
            // Other click types on bee slot do nothing
            return;
        }
        super.m_150399_(slotIndex, button, clickType, player);
    }

    // ── Shift-click ────────────────────────────────────────────────────────

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Bee slots never shift-click out, and every path returns an empty stack, so at most one
        // cage moves per shift-click.
        if (index < beeSlots) return ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        if (blockEntity != null && PBIntegration.isFilledCage(stack)) {
            // A one-cage copy is offered, so the source stack shrinks by exactly one and only
            // after insertion succeeds.
            ItemStack singleCage = stack.m_41777_();
            singleCage.m_41764_(1);
            ItemStack result = blockEntity.insertFromCage(singleCage);
            if (result != null) {
                stack.m_41774_(1);
                // An emptied slot is cleared; otherwise the slot is only marked changed.
                if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
                else slot.m_6654_();
                if (!result.m_41619_() && !player.m_150109_().m_36054_(result))
                    player.m_36176_(result, false);
                this.m_38946_();
            }
            return ItemStack.f_41583_;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Compares squared block distance, so the menu stays open within 8 blocks (64 = 8 × 8);
        // with no block entity it always closes.
        return blockEntity != null && blockEntity.m_58899_().m_123331_(player.m_20183_()) < 64.0;
    }

    /**
     * Writes exactly what the buffer constructor reads: the block position.
     */
    public static void writeExtraData(InputBlockEntity be, FriendlyByteBuf buf) {
        buf.m_130064_(be.m_58899_());
    }

    /**
     * Client copies of synced values, written by the data-slot setters and read by the overlay
     * getters.
     */
    private final int[] clientProgress = new int[MAX_INHABITANTS];
    private final int[] clientMaxTime = new int[MAX_INHABITANTS];

    private final ContainerData progressData = new ContainerData() {
        // On the server this reads the controller; without a controller every slot reports 0.
        @Override public int m_6413_(int index) { return controller != null ? controller.getProgress(index) : 0; }
        @Override public void m_8050_(int index, int value) {
            if (index >= 0 && index < clientProgress.length)
                clientProgress[index] = value;
        }
        @Override public int m_6499_() { return beeSlots; }
    };

    private final ContainerData maxTimeData = new ContainerData() {
        @Override public int m_6413_(int index) { return controller != null ? controller.getMaxTime(index) : 0; }
        @Override public void m_8050_(int index, int value) {
            if (index >= 0 && index < clientMaxTime.length)
                clientMaxTime[index] = value;
        }
        @Override public int m_6499_() { return beeSlots; }
    };

    @Override
    public int getOverlaySlotStart() { return 0; }

    @Override
    public int getOverlaySlotCount() { return beeSlots; }

    @Override
    public int getOverlayProgress(int localIndex) {
        return (localIndex >= 0 && localIndex < clientProgress.length) ? clientProgress[localIndex] : 0;
    }

    @Override
    public int getOverlayMax(int localIndex) {
        int v = (localIndex >= 0 && localIndex < clientMaxTime.length) ? clientMaxTime[localIndex] : 0;
        // A missing or non-positive maximum falls back to the base process time.
        return v > 0 ? v : UpgradeBlockEntity.getBaseProcessTime();
    }

    private final int[] clientStatus = new int[MAX_INHABITANTS];

    private final ContainerData statusData = new ContainerData() {
        @Override public int m_6413_(int index) {
            return controller != null ? controller.getSlotStatus(index) : 0;
        }
        @Override public void m_8050_(int index, int value) {
            if (index >= 0 && index < clientStatus.length) clientStatus[index] = value;
        }
        @Override public int m_6499_() { return beeSlots; }
    };

    public int getBeeStatus(int localIndex) {
        return (localIndex >= 0 && localIndex < clientStatus.length) ? clientStatus[localIndex] : 0;
    }

    /**
     * Display-only slot: it always reports empty, accepts nothing, lets nothing be taken and has a
     * maximum stack size of 0; the bee itself is read through getInhabitantAt instead.
     */
    public static class BeeDisplaySlot extends Slot {
        private final int beeIndex;
        /**
         * Shared backing container sized MAX_INHABITANTS, so every bee index is a valid container
         * slot.
         */
        private static final SimpleContainer EMPTY_INVENTORY = new SimpleContainer(MAX_INHABITANTS);

        public BeeDisplaySlot(int beeIndex, int x, int y) {
            super(EMPTY_INVENTORY, beeIndex, x, y);
            this.beeIndex = beeIndex;
        }

        public int getBeeIndex() { return beeIndex; }

        @Override
        public ItemStack m_7993_() { return ItemStack.f_41583_; }
        @Override
        public void m_5852_(ItemStack stack) {}
        @Override
        public ItemStack m_6201_(int amount) { return ItemStack.f_41583_; }
        @Override
        public boolean m_5857_(ItemStack stack) { return false; }
        @Override
        public boolean m_8010_(Player player) { return false; }
        @Override
        public int m_6641_() { return 0; }
    }
}
