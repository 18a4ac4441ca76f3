// Stand-in for Minecraft 1.20.1: the loot tables of the data packs (loot_tables/<path>.json).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class LootDataManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager(ResourceManager resources) { this.resources = resources; }

    /** The table {@code id} (read once, then kept); LootTable.f_79105_ when there is no such file or it cannot be read. */
    public LootTable m_278676_(ResourceLocation id) {
        return tables.computeIfAbsent(id, this::load);
    }

    private LootTable load(ResourceLocation id) {
        Optional<Resource> res = resources.m_213713_(new ResourceLocation(id.m_135827_(), "loot_tables/" + id.m_135815_() + ".json"));
        if (res.isEmpty()) return LootTable.f_79105_;
        try (Reader r = new InputStreamReader(res.get().m_215507_(), StandardCharsets.UTF_8)) {
            return LootTable.fromJson(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            System.err.println("[LootDataManager] Cannot read loot table " + id + ": " + e);
            return LootTable.f_79105_;
        }
    }
}
