/*
 * Converts multi-job recipes to and from JSON data files and network buffers. The JSON reader
 * builds a one-item stack for each of inputA, inputB, output and the optional blockOutput from the
 * object's item id, and it reads processing_time. The buffer reader and writer move the same four
 * stacks and the time in a fixed order. Neither format carries a bee type, so every recipe read
 * here has a null bee type.
 */
package com.velbeno.apiary.recipe;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class MultiJobRecipeSerializer implements RecipeSerializer<MultiJobRecipe> {

    @Override
    public MultiJobRecipe m_6729_(ResourceLocation id, JsonObject json) {
        ItemStack inputA = new ItemStack(
            BuiltInRegistries.f_257033_.m_7745_(
                new ResourceLocation(json.getAsJsonObject("inputA").get("item").getAsString())
            )
        );
        ItemStack inputB = new ItemStack(
            BuiltInRegistries.f_257033_.m_7745_(
                new ResourceLocation(json.getAsJsonObject("inputB").get("item").getAsString())
            )
        );
        ItemStack output = new ItemStack(
            BuiltInRegistries.f_257033_.m_7745_(
                new ResourceLocation(json.getAsJsonObject("output").get("item").getAsString())
            )
        );
        // Without a blockOutput entry, the block output is the same stack as the item output.
        ItemStack blockOutput = output;
        if (json.has("blockOutput")) {
            blockOutput = new ItemStack(
                BuiltInRegistries.f_257033_.m_7745_(
                    new ResourceLocation(json.getAsJsonObject("blockOutput").get("item").getAsString())
                )
            );
        }
        int time = json.get("processing_time").getAsInt();

        return new MultiJobRecipe(id, inputA, inputB, output, blockOutput, time);
    }

    /**
     * Fields are read in exactly the order m_6178_ writes them, so changing one side without the
     * other breaks decoding of recipes sent over the network.
     */
    @Override public MultiJobRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
        ItemStack inputA = buf.m_130267_();
        ItemStack inputB = buf.m_130267_();
        ItemStack output = buf.m_130267_();
        ItemStack blockOutput = buf.m_130267_();
        int time = buf.m_130242_();
        return new MultiJobRecipe(id, inputA, inputB, output, blockOutput, time);
    }

    @Override
    public void m_6178_(FriendlyByteBuf buf, MultiJobRecipe recipe) {
        buf.m_130055_(recipe.getInputA());
        buf.m_130055_(recipe.getInputB());
        buf.m_130055_(recipe.getOutput());
        buf.m_130055_(recipe.getBlockOutput());
        buf.m_130130_(recipe.getProcessingTime());
    }
}
