package com.velbeno.apiary.menu;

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

/**
 * Menu holding one flower per slot, followed by the player's inventory and hotbar.
 */
public class FlowerBlockMenu extends AbstractContainerMenu {

    public final FlowerBlockEntity blockEntity;
    private final int slotCount;

    public FlowerBlockMenu(int windowId, Inventory playerInventory, FlowerBlockEntity blockEntity) {
        super(ModMenus.FLOWER_BLOCK.get(), windowId);
        this.blockEntity = blockEntity;
        // With no block entity it falls back to 27 slots on a throwaway handler so the layout
        // still builds. stillValid then returns false.
        this.slotCount = blockEntity != null ? blockEntity.getSlotCount() : 27;

        IItemHandler handler = blockEntity != null ? blockEntity.getItemHandler() : new ItemStackHandler(slotCount);
        // Container slots must be added first: quickMoveStack treats indices below slotCount as
        // container slots.
        for (int i = 0; i < slotCount; i++) {
            this.addSlot(new FlowerSlotItemHandler(handler, i,
                    TierGuiLayout.slotX(slotCount, i), TierGuiLayout.slotY(slotCount, i)));
        }

        addPlayerInventorySlots(playerInventory);
    }

    /**
     * Null when the block entity at pos is not a FlowerBlockEntity.
     */
    private static FlowerBlockEntity getBlockEntity(Inventory playerInventory, BlockPos pos) {
        if (playerInventory.player.level().getBlockEntity(pos) instanceof FlowerBlockEntity be) {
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
                // Main inventory indices run 9..35; row 2, col 8 gives 8 + 18 + 9 = 35. The hotbar
                // is 0..8.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        TierGuiLayout.playerX(slotCount, col), invY + row * 18));
            }
        }
        // Player Hotbar
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, TierGuiLayout.playerX(slotCount, col), hotbarY));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The squared distance 64 limits use to 8 blocks.
        return blockEntity != null && blockEntity.getBlockPos().distSqr(player.blockPosition()) < 64;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            itemstack = stackInSlot.copy();

            int containerSlots = slotCount;

            if (index < containerSlots) {
                // Container to player fills from the end of the player slots; player to container
                // fills from slot 0.
                if (!this.moveItemStackTo(stackInSlot, containerSlots, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                if (!this.moveItemStackTo(stackInSlot, 0, containerSlots, false)) {
                    return ItemStack.EMPTY;
                }
            }

            if (stackInSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return itemstack;
    }

    private static class FlowerSlotItemHandler extends SlotItemHandler {
        public FlowerSlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
        }
        /**
         * Each flower slot takes a single item, whatever the handler allows.
         */
        @Override public int getMaxStackSize() { return 1; }
        @Override public int getMaxStackSize(ItemStack stack) { return getMaxStackSize(); }
    }
}
