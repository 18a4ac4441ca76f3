// Stand-in for Minecraft 1.20.1: the player's 36 slots (0-8 hotbar, 9-35 main).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SIZE = 36;
    public final Player f_35978_;
    public final NonNullList<ItemStack> items;
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
        this.items = NonNullList.withSize(SIZE, ItemStack.f_41583_);
    }

    /** A view sharing {@code shared}'s item list (the client's inventory of a server player). */
    public Inventory(Player player, Inventory shared) {
        this.f_35978_ = player;
        this.items = shared.items;
        this.selected = shared.selected;
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.f_41583_; }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override public int m_6643_() { return items.size(); }

    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /**
     * Adds as much of the stack as fits: first onto stacks of the same item and tag (the selected
     * slot first), then into the first empty slot, repeating while it makes progress. The stack
     * shrinks by what was added. True when all of it was added; a creative player's leftover is
     * discarded, as in vanilla.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before;
        do {
            before = stack.m_41613_();
            int slot = slotWithRoomFor(stack);
            if (slot < 0) slot = firstEmpty();
            if (slot < 0) break;
            addInto(slot, stack);
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (!stack.m_41619_() && f_35978_ != null && f_35978_.m_7500_()) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41619_();
    }

    private int slotWithRoomFor(ItemStack stack) {
        if (hasRoom(getSelected(), stack)) return selected;
        for (int i = 0; i < items.size(); i++) if (hasRoom(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRoom(ItemStack stored, ItemStack stack) {
        return !stored.m_41619_() && ItemStack.m_150942_(stored, stack) && stored.m_41741_() > 1
                && stored.m_41613_() < Math.min(stored.m_41741_(), getMaxStackSize());
    }

    private int firstEmpty() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    private void addInto(int slot, ItemStack stack) {
        ItemStack stored = items.get(slot);
        int room = Math.min(stack.m_41741_(), getMaxStackSize()) - stored.m_41613_();
        int n = Math.min(stack.m_41613_(), room);
        if (n <= 0) return;
        if (stored.m_41619_()) items.set(slot, stack.m_255036_(n));
        else stored.m_41769_(n);
        stack.m_41774_(n);
    }
}
