// Stand-in for Minecraft 1.20.1: a menu of slots with a carried stack, plain clicks and synced data.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    /** Every synced int, as (data, index) in the order they were added. */
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    private record DataSlot(ContainerData data, int index) {
        int get() { return data.m_6413_(index); }
        void set(int value) { data.m_8050_(index, value); }
    }

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) dataSlots.add(new DataSlot(data, i));
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public ItemStack m_142621_() { return carried; }

    public void m_142503_(ItemStack stack) { carried = stack; }

    /** Sending to the client is the host's part (syncTo after every command); nothing to do here. */
    public void m_38946_() {}

    /** Host-only: copies every data slot value and the carried stack into the client's menu. */
    public void syncTo(AbstractContainerMenu client) {
        int n = Math.min(dataSlots.size(), client.dataSlots.size());
        for (int i = 0; i < n; i++) client.dataSlots.get(i).set(dataSlots.get(i).get());
        client.carried = carried.m_41777_();
    }

    /** Host-only: the menu closes; a carried stack goes back into the inventory or is dropped. */
    public void removed(Player player) {
        if (!player.m_9236_().f_46443_ && !carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        }
        carried = ItemStack.f_41583_;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /** A click: PICKUP and QUICK_MOVE as in vanilla; other kinds do nothing here. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if ((type != ClickType.PICKUP && type != ClickType.QUICK_MOVE) || (button != 0 && button != 1)) return;
        boolean primary = button == 0;
        if (slotId == -999) {
            if (carried.m_41619_()) return;
            if (primary) {
                player.m_36176_(carried, true);
                carried = ItemStack.f_41583_;
            } else {
                player.m_36176_(split(carried, 1), true);
            }
        } else if (type == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            Slot slot = f_38839_.get(slotId);
            if (!slot.m_8010_(player)) return;
            // Keep moving while the menu moved something and the same item is still in the slot.
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && slot.m_7993_().m_41720_() == moved.m_41720_()) moved = m_7648_(player, slotId);
        } else {
            if (slotId < 0) return;
            pickup(f_38839_.get(slotId), primary, player);
        }
    }

    private void pickup(Slot slot, boolean primary, Player player) {
        ItemStack inSlot = slot.m_7993_();
        ItemStack held = m_142621_();
        if (inSlot.m_41619_()) {
            // Put all (or one) of the held stack down.
            if (!held.m_41619_()) m_142503_(slot.safeInsert(held, primary ? held.m_41613_() : 1));
        } else if (slot.m_8010_(player)) {
            if (held.m_41619_()) {
                // Take all (or half, rounded up).
                int n = primary ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    m_142503_(taken);
                    slot.onTake(player, taken);
                });
            } else if (slot.m_5857_(held)) {
                if (ItemStack.m_150942_(inSlot, held)) {
                    m_142503_(slot.safeInsert(held, primary ? held.m_41613_() : 1));
                } else if (held.m_41613_() <= slot.m_5866_(held)) {
                    // Swap the held stack with the slot's.
                    m_142503_(inSlot);
                    slot.m_5852_(held);
                }
            } else if (ItemStack.m_150942_(inSlot, held)) {
                // A take-only slot: top up the held stack from it.
                slot.tryRemove(inSlot.m_41613_(), held.m_41741_() - held.m_41613_(), player).ifPresent(taken -> {
                    held.m_41769_(taken.m_41613_());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.m_6654_();
    }

    /**
     * Moves the stack into slots [start, end) (walking backwards if reverse): first onto stacks of
     * the same item and tag, up to the slot's limit for it, then into the first empty slot that
     * accepts it. The stack shrinks by what moved; true if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack stored = slot.m_7993_();
                if (stored.m_41619_() || !ItemStack.m_150942_(stack, stored)) continue;
                int max = Math.min(slot.m_5866_(stored), stack.m_41741_());
                int n = Math.min(stack.m_41613_(), max - stored.m_41613_());
                if (n > 0) {
                    stack.m_41774_(n);
                    stored.m_41769_(n);
                    slot.m_6654_();
                    moved = true;
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) continue;
                int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                if (n <= 0) continue;
                slot.m_5852_(split(stack, n));
                slot.m_6654_();
                moved = true;
                break;
            }
        }
        return moved;
    }

    private static ItemStack split(ItemStack stack, int n) {
        ItemStack part = stack.m_255036_(Math.min(n, stack.m_41613_()));
        stack.m_41774_(part.m_41613_());
        return part;
    }
}
