// Stand-in for Minecraft 1.20.1: the data files of the loaded packs.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);

    Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter);
}
