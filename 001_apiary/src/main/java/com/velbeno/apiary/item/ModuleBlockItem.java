/*
 * Block item for the apiary's module boxes. Its tooltip describes the box's role and tier-scaled
 * capacity, then marks stacks whose saved block-entity data still holds something. The tier comes
 * from the block when it implements ModuleTier.Tiered, otherwise BASE. The block's class chooses
 * an input, flower, output or upgrade branch, and any other block gets no role lines. The contents
 * check reads the block-entity tag stored on the stack and looks for items, bee inhabitants or
 * fluid.
 */
package com.velbeno.apiary.item;

import com.velbeno.apiary.block.FlowerBlock;
import com.velbeno.apiary.block.InputBlock;
import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.block.OutputBlock;
import com.velbeno.apiary.block.UpgradeBlock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a module box's tier-scaled caps (from {@link ModuleTier}) and whether its stored
 * block-entity data still holds anything.
 */
public class ModuleBlockItem extends BlockItem {

    public ModuleBlockItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        Block b = m_40614_();
        // Blocks without a tier fall back to BASE, so tier.slots and tier.itemCapacity are always
        // available below.
        ModuleTier tier = b instanceof ModuleTier.Tiered tiered ? tiered.getTier() : ModuleTier.BASE;
        if (b instanceof InputBlock) {
            tooltip.add(Component.m_237115_("tooltip.mystianapiary.box.input")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("tooltip.mystianapiary.box.input.cap", tier.slots)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (b instanceof FlowerBlock) {
            tooltip.add(Component.m_237115_("tooltip.mystianapiary.box.flower")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("tooltip.mystianapiary.box.flower.cap", tier.slots)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (b instanceof OutputBlock) {
            tooltip.add(Component.m_237115_("tooltip.mystianapiary.box.output")
                    .m_130940_(ChatFormatting.GRAY));
            // Output boxes show both the tier's slot count and its item capacity, while input and
            // flower boxes show only slots.
            tooltip.add(Component.m_237110_("tooltip.mystianapiary.box.output.cap", tier.slots, tier.itemCapacity)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (b instanceof UpgradeBlock) {
            // Upgrade boxes get a description line but no capacity line.
            tooltip.add(Component.m_237115_("tooltip.mystianapiary.box.upgrade")
                    .m_130940_(ChatFormatting.GRAY));
        }
        // The stack's stored block-entity tag may be absent, and hasStoredContents treats a null
        // tag as empty.
        if (hasStoredContents(BlockItem.m_186336_(stack))) {
            tooltip.add(Component.m_237115_("tooltip.mystianapiary.box.contents").m_130940_(ChatFormatting.GREEN));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Returns true at the first source of contents it finds, checking in order: the big item list,
     * inhabitants, the nested inv Items list, then fluid tanks.
     */
    private static boolean hasStoredContents(@Nullable CompoundTag data) {
        if (data == null) return false;
        // getList returns an empty list for a missing key or a key of another type, so a box that
        // never stored items counts as empty.
        if (!data.m_128437_("items_big", Tag.TAG_COMPOUND).isEmpty()) return true;
        if (!data.m_128437_("inhabitants", Tag.TAG_COMPOUND).isEmpty()) return true;
        // Looks inside the nested "inv" compound only when that key exists.
        if (data.m_128441_("inv") && !data.m_128469_("inv").m_128437_("Items", Tag.TAG_COMPOUND).isEmpty()) return true;
        for (Tag t : data.m_128437_("fluid_tanks", Tag.TAG_COMPOUND)) {
            // A missing Amount reads as 0, so only tanks with a positive amount count as contents.
            if (t instanceof CompoundTag ft && ft.m_128451_("Amount") > 0) return true;
        }
        return false;
    }
}
