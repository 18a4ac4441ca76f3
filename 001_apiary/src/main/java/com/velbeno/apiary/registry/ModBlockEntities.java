/*
 * Registers four block entity types in the "mystianapiary" namespace, each tied to the blocks that
 * may host it. Input, flower and output entities each accept four blocks, the base block and tiers
 * one to three, while the upgrade entity accepts one block. Each builder runs inside a deferred
 * supplier, so the ModBlocks entries are only resolved when Forge fires block entity registration,
 * after blocks exist. Passing null to the build step means no data-fixer type is attached.
 */
package com.velbeno.apiary.registry;

import com.velbeno.apiary.blockentity.FlowerBlockEntity;
import com.velbeno.apiary.blockentity.InputBlockEntity;
import com.velbeno.apiary.blockentity.OutputBlockEntity;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "mystianapiary");

    /**
     * A tier block left out of this list is not a valid host, so that tier would get no
     * InputBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<InputBlockEntity>> INPUT_BLOCK =
            BLOCK_ENTITIES.register("input_block", () -> BlockEntityType.Builder.m_155273_(InputBlockEntity::new, ModBlocks.INPUT_BLOCK.get(),  ModBlocks.INPUT_BLOCK_T1.get(),  ModBlocks.INPUT_BLOCK_T2.get(),  ModBlocks.INPUT_BLOCK_T3.get()).m_58966_(null));
    
    public static final RegistryObject<BlockEntityType<FlowerBlockEntity>> FLOWER_BLOCK =
            BLOCK_ENTITIES.register("flower_block", () -> BlockEntityType.Builder.m_155273_(FlowerBlockEntity::new, ModBlocks.FLOWER_BLOCK.get(), ModBlocks.FLOWER_BLOCK_T1.get(), ModBlocks.FLOWER_BLOCK_T2.get(), ModBlocks.FLOWER_BLOCK_T3.get()).m_58966_(null));
    
    /**
     * The upgrade block has no tiers, so it is the only valid block for this type.
     */
    public static final RegistryObject<BlockEntityType<UpgradeBlockEntity>> UPGRADE_BLOCK =
            BLOCK_ENTITIES.register("upgrade_block", () -> BlockEntityType.Builder.m_155273_(UpgradeBlockEntity::new, ModBlocks.UPGRADE_BLOCK.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<OutputBlockEntity>> OUTPUT_BLOCK =
            BLOCK_ENTITIES.register("output_block", () -> BlockEntityType.Builder.m_155273_(OutputBlockEntity::new, ModBlocks.OUTPUT_BLOCK.get(), ModBlocks.OUTPUT_BLOCK_T1.get(), ModBlocks.OUTPUT_BLOCK_T2.get(), ModBlocks.OUTPUT_BLOCK_T3.get()).m_58966_(null));
}
