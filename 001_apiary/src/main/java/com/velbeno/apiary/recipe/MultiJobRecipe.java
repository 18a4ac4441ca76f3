/*
 * Describes a two-input job in which slot 0 of a container must match inputA and slot 1 must match
 * inputB. Besides the item output it carries a block output, a processing time and an optional bee
 * id. Recipes come either from the serializer, which never passes a bee id, or from forBee, which
 * builds a bee-cage input for one bee.
 */
package com.velbeno.apiary.recipe;

import com.velbeno.apiary.registry.ModRecipeSerializers;
import com.velbeno.apiary.registry.ModRecipeTypes;

import cy.jdkdigital.productivebees.init.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class MultiJobRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final ItemStack inputA;
    private final ItemStack inputB;
    private final ItemStack output;
    private final ItemStack blockOutput;
    private final int processingTime;
    private final @Nullable ResourceLocation beeType;

    public MultiJobRecipe(ResourceLocation id, ItemStack inputA, ItemStack inputB, ItemStack output, @Nullable ItemStack blockOutput, int processingTime) {
        this(id, inputA, inputB, output, blockOutput, processingTime, null);
    }

    public MultiJobRecipe(ResourceLocation id, ItemStack inputA, ItemStack inputB, ItemStack output, @Nullable ItemStack blockOutput, int processingTime, @Nullable ResourceLocation beeType) {
        this.id = id;
        this.inputA = inputA;
        this.inputB = inputB;
        this.output = output;
        // A null block output falls back to the item output, so a recipe without a separate block
        // result reports the same stack for both, and the JEI category then shows only one output.
        this.blockOutput = blockOutput == null ? output : blockOutput;
        this.processingTime = processingTime;
        this.beeType = beeType;
    }

    @Override
    public boolean m_5818_(Container inv, Level level) {
        // Matching is positional, so the right two items placed in swapped slots do not match.
        return ItemStack.m_150942_(inv.m_8020_(0), inputA) && ItemStack.m_150942_(inv.m_8020_(1), inputB);
    }

    @Override
    public ItemStack m_5874_(Container inv, RegistryAccess access) {
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return output.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.MULTI_JOB.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return TYPE;
    }

    /**
     * Counted in ticks; forBee always uses 100 and JSON recipes take the processing_time field.
     */
    public int getProcessingTime() {
        return processingTime;
    }

    public ItemStack getInputA() { return inputA; }
    public ItemStack getInputB() { return inputB; }
    public ItemStack getOutput() { return output; }
    public ItemStack getBlockOutput() { return blockOutput == null ? output : blockOutput; }
    public @Nullable ResourceLocation getBeeType() { return beeType; }

    /**
     * Factory helper for a per-bee recipe: a bee cage holding the given bee plus the flower yield the honeycomb,
     * with the comb block as block output.
     */
    public static MultiJobRecipe forBee(ResourceLocation beeId, ItemStack flower, ItemStack honeycomb, ItemStack combBlock) {
        // create bee cage item and set entity NBT
        ItemStack beeCage = new ItemStack(ModItems.BEE_CAGE.get());
        // The bee id string goes under the key entity, so each bee's recipe gets a cage input
        // whose data differs from every other bee's. The recipe id built next keeps only the bee's
        // path, as the comment there shows.
        beeCage.m_41784_().m_128359_("entity", beeId.toString());

        // recipe id: mystianapiary:bee_<beePath>
        ResourceLocation id = new ResourceLocation("mystianapiary", "bee_" + beeId.m_135815_());

        // processing time default 100 ticks
        return new MultiJobRecipe(id, beeCage, flower, honeycomb, combBlock, 100, beeId);
    }

    /**
     * This value is read from the deferred registry object when the class initialises, so
     * MultiJobRecipe must not be loaded before ModRecipeTypes.MULTI_JOB is registered.
     */
    public static final RecipeType<MultiJobRecipe> TYPE = ModRecipeTypes.MULTI_JOB.get();

    /**
     * Type is a separate marker with its own singleton; m_6671_ returns the registered TYPE above,
     * not Type.INSTANCE.
     */
    public static class Type implements RecipeType<MultiJobRecipe> {
        public static final Type INSTANCE = new Type();
    }
}
