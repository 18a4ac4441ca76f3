// Stand-in for Productive Bees (1.20.1): the PB blocks the apiary mod uses.
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.block.AmberBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ProductiveBees.MODID);

    /** Holds a mob in amber; its block entity keeps the mob's data. */
    public static final RegistryObject<Block> AMBER = BLOCKS.register("amber", () -> new AmberBlock(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> COMB_MILKY = BLOCKS.register("comb_milky", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> COMB_GHOSTLY = BLOCKS.register("comb_ghostly", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> COMB_POWDERY = BLOCKS.register("comb_powdery", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    /** The comb block of every configurable bee; its item carries the bee type in EntityTag. */
    public static final RegistryObject<Block> CONFIGURABLE_COMB = BLOCKS.register("configurable_comb", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    /** The block of the honey fluid. */
    public static final RegistryObject<Block> HONEY = BLOCKS.register("honey", () -> new Block(BlockBehaviour.Properties.m_284310_()));

    private ModBlocks() {}
}
