// Stand-in for Minecraft 1.20.1: every recipe of the data packs (recipes/**.json), read through the
// RecipeSerializer that each file's "type" names.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RecipeManager {
    private static final String DIR = "recipes";

    private final ResourceManager resources;
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();
    /** How many serializers were registered when the recipes were last read; -1 = never read. */
    private int loadedWithSerializers = -1;

    public RecipeManager(ResourceManager resources) { this.resources = resources; }

    /**
     * Reads the recipes on first use, and again whenever serializers were registered since the
     * last read (so mod serializers registered after construction are found).
     */
    private void ensureLoaded() {
        if (loadedWithSerializers != BuiltInRegistries.RECIPE_SERIALIZER.getKeys().size()) reload();
    }

    /** Forgets every recipe and reads them again from the data packs. */
    public void reload() {
        RecipeSerializer<?> vanilla = RecipeSerializer.f_44077_; // makes sure the vanilla serializer is registered
        recipes.clear();
        loadedWithSerializers = BuiltInRegistries.RECIPE_SERIALIZER.getKeys().size();
        resources.m_214159_(DIR, rl -> rl.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(DIR.length() + 1, path.length() - ".json".length()));
            try {
                JsonObject json = read(resource);
                if (!json.has("type")) throw new IllegalArgumentException("no \"type\" key");
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
                if (serializer == null) {
                    System.err.println("[RecipeManager] Skipping recipe " + id + ": unknown recipe serializer " + type);
                    return;
                }
                Recipe<?> recipe = serializer.m_6729_(id, json);
                if (recipe == null) throw new IllegalArgumentException("the serializer gave no recipe");
                recipes.put(id, recipe);
            } catch (RuntimeException | LinkageError e) {
                System.err.println("[RecipeManager] Skipping recipe " + id + " (" + file + "): " + e);
            }
        });
    }

    private static JsonObject read(Resource resource) {
        try (Reader r = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The first recipe of {@code type} (in id order) that matches the container. */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> recipe : byType(type)) {
            if (((T) recipe).m_5818_(container, level)) return Optional.of((T) recipe);
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> recipe : byType(type)) out.add((T) recipe);
        return out;
    }

    private List<Recipe<?>> byType(RecipeType<?> type) {
        ensureLoaded();
        List<Recipe<?>> out = new ArrayList<>();
        for (Recipe<?> recipe : recipes.values()) if (recipe.m_6671_() == type) out.add(recipe);
        return out;
    }

    public Optional<? extends Recipe<?>> byKey(ResourceLocation id) {
        ensureLoaded();
        return Optional.ofNullable(recipes.get(id));
    }
}
