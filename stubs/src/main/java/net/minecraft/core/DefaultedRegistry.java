// Stand-in for Minecraft 1.20.1: a registry answering unknown ids with its default entry.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
