// Stand-in for Minecraft 1.20.1: placing a block; it goes into the clicked block if that is air, else beside it on the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.level, context.player, context.hand, context.itemStack, context.hitResult);
        BlockPos clicked = hitResult.blockPos();
        this.placePos = level.m_8055_(clicked).isAir() ? clicked : clicked.m_121945_(hitResult.direction());
    }

    @Override
    public BlockPos m_8083_() { return placePos; }
}
