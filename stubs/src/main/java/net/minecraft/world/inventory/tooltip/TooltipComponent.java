// Stand-in for Minecraft 1.20.1: extra (image) content of an item tooltip; none is drawn here.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {}
