// Stand-in for Productive Bees (1.20.1): PB's bee entity types.
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.common.entity.bee.ProductiveBee;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ProductiveBees.MODID);

    /** The fake player a wanna bee kills mobs as. */
    public static final UUID WANNA_BEE_UUID = UUID.nameUUIDFromBytes("productivebees:wanna_bee".getBytes(StandardCharsets.UTF_8));

    /** One entity type for every data-defined bee; the instance's "type" names which bee it is. */
    public static final RegistryObject<EntityType<ConfigurableBee>> CONFIGURABLE_BEE = ENTITIES.register("configurable_bee",
            () -> new EntityType<ConfigurableBee>(ConfigurableBee::new));
    /** Its flowers are the blocks of productivebees:lumber; it copies the one it visits (BeeHelper.getBeeProduce). */
    public static final RegistryObject<EntityType<ProductiveBee>> LUMBER_BEE = ENTITIES.register("lumber_bee",
            () -> new EntityType<ProductiveBee>((type, level) -> new ProductiveBee(type, level, ModTags.LUMBER)));
    /** Its flowers are the blocks of productivebees:quarry; it copies the one it visits. */
    public static final RegistryObject<EntityType<ProductiveBee>> QUARRY_BEE = ENTITIES.register("quarry_bee",
            () -> new EntityType<ProductiveBee>((type, level) -> new ProductiveBee(type, level, ModTags.QUARRY)));

    private ModEntities() {}
}
