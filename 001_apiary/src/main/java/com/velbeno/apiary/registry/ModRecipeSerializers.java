/*
 * Registers two recipe serializers, box_upgrade and multi_job, in a deferred register whose
 * suppliers build each serializer when registration runs.
 */
package com.velbeno.apiary.registry;

import com.velbeno.apiary.recipe.BoxUpgradeRecipe;
import com.velbeno.apiary.recipe.MultiJobRecipeSerializer;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipeSerializers {

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "mystianapiary");

    /**
     * The constructor reference is the supplier, so a BoxUpgradeRecipe.Serializer is created only
     * when the register fires, not when this class loads.
     */
    public static final RegistryObject<RecipeSerializer<?>> BOX_UPGRADE =
            RECIPE_SERIALIZERS.register("box_upgrade", BoxUpgradeRecipe.Serializer::new);

    /**
     * "multi_job" is the serializer id of MultiJobRecipe, the same id ModRecipeTypes gives its type.
     */
    public static final RegistryObject<RecipeSerializer<?>> MULTI_JOB =
            RECIPE_SERIALIZERS.register("multi_job", MultiJobRecipeSerializer::new);

    /**
     * The constructor is private, so the class serves only as a holder for its static registry
     * fields.
     */
    private ModRecipeSerializers() {}
}
