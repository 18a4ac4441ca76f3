// Stand-in for Minecraft 1.20.1: a registry entry that knows its tags.
package net.minecraft.core;

import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Holder<T> {
    boolean m_203656_(TagKey<T> tag);

    record Reference<T>(MappedRegistry<T> registry, T value) implements Holder<T> {
        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return TagLoader.contains(tag, registry.getKey(value));
        }
    }
}
