// Stand-in for Forge 47: an item handler seen as a vanilla Container, for recipe matching.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class RecipeWrapper implements Container {
    protected final IItemHandlerModifiable inv;

    public RecipeWrapper(IItemHandlerModifiable inv) { this.inv = inv; }

    @Override public int m_6643_() { return inv.getSlots(); }

    @Override public ItemStack m_8020_(int slot) { return inv.getStackInSlot(slot); }

    @Override public void setItem(int slot, ItemStack stack) { inv.setStackInSlot(slot, stack); }
}
