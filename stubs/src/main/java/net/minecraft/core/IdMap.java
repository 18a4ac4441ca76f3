// Stand-in for Minecraft 1.20.1: objects with numeric ids.
package net.minecraft.core;

public interface IdMap<T> extends Iterable<T> {
    int m_7447_(T value);

    T m_7942_(int id);
}
