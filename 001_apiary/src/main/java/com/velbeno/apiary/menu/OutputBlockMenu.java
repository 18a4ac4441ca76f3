/*
 * Builds the container menu for an output block: one output slot per tier slot, backed by the
 * block entity's item handler, followed by the 27 main and 9 hotbar player slots. On the server,
 * two read-only data views pack each slot's fluid id and amount, and its true item count, into
 * high and low 16-bit halves. On the client, getFluidInSlot and getItemCount join those halves
 * back together. Output slots refuse insertion; shift-click moves items into the player inventory,
 * and a left-click with a container on an empty output slot fills the container from that slot's
 * tank.
 */
package com.velbeno.apiary.menu;

import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.blockentity.OutputBlockEntity;
import com.velbeno.apiary.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidActionResult;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class OutputBlockMenu extends AbstractContainerMenu implements FluidSlotProvider, ItemCountProvider {

    public final OutputBlockEntity blockEntity;
    /**
     * Comes from the block entity, or from the BASE tier when no block entity is given, so both
     * sides build the same slot layout.
     */
    private final int slotCount;
    private final int dataSize;
    private final ContainerData fluidData;

    private final int countsSize;
    private final ContainerData countsData;

    public OutputBlockMenu(int windowId, Inventory playerInventory, OutputBlockEntity blockEntity) {
        super(ModMenus.OUTPUT_BLOCK.get(), windowId);
        this.blockEntity = blockEntity;
        this.slotCount = blockEntity != null ? blockEntity.getSlotCount() : ModuleTier.BASE.slots;
        // Data is laid out field-major: index = field * slotCount + slot. With 3 slots, the low
        // amount half of slot 1 sits at 3 * 3 + 1 = 10.
        this.dataSize = slotCount * 4;
        this.countsSize = slotCount * 2;

        // Without a block entity, an empty local handler only gives the slots something to show;
        // their contents arrive through normal slot syncing.
        IItemHandler handler = blockEntity != null ? blockEntity.getItemHandler() : new ItemStackHandler(slotCount);
        for (int i = 0; i < slotCount; i++) {
            this.m_38897_(new OutputSlotItemHandler(handler, i, TierGuiLayout.slotX(slotCount, i), TierGuiLayout.slotY(slotCount, i)));
        }

        // Player slots are added after the output slots, so indices below slotCount are always
        // outputs; quick-move and the click override depend on this.
        addPlayerInventorySlots(playerInventory);

        // Only the server reads live tank and handler state; the client keeps plain arrays that
        // the sync fills in. Each synced data value carries only 16 bits, hence the split.
        boolean isClient = playerInventory.f_35978_.m_9236_().f_46443_;
        if (!isClient && blockEntity != null) {
            // Fluid id and amount per slot, each split into high and low 16-bit halves.
            this.fluidData = new ContainerData() {
                @Override public int m_6413_(int index) {
                    if (index < 0 || index >= dataSize) return 0;
                    int slot = index % slotCount;
                    int field = index / slotCount;
                    FluidTank tank = blockEntity.getFluidTank(slot);
                    // A missing or empty tank reports 0 in all four fields, so the client decodes
                    // an amount of 0 and shows nothing.
                    if (tank == null || tank.isEmpty()) return 0;
                    int id = BuiltInRegistries.f_257020_.m_7447_(tank.getFluid().getFluid());
                    int amount = tank.getFluidAmount();
                    return switch (field) {
                        // For an amount of 70000, field 2 gives 1 and field 3 gives 4464 (65536 +
                        // 4464).
                        case 0 -> (id >>> 16) & 0xFFFF;
                        case 1 -> id & 0xFFFF;
                        case 2 -> (amount >>> 16) & 0xFFFF;
                        default -> amount & 0xFFFF;
                    };
                }
                // Writes are ignored, so these values only flow from the server outward.
                @Override public void m_8050_(int index, int value) {}
                @Override public int m_6499_() { return dataSize; }
            };
        } else {
            this.fluidData = new SimpleContainerData(dataSize);
        }
        if (!isClient && blockEntity != null) {
            // Real item count per slot, split into high and low 16-bit halves.
            this.countsData = new ContainerData() {
                @Override public int m_6413_(int index) {
                    if (index < 0 || index >= countsSize) return 0;
                    int slot = index % slotCount; // output index
                    int field = index / slotCount;
                    // A handler slot may hold more than a normal stack, so this is the real count
                    // rather than the clamped display count.
                    int count = blockEntity.getItemHandler().getStackInSlot(slot).m_41613_();
                    return field == 0 ? (count >>> 16) & 0xFFFF : count & 0xFFFF;
                }
                @Override public void m_8050_(int index, int value) {}
                @Override public int m_6499_() { return countsSize; }
            };
        } else {
            this.countsData = new SimpleContainerData(countsSize);
        }
        this.m_38884_(fluidData);
        this.m_38884_(countsData);
    }

    @Override
    public int getItemCountSlots() { return slotCount; }

    @Override
    public int getItemCount(int slot) {
        if (slot < 0 || slot >= slotCount) return 0;
        int hi = countsData.m_6413_(slot) & 0xFFFF;
        int lo = countsData.m_6413_(slot + slotCount) & 0xFFFF;
        // For example, hi 1 and lo 4464 rebuild to 70000.
        return (hi << 16) | lo;
    }

    @Override
    public int getFluidSlotCount() { return slotCount; }

    @Override
    public int getFluidCapacity() { return blockEntity != null ? blockEntity.fluidCapacity : ModuleTier.BASE.fluidCapacity; }

    @Override
    public FluidStack getFluidInSlot(int slot) {
        if (slot < 0 || slot >= slotCount) return FluidStack.EMPTY;
        int id = ((fluidData.m_6413_(slot) & 0xFFFF) << 16) | (fluidData.m_6413_(slot + slotCount) & 0xFFFF);
        int amount = ((fluidData.m_6413_(slot + 2 * slotCount) & 0xFFFF) << 16) | (fluidData.m_6413_(slot + 3 * slotCount) & 0xFFFF);
        // A zero amount is treated as empty before the id is looked up.
        if (amount <= 0) return FluidStack.EMPTY;
        Fluid fluid = BuiltInRegistries.f_257020_.m_7942_(id);
        // If the rebuilt id resolves to the empty fluid, no stack is shown.
        if (fluid == Fluids.f_76191_) return FluidStack.EMPTY;
        return new FluidStack(fluid, amount);
    }

    private static OutputBlockEntity getBlockEntity(Inventory playerInventory, BlockPos pos) {
        if (playerInventory.f_35978_.m_9236_().m_7702_(pos) instanceof OutputBlockEntity be) {
            return be;
        }
        return null;
    }

    private void addPlayerInventorySlots(Inventory playerInventory) {
        int invY = TierGuiLayout.playerInvY(slotCount);
        int hotbarY = TierGuiLayout.hotbarY(slotCount);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 form the three main rows; the hotbar, indices 0 to 8,
                // goes below them.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                        TierGuiLayout.playerX(slotCount, col), invY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, TierGuiLayout.playerX(slotCount, col), hotbarY));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.blockEntity != null &&
                this.blockEntity.m_58899_().m_123331_(player.m_20183_()) < 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Only output slots respond to shift-click; player slots return empty, so nothing is moved
        // into the outputs.
        if (index >= slotCount) return ItemStack.f_41583_;

        Slot slot = this.m_38853_(index);
        if (slot == null || blockEntity == null) return ItemStack.f_41583_;

        ItemStackHandler handler = blockEntity.getItemHandler();
        ItemStack stored = handler.getStackInSlot(index);
        if (stored.m_41619_()) return ItemStack.f_41583_;

        // The method works on the handler's stack, which can exceed the slot limit. A copy is
        // merged into every player slot, filling from the end; the difference in count is what
        // actually fit. For example, with 200 stored and 150 fitting, 150 are extracted and 50
        // stay.
        ItemStack before = stored.m_41777_();
        ItemStack moving = stored.m_41777_();
        if (!this.m_38903_(moving, slotCount, this.f_38839_.size(), true)) return ItemStack.f_41583_;

        int moved = before.m_41613_() - moving.m_41613_();
        if (moved <= 0) return ItemStack.f_41583_;

        // Removing exactly the moved amount keeps the handler in step with what the player
        // received.
        handler.extractItem(index, moved, false);
        slot.m_6654_();
        return before;
    }

    @Override
    public void m_150399_(int slotIndex, int button, ClickType clickType, Player player) {
        // Handled only on the server, for a plain left-click on an output slot.
        if (clickType == ClickType.PICKUP && button == 0 && slotIndex >= 0 && slotIndex < slotCount && blockEntity != null && !player.m_9236_().f_46443_) {
            Slot slot = this.m_38853_(slotIndex);
            ItemStack carried = this.m_142621_();
            // Fluid filling applies only when the slot has no item and the player holds something,
            // and it draws up to the tank's whole amount.
            if (!slot.m_6657_() && !carried.m_41619_()) {
                FluidTank tank = blockEntity.getFluidTank(slotIndex);
                if (tank != null && !tank.isEmpty()) {
                    FluidActionResult result = FluidUtil.tryFillContainer(carried, tank, tank.getFluidAmount(), player, true);
                    if (result.isSuccess()) {
                        ItemStack filledContainer = result.getResult();
                        // A single held container is swapped for the filled one. From a stack, one
                        // is removed and the filled container goes to the inventory, or is dropped
                        // if it doesn't fit.
                        if (carried.m_41613_() == 1) {
                            this.m_142503_(filledContainer);
                        } else {
                            carried.m_41774_(1);
                            if (!player.m_150109_().m_36054_(filledContainer)) {
                                player.m_36176_(filledContainer, false);
                            }
                        }
                        blockEntity.m_6596_();
                        player.m_9236_().m_5594_(null, blockEntity.m_58899_(), SoundEvents.f_11781_, SoundSource.BLOCKS, 1.0F, 1.0F);
                        this.m_38946_();
                        return;
                    }
                }
            }
        }
        // Every other click, or a fill that fails, falls through to the default handling.
        super.m_150399_(slotIndex, button, clickType, player);
    }

    /**
     * An output-only slot: it refuses placement and clamps the shown stack to a normal size.
     */
    private static class OutputSlotItemHandler extends SlotItemHandler {
        public OutputSlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public int m_6641_() {
            // The displayed copy is clamped to the item's own max stack size in m_7993_.
            return 64;
        }

        @Override
        public int m_5866_(ItemStack stack) {
            return this.m_6641_();
        }

        @Override
        public ItemStack m_7993_() {
            ItemStack shown = super.m_7993_();
            if (shown == null || shown.m_41619_()) return ItemStack.f_41583_;
            int displayCount = Math.min(shown.m_41613_(), shown.m_41741_());
            // For example, 200 of an item with a max stack of 16 is shown as a copy of 16;
            // AbstractContainerScreenMixin then draws the larger count from countsData.
            return displayCount == shown.m_41613_() ? shown : shown.m_255036_(displayCount);
        }
    }
}
