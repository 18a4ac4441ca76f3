package com.velbeno.apiary.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.Slot;

/**
 * Shared "beveled panel + styled item slot" drawing used by the apiary GUIs.
 */
public final class GuiPanel {
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int FACE = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int DARK = 0xFF555555;
    private static final int SLOT = 0xFF8B8B8B;
    private static final int SLOT_D = 0xFF373737;

    private GuiPanel() {}

    /** Draws a raised panel over {@code (x,y,w,h)} and a styled recess per slot. */
    static void draw(GuiGraphics g, int x, int y, int w, int h, List<Slot> slots) {
        // The face is filled first so the one-pixel bevel edges draw over it. Light top/left and
        // dark bottom/right give a raised look.
        g.m_280509_(x, y, x + w, y + h, FACE);
        g.m_280509_(x, y, x + w, y + 1, LIGHT);          // top light
        g.m_280509_(x, y, x + 1, y + h, LIGHT);          // left light
        g.m_280509_(x, y + h - 1, x + w, y + h, DARK);   // bottom dark
        g.m_280509_(x + w - 1, y, x + w, y + h, DARK);   // right dark
        for (Slot s : slots) {
            // Slot positions are relative to (x,y), so x,y must be the same origin the menu's slot
            // positions use.
            int sx = x + s.f_40220_;
            int sy = y + s.f_40221_;
            // The recess is 18x18 around the 16x16 item area. Dark top/left and light bottom/right
            // make it look sunken.
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, SLOT);   // slot interior
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy, SLOT_D);      // top shadow
            g.m_280509_(sx - 1, sy - 1, sx, sy + 17, SLOT_D);      // left shadow
            g.m_280509_(sx - 1, sy + 16, sx + 17, sy + 17, LIGHT); // bottom light
            g.m_280509_(sx + 16, sy - 1, sx + 17, sy + 17, LIGHT); // right light
            g.m_280509_(sx, sy, sx + 16, sy + 16, SLOT);           // interior fill
        }
    }

    /** Compact count: {@code 999} → "999", {@code 12_345} → "12k", {@code 1_234_567} → "1M". */
    public static String count(int n) {
        // Division truncates: 1999 → "1k", 999_999 → "999k". Negative values print in full.
        if (n < 1000) return Integer.toString(n);
        if (n < 1_000_000) return (n / 1000) + "k";
        return (n / 1_000_000) + "M";
    }
}
