// Stand-in for Productive Bees (1.20.1): a centrifuge recipe, one input item to chance-rolled items and a fluid.
package cy.jdkdigital.productivebees.common.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.datafixers.util.Pair;
import cy.jdkdigital.productivebees.init.ModRecipeTypes;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

import javax.annotation.Nullable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON read by the stand-in:
 * <pre>
 * {"type": "productivebees:centrifuge",
 *  "ingredient": {"item": "productivebees:configurable_honeycomb",          (or "tag": ...)
 *                 "type": "forge:nbt", "nbt": "{EntityTag:{type:\"productivebees:iron\"}}"},  (optional)
 *  "outputs": [{"item": {"item": "minecraft:iron_ingot", "nbt": ...}, "min": 1, "max": 2, "chance": 50},
 *              {"fluid": {"fluid": "productivebees:honey"}, "amount": 50}]}
 * </pre>
 * "forge:nbt" asks for exactly that tag on the input, "forge:partial_nbt" for at least its keys; "nbt"
 * is SNBT text or a JSON object. Item outputs default to min 1, max = min, chance 100 (a percentage).
 * The input is read from slot 1 of the container (slot 0 holds the centrifuge's bottles in PB).
 */
public class CentrifugeRecipe implements Recipe<Container> {
    public static final int INPUT_SLOT = 1;

    private final ResourceLocation id;
    public final Ingredient ingredient;
    @Nullable
    private final CompoundTag requiredTag;
    private final boolean strictTag;
    private final Map<ItemStack, IntArrayTag> itemOutputs;
    @Nullable
    private final Pair<Fluid, Integer> fluidOutput;

    public CentrifugeRecipe(ResourceLocation id, Ingredient ingredient, @Nullable CompoundTag requiredTag, boolean strictTag,
                            Map<ItemStack, IntArrayTag> itemOutputs, @Nullable Pair<Fluid, Integer> fluidOutput) {
        this.id = id;
        this.ingredient = ingredient;
        this.requiredTag = requiredTag;
        this.strictTag = strictTag;
        this.itemOutputs = itemOutputs;
        this.fluidOutput = fluidOutput;
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        if (container.m_6643_() <= INPUT_SLOT) return false;
        ItemStack input = container.m_8020_(INPUT_SLOT);
        if (!ingredient.test(input)) return false;
        if (requiredTag == null) return true;
        CompoundTag tag = input.m_41783_();
        if (strictTag) return requiredTag.equals(tag);
        return tag != null && containsAll(tag, requiredTag);
    }

    private static boolean containsAll(CompoundTag have, CompoundTag want) {
        for (String key : want.m_128431_()) {
            Tag w = want.get(key);
            Tag h = have.get(key);
            // Only nested compounds are matched key by key here; any other tag, lists included,
            // must equal the input's tag as a whole, so a partial_nbt list must hold exactly the
            // input's elements. Forge's partial_nbt ingredient compares through
            // NbtUtils.compareNbt with list matching on, so there a wanted list matches when each
            // of its elements is found in the input's list.
            if (w instanceof CompoundTag wc && h instanceof CompoundTag hc) {
                if (!containsAll(hc, wc)) return false;
            } else if (!w.equals(h)) {
                return false;
            }
        }
        return true;
    }

    /** Each item output with its [min, max, chance]; the stacks are the recipe's own, copy before changing them. */
    public Map<ItemStack, IntArrayTag> getRecipeOutputs() { return itemOutputs; }

    /** The fluid and its amount per input item, or null when the recipe gives no fluid. */
    @Nullable
    public Pair<Fluid, Integer> getFluidOutputs() { return fluidOutput; }

    /** A centrifuge has no single result; its outputs are rolled from {@link #getRecipeOutputs()}. */
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return ItemStack.f_41583_; }

    @Override public boolean m_8004_(int width, int height) { return true; }

    @Override public ItemStack m_8043_(RegistryAccess access) { return ItemStack.f_41583_; }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public RecipeSerializer<?> m_7707_() { return ModRecipeTypes.CENTRIFUGE.get(); }

    @Override public RecipeType<?> m_6671_() { return ModRecipeTypes.CENTRIFUGE_TYPE.get(); }

    @Override
    public String toString() { return "CentrifugeRecipe[" + id + ": " + ingredient + (requiredTag != null ? requiredTag : "") + "]"; }

    public static class Serializer implements RecipeSerializer<CentrifugeRecipe> {
        @Override
        public CentrifugeRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonObject in = json.getAsJsonObject("ingredient");
            if (in == null) throw new JsonSyntaxException("centrifuge recipe " + id + " has no ingredient");
            Ingredient ingredient = Ingredient.fromJson(in);
            String inType = in.has("type") ? in.get("type").getAsString() : "";
            CompoundTag requiredTag = null;
            boolean strict = true;
            if (("forge:nbt".equals(inType) || "forge:partial_nbt".equals(inType)) && in.has("nbt")) {
                requiredTag = parseNbt(in.get("nbt"));
                strict = "forge:nbt".equals(inType);
            }
            Map<ItemStack, IntArrayTag> items = new LinkedHashMap<>();
            Pair<Fluid, Integer> fluid = null;
            if (json.has("outputs")) {
                for (JsonElement e : json.getAsJsonArray("outputs")) {
                    JsonObject out = e.getAsJsonObject();
                    if (out.has("item")) {
                        ItemStack stack = readStack(out.get("item"));
                        int min = out.has("min") ? out.get("min").getAsInt() : 1;
                        int max = out.has("max") ? out.get("max").getAsInt() : min;
                        int chance = out.has("chance") ? out.get("chance").getAsInt() : 100;
                        items.put(stack, new IntArrayTag(new int[]{min, max, chance}));
                    } else if (out.has("fluid")) {
                        JsonElement f = out.get("fluid");
                        String fluidId = f.isJsonObject() ? f.getAsJsonObject().get("fluid").getAsString() : f.getAsString();
                        Fluid value = BuiltInRegistries.f_257020_.getValue(new ResourceLocation(fluidId));
                        if (value == null) throw new JsonSyntaxException("Unknown fluid '" + fluidId + "'");
                        fluid = Pair.of(value, out.has("amount") ? out.get("amount").getAsInt() : 250);
                    }
                }
            }
            return new CentrifugeRecipe(id, ingredient, requiredTag, strict, items, fluid);
        }

        private static ItemStack readStack(JsonElement element) {
            JsonObject obj = element.isJsonObject() ? element.getAsJsonObject() : null;
            String itemId = obj != null ? obj.get("item").getAsString() : element.getAsString();
            Item item = BuiltInRegistries.f_257033_.getValue(new ResourceLocation(itemId));
            if (item == null) throw new JsonSyntaxException("Unknown item '" + itemId + "'");
            ItemStack stack = new ItemStack(item);
            if (obj != null && obj.has("nbt")) stack.m_41751_(parseNbt(obj.get("nbt")));
            return stack;
        }

        private static CompoundTag parseNbt(JsonElement nbt) {
            try {
                return TagParser.m_129359_(nbt.isJsonPrimitive() ? nbt.getAsString() : nbt.toString());
            } catch (Exception e) {
                throw new JsonSyntaxException("Invalid nbt " + nbt + ": " + e.getMessage());
            }
        }

        @Override
        public CentrifugeRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            Ingredient ingredient = Ingredient.fromNetwork(buf);
            String tag = buf.readUtf();
            boolean strict = buf.readBoolean();
            Map<ItemStack, IntArrayTag> items = new LinkedHashMap<>();
            int n = buf.m_130242_();
            for (int i = 0; i < n; i++) {
                ItemStack stack = buf.m_130267_();
                items.put(stack, new IntArrayTag(new int[]{buf.m_130242_(), buf.m_130242_(), buf.m_130242_()}));
            }
            Pair<Fluid, Integer> fluid = null;
            if (buf.readBoolean()) {
                Fluid f = BuiltInRegistries.f_257020_.getValue(new ResourceLocation(buf.readUtf()));
                fluid = Pair.of(f, buf.m_130242_());
            }
            return new CentrifugeRecipe(id, ingredient, tag.isEmpty() ? null : TagParser.m_129359_(tag), strict, items, fluid);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, CentrifugeRecipe recipe) {
            recipe.ingredient.toNetwork(buf);
            buf.writeUtf(recipe.requiredTag == null ? "" : recipe.requiredTag.toString());
            buf.writeBoolean(recipe.strictTag);
            buf.m_130130_(recipe.itemOutputs.size());
            recipe.itemOutputs.forEach((stack, data) -> {
                buf.m_130055_(stack);
                for (int v : data.m_128648_()) buf.m_130130_(v);
            });
            buf.writeBoolean(recipe.fluidOutput != null);
            if (recipe.fluidOutput != null) {
                buf.writeUtf(BuiltInRegistries.f_257020_.getKey(recipe.fluidOutput.getFirst()).toString());
                buf.m_130130_(recipe.fluidOutput.getSecond());
            }
        }
    }
}
