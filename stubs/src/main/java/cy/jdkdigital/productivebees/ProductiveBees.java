// Stand-in for Productive Bees (1.20.1): the mod's entry point; the host calls register when it loads PB.
package cy.jdkdigital.productivebees;

import cy.jdkdigital.productivebees.init.ModBlockEntityTypes;
import cy.jdkdigital.productivebees.init.ModBlocks;
import cy.jdkdigital.productivebees.init.ModEntities;
import cy.jdkdigital.productivebees.init.ModFluids;
import cy.jdkdigital.productivebees.init.ModItems;
import cy.jdkdigital.productivebees.init.ModRecipeTypes;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public final class ProductiveBees {
    public static final String MODID = "productivebees";

    private ProductiveBees() {}

    /**
     * Attaches every PB deferred register to the given bus and registers PB's config
     * (read from config/productivebees-common.toml by the host).
     */
    public static void register(IEventBus bus) {
        ModFluids.FLUIDS.register(bus);
        ModBlocks.BLOCKS.register(bus);
        ModEntities.ENTITIES.register(bus);
        ModItems.ITEMS.register(bus);
        ModBlockEntityTypes.BLOCK_ENTITY_TYPES.register(bus);
        ModRecipeTypes.RECIPE_SERIALIZERS.register(bus);
        ModRecipeTypes.RECIPE_TYPES.register(bus);
        ModLoadingContext.get().getConfigs().add(new ModConfig(ModConfig.Type.COMMON, ProductiveBeesConfig.SPEC, MODID));
    }
}
