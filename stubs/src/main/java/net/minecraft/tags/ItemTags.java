// Stand-in for Minecraft 1.20.1: vanilla item tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Holds only the flowers tag, unlike vanilla's full list.
 */
public final class ItemTags {
    public static final TagKey<Item> f_13149_ = TagKey.m_203882_(Registries.ITEM, new ResourceLocation("flowers"));

    private ItemTags() {}
}
