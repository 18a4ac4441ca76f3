// Stand-in for Minecraft 1.20.1: a crafting recipe whose ingredients may lie anywhere in the grid.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44077_; }
    @Override public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }

    /** The grid's non-empty stacks must pair off one-to-one with the ingredients. */
    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) stacks.add(stack);
        }
        if (stacks.size() != ingredients.size()) return false;
        // Bipartite matching by augmenting paths: ingredient -> stack.
        int[] stackOwner = new int[stacks.size()];
        Arrays.fill(stackOwner, -1);
        for (int ing = 0; ing < ingredients.size(); ing++) {
            if (!assign(ing, stacks, stackOwner, new boolean[stacks.size()])) return false;
        }
        return true;
    }

    private boolean assign(int ing, List<ItemStack> stacks, int[] stackOwner, boolean[] visited) {
        for (int s = 0; s < stacks.size(); s++) {
            if (visited[s] || !ingredients.get(ing).test(stacks.get(s))) continue;
            visited[s] = true;
            if (stackOwner[s] < 0 || assign(stackOwner[s], stacks, stackOwner, visited)) {
                stackOwner[s] = ing;
                return true;
            }
        }
        return false;
    }

    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) { return result.m_41777_(); }

    @Override public boolean m_8004_(int width, int height) { return width * height >= ingredients.size(); }

    @Override public String toString() { return "ShapelessRecipe[" + id + "]"; }

    /** JSON keys: group, category, ingredients (array), result {item, count, nbt}; a matching network form. */
    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        private static final int MAX_INGREDIENTS = 9;

        @Override
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            CraftingBookCategory category = CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : null);
            if (!json.has("ingredients") || !json.get("ingredients").isJsonArray()) throw new JsonSyntaxException("Missing ingredients, expected an array");
            NonNullList<Ingredient> ingredients = NonNullList.create();
            for (JsonElement e : json.getAsJsonArray("ingredients")) {
                Ingredient ingredient = Ingredient.fromJson(e);
                if (!ingredient.isEmpty()) ingredients.add(ingredient);
            }
            if (ingredients.isEmpty()) throw new JsonParseException("No ingredients for shapeless recipe");
            if (ingredients.size() > MAX_INGREDIENTS) throw new JsonParseException("Too many ingredients for shapeless recipe");
            if (!json.has("result") || !json.get("result").isJsonObject()) throw new JsonSyntaxException("Missing result, expected an object");
            return new ShapelessRecipe(id, group, category, stackFromJson(json.getAsJsonObject("result")), ingredients);
        }

        /** {item, count (default 1), nbt (SNBT string or JSON object, optional)}. */
        static ItemStack stackFromJson(JsonObject json) {
            if (!json.has("item")) throw new JsonSyntaxException("Missing item in result");
            ResourceLocation itemId = new ResourceLocation(json.get("item").getAsString());
            Item item = BuiltInRegistries.f_257033_.getValue(itemId);
            if (item == null) throw new JsonSyntaxException("Unknown item '" + itemId + "'");
            ItemStack stack = new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
            if (json.has("nbt")) {
                JsonElement nbt = json.get("nbt");
                stack.m_41751_(TagParser.m_129359_(nbt.isJsonPrimitive() ? nbt.getAsString() : nbt.toString()));
            }
            return stack;
        }

        @Override
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            String group = buf.readUtf();
            CraftingBookCategory category = buf.readEnum(CraftingBookCategory.class);
            int n = buf.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.create();
            for (int i = 0; i < n; i++) ingredients.add(Ingredient.fromNetwork(buf));
            return new ShapelessRecipe(id, group, category, buf.m_130267_(), ingredients);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapelessRecipe recipe) {
            buf.writeUtf(recipe.group);
            buf.writeEnum(recipe.category);
            buf.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) ingredient.toNetwork(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
