// Stand-in for Minecraft 1.20.1: a crafting grid that holds its own stacks (the host's "craft" command).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * A width-by-height grid; setItem notifies no menu, unlike Minecraft's, which calls its menu's
 * slotsChanged.
 */
public class TransientCraftingContainer implements CraftingContainer {
    private final int width;
    private final int height;
    private final NonNullList<ItemStack> items;

    public TransientCraftingContainer(int width, int height) {
        this.width = width;
        this.height = height;
        this.items = NonNullList.withSize(width * height, ItemStack.f_41583_);
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public int m_6643_() { return items.size(); }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
}
