// Stand-in for Minecraft 1.20.1: the vanilla items the mod and its tests use, under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Only a handful of the vanilla items; the diamond axe is a plain item, without vanilla's
 * durability or axe use.
 */
public final class Items {
    /**
     * Vanilla registers air as an AirItem, not a BlockItem.
     */
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = register(Blocks.STONE);
    public static final Item DIRT = register(Blocks.DIRT);
    public static final Item OAK_LOG = register(Blocks.OAK_LOG);
    public static final Item DANDELION = register(Blocks.DANDELION);
    public static final Item POPPY = register(Blocks.POPPY);
    public static final Item f_42789_ = register(Blocks.f_50720_);
    public static final Item f_42784_ = register("honeycomb", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42391_ = register("diamond_axe", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42524_ = register("clock", new Item(new Item.Properties()));
    public static final Item f_42446_ = register("bucket", new BucketItem(Fluids.f_76191_, new Item.Properties().m_41487_(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().m_41487_(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().m_41487_(1)));

    private Items() {}

    private static Item register(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).m_135815_(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(name), item);
    }
}
