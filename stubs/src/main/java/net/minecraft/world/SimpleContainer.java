// Stand-in for Minecraft 1.20.1: a plain list-backed container.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Only slot reads, size and clamping writes; vanilla's SimpleContainer offers far more.
 */
public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { this.items = NonNullList.withSize(size, ItemStack.f_41583_); }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override public int m_6643_() { return items.size(); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (!stack.m_41619_() && stack.m_41613_() > getMaxStackSize()) stack.m_41764_(getMaxStackSize());
        items.set(slot, stack);
        setChanged();
    }
}
