// Stand-in for Minecraft 1.20.1 / Forge 47: a kind of recipe, compared by identity.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /** minecraft:crafting, registered when this interface is first touched. */
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");

    /** Forge's helper: a recipe type whose toString is its id (not registered). */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        String name = id.toString();
        return new RecipeType<>() {
            @Override public String toString() { return name; }
        };
    }

    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return BuiltInRegistries.RECIPE_TYPE.register(id, simple(id));
    }
}
