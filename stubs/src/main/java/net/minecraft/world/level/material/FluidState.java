// Stand-in for Minecraft 1.20.1: a fluid as it stands in the world.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public record FluidState(Fluid fluid) {
    public BlockState m_76188_() { return fluid.legacyBlock(); }
}
