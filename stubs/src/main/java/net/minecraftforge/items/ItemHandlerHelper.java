// Stand-in for Forge 47: helpers for moving stacks into item handlers.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /**
     * Tops up slots already holding the same item and tag, then fills empty slots; returns the
     * remainder. Unstackable items simply go slot by slot.
     */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.m_41619_()) return stack;
        if (stack.m_41741_() <= 1) {
            for (int i = 0; i < handler.getSlots() && !stack.m_41619_(); i++) stack = handler.insertItem(i, stack, simulate);
            return stack;
        }
        for (int i = 0; i < handler.getSlots() && !stack.m_41619_(); i++) {
            ItemStack present = handler.getStackInSlot(i);
            if (!present.m_41619_() && ItemStack.m_150942_(present, stack)) stack = handler.insertItem(i, stack, simulate);
        }
        for (int i = 0; i < handler.getSlots() && !stack.m_41619_(); i++) {
            if (handler.getStackInSlot(i).m_41619_()) stack = handler.insertItem(i, stack, simulate);
        }
        return stack;
    }
}
