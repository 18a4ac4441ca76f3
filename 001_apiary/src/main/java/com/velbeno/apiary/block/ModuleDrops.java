package com.velbeno.apiary.block;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Preserves a module's contents when the block breaks: rebuilds the stack and copies
 * the block entity data into its {@code BlockEntityTag} tag.
 */
public final class ModuleDrops {
    private ModuleDrops() {}

    /** The item for {@code block} carrying the block entity's data, if any. */
    public static List<ItemStack> withContents(Block block, LootParams.Builder builder) {
        ItemStack drop = new ItemStack(block);
        // The loot context may carry no block entity; the drop is then a plain item.
        BlockEntity be = builder.m_287159_(LootContextParams.f_81462_);
        if (be != null) {
            CompoundTag data = be.m_187482_();
            // Empty data is not attached, so the dropped item carries no BlockEntityTag for that
            // data.
            if (!data.m_128456_()) {
                // Placing an item with a BlockEntityTag hands that data to the new block entity,
                // which restores the contents.
                drop.m_41700_("BlockEntityTag", data);
            }
        }
        return List.of(drop);
    }
}
