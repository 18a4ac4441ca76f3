/*
 * Holds an output module's item slots and fluid tanks, sized from the module tier read from the
 * block state, and exposes them to other blocks as Forge item and fluid capabilities. Slot index i
 * is shared: tank i accepts fluid only while item slot i passes m_41619_, so a slot holds either
 * items or fluid. Fluid enters through insertFluid or the capability's fill, which both top up
 * tanks that already hold the same fluid before starting empty ones. The capability optionals
 * exist only between onLoad and invalidateCaps. Item counts are saved as separate ints, and all
 * tanks are saved by index.
 */
package com.velbeno.apiary.blockentity;

import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.menu.OutputBlockMenu;
import com.velbeno.apiary.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OutputBlockEntity extends BlockEntity implements MenuProvider, TieredModule {

    /**
     * Taken from TIER_3, so it is the slot count of that tier.
     */
    public static final int MAX_SLOT_COUNT = ModuleTier.TIER_3.slots;

    private final ModuleTier tier;
    public final int slotCount;
    public final int fluidCapacity;

    private final ItemStackHandler itemHandler;
    private LazyOptional<ItemStackHandler> itemCap = LazyOptional.empty();

    private final FluidTank[] fluidTanks;
    private final CombinedFluidHandler combinedFluidHandler = new CombinedFluidHandler(this);
    private LazyOptional<IFluidHandler> fluidCap = LazyOptional.empty();

    public OutputBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OUTPUT_BLOCK.get(), pos, state);
        // The tier comes from the block state at construction, so slot count and capacities are
        // fixed for this instance and loading a tag never changes them.
        this.tier = ModuleTier.of(state);
        this.slotCount = tier.slots;
        this.fluidCapacity = tier.fluidCapacity;
        final int itemCapacity = tier.itemCapacity;

        // Both limit methods return the tier's itemCapacity, so a slot's limit ignores the item's
        // own stack limit; every change calls m_6596_.
        this.itemHandler = new ItemStackHandler(slotCount) {
            @Override protected void onContentsChanged(int slot) { m_6596_(); }
            @Override public int getSlotLimit(int slot) { return itemCapacity; }
            @Override protected int getStackLimit(int slot, ItemStack stack) { return itemCapacity; }
        };

        // One tank per item slot, with the same index.
        this.fluidTanks = new FluidTank[slotCount];
        for (int i = 0; i < slotCount; i++) {
            final int slot = i;
            this.fluidTanks[i] = new FluidTank(fluidCapacity) {
                @Override protected void onContentsChanged() {
                    m_6596_();
                }

                @Override
                public boolean isFluidValid(FluidStack stack) {
                    // Tank i accepts fluid only while item slot i passes m_41619_, which keeps
                    // items and fluid out of the same slot.
                    return itemHandler.getStackInSlot(slot).m_41619_();
                }
            };
        }
    }

    @Override
    public int getSlotCount() {
        return slotCount;
    }

    public ModuleTier getTier() {
        return tier;
    }

    @Override
    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public FluidTank getFluidTank(int slot) {
        // Returns null for an index outside 0 to slotCount - 1 instead of throwing.
        if (slot >= 0 && slot < slotCount) return fluidTanks[slot];
        return null;
    }

    public FluidTank[] getFluidTanks() {
        return fluidTanks;
    }

    /**
     * Fills tanks at once (EXECUTE) and returns how much was accepted; an empty stack returns 0
     * and changes nothing.
     */
    public int insertFluid(FluidStack stack) {
        if (stack.isEmpty()) return 0;

        int remaining = stack.getAmount();

        // Pass 1: fill a slot that already holds this fluid.
        for (int i = 0; i < slotCount && remaining > 0; i++) {
            if (!itemHandler.getStackInSlot(i).m_41619_()) continue;
            FluidTank tank = fluidTanks[i];
            if (!tank.isEmpty() && tank.getFluid().isFluidEqual(stack)) {
                FluidStack toFill = stack.copy();
                toFill.setAmount(remaining);
                remaining -= tank.fill(toFill, IFluidHandler.FluidAction.EXECUTE);
            }
        }
        // Pass 2: fill the next empty slot.
        for (int i = 0; i < slotCount && remaining > 0; i++) {
            if (!itemHandler.getStackInSlot(i).m_41619_()) continue;
            FluidTank tank = fluidTanks[i];
            if (tank.isEmpty()) {
                FluidStack toFill = stack.copy();
                toFill.setAmount(remaining);
                remaining -= tank.fill(toFill, IFluidHandler.FluidAction.EXECUTE);
            }
        }

        // With capacity 1000, tank 0 holding 800 water and tank 1 empty, inserting 500 water puts
        // 200 in tank 0 and 300 in tank 1, and 500 is returned.
        return stack.getAmount() - remaining;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The optionals are created only here, so until then getCapability hands out empty
        // optionals.
        itemCap = LazyOptional.of(() -> itemHandler);
        fluidCap = LazyOptional.of(() -> combinedFluidHandler);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating tells every holder of these optionals to drop its reference.
        itemCap.invalidate();
        fluidCap.invalidate();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The side is ignored, so every face exposes the same handlers.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        if (cap == ForgeCapabilities.FLUID_HANDLER) return fluidCap.cast();
        return super.getCapability(cap, side);
    }

    /**
     * Presents all tanks as one IFluidHandler whose tank indices are the slot indices; it reads
     * the owner's arrays directly rather than keeping its own state.
     */
    static class CombinedFluidHandler implements IFluidHandler {
        private final OutputBlockEntity owner;

        CombinedFluidHandler(OutputBlockEntity owner) {
            this.owner = owner;
        }

        @Override
        public int getTanks() { return owner.slotCount; }

        @Override
        public @NotNull FluidStack getFluidInTank(int tank) {
            return owner.fluidTanks[tank].getFluid();
        }

        @Override
        public int getTankCapacity(int tank) { return owner.fluidCapacity; }

        @Override
        public boolean isFluidValid(int tank, @NotNull FluidStack stack) {
            return owner.fluidTanks[tank].isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty()) return 0;
            int remaining = resource.getAmount();
            // Prefer matching fluid
            for (int i = 0; i < owner.slotCount && remaining > 0; i++) {
                if (!owner.itemHandler.getStackInSlot(i).m_41619_()) continue;
                FluidTank t = owner.fluidTanks[i];
                if (!t.isEmpty() && t.getFluid().isFluidEqual(resource)) {
                    FluidStack toFill = resource.copy();
                    toFill.setAmount(remaining);
                    remaining -= t.fill(toFill, action);
                }
            }
            for (int i = 0; i < owner.slotCount && remaining > 0; i++) {
                if (!owner.itemHandler.getStackInSlot(i).m_41619_()) continue;
                FluidTank t = owner.fluidTanks[i];
                if (t.isEmpty()) {
                    FluidStack toFill = resource.copy();
                    toFill.setAmount(remaining);
                    remaining -= t.fill(toFill, action);
                }
            }
            return resource.getAmount() - remaining;
        }

        @Override
        public @NotNull FluidStack drain(FluidStack resource, FluidAction action) {
            if (resource.isEmpty()) return FluidStack.EMPTY;
            int toDrain = resource.getAmount();
            int drained = 0;
            for (int i = 0; i < owner.slotCount && toDrain > 0; i++) {
                FluidTank t = owner.fluidTanks[i];
                if (!t.isEmpty() && t.getFluid().isFluidEqual(resource)) {
                    FluidStack got = t.drain(toDrain, action);
                    if (!got.isEmpty()) {
                        drained += got.getAmount();
                        toDrain -= got.getAmount();
                    }
                }
            }
            return drained > 0 ? new FluidStack(resource.getFluid(), drained) : FluidStack.EMPTY;
        }

        @Override
        public @NotNull FluidStack drain(int maxDrain, FluidAction action) {
            // Only the first non-empty tank that yields fluid is drained, so one call never
            // returns more than a single tank holds.
            for (int i = 0; i < owner.slotCount; i++) {
                FluidTank t = owner.fluidTanks[i];
                if (!t.isEmpty()) {
                    FluidStack got = t.drain(maxDrain, action);
                    if (!got.isEmpty()) return got;
                }
            }
            return FluidStack.EMPTY;
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < slotCount; i++) {
            ItemStack s = itemHandler.getStackInSlot(i);
            if (s.m_41619_()) continue;
            CompoundTag e = new CompoundTag();
            e.m_128405_("Slot", i);
            ItemStack one = s.m_41777_();
            one.m_41764_(1);
            e.m_128365_("Item", one.m_41739_(new CompoundTag()));
            e.m_128405_("Count", s.m_41613_());
            items.add(e);
        }
        tag.m_128365_("items_big", items);

        ListTag tanksTag = new ListTag();
        // Every tank is written, empty or not, in index order, so loading can match tanks by
        // position.
        for (int i = 0; i < slotCount; i++) {
            CompoundTag tankTag = new CompoundTag();
            fluidTanks[i].writeToNBT(tankTag);
            tanksTag.add(tankTag);
        }
        tag.m_128365_("fluid_tanks", tanksTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first makes slots that are absent from the saved list come back empty.
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            itemHandler.setStackInSlot(i, ItemStack.f_41583_);
        }
        if (tag.m_128425_("items_big", Tag.TAG_LIST)) {
            ListTag items = tag.m_128437_("items_big", Tag.TAG_COMPOUND);
            for (int k = 0; k < items.size(); k++) {
                CompoundTag e = items.m_128728_(k);
                int slot = e.m_128451_("Slot");
                if (slot < 0 || slot >= itemHandler.getSlots()) continue;
                ItemStack s = ItemStack.m_41712_(e.m_128469_("Item"));
                if (s.m_41619_()) continue;
                // A saved count below 1 is raised to 1, so a listed item is never dropped.
                s.m_41764_(Math.max(1, e.m_128451_("Count")));
                itemHandler.setStackInSlot(slot, s);
            }
        } else if (tag.m_128441_("inv")) {
            itemHandler.deserializeNBT(tag.m_128469_("inv"));
            if (itemHandler.getSlots() < slotCount) {
                ItemStack[] saved = new ItemStack[itemHandler.getSlots()];
                for (int i = 0; i < saved.length; i++) {
                    saved[i] = itemHandler.getStackInSlot(i);
                }
                itemHandler.setSize(slotCount);
                for (int i = 0; i < saved.length; i++) {
                    itemHandler.setStackInSlot(i, saved[i]);
                }
            }
        }
        if (tag.m_128425_("fluid_tanks", Tag.TAG_LIST)) {
            ListTag tanksTag = tag.m_128437_("fluid_tanks", Tag.TAG_COMPOUND);
            // Extra saved tanks beyond slotCount are ignored, and tanks with no saved entry keep
            // their current contents.
            for (int i = 0; i < Math.min(tanksTag.size(), slotCount); i++) {
                fluidTanks[i].readFromNBT(tanksTag.m_128728_(i));
            }
        }
    }

    @Override
    public Component m_5446_() {
        // The name comes from a translation key, not from fixed text.
        return Component.m_237115_("block.mystianapiary.output_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        // The menu is handed this block entity directly.
        return new OutputBlockMenu(id, playerInventory, this);
    }
}
