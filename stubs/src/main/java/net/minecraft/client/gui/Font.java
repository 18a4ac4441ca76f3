// Stand-in for Minecraft 1.20.1: the GUI font, fixed width (6 GUI pixels per character, 9 per line).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    private final java.awt.Font plain = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final java.awt.Font italic = plain.deriveFont(java.awt.Font.ITALIC);

    public int m_92895_(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public int m_92852_(Component text) { return text == null ? 0 : m_92895_(text.getString()); }

    /** The AWT face used to draw, sized in GUI pixels (host-internal). */
    public java.awt.Font awtFont(boolean italicStyle) { return italicStyle ? italic : plain; }
}
