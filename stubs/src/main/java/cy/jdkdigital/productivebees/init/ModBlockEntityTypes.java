// Stand-in for Productive Bees (1.20.1): PB's block entity types.
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.block.entity.AmberBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntityTypes {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ProductiveBees.MODID);

    public static final RegistryObject<BlockEntityType<AmberBlockEntity>> AMBER = BLOCK_ENTITY_TYPES.register("amber",
            () -> BlockEntityType.Builder.m_155273_(AmberBlockEntity::new, ModBlocks.AMBER.get()).m_58966_(null));

    private ModBlockEntityTypes() {}
}
