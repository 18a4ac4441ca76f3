/*
 * Holds the deferred register for the mod's recipe types under the mystianapiary namespace and
 * registers multi_job as an anonymous recipe type. Forge requires the register to be attached to
 * the mod event bus before MULTI_JOB can be resolved.
 */
package com.velbeno.apiary.registry;

import com.velbeno.apiary.recipe.MultiJobRecipe;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "mystianapiary");

    public static final RegistryObject<RecipeType<MultiJobRecipe>> MULTI_JOB =
            RECIPE_TYPES.register("multi_job", () -> new RecipeType<MultiJobRecipe>() {});
}
