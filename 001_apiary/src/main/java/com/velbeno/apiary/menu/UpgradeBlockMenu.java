package com.velbeno.apiary.menu;

import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.blockentity.FlowerBlockEntity;
import com.velbeno.apiary.blockentity.InputBlockEntity;
import com.velbeno.apiary.blockentity.OutputBlockEntity;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;
import com.velbeno.apiary.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for the upgrade block. Slots 0-4 each hold one kind of upgrade and slots 5-40 are the
 * player's inventory. Four synced ints report status. The quick-move logic depends on this slot
 * order.
 */
public class UpgradeBlockMenu extends AbstractContainerMenu {
    // Number of upgrade slots
    public static final int UPGRADE_SLOTS = 5;
    
    @Nullable
    public final UpgradeBlockEntity blockEntity;
    private final ItemStackHandler safeHandler;
    private final ContainerData containerData;
    
    public UpgradeBlockMenu(int windowId, Inventory playerInventory, @Nullable UpgradeBlockEntity blockEntity) {
        super(ModMenus.UPGRADE_BLOCK.get(), windowId);
        this.blockEntity = blockEntity;
        // Without a block entity, a handler of UPGRADE_SLOTS and a four-value data store keep the
        // slot and data indices the same as with one. The getters below then stay in range.
        this.safeHandler = blockEntity != null ? blockEntity.getItemHandler() : new ItemStackHandler(UPGRADE_SLOTS);
        this.containerData = blockEntity != null ? blockEntity.containerData : new SimpleContainerData(4);
        
        // Add our 5 upgrade slots
        addUpgradeSlots();
        
        // Add player inventory
        addPlayerInventorySlots(playerInventory);
        
        // Add data slots for syncing status from server to client
        this.m_38884_(this.containerData);
    }
    
    /**
     * Each slot's upgrade type equals its handler index. The x position steps by 18 from 8, so
     * slot 4 sits at x = 80.
     */
    private void addUpgradeSlots() {
        // Slot 0: Time Upgrade
        this.m_38897_(new UpgradeSlotItemHandler(this.safeHandler, 0, 8, 18, 0));
        
        // Slot 1: Productivity Upgrade
        this.m_38897_(new UpgradeSlotItemHandler(this.safeHandler, 1, 26, 18, 1));
        
        // Slot 2: Comb Block Upgrade
        this.m_38897_(new UpgradeSlotItemHandler(this.safeHandler, 2, 44, 18, 2));
        
        // Slot 3: Gene Sampler Upgrade
        this.m_38897_(new UpgradeSlotItemHandler(this.safeHandler, 3, 62, 18, 3));
        
        // Slot 4: Centrifuge Upgrade
        this.m_38897_(new UpgradeSlotItemHandler(this.safeHandler, 4, 80, 18, 4));
    }
    
    /**
     * Main rows map to inventory indices 9-35 and the hotbar to 0-8. For example, row 2, col 8
     * gives index 35 at x = 152, y = 120.
     */
    private void addPlayerInventorySlots(Inventory playerInventory) {
        // Main inventory (3 rows of 9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        
        // Hotbar (1 row of 9)
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }
    
    @Override
    public boolean m_6875_(Player player) {
        // Without a block entity the menu is never valid.
        return blockEntity != null && 
               blockEntity.m_58899_().m_123331_(player.m_20183_()) < 64.0;
    }
    
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.m_38853_(index);
        
        if (slot != null && slot.m_6657_()) {
            ItemStack stackInSlot = slot.m_7993_();
            // This copy of the stack is taken before the move and is returned unchanged.
            result = stackInSlot.m_41777_();
            
            // Indices below UPGRADE_SLOTS are the upgrade slots, because they were added before
            // the player slots.
            if (index < UPGRADE_SLOTS) {
                // Moving from upgrade slots to player inventory
                if (!this.m_38903_(stackInSlot, UPGRADE_SLOTS, this.f_38839_.size(), true)) {
                    // If nothing could be moved, return empty so no transfer is reported.
                    return ItemStack.f_41583_;
                }
            } else {
                // Moving from player inventory to upgrade slots
                if (!this.m_38903_(stackInSlot, 0, UPGRADE_SLOTS, false)) {
                    return ItemStack.f_41583_;
                }
            }
            
            // A fully moved stack empties the slot. A partial move only marks it changed.
            if (stackInSlot.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        
        return result;
    }
    
    /**
     * Checks if the block has all required modules (input, flower, output).
     * @return true if all three module types are found.
     */
    public boolean hasAllModules() {
        if (blockEntity == null) {
            return false;
        }
        
        // Any number of each module type is accepted; only whether at least one of each was found
        // matters.
        int input = 0, flower = 0, output = 0;
        for (BlockEntity be : blockEntity.findModules(blockEntity.m_58904_())) {
            if (be instanceof InputBlockEntity) input++;
            if (be instanceof FlowerBlockEntity) flower++;
            if (be instanceof OutputBlockEntity) output++;
        }
        
        return input > 0 && flower > 0 && output > 0;
    }
    
    /**
     * Gets the number of active bees.
     */
    public int getActiveBeeCount() {
        return this.containerData.m_6413_(0);
    }
    
    /**
     * Gets the number of bees currently producing.
     */
    public int getProducingBeeCount() {
        return this.containerData.m_6413_(1);
    }
    
    /**
     * Checks if a valid module structure is connected to the upgrade block.
     */
    public boolean isStructureValid() {
        // Any nonzero value counts as a valid structure.
        return this.containerData.m_6413_(2) != 0;
    }
    
    /**
     * Gets the effective time value.
     */
    public int getEffectiveTime() {
        return this.containerData.m_6413_(3);
    }
    
    // Custom SlotItemHandler with upgrade type checking
    private static class UpgradeSlotItemHandler extends SlotItemHandler {
        private final int upgradeType;
        
        public UpgradeSlotItemHandler(ItemStackHandler itemHandler, int index, int xPosition, int yPosition, int upgradeType) {
            super(itemHandler, index, xPosition, yPosition);
            this.upgradeType = upgradeType;
        }
        
        @Override
        public boolean m_5857_(ItemStack stack) {
            // Check if the item is the correct upgrade type
            switch (upgradeType) {
                case 0: return PBIntegration.isTimeUpgrade(stack);
                case 1: return PBIntegration.isProductivityUpgrade(stack);
                case 2: return PBIntegration.isCombBlockUpgrade(stack);
                case 3: return PBIntegration.isGeneSamplerUpgrade(stack);
                case 4: return PBIntegration.isCentrifugeUpgrade(stack);
                default: return false;
            }
        }
        
        /**
         * Sets the maximum item count for this slot based on the upgrade type.
         */
        @Override
        public int m_6641_() {
            // Time, productivity and gene sampler allow 4. Comb block and centrifuge allow 1. Any
            // other type allows 64.
            switch (upgradeType) {
                case 0: // Time Upgrade
                case 1: // Productivity Upgrade
                    return 4; // Max 4 for these
                case 2: // Comb Block
                case 4: // Centrifuge
                    return 1; // Max 1
                case 3: // Gene Sampler
                    return 4; // Max 4
                default:
                    return 64;
            }
        }

        // Also need to override getMaxStackSize(ItemStack) to respect the above
        @Override
        public int m_5866_(ItemStack stack) {
            // The stack is ignored, so every item in this slot gets the same cap.
            return m_6641_();
        }
    }
    
}
