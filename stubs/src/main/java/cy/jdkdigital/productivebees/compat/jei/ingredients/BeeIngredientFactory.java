// Stand-in for Productive Bees (1.20.1): the bee ingredients JEI knows, by bee type id.
package cy.jdkdigital.productivebees.compat.jei.ingredients;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.init.ModEntities;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * A name is known when it is the id of a registered entity type whose entities are bees
 * (minecraft:bee, productivebees:lumber_bee...), or, since the stand-in has no bee data packs, any
 * other productivebees: id, which counts as a configurable bee type made by
 * productivebees:configurable_bee. Other names give a supplier of null.
 */
public final class BeeIngredientFactory {
    private static final Map<String, Optional<BeeIngredient>> INGREDIENTS = new HashMap<>();

    private BeeIngredientFactory() {}

    public static Supplier<BeeIngredient> getIngredient(String name) {
        return () -> INGREDIENTS.computeIfAbsent(name, BeeIngredientFactory::create).orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static Optional<BeeIngredient> create(String name) {
        if (name == null || name.isEmpty()) return Optional.empty();
        ResourceLocation id;
        try {
            id = new ResourceLocation(name);
        } catch (RuntimeException e) {
            return Optional.empty();
        }
        if (ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (makesBees(type)) return Optional.of(new BeeIngredient(id, (EntityType<? extends Bee>) type, type == ModEntities.CONFIGURABLE_BEE.get()));
            return Optional.empty();
        }
        if (ProductiveBees.MODID.equals(id.m_135827_()) && ModEntities.CONFIGURABLE_BEE.isPresent()) {
            return Optional.of(new BeeIngredient(id, ModEntities.CONFIGURABLE_BEE.get(), true));
        }
        return Optional.empty();
    }

    /** Whether the type's entities are bees (tried by making one outside any level). */
    private static boolean makesBees(EntityType<?> type) {
        try {
            return type.m_20615_(null) instanceof Bee;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
