// Stand-in for Minecraft 1.20.1: a GUI screen (title, size, font) drawn into GuiGraphics.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class Screen implements Renderable {
    private static boolean shiftDown;

    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int width;
    public int height;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Host: attach the screen to the client and lay it out for a window of width x height GUI pixels. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {}

    /** Dims whatever lies behind the screen. */
    public void m_280273_(GuiGraphics gfx) { gfx.m_280509_(0, 0, width, height, 0xC0101010); }

    public void m_7861_() {}

    public static boolean m_96638_() { return shiftDown; }

    /** Host: whether a shift key counts as held. */
    public static void setShiftDown(boolean down) { shiftDown = down; }

    /** The item's hover name, then the lines its item adds for the client level. */
    public static List<Component> m_280152_(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, minecraft == null ? null : minecraft.f_91073_, lines, TooltipFlag.NORMAL);
        return lines;
    }
}
