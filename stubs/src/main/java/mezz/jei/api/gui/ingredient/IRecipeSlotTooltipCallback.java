// Stand-in for JEI (1.20.1): adds lines to a recipe slot's tooltip.
package mezz.jei.api.gui.ingredient;

import net.minecraft.network.chat.Component;

import java.util.List;

@FunctionalInterface
public interface IRecipeSlotTooltipCallback {
    void onTooltip(IRecipeSlotView recipeSlotView, List<Component> tooltip);
}
