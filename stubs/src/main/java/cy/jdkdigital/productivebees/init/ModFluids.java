// Stand-in for Productive Bees (1.20.1): PB's honey fluid (productivebees:honey, bucket productivebees:honey_bucket).
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFluids {
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, ProductiveBees.MODID);

    /**
     * Vanilla Fluid is abstract; this stub constructs one directly from a bucket supplier and a
     * block-state supplier.
     */
    public static final RegistryObject<Fluid> HONEY = FLUIDS.register("honey",
            () -> new Fluid(() -> ModItems.HONEY_BUCKET.get(), () -> ModBlocks.HONEY.get().m_49966_()));

    private ModFluids() {}
}
