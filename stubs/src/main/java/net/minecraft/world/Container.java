// Stand-in for Minecraft 1.20.1: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack m_8020_(int slot);

    int m_6643_();

    void setItem(int slot, ItemStack stack);

    /** Takes up to {@code amount} items out of the slot (the stored stack shrinks). */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack stored = m_8020_(slot);
        if (stored.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stored.m_255036_(Math.min(amount, stored.m_41613_()));
        stored.m_41774_(taken.m_41613_());
        if (stored.m_41619_()) setItem(slot, ItemStack.f_41583_);
        setChanged();
        return taken;
    }

    default int getMaxStackSize() { return 64; }

    default void setChanged() {}
}
