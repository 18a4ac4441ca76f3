// Stand-in for Forge 47: a plain list of item stacks as an item handler, saved as {Items:[{Slot,..}],Size}.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

public class ItemStackHandler implements IItemHandlerModifiable, INBTSerializable<CompoundTag> {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) { stacks = NonNullList.withSize(size, ItemStack.f_41583_); }

    /** Resizes to {@code size} empty slots; the old contents are dropped. */
    public void setSize(int size) { stacks = NonNullList.withSize(size, ItemStack.f_41583_); }

    @Override public int getSlots() { return stacks.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) {
        checkSlot(slot);
        return stacks.get(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        checkSlot(slot);
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        if (!isItemValid(slot, stack)) return stack;
        checkSlot(slot);
        ItemStack present = stacks.get(slot);
        int room = getStackLimit(slot, stack);
        if (!present.m_41619_()) {
            if (!ItemStack.m_150942_(present, stack)) return stack;
            room -= present.m_41613_();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            if (present.m_41619_()) stacks.set(slot, moved == stack.m_41613_() ? stack : stack.m_255036_(moved));
            else present.m_41769_(moved);
            onContentsChanged(slot);
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // Negative amounts give empty here too; Forge returns early only for zero.
        if (amount <= 0) return ItemStack.f_41583_;
        checkSlot(slot);
        ItemStack present = stacks.get(slot);
        if (present.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, present.m_41741_());
        if (taken >= present.m_41613_()) {
            if (simulate) return present.m_41777_();
            stacks.set(slot, ItemStack.f_41583_);
            onContentsChanged(slot);
            return present;
        }
        if (!simulate) {
            stacks.set(slot, present.m_255036_(present.m_41613_() - taken));
            onContentsChanged(slot);
        }
        return present.m_255036_(taken);
    }

    @Override public int getSlotLimit(int slot) { return 64; }

    protected int getStackLimit(int slot, ItemStack stack) { return Math.min(getSlotLimit(slot), stack.m_41741_()); }

    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    protected void onContentsChanged(int slot) {}

    @Override
    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack s = stacks.get(i);
            if (s.m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Slot", i);
            s.m_41739_(entry);
            items.add(entry);
        }
        CompoundTag out = new CompoundTag();
        out.m_128365_("Items", items);
        out.m_128405_("Size", stacks.size());
        return out;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Unlike Forge, loading ends without calling an onLoad hook afterwards.
        setSize(nbt.m_128425_("Size", Tag.TAG_INT) ? nbt.m_128451_("Size") : stacks.size());
        ListTag items = nbt.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.m_41712_(entry));
        }
    }

    private void checkSlot(int slot) {
        if (slot < 0 || slot >= stacks.size())
            throw new RuntimeException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
    }
}
