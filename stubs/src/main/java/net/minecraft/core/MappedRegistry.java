// Stand-in for Minecraft 1.20.1 / Forge 47: one registry, id <-> object both ways, in registration order.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MappedRegistry<T> implements DefaultedRegistry<T>, IForgeRegistry<T> {
    private final ResourceKey<Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public MappedRegistry(String name, String defaultId) {
        this.key = ResourceKey.createRegistryKey(new ResourceLocation(name));
        this.defaultId = defaultId == null ? null : new ResourceLocation(defaultId);
    }

    /**
     * Registration is accepted at any time here, unlike vanilla, which throws once a registry has
     * been frozen.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        byNumber.add(value);
        return value;
    }

    @Override public ResourceKey<Registry<T>> getRegistryKey() { return key; }
    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public T getValue(ResourceLocation id) { return byId.get(id); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<ResourceLocation> getKeys() { return byId.keySet(); }
    @Override public Iterator<T> iterator() { return byNumber.iterator(); }

    @Override
    public T m_7745_(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override public int m_7447_(T value) { return byNumber.indexOf(value); }
    @Override public T m_7942_(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : m_7745_(defaultId); }

    public Holder.Reference<T> holder(T value) { return new Holder.Reference<>(this, value); }
}
