/*
 * Declares every module block together with an item of the same registry name, using two deferred
 * registers in the "mystianapiary" namespace. The input, flower and output modules each come in
 * four tiers (BASE, then TIER_1 to TIER_3), with the tier handed to the block's constructor. The
 * upgrade block has no tier. Every item is a ModuleBlockItem built through one helper, so all
 * module items share that item class. Entries are only recorded here and take effect once each
 * register is attached to an event bus.
 */
package com.velbeno.apiary.registry;

import com.velbeno.apiary.block.FlowerBlock;
import com.velbeno.apiary.block.InputBlock;
import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.block.OutputBlock;
import com.velbeno.apiary.block.UpgradeBlock;
import com.velbeno.apiary.item.ModuleBlockItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "mystianapiary");
    /**
     * ITEMS must be declared before the block fields below, because their static initialisers call
     * blockItem, which registers into ITEMS. If it were declared later it would still be null at
     * that point.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "mystianapiary");

    // Helper to create module BlockItems for our blocks
    private static RegistryObject<Item> blockItem(String name, RegistryObject<Block> block) {
        // The block is looked up inside the supplier, not when the field is set up, because the
        // block only exists after block registration has run. Forge runs that step before item
        // registration.
        return ITEMS.register(name, () -> new ModuleBlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Base tier, the first of the four input variants, all of which are listed as hosts for the
     * input block entity type.
     */
    public static final RegistryObject<Block> INPUT_BLOCK = BLOCKS.register("input_block", () -> new InputBlock(ModuleTier.BASE));
    /**
     * The item reuses the block's name, which keeps block and item ids the same for every module.
     */
    public static final RegistryObject<Item> INPUT_BLOCK_ITEM = blockItem("input_block", INPUT_BLOCK);

    /**
     * Each tier is a separate block with its own id, told apart only by the ModuleTier passed in.
     */
    public static final RegistryObject<Block> INPUT_BLOCK_T1 = BLOCKS.register("input_block_t1", () -> new InputBlock(ModuleTier.TIER_1));
    public static final RegistryObject<Item> INPUT_BLOCK_T1_ITEM = blockItem("input_block_t1", INPUT_BLOCK_T1);
    public static final RegistryObject<Block> INPUT_BLOCK_T2 = BLOCKS.register("input_block_t2", () -> new InputBlock(ModuleTier.TIER_2));
    public static final RegistryObject<Item> INPUT_BLOCK_T2_ITEM = blockItem("input_block_t2", INPUT_BLOCK_T2);
    public static final RegistryObject<Block> INPUT_BLOCK_T3 = BLOCKS.register("input_block_t3", () -> new InputBlock(ModuleTier.TIER_3));
    public static final RegistryObject<Item> INPUT_BLOCK_T3_ITEM = blockItem("input_block_t3", INPUT_BLOCK_T3);
    
    /**
     * Flower modules follow the same four-tier pattern as the input modules.
     */
    public static final RegistryObject<Block> FLOWER_BLOCK = BLOCKS.register("flower_block", () -> new FlowerBlock(ModuleTier.BASE));
    public static final RegistryObject<Item> FLOWER_BLOCK_ITEM = blockItem("flower_block", FLOWER_BLOCK);

    public static final RegistryObject<Block> FLOWER_BLOCK_T1 = BLOCKS.register("flower_block_t1", () -> new FlowerBlock(ModuleTier.TIER_1));
    public static final RegistryObject<Item> FLOWER_BLOCK_T1_ITEM = blockItem("flower_block_t1", FLOWER_BLOCK_T1);
    public static final RegistryObject<Block> FLOWER_BLOCK_T2 = BLOCKS.register("flower_block_t2", () -> new FlowerBlock(ModuleTier.TIER_2));
    public static final RegistryObject<Item> FLOWER_BLOCK_T2_ITEM = blockItem("flower_block_t2", FLOWER_BLOCK_T2);
    public static final RegistryObject<Block> FLOWER_BLOCK_T3 = BLOCKS.register("flower_block_t3", () -> new FlowerBlock(ModuleTier.TIER_3));
    public static final RegistryObject<Item> FLOWER_BLOCK_T3_ITEM = blockItem("flower_block_t3", FLOWER_BLOCK_T3);
    
    /**
     * The only block built through a constructor reference with no tier argument.
     */
    public static final RegistryObject<Block> UPGRADE_BLOCK = BLOCKS.register("upgrade_block", UpgradeBlock::new);
    public static final RegistryObject<Item> UPGRADE_BLOCK_ITEM = blockItem("upgrade_block", UPGRADE_BLOCK);

    /**
     * Output modules repeat the four-tier layout, BASE through TIER_3.
     */
    public static final RegistryObject<Block> OUTPUT_BLOCK = BLOCKS.register("output_block", () -> new OutputBlock(ModuleTier.BASE));
    public static final RegistryObject<Item> OUTPUT_BLOCK_ITEM = blockItem("output_block", OUTPUT_BLOCK);

    public static final RegistryObject<Block> OUTPUT_BLOCK_T1 = BLOCKS.register("output_block_t1", () -> new OutputBlock(ModuleTier.TIER_1));
    public static final RegistryObject<Item> OUTPUT_BLOCK_T1_ITEM = blockItem("output_block_t1", OUTPUT_BLOCK_T1);
    public static final RegistryObject<Block> OUTPUT_BLOCK_T2 = BLOCKS.register("output_block_t2", () -> new OutputBlock(ModuleTier.TIER_2));
    public static final RegistryObject<Item> OUTPUT_BLOCK_T2_ITEM = blockItem("output_block_t2", OUTPUT_BLOCK_T2);
    public static final RegistryObject<Block> OUTPUT_BLOCK_T3 = BLOCKS.register("output_block_t3", () -> new OutputBlock(ModuleTier.TIER_3));
    public static final RegistryObject<Item> OUTPUT_BLOCK_T3_ITEM = blockItem("output_block_t3", OUTPUT_BLOCK_T3);
}
