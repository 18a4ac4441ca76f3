/*
 * Item that, used on one specific module box block, replaces it with another block and moves the
 * contents across. On the server it empties the old block entity's item slots into a list, also
 * takes fluids from output boxes and the saved tag from input boxes, then swaps the block state.
 * Afterwards it inserts the items, pours in the fluids and loads the tag into the new block
 * entity. Items that do not fit are dropped at the block, and one upgrade is used up unless the
 * player is in creative mode.
 */
package com.velbeno.apiary.item;

import com.velbeno.apiary.blockentity.InputBlockEntity;
import com.velbeno.apiary.blockentity.OutputBlockEntity;
import com.velbeno.apiary.blockentity.TieredModule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * In-world upgrade for module boxes: used on a box of the source block, it swaps it for the
 * target block, carrying over items, fluids and bees. Items that no longer fit are dropped.
 */
public class TierUpgradeItem extends Item {

    /**
     * Both suppliers are resolved at use time rather than in the constructor.
     */
    private final Supplier<? extends Block> fromBlock;
    private final Supplier<? extends Block> toBlock;

    public TierUpgradeItem(Supplier<? extends Block> fromBlock, Supplier<? extends Block> toBlock,
                           Properties props) {
        super(props);
        this.fromBlock = fromBlock;
        this.toBlock = toBlock;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.mystianapiary.tier_upgrade").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.mystianapiary.tier_upgrade.no_skip").m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState oldState = level.m_8055_(pos);
        // Any block other than the source block passes, so other interactions can still run.
        if (oldState.m_60734_() != fromBlock.get()) return InteractionResult.PASS;

        // The client only reports success; the swap itself happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Move the old module's contents out before the block is replaced.
        BlockEntity oldBe = level.m_7702_(pos);
        List<ItemStack> items = new ArrayList<>();
        List<FluidStack> fluids = new ArrayList<>();
        CompoundTag beeTag = null;
        // Each non-empty stack is copied and its slot emptied, so the stacks are held only in the
        // list.
        if (oldBe instanceof TieredModule oldModule) {
            ItemStackHandler oldHandler = oldModule.getItemHandler();
            for (int i = 0; i < oldHandler.getSlots(); i++) {
                ItemStack s = oldHandler.getStackInSlot(i);
                if (!s.m_41619_()) {
                    items.add(s.m_41777_());
                    oldHandler.setStackInSlot(i, ItemStack.f_41583_);
                }
            }
        }
        // Output boxes also have one fluid tank per slot; null or empty tanks are skipped.
        if (oldBe instanceof OutputBlockEntity oldOut) {
            for (int i = 0; i < oldOut.getSlotCount(); i++) {
                FluidTank t = oldOut.getFluidTank(i);
                if (t != null && !t.isEmpty()) {
                    fluids.add(t.getFluid().copy());
                    t.setFluid(FluidStack.EMPTY);
                }
            }
        } else if (oldBe instanceof InputBlockEntity oldInput) {
            // The input box's bees are captured in its full saved tag, then cleared from the old
            // block entity.
            beeTag = oldBe.m_187482_();
            oldInput.clearAllInhabitants();
        }

        // withPropertiesOf copies the state properties the two blocks share. Flag 3 updates
        // neighbours and sends the change to clients.
        BlockState newState = toBlock.get().m_152465_(oldState);
        level.m_7731_(pos, newState, 3);

        // The new block entity is looked up after the swap and may be of another type or null, so
        // each branch checks its type.
        BlockEntity newBe = level.m_7702_(pos);
        if (newBe instanceof TieredModule newModule) {
            ItemStackHandler newHandler = newModule.getItemHandler();
            for (ItemStack s : items) {
                // Tops up existing stacks before using empty slots. For example, 64 items with
                // room for 40 leaves 24 to be dropped.
                ItemStack leftover = ItemHandlerHelper.insertItemStacked(newHandler, s, false);
                if (!leftover.m_41619_()) {
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), leftover);
                }
            }
        }
        if (newBe instanceof OutputBlockEntity newOut) {
            for (FluidStack f : fluids) {
                newOut.insertFluid(f);
            }
        }
        if (newBe instanceof InputBlockEntity && beeTag != null) {
            // Only runs when the old box was an input box. The whole captured tag is loaded, so
            // the bees are restored with it.
            newBe.m_142466_(beeTag);
        }
        // Marks the new block entity as changed so the inserted contents are saved.
        if (newBe != null) newBe.m_6596_();

        // When no player is attached to the use, the upgrade is consumed as well.
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_7500_()) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
