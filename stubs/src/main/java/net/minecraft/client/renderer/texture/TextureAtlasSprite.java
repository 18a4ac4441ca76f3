// Stand-in for Minecraft 1.20.1: a sprite of a texture atlas, known by its name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    public ResourceLocation getName() { return name; }

    @Override public String toString() { return "Sprite[" + name + " in " + atlas + "]"; }
}
