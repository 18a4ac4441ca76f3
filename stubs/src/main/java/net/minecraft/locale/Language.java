// Stand-in for Minecraft 1.20.1: the en_us translations of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) instance = load(new MultiPackResourceManager("assets", List.of()));
        return instance;
    }

    public static Language load(MultiPackResourceManager assets) {
        Language lang = new Language();
        for (Resource res : assets.m_214159_("lang", rl -> rl.m_135815_().endsWith("/en_us.json")).values()) {
            try (Reader r = new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                    // Values are stored exactly as written, unlike Minecraft, which rewrites %d
                    // and %f placeholders to %s while loading.
                    lang.entries.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + res, e);
            }
        }
        return lang;
    }

    public boolean has(String key) { return entries.containsKey(key); }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
