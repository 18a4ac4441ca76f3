// Stand-in for Minecraft 1.20.1: registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Registries {
    public static final ResourceKey<Registry<Block>> f_256747_ = BuiltInRegistries.BLOCK.getRegistryKey();
    public static final ResourceKey<Registry<Item>> ITEM = BuiltInRegistries.f_257033_.getRegistryKey();
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE = BuiltInRegistries.ENTITY_TYPE.getRegistryKey();
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = BuiltInRegistries.CREATIVE_MODE_TAB.getRegistryKey();

    private Registries() {}
}
