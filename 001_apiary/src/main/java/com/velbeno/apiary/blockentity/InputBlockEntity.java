/*
 * Keeps captured bees as BeeInhabitant entries in a sparse list indexed by slot, where null marks
 * an empty slot and only indices below the tier-derived slotCount can be filled. insertFromCage
 * decodes filled cages into inhabitants, either at a chosen slot or at the first free one, and
 * extractIntoCage puts one back into a copy of an empty cage; the automation handler also goes
 * through insertFromCage. Add and remove paths call markUpdated, and the update tag reuses the
 * save format so clients load the same list. Saves store each inhabitant with its slot index, and
 * older saves that hold only an "inv" cage inventory are converted on load.
 */
package com.velbeno.apiary.blockentity;

import com.velbeno.apiary.bee.BeeInhabitant;
import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.menu.InputBlockMenu;
import com.velbeno.apiary.registry.ModBlockEntities;

import cy.jdkdigital.productivebees.init.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Virtualised capture block. Slot count follows the tier of the placed block.
 * Bees are added by inserting filled cages.
 *
 * Internally the captured inhabitants live in a List<BeeInhabitant>; the
 * item handler exposed to automation accepts filled cages and decodes them
 * straight into the next free inhabitant slot.
 */
public class InputBlockEntity extends BlockEntity implements MenuProvider {

    /** Always sized for Tier 3 — per-tier capacity is enforced by {@link #slotCount}. */
    public static final int MAX_INHABITANTS = ModuleTier.TIER_3.slots;

    /**
     * Fixed when the block entity is built; every add path refuses indices at or above it, while
     * the list itself may be longer after loading.
     */
    public final int slotCount;

    /**
     * May be shorter than slotCount, since it grows on demand, or padded with nulls to
     * MAX_INHABITANTS after a load, so every reader bounds-checks against its size.
     */
    private final List<BeeInhabitant> inhabitants = new ArrayList<>();
    private final IItemHandler automationHandler = new AutomationItemHandler();
    /**
     * Stays empty until onLoad, so automation sees no item handler before the block entity has
     * loaded.
     */
    private LazyOptional<IItemHandler> automationCap = LazyOptional.empty();

    public InputBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INPUT_BLOCK.get(), pos, state);
        this.slotCount = ModuleTier.of(state).slots;
    }

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * Besides m_6596_, calls m_7260_ on the level with the current state as both old and new state
     * and flag 3, but only when a level is set and its f_46443_ flag is false.
     */
    private void markUpdated() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    // ------- inhabitant access --------------------------------------------------

    public List<BeeInhabitant> getInhabitants() {
        // A read-only view of the live list, so it includes the null gaps and reflects later
        // changes.
        return Collections.unmodifiableList(inhabitants);
    }

    @Nullable
    public BeeInhabitant getInhabitantAt(int index) {
        if (index < 0 || index >= inhabitants.size()) return null;
        return inhabitants.get(index);
    }

    public int getInhabitantCount() {
        // Counts non-null entries rather than using the list size, because empty slots are stored
        // as nulls.
        int n = 0;
        for (BeeInhabitant b : inhabitants) if (b != null) n++;
        return n;
    }

    /** True when every visible slot is occupied. */
    public boolean isFull() {
        // Compares against slotCount, so inhabitants loaded at indices beyond the current tier
        // still count toward being full.
        return getInhabitantCount() >= slotCount;
    }

    public void clearAllInhabitants() {
        // Entries are nulled rather than removed, so the list keeps its length and later indices
        // keep their positions.
        for (int i = 0; i < inhabitants.size(); i++) inhabitants.set(i, null);
        m_6596_();
    }

    /** Place a single inhabitant at a specific slot. */
    public boolean addInhabitantAt(int index, BeeInhabitant inhabitant) {
        if (inhabitant == null) return false;
        if (index < 0 || index >= slotCount) return false;
        // Grow list lazily so we can fill in any index without throwing.
        while (inhabitants.size() <= index) inhabitants.add(null);
        // An occupied slot is never overwritten; the caller gets false and keeps the inhabitant.
        if (inhabitants.get(index) != null) return false;
        inhabitants.set(index, inhabitant);
        markUpdated();
        return true;
    }

    /** Add to the first empty slot within the visible slot range. */
    public boolean addInhabitant(BeeInhabitant inhabitant) {
        if (inhabitant == null) return false;
        // The isFull check avoids the scan when no slot is free; the loop treats indices past the
        // list end as free, because addInhabitantAt grows the list.
        if (isFull()) return false;
        for (int i = 0; i < slotCount; i++) {
            if (i >= inhabitants.size() || inhabitants.get(i) == null) {
                return addInhabitantAt(i, inhabitant);
            }
        }
        return false;
    }

    @Nullable
    public BeeInhabitant removeInhabitant(int index) {
        if (index < 0 || index >= inhabitants.size()) return null;
        BeeInhabitant removed = inhabitants.get(index);
        if (removed == null) return null;
        // Set to null instead of removed, so the inhabitants after it keep their slot numbers.
        inhabitants.set(index, null);
        markUpdated();
        return removed;
    }

    /** Pop the highest-index inhabitant. */
    @Nullable
    public BeeInhabitant removeLastInhabitant() {
        // Scans from the end of the whole list, so with entries only at 1 and 5 the one at 5 is
        // removed first.
        for (int i = inhabitants.size() - 1; i >= 0; i--) {
            if (inhabitants.get(i) != null) return removeInhabitant(i);
        }
        return null;
    }

    // ------- cage insert / extract -----------------------------------------------

    /**
     * Insert a filled cage stack at a specific slot.
     * @return an empty sturdy cage when a sturdy cage was used, otherwise the empty stack;
     *     null on failure.
     */
    @Nullable
    public ItemStack insertFromCage(ItemStack cageStack, int slot) {
        // Returns null on any failure (not a filled cage, an undecodable tag, or an occupied or
        // out-of-range slot) and does not touch cageStack, so null and the empty stack mean
        // different outcomes.
        if (!PBIntegration.isFilledCage(cageStack)) return null;
        BeeInhabitant inhabitant = BeeInhabitant.fromCageTag(cageStack.m_41783_());
        if (inhabitant == null) return null;
        if (!addInhabitantAt(slot, inhabitant)) return null;
        // Only a sturdy cage hands back a fresh empty cage; a plain cage leaves nothing.
        return PBIntegration.isSturdyCage(cageStack)
                ? new ItemStack(ModItems.STURDY_BEE_CAGE.get())
                : ItemStack.f_41583_;
    }

    /** Insert in the first free slot within range. */
    @Nullable
    public ItemStack insertFromCage(ItemStack cageStack) {
        if (!PBIntegration.isFilledCage(cageStack)) return null;
        if (isFull()) return null;
        BeeInhabitant inhabitant = BeeInhabitant.fromCageTag(cageStack.m_41783_());
        if (inhabitant == null) return null;
        if (!addInhabitant(inhabitant)) return null;
        return PBIntegration.isSturdyCage(cageStack)
                ? new ItemStack(ModItems.STURDY_BEE_CAGE.get())
                : ItemStack.f_41583_;
    }

    /**
     * Extract one inhabitant from {@code slot} into the given empty cage stack.
     */
    @Nullable
    public ItemStack extractIntoCage(ItemStack emptyCageStack, int slot) {
        if (!PBIntegration.isEmptyCage(emptyCageStack)) return null;
        // The inhabitant leaves the slot before the cage is built, so a null from removeInhabitant
        // means nothing changed.
        BeeInhabitant inhabitant = removeInhabitant(slot);
        if (inhabitant == null) return null;
        ItemStack filledCage = emptyCageStack.m_41777_();
        filledCage.m_41764_(1);
        filledCage.m_41751_(inhabitant.toCageTag());
        return filledCage;
    }

    /** Extract the highest-filled slot. */
    @Nullable
    public ItemStack extractIntoCage(ItemStack emptyCageStack) {
        if (!PBIntegration.isEmptyCage(emptyCageStack)) return null;
        // An empty block returns null without a scan; removeLastInhabitant then takes the highest
        // occupied index.
        if (getInhabitantCount() == 0) return null;
        BeeInhabitant inhabitant = removeLastInhabitant();
        if (inhabitant == null) return null;
        ItemStack filledCage = emptyCageStack.m_41777_();
        filledCage.m_41764_(1);
        filledCage.m_41751_(inhabitant.toCageTag());
        return filledCage;
    }

    // ------- capability ----------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        automationCap = LazyOptional.of(() -> automationHandler);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        automationCap.invalidate();
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return automationCap.cast();
        return super.getCapability(cap, side);
    }

    // ------- persistence ---------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        // Writes occupied indices below MAX_INHABITANTS, each with a "slot" key, so gaps survive a
        // reload; for example entries at 0 and 3 become two list items with slot 0 and slot 3.
        for (int i = 0; i < MAX_INHABITANTS; i++) {
            BeeInhabitant inhabitant = i < inhabitants.size() ? inhabitants.get(i) : null;
            if (inhabitant == null) continue;
            CompoundTag entry = inhabitant.toSaveTag();
            entry.m_128405_("slot", i);
            list.add(entry);
        }
        tag.m_128365_("inhabitants", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Starts from a list padded with nulls to MAX_INHABITANTS, so any saved slot index in
        // range can be set directly.
        inhabitants.clear();
        for (int i = 0; i < MAX_INHABITANTS; i++) inhabitants.add(null);

        if (tag.m_128425_("inhabitants", Tag.TAG_LIST)) {
            ListTag list = tag.m_128437_("inhabitants", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                BeeInhabitant inhabitant = BeeInhabitant.fromSaveTag(entry);
                if (inhabitant == null) continue;
                // Entries without a "slot" key fall back to their position in the list; slots
                // outside 0 to MAX_INHABITANTS minus one are dropped, as are entries fromSaveTag
                // cannot decode.
                int slot = entry.m_128441_("slot") ? entry.m_128451_("slot") : i;
                if (slot >= 0 && slot < MAX_INHABITANTS) inhabitants.set(slot, inhabitant);
            }
        }

        // Legacy migration: saves with a cage item inventory and no "inhabitants" list
        // get each filled cage stack decoded into an inhabitant at the same index.
        if (tag.m_128425_("inv", Tag.TAG_COMPOUND) && !tag.m_128441_("inhabitants")) {
            migrateFromItemSlots(tag.m_128469_("inv"));
        }
    }

    private void migrateFromItemSlots(CompoundTag invTag) {
        ItemStackHandler oldHandler =
                new ItemStackHandler(ModuleTier.BASE.slots);
        oldHandler.deserializeNBT(invTag);
        for (int i = 0; i < oldHandler.getSlots() && i < MAX_INHABITANTS; i++) {
            ItemStack stack = oldHandler.getStackInSlot(i);
            // Stacks that are not filled cages, and cages whose tag fails to decode, leave their
            // index empty.
            if (!PBIntegration.isFilledCage(stack)) continue;
            BeeInhabitant inhabitant = BeeInhabitant.fromCageTag(stack.m_41783_());
            if (inhabitant != null) inhabitants.set(i, inhabitant);
        }
        if (getInhabitantCount() > 0) m_6596_();
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries the full save data, so clients rebuild the same inhabitant list
        // the server holds.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Goes straight to the load method, which clears and rebuilds the client's list rather
        // than merging into it.
        m_142466_(tag);
    }

    // ------- menu ---------------------------------------------------------------

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.mystianapiary.input_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        return new InputBlockMenu(id, playerInventory, this);
    }

    /** All non-null inhabitants as filled cage stacks for breaking-block drops. */
    public List<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        // One BEE_CAGE item per occupied slot, each carrying that inhabitant's cage tag.
        for (BeeInhabitant inhabitant : inhabitants) {
            if (inhabitant == null) continue;
            ItemStack cage = new ItemStack(ModItems.BEE_CAGE.get());
            cage.m_41751_(inhabitant.toCageTag());
            drops.add(cage);
        }
        return drops;
    }

    // ------- automation -------------------------------------------------------

    /**
     * Exposes a single virtual slot for hoppers/pipes. Filled cages are accepted
     * one at a time while not full and decoded immediately; the leftover empty
     * cage, if any, is dropped above the block. Nothing can be extracted.
     */
    private class AutomationItemHandler implements IItemHandler {

        @Override
        public int getSlots() {
            // One virtual slot that always reads as empty, so automation sees room to push in and
            // nothing to pull out.
            return 1;
        }

        @NotNull
        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.f_41583_;
        }

        @NotNull
        @Override
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Stacks that are not filled cages, or any stack while the block is full, come back
            // unchanged so the sender keeps them.
            if (!PBIntegration.isFilledCage(stack)) return stack;
            if (isFull()) return stack;

            if (simulate) {
                // Simulation reports one item used without decoding the cage; for a stack of 3 it
                // returns a copy holding 2.
                if (stack.m_41613_() > 1) {
                    ItemStack remainder = stack.m_41777_(); remainder.m_41774_(1); return remainder;
                }
                return ItemStack.f_41583_;
            }

            // A real insert takes one cage per call and returns the rest; an empty sturdy cage
            // left over is dropped in the world at the centre of the block space above.
            ItemStack result = insertFromCage(stack);
            if (result == null) return stack;
            if (!result.m_41619_() && f_58857_ != null) {
                Containers.m_18992_(
                        f_58857_,
                        f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5,
                        result);
            }
            if (stack.m_41613_() > 1) {
                ItemStack remainder = stack.m_41777_(); remainder.m_41774_(1); return remainder;
            }
            return ItemStack.f_41583_;
        }

        @NotNull
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Automation can only push cages in.
            return ItemStack.f_41583_;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return PBIntegration.isFilledCage(stack);
        }
    }
}
