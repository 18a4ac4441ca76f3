// Stand-in for Minecraft 1.20.1: the item of a block; using it places the block and hands its BlockEntityTag to the new block entity.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Places its block at the used position, merges the stack's BlockEntityTag into the new block
 * entity server-side, and spends one item outside creative.
 */
public class BlockItem extends Item {
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block m_40614_() { return block; }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    public static CompoundTag m_186336_(ItemStack stack) { return stack.m_41737_("BlockEntityTag"); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        BlockState state = block.m_5573_(place);
        // Only air is replaced here; Minecraft also places into replaceable blocks.
        if (state == null || !level.m_8055_(pos).isAir()) return InteractionResult.FAIL;
        level.m_7731_(pos, state, 11);
        CompoundTag data = m_186336_(place.m_43722_());
        BlockEntity be = level.m_7702_(pos);
        if (data != null && be != null && !level.f_46443_) {
            CompoundTag merged = be.m_187482_().m_128391_(data);
            be.m_142466_(merged);
            be.m_6596_();
        }
        if (place.m_43723_() == null || !place.m_43723_().m_7500_()) place.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
