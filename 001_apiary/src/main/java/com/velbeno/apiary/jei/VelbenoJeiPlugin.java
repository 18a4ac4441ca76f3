/*
 * Registers the mod with JEI: one category for multi-job recipes, filled with the MultiJobRecipe
 * recipes of the client level's recipe manager. When Productive Bees is loaded, it also adds this
 * mod's blocks as catalysts for Productive Bees categories and installs the two screen handlers
 * that expose bees and fluids under the mouse. Each Productive Bees step is guarded by the mod
 * check and a catch that logs a warning, so a failure there leaves the core category and recipes
 * in place.
 */
package com.velbeno.apiary.jei;

import com.velbeno.apiary.ModMain;
import com.velbeno.apiary.client.screen.InputBlockScreen;
import com.velbeno.apiary.client.screen.Simple9x3Screen;
import com.velbeno.apiary.recipe.MultiJobRecipe;
import com.velbeno.apiary.registry.ModBlocks;

import cy.jdkdigital.productivebees.compat.jei.ProductiveBeesJeiPlugin;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

@JeiPlugin
public class VelbenoJeiPlugin implements IModPlugin {

    /**
     * Unique id JEI uses to tell this plugin apart from others.
     */
    public static final ResourceLocation ID = new ResourceLocation("mystianapiary", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new MultiJobRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The recipes come from the recipe manager of the level the client is in.
        registration.addRecipes(MultiJobRecipeCategory.RECIPE_TYPE,
                Minecraft.m_91087_().f_91073_.m_7465_().m_44013_(MultiJobRecipe.TYPE));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The category constants used below belong to Productive Bees, so registration stops here
        // when that mod is absent.
        if (!ModList.get().isLoaded("productivebees")) return;
        try {
            // Upgrade and input blocks both become catalysts for the advanced beehive category,
            // the flower block for flowering and the output block for centrifuge.
            ItemStack upgradeStack = new ItemStack(ModBlocks.UPGRADE_BLOCK.get());
            registration.addRecipeCatalyst(upgradeStack, ProductiveBeesJeiPlugin.ADVANCED_BEEHIVE_TYPE);

            ItemStack inputStack = new ItemStack(ModBlocks.INPUT_BLOCK.get());
            registration.addRecipeCatalyst(inputStack, ProductiveBeesJeiPlugin.ADVANCED_BEEHIVE_TYPE);

            ItemStack flowerStack = new ItemStack(ModBlocks.FLOWER_BLOCK.get());
            registration.addRecipeCatalyst(flowerStack, ProductiveBeesJeiPlugin.BEE_FLOWERING_TYPE);

            ItemStack outputStack = new ItemStack(ModBlocks.OUTPUT_BLOCK.get());
            registration.addRecipeCatalyst(outputStack, ProductiveBeesJeiPlugin.CENTRIFUGE_TYPE);
        } catch (Exception e) {
            // Only the message is logged, and any catalysts after the one that failed are not
            // registered, since all four share one try.
            ModMain.LOGGER.warn("Failed to register PB JEI catalysts: {}", e.getMessage());
        }
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        if (!ModList.get().isLoaded("productivebees")) return;
        try {
            registration.addGuiContainerHandler(InputBlockScreen.class, new InputBlockJeiHandler());
            registration.addGuiContainerHandler(Simple9x3Screen.class, new OutputBlockJeiHandler());
        } catch (Exception e) {
            ModMain.LOGGER.warn("Failed to register JEI GUI handlers: {}", e.getMessage());
        }
    }
}
