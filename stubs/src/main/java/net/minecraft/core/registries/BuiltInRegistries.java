// Stand-in for Minecraft 1.20.1: the built-in registries, listed in vanilla registration order.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

import java.util.List;

public final class BuiltInRegistries {
    public static final MappedRegistry<Fluid> f_257020_ = new MappedRegistry<>("fluid", "minecraft:empty");
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>("block", "minecraft:air");
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>("entity_type", "minecraft:pig");
    public static final MappedRegistry<Item> f_257033_ = new MappedRegistry<>("item", "minecraft:air");
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>("block_entity_type", null);
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>("menu", null);
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = new MappedRegistry<>("recipe_type", null);
    public static final MappedRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = new MappedRegistry<>("recipe_serializer", null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>("creative_mode_tab", null);

    /** Every registry, in the order registration fires. */
    public static final List<MappedRegistry<?>> ORDER = List.of(f_257020_, BLOCK, ENTITY_TYPE, f_257033_,
            BLOCK_ENTITY_TYPE, MENU, RECIPE_TYPE, RECIPE_SERIALIZER, CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}
}
