// Stand-in for Minecraft 1.20.1: tag contents read from data/<ns>/tags/<registry>/**.json of every pack.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class TagLoader {
    private static final Map<String, String> FOLDERS = Map.of(
            "minecraft:block", "blocks", "minecraft:item", "items",
            "minecraft:entity_type", "entity_types", "minecraft:fluid", "fluids");
    /** Registry folder -> tag id -> its raw entries ("ns:id" or "#ns:tag"). */
    private static final Map<String, Map<ResourceLocation, Set<String>>> RAW = new HashMap<>();

    private TagLoader() {}

    public static void load(MultiPackResourceManager data) {
        RAW.clear();
        for (String folder : FOLDERS.values()) {
            Map<ResourceLocation, Set<String>> tags = new HashMap<>();
            String dir = "tags/" + folder;
            data.listResourceStacks(dir, rl -> rl.m_135815_().endsWith(".json")).forEach((file, stack) -> {
                String path = file.m_135815_();
                ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(dir.length() + 1, path.length() - 5));
                Set<String> entries = tags.computeIfAbsent(id, k -> new LinkedHashSet<>());
                for (Resource res : stack) {
                    JsonObject json = read(res);
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        // The object form's required flag is ignored here, so the id is listed
                        // whether or not it exists, unlike Minecraft, which skips a missing
                        // optional entry and rejects a tag with a missing required one.
                        entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                    }
                }
            });
            RAW.put(folder, tags);
        }
    }

    private static JsonObject read(Resource res) {
        try (Reader r = new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the entry {@code id} of the tag's registry is in the tag, following #tag references. */
    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return id != null && members(tag).contains(id);
    }

    public static Set<ResourceLocation> members(TagKey<?> tag) {
        Map<ResourceLocation, Set<String>> tags = RAW.getOrDefault(FOLDERS.get(tag.registry().location().toString()), Map.of());
        Set<ResourceLocation> out = new LinkedHashSet<>();
        collect(tags, tag.location(), out, new HashSet<>());
        return out;
    }

    private static void collect(Map<ResourceLocation, Set<String>> tags, ResourceLocation tag, Set<ResourceLocation> out, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) return;
        for (String entry : tags.getOrDefault(tag, Set.of())) {
            // A #reference to an absent tag adds nothing here, where Minecraft fails to load the
            // referring tag.
            if (entry.startsWith("#")) collect(tags, new ResourceLocation(entry.substring(1)), out, seen);
            else out.add(new ResourceLocation(entry));
        }
    }

}
