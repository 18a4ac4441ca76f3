// Stand-in for Minecraft 1.20.1: a loot table, read plainly: each pool gives each of its item entries once.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
    /** The table of no drops; also what a missing table reads as. */
    public static final LootTable f_79105_ = new LootTable(List.of());

    /** Each entry: an item and the count it drops with. */
    private record Drop(Item item, int count) {}

    private final List<Drop> drops;

    private LootTable(List<Drop> drops) { this.drops = drops; }

    /**
     * Reads {"pools":[{"entries":[{"type":"minecraft:item","name":id,"functions":[...]}]}]}. Entries of
     * another type, or of unknown items, are left out; a constant "minecraft:set_count" sets the count.
     */
    public static LootTable fromJson(JsonObject json) {
        List<Drop> drops = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement pool : json.getAsJsonArray("pools")) {
                JsonObject p = pool.getAsJsonObject();
                if (!p.has("entries")) continue;
                for (JsonElement entry : p.getAsJsonArray("entries")) {
                    JsonObject e = entry.getAsJsonObject();
                    if (!e.has("type") || !new ResourceLocation(e.get("type").getAsString()).toString().equals("minecraft:item")) continue;
                    Item item = BuiltInRegistries.f_257033_.getValue(new ResourceLocation(e.get("name").getAsString()));
                    if (item != null) drops.add(new Drop(item, count(e)));
                }
            }
        }
        return new LootTable(List.copyOf(drops));
    }

    private static int count(JsonObject entry) {
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject fn = f.getAsJsonObject();
                if (fn.has("function") && new ResourceLocation(fn.get("function").getAsString()).toString().equals("minecraft:set_count")
                        && fn.has("count") && fn.get("count").isJsonPrimitive()) {
                    count = fn.get("count").getAsInt();
                }
            }
        }
        return count;
    }

    /** One stack per item entry of every pool; the parameters are not consulted. */
    public List<ItemStack> m_287195_(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        for (Drop d : drops) if (d.count() > 0) out.add(new ItemStack(d.item(), d.count()));
        return out;
    }
}
