/*
 * Holds a fixed-size item inventory whose slot count is read from the block state's tier when the
 * block entity is built, and offers it to automation through the item-handler capability and to
 * players through a FlowerBlockMenu. The inventory is written under the "inv" key and read back
 * from it. The capability holder is only created in onLoad, so getCapability returns an empty
 * optional before that call and an invalidated one after invalidateCaps.
 */
package com.velbeno.apiary.blockentity;

import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.menu.FlowerBlockMenu;
import com.velbeno.apiary.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tier-sized internal Flower Block inventory. Slot count follows the tier of
 * the placed block.
 *
 * Validation delegates to PBIntegration.
 */
public class FlowerBlockEntity extends BlockEntity implements MenuProvider, TieredModule {

    /**
     * Fixed for the life of this object; on load the handler is also grown to at least this size.
     */
    public final int slotCount;
    private final ItemStackHandler itemHandler;
    private LazyOptional<ItemStackHandler> itemCap = LazyOptional.empty();

    public FlowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLOWER_BLOCK.get(), pos, state);
        this.slotCount = ModuleTier.of(state).slots;
        // The anonymous handler's two hooks tie it to this block entity: each slot change calls
        // m_6596_ on the outer instance, and each insert is judged only by
        // PBIntegration.isAllowedFlowerItem, whatever the slot index.
        this.itemHandler = new ItemStackHandler(slotCount) {
            @Override
            protected void onContentsChanged(int slot) {
                FlowerBlockEntity.this.m_6596_();
            }

            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                return PBIntegration.isAllowedFlowerItem(stack);
            }
        };
    }

    @Override
    public int getSlotCount() {
        return slotCount;
    }

    @Override
    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Built here rather than in the constructor, so the capability exists only once the block
        // entity has loaded; invalidateCaps below ends it.
        itemCap = LazyOptional.of(() -> itemHandler);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCap.invalidate();
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inv", itemHandler.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("inv")) {
            // deserializeNBT can resize the handler to the saved size, which is why the slot count
            // is checked again right after.
            itemHandler.deserializeNBT(tag.m_128469_("inv"));
            // Older saves may hold fewer slots than the current tier; grow while keeping contents.
            if (itemHandler.getSlots() < slotCount) {
                // setSize replaces every slot with an empty one, so the stacks are copied out
                // first and put back by index; for example a 3-slot save loaded into a 9-slot tier
                // keeps slots 0 to 2 and leaves 3 to 8 empty.
                ItemStack[] saved = new ItemStack[itemHandler.getSlots()];
                for (int i = 0; i < saved.length; i++) saved[i] = itemHandler.getStackInSlot(i);
                itemHandler.setSize(slotCount);
                for (int i = 0; i < saved.length; i++) itemHandler.setStackInSlot(i, saved[i]);
            }
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.mystianapiary.flower_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        return new FlowerBlockMenu(id, playerInventory, this);
    }
}
