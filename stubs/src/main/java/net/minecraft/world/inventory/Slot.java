// Stand-in for Minecraft 1.20.1: one slot of a menu, a view of one container slot at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.Optional;

public class Slot {
    public final Container container;
    private final int slot;
    /** Index in the menu's slot list, set by addSlot. */
    public int index;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return container.m_8020_(slot); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) {
        container.setItem(slot, stack);
        m_6654_();
    }

    public void m_6654_() { container.setChanged(); }

    public boolean m_5857_(ItemStack stack) { return true; }

    public boolean m_8010_(Player player) { return true; }

    public int m_6641_() { return container.getMaxStackSize(); }

    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    public ItemStack m_6201_(int amount) { return container.removeItem(slot, amount); }

    public void onTake(Player player, ItemStack taken) { m_6654_(); }

    /** Whether a player may both take from and put into this slot. */
    public boolean allowModification(Player player) { return m_8010_(player) && m_5857_(m_7993_()); }

    /** Puts up to {@code increment} items of {@code stack} into this slot; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack stored = m_7993_();
        int n = Math.min(Math.min(increment, stack.m_41613_()), m_5866_(stack) - stored.m_41613_());
        if (n <= 0) return stack;
        if (stored.m_41619_()) {
            m_5852_(stack.m_255036_(n));
            stack.m_41774_(n);
        } else if (ItemStack.m_150942_(stored, stack)) {
            stack.m_41774_(n);
            stored.m_41769_(n);
            m_5852_(stored);
        }
        return stack;
    }

    /** Takes up to min(count, limit) items out, if the player may. */
    public Optional<ItemStack> tryRemove(int count, int limit, Player player) {
        if (!m_8010_(player)) return Optional.empty();
        if (!allowModification(player) && limit < m_7993_().m_41613_()) return Optional.empty();
        ItemStack taken = m_6201_(Math.min(count, limit));
        if (taken.m_41619_()) return Optional.empty();
        if (m_7993_().m_41619_()) m_5852_(ItemStack.f_41583_);
        return Optional.of(taken);
    }
}
