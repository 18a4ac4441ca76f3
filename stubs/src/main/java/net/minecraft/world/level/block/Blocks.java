// Stand-in for Minecraft 1.20.1: the vanilla blocks the mod and its tests use, under their vanilla ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block OAK_LOG = register("oak_log");
    public static final Block DANDELION = register("dandelion");
    public static final Block POPPY = register("poppy");
    public static final Block f_50720_ = register("honeycomb_block");
    public static final Block WATER = register("water");
    public static final Block LAVA = register("lava");

    private Blocks() {}

    /**
     * Each is a plain Block with default properties, unlike Minecraft's, where water is a liquid
     * block.
     */
    private static Block register(String name) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation(name), new Block(BlockBehaviour.Properties.m_284310_()));
    }
}
