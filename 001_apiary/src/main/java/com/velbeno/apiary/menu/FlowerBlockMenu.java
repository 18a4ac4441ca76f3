/*
 * Builds the container screen for a flower module: one single-item slot per module slot, laid out
 * by TierGuiLayout, followed by the player's 27 main inventory slots and then the 9 hotbar slots.
 * Because module slots come first, shift-click transfer uses slotCount as the boundary between the
 * two ranges. Without a block entity, the menu still builds with the base tier's slot count,
 * backed by an unattached handler.
 */
package com.velbeno.apiary.menu;

import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.blockentity.FlowerBlockEntity;
import com.velbeno.apiary.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class FlowerBlockMenu extends AbstractContainerMenu {

    public final FlowerBlockEntity blockEntity;
    private final int slotCount;

    public FlowerBlockMenu(int windowId, Inventory playerInventory, FlowerBlockEntity blockEntity) {
        super(ModMenus.FLOWER_BLOCK.get(), windowId);
        this.blockEntity = blockEntity;
        // A null block entity falls back to the BASE tier's slot count and a new ItemStackHandler,
        // so the layout still builds.
        this.slotCount = blockEntity != null ? blockEntity.getSlotCount() : ModuleTier.BASE.slots;

        IItemHandler handler = blockEntity != null ? blockEntity.getItemHandler() : new ItemStackHandler(slotCount);
        for (int i = 0; i < slotCount; i++) {
            // Module slots are added first and take menu indices 0 to slotCount - 1.
            this.m_38897_(new FlowerSlotItemHandler(handler, i,
                    TierGuiLayout.slotX(slotCount, i), TierGuiLayout.slotY(slotCount, i)));
        }

        addPlayerInventorySlots(playerInventory);
    }

    private static FlowerBlockEntity getBlockEntity(Inventory playerInventory, BlockPos pos) {
        if (playerInventory.f_35978_.m_9236_().m_7702_(pos) instanceof FlowerBlockEntity be) {
            return be;
        }
        return null;
    }

    private void addPlayerInventorySlots(Inventory playerInventory) {
        int invY = TierGuiLayout.playerInvY(slotCount);
        int hotbarY = TierGuiLayout.hotbarY(slotCount);
        // Player Inventory (3 rows)
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Main inventory rows start at inventory index 9, and the hotbar takes 0 to 8; row
                // 1, column 0 maps to index 18.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                        TierGuiLayout.playerX(slotCount, col), invY + row * 18));
            }
        }
        // Player Hotbar
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col, TierGuiLayout.playerX(slotCount, col), hotbarY));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always false without a block entity; otherwise compares m_123331_ between the block and
        // the player's position against 64.
        return blockEntity != null && blockEntity.m_58899_().m_123331_(player.m_20183_()) < 64;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack stackInSlot = slot.m_7993_();
            itemstack = stackInSlot.m_41777_();

            // A stack in a module slot moves into the player range and fills it from the end; a
            // stack in a player slot moves into the module slots.
            if (index < slotCount) {
                if (!this.m_38903_(stackInSlot, slotCount, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                if (!this.m_38903_(stackInSlot, 0, slotCount, false)) {
                    return ItemStack.f_41583_;
                }
            }

            // An emptied slot is set to the empty stack; otherwise m_6654_ is called on it.
            if (stackInSlot.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return itemstack;
    }

    private static class FlowerSlotItemHandler extends SlotItemHandler {
        public FlowerSlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
        }
        /**
         * Each flower slot reports a limit of 1 for any stack.
         */
        @Override public int m_6641_() { return 1; }
        @Override public int m_5866_(ItemStack stack) { return m_6641_(); }
    }
}
