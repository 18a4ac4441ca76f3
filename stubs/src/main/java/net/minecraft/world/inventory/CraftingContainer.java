// Stand-in for Minecraft 1.20.1: the grid of a crafting table, a container with a width and a height.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
    int getWidth();

    int getHeight();
}
