/*
 * A shapeless crafting recipe whose crafted result keeps the block-entity data of the tiered
 * module block used as an ingredient. When crafting, the normal shapeless result is built first,
 * and then the saved data of the first tiered module found in the grid is copied onto it. The
 * serializer lets the standard shapeless serializer read and write the JSON and network forms,
 * then rebuilds the parsed recipe as this class. Because this class is a ShapelessRecipe, the same
 * serializer can write it back out.
 */
package com.velbeno.apiary.recipe;

import com.google.gson.JsonObject;
import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.registry.ModRecipeSerializers;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

public class BoxUpgradeRecipe extends ShapelessRecipe {
    public BoxUpgradeRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        super(id, group, category, result, ingredients);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        // The parent builds the plain result stack from the configured result item, so any tag
        // added below goes on that stack only.
        ItemStack result = super.m_5874_(container, registryAccess);
        // Copy BlockEntityTag from the first tiered module ingredient found
        for (int i = 0; i < container.m_6643_(); i++) {
            // Slots are scanned in container order, so in a grid holding two tiered modules only
            // the earlier slot is used.
            ItemStack in = container.m_8020_(i);
            if (in.m_41720_() instanceof BlockItem bi && bi.m_40614_() instanceof ModuleTier.Tiered) {
                CompoundTag data = BlockItem.m_186336_(in);
                // A missing or empty data tag leaves the result with no BlockEntityTag at all,
                // rather than an empty one.
                if (data != null && !data.m_128456_()) {
                    // The tag is copied so the crafted item and the ingredient being consumed do
                    // not share one compound.
                    result.m_41700_("BlockEntityTag", data.m_6426_());
                }
                // The loop stops at the first tiered module even if its data was empty, so a later
                // module never contributes its data.
                break;
            }
        }
        return result;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.BOX_UPGRADE.get();
    }

    public static class Serializer implements RecipeSerializer<BoxUpgradeRecipe> {
        @Override
        public BoxUpgradeRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The vanilla shapeless parser handles all ingredient and result JSON. This class adds
            // only its own crafting behaviour.
            ShapelessRecipe base = RecipeSerializer.f_44077_.m_6729_(id, json);
            return wrap(id, base);
        }

        @Override
        public BoxUpgradeRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            ShapelessRecipe base = RecipeSerializer.f_44077_.m_8005_(id, buf);
            return wrap(id, base);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, BoxUpgradeRecipe recipe) {
            // The standard shapeless layout is written, which matches the read path above, so
            // client and server stay in step.
            RecipeSerializer.f_44077_.m_6178_(buf, recipe);
        }

        private static BoxUpgradeRecipe wrap(ResourceLocation id, ShapelessRecipe base) {
            // The result stack is read with an empty registry access, which is enough to copy the
            // stored result item.
            return new BoxUpgradeRecipe(id, base.m_6076_(), base.m_245232_(), base.m_8043_(RegistryAccess.f_243945_), base.m_7527_());
        }
    }
}
