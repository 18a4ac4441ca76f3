// Stand-in for Minecraft 1.20.1: something drawn each frame into GuiGraphics.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick);
}
