// Stand-in for Minecraft 1.20.1: a recipe of the crafting table.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> m_6671_() { return RecipeType.CRAFTING; }

    CraftingBookCategory m_245232_();
}
