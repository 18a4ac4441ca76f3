// Stand-in for Productive Bees (1.20.1): PB's JEI plugin constants (its recipe types and the bee ingredient type).
package cy.jdkdigital.productivebees.compat.jei;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.recipe.CentrifugeRecipe;
import cy.jdkdigital.productivebees.compat.jei.ingredients.BeeIngredient;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the constants: the stand-in registers no PB categories (it has no advanced-beehive or
 * flowering recipe classes, so those two types carry Object).
 */
public class ProductiveBeesJeiPlugin implements IModPlugin {
    public static final ResourceLocation PLUGIN_UID = new ResourceLocation(ProductiveBees.MODID, "productivebees");

    public static final RecipeType<Object> ADVANCED_BEEHIVE_TYPE = RecipeType.create(ProductiveBees.MODID, "advanced_beehive", Object.class);
    public static final RecipeType<Object> BEE_FLOWERING_TYPE = RecipeType.create(ProductiveBees.MODID, "bee_flowering", Object.class);
    public static final RecipeType<CentrifugeRecipe> CENTRIFUGE_TYPE = RecipeType.create(ProductiveBees.MODID, "centrifuge", CentrifugeRecipe.class);

    public static final IIngredientType<BeeIngredient> BEE_INGREDIENT = IIngredientType.of("productivebees:bee", BeeIngredient.class);

    @Override
    public ResourceLocation getPluginUid() { return PLUGIN_UID; }
}
