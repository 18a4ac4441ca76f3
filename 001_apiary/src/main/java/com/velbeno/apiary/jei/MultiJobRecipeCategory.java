/*
 * Defines how multi-job recipes appear in JEI. It pairs a category tied to the multi_job recipe
 * type with a 176 by 66 background from the mod's texture and a layout of two stacked input slots
 * on the left and one output slot on the right. The output slot cycles through the item output
 * and, when the two differ, the block output. Its tooltip callback labels which variant is shown
 * and names the recipe's bee type when one is set.
 */
package com.velbeno.apiary.jei;

import com.velbeno.apiary.recipe.MultiJobRecipe;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MultiJobRecipeCategory implements IRecipeCategory<MultiJobRecipe> {
    /**
     * The namespace and path are the same as those ModRecipeTypes registers multi_job under.
     */
    public static final RecipeType<MultiJobRecipe> RECIPE_TYPE = RecipeType.create("mystianapiary", "multi_job", MultiJobRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public MultiJobRecipeCategory(IGuiHelper guiHelper) {
        // Only the 176 by 66 region at the texture's top-left corner is drawn, and the slot
        // coordinates passed in setRecipe are placed relative to it.
        background = guiHelper.createDrawable(new ResourceLocation("mystianapiary", "textures/gui/jei_background.png"), 0, 0, 176, 66);
        icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(Items.f_42524_));
    }

    @Override
    public RecipeType<MultiJobRecipe> getRecipeType() { return RECIPE_TYPE; }

    @Override
    public Component getTitle() { return Component.m_237115_("jei.mystianapiary.category"); }

    @Override
    public IDrawable getBackground() { return background; }

    @Override
    public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MultiJobRecipe recipe, IFocusGroup focuses) {
        // Inputs: A above B on the left. Output on the right.
        builder.addSlot(RecipeIngredientRole.INPUT, 26, 18).addItemStack(recipe.getInputA());
        builder.addSlot(RecipeIngredientRole.INPUT, 26, 36).addItemStack(recipe.getInputB());
        // Build JEI outputs list: show both block and item outputs (dedupe if same)
        List<ItemStack> outputs = new ArrayList<>();
        // Each candidate is listed only when m_41619_ is false for it, so the output slot can end
        // up holding two, one or no stacks.
        if (!recipe.getOutput().m_41619_()) {
            outputs.add(recipe.getOutput());
        }
        if (!recipe.getBlockOutput().m_41619_() && !ItemStack.m_150942_(recipe.getBlockOutput(), recipe.getOutput())) {
            outputs.add(recipe.getBlockOutput());
        }
        builder.addSlot(RecipeIngredientRole.OUTPUT, 152, 18).addItemStacks(outputs)
            .addTooltipCallback((slotView, tooltip) -> slotView.getDisplayedItemStack().ifPresent(s -> {
                // annotate which output variant is shown and the bee type, if any
                if (ItemStack.m_150942_(s, recipe.getBlockOutput()) && !ItemStack.m_150942_(s, recipe.getOutput())) {
                    tooltip.add(Component.m_237113_("Variant: Block Output"));
                } else if (ItemStack.m_150942_(s, recipe.getOutput())) {
                    tooltip.add(Component.m_237113_("Variant: Item Output"));
                }
                if (recipe.getBeeType() != null) {
                    tooltip.add(Component.m_237113_("Bee: " + recipe.getBeeType().toString()));
                }
            }));
    }
}
