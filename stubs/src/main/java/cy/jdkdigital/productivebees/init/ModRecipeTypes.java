// Stand-in for Productive Bees (1.20.1): PB's recipe types and serializers (only the centrifuge).
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.recipe.CentrifugeRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeTypes {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, ProductiveBees.MODID);
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, ProductiveBees.MODID);

    /** Reads "type": "productivebees:centrifuge" recipes. */
    public static final RegistryObject<RecipeSerializer<?>> CENTRIFUGE = RECIPE_SERIALIZERS.register("centrifuge", CentrifugeRecipe.Serializer::new);

    public static final RegistryObject<RecipeType<CentrifugeRecipe>> CENTRIFUGE_TYPE = RECIPE_TYPES.register("centrifuge",
            () -> RecipeType.simple(new ResourceLocation(ProductiveBees.MODID, "centrifuge")));

    private ModRecipeTypes() {}
}
