// Stand-in for JEI (1.20.1): a slot of a shown recipe.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

import java.util.Optional;

public interface IRecipeSlotView {
    /** The item stack the slot shows now, if it shows one. */
    Optional<ItemStack> getDisplayedItemStack();

    RecipeIngredientRole getRole();
}
