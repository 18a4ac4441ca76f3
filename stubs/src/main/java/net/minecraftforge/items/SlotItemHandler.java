// Stand-in for Forge 47: a menu slot that reads and writes one slot of an item handler.
package net.minecraftforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    // The Slot's own container is unused: every access goes to the handler.
    private static final Container NO_CONTAINER = new SimpleContainer(0);

    private final IItemHandler handler;
    private final int handlerSlot;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(NO_CONTAINER, index, x, y);
        this.handler = handler;
        this.handlerSlot = index;
    }

    @Override public ItemStack m_7993_() { return handler.getStackInSlot(handlerSlot); }

    @Override
    public void m_5852_(ItemStack stack) {
        ((IItemHandlerModifiable) handler).setStackInSlot(handlerSlot, stack);
        m_6654_();
    }

    @Override public boolean m_5857_(ItemStack stack) { return !stack.m_41619_() && handler.isItemValid(handlerSlot, stack); }

    @Override public int m_6641_() { return handler.getSlotLimit(handlerSlot); }

    /** How many of this item the slot would take if it were empty. */
    @Override
    public int m_5866_(ItemStack stack) {
        int full = stack.m_41741_();
        ItemStack probe = stack.m_255036_(full);
        ItemStack current = handler.getStackInSlot(handlerSlot);
        if (handler instanceof IItemHandlerModifiable modifiable) {
            modifiable.setStackInSlot(handlerSlot, ItemStack.f_41583_);
            ItemStack rest = modifiable.insertItem(handlerSlot, probe, true);
            modifiable.setStackInSlot(handlerSlot, current);
            return full - rest.m_41613_();
        }
        // Cannot empty the slot: what is there plus what would still go in.
        ItemStack rest = handler.insertItem(handlerSlot, probe, true);
        return current.m_41613_() + full - rest.m_41613_();
    }

    @Override public boolean m_8010_(Player player) { return !handler.extractItem(handlerSlot, 1, true).m_41619_(); }

    @Override public ItemStack m_6201_(int amount) { return handler.extractItem(handlerSlot, amount, false); }
}
