// Stand-in for Minecraft 1.20.1: what a recipe accepts in one slot, a list of items and item tags.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Matches stacks by item against single items and item tags, read from JSON or the network;
 * of(ItemLike...) departs from vanilla as noted below.
 */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** One accepted value: a single item, or every item of a tag (read when asked, so tag reloads show). */
    private sealed interface Value permits ItemValue, TagValue {
        List<Item> items();
    }

    private record ItemValue(Item item) implements Value {
        public List<Item> items() { return List.of(item); }
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        public List<Item> items() {
            List<Item> out = new ArrayList<>();
            for (ResourceLocation id : TagLoader.members(tag)) {
                Item item = BuiltInRegistries.f_257033_.getValue(id);
                if (item != null) out.add(item);
            }
            return out;
        }
    }

    private final List<Value> values;

    private Ingredient(List<Value> values) { this.values = values; }

    public static Ingredient of(ItemLike... items) {
        List<Value> values = new ArrayList<>();
        // Air is kept as a value, so of(AIR) gives a non-empty ingredient that matches nothing;
        // vanilla drops empty stacks and would return EMPTY.
        for (ItemLike item : items) values.add(new ItemValue(item.m_5456_()));
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(new TagValue(tag))); }

    /** Every item this ingredient accepts, one stack of each, in the order of the values. */
    public ItemStack[] getItems() {
        Set<Item> items = new LinkedHashSet<>();
        for (Value v : values) items.addAll(v.items());
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return values.isEmpty(); }

    /** Matches by item alone, as vanilla does; the empty ingredient matches only an empty stack. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.m_41619_();
        if (stack.m_41619_()) return false;
        for (Value v : values) if (v.items().contains(stack.m_41720_())) return true;
        return false;
    }

    /** {"item": id}, {"tag": id}, or an array of those. */
    public static Ingredient fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        List<Value> values = new ArrayList<>();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement e : array) values.add(valueFromJson(e));
        } else {
            values.add(valueFromJson(json));
        }
        return new Ingredient(values);
    }

    private static Value valueFromJson(JsonElement element) {
        if (!element.isJsonObject()) throw new JsonSyntaxException("Expected item to be an object, was " + element);
        JsonObject json = element.getAsJsonObject();
        if (json.has("item") && json.has("tag")) throw new JsonSyntaxException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) {
            ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
            Item item = BuiltInRegistries.f_257033_.getValue(id);
            if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
            return new ItemValue(item);
        }
        if (json.has("tag")) {
            return new TagValue(TagKey.m_203882_(Registries.ITEM, new ResourceLocation(json.get("tag").getAsString())));
        }
        throw new JsonSyntaxException("An ingredient entry needs either a tag or an item");
    }

    /** The accepted stacks as a count and that many item stacks. */
    public void toNetwork(FriendlyByteBuf buf) {
        ItemStack[] items = getItems();
        buf.m_130130_(items.length);
        for (ItemStack stack : items) buf.m_130055_(stack);
    }

    public static Ingredient fromNetwork(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Value> values = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ItemStack stack = buf.m_130267_();
            if (!stack.m_41619_()) values.add(new ItemValue(stack.m_41720_()));
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        for (Value v : values) parts.add(v instanceof TagValue t ? "#" + t.tag().location() : String.valueOf(((ItemValue) v).item()));
        return "Ingredient" + parts;
    }
}
