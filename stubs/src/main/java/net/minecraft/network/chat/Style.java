// Stand-in for Minecraft 1.20.1: the colour and emphasis of a text component.
package net.minecraft.network.chat;

public record Style(Integer color, Boolean italic) {
    public static final Style EMPTY = new Style(null, null);

    public Style m_178520_(int rgb) { return new Style(rgb, italic); }

    public Style m_131155_(Boolean italic) { return new Style(color, italic); }
}
