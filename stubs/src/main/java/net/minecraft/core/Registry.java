// Stand-in for Minecraft 1.20.1: a registry of objects by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends IdMap<T> {
    T m_7745_(ResourceLocation id);
}
