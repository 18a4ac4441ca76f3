// Stand-in for Minecraft 1.20.1: GUI drawing, done headless with AWT into an ARGB image (2 image pixels per GUI pixel).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Renders each call at once with Java2D onto a backdrop colour standing for the world, mapping GUI
 * pixels through the pose and SCALE, and records every string it draws so the host can read them
 * back. Unlike Minecraft, items appear as squares coloured from a hash of their id with its path
 * written inside instead of their models, glyphs come from a monospaced AWT face placed on fixed
 * 6-pixel cells, and the shader colour is applied by multiplying each colour or texture pixel in
 * software.
 */
public class GuiGraphics {
    public static final int SCALE = 2;
    private static final int BACKDROP = 0xFF4A5A6A; // stands for the world behind the GUI
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private static final java.awt.Font ITEM_LABEL = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont(4.5f);

    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnStrings = new ArrayList<>();
    private float tintR = 1f, tintG = 1f, tintB = 1f, tintA = 1f;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(new Color(BACKDROP, true));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    public BufferedImage getImage() { return image; }
    public List<String> getDrawnStrings() { return Collections.unmodifiableList(drawnStrings); }

    public PoseStack m_280168_() { return pose; }

    public void m_280246_(float r, float g, float b, float a) {
        tintR = r;
        tintG = g;
        tintB = b;
        tintA = a;
    }

    // ---- shapes and textures ----

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        fillRect(x1, y1, x2 - x1, y2 - y1, color);
    }

    /** The texture at assets/<ns>/<path> on the class path, u/v/w/h in texels of a 256-wide sheet; nothing when absent. */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
        BufferedImage tex = texture(texture);
        if (tex == null || w <= 0 || h <= 0) return;
        double k = Math.max(1.0, tex.getWidth() / 256.0); // high-resolution sheets
        int sx = (int) Math.round(u * k), sy = (int) Math.round(v * k);
        int sw = Math.min((int) Math.round(w * k), tex.getWidth() - sx);
        int sh = Math.min((int) Math.round(h * k), tex.getHeight() - sy);
        if (sx < 0 || sy < 0 || sw <= 0 || sh <= 0) return;
        BufferedImage part = tinted(tex.getSubimage(sx, sy, sw, sh));
        applyPose();
        g.drawImage(part, x, y, (int) Math.round(sw / k), (int) Math.round(sh / k), null);
    }

    /** Atlas sprites are not loaded; the area takes the current shader colour. */
    public void m_280159_(int x, int y, int z, int w, int h, TextureAtlasSprite sprite) {
        fillRect(x, y, w, h, 0xFFFFFFFF);
    }

    // ---- text ----

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        drawnStrings.add(text);
        int c = withAlpha(color);
        if (shadow) drawRun(font, text, x + 1, y + 1, shadowOf(c), false);
        drawRun(font, text, x, y, c, false);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        drawnStrings.add(text.getString());
        return drawComponent(font, text, x, y, withAlpha(color), shadow);
    }

    // ---- items ----

    /** A plain square coloured from the item id, with the id's path written small inside it. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(stack.m_41720_());
        String name = id == null ? String.valueOf(stack.m_41720_()) : id.m_135815_();
        float hue = ((id == null ? name : id.toString()).hashCode() & 0xFFFF) / 65536f;
        int face = 0xFF000000 | (Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xFFFFFF);
        int edge = 0xFF000000 | (Color.HSBtoRGB(hue, 0.6f, 0.45f) & 0xFFFFFF);
        fillRect(x, y, 16, 16, edge);
        fillRect(x + 1, y + 1, 14, 14, face);
        applyPose();
        Graphics2D clip = (Graphics2D) g.create();
        clip.clip(new Rectangle2D.Float(x + 1, y + 1, 14, 14));
        clip.setFont(ITEM_LABEL);
        clip.setColor(tint(0xFF000000));
        for (int line = 0, i = 0; line < 3 && i < name.length(); line++, i += 5) {
            clip.drawString(name.substring(i, Math.min(name.length(), i + 5)), x + 1.5f, y + 5.2f + line * 4.5f);
        }
        clip.dispose();
    }

    /** The given text, else the count when it is not 1, at the slot's lower right. */
    public void m_280302_(Font font, ItemStack stack, int x, int y, String text) {
        if (stack == null || stack.m_41619_()) return;
        String s = text != null ? text : stack.m_41613_() != 1 ? Integer.toString(stack.m_41613_()) : null;
        if (s == null) return;
        pose.m_85836_();
        pose.m_252880_(0f, 0f, 200f);
        m_280056_(font, s, x + 19 - 2 - font.m_92895_(s), y + 6 + 3, 0xFFFFFF, true);
        pose.m_85849_();
    }

    // ---- tooltips ----

    public void m_280557_(Font font, Component text, int x, int y) { drawTooltip(font, List.of(text), x, y); }

    public void m_280666_(Font font, List<Component> lines, int x, int y) { drawTooltip(font, lines, x, y); }

    /** Extra tooltip images are not drawn. */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> extra, int x, int y) {
        drawTooltip(font, lines, x, y);
    }

    /** The default item tooltip: hover name plus the item's hover text. */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        drawTooltip(font, Screen.m_280152_(Minecraft.m_91087_(), stack), x, y);
    }

    private void drawTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.m_92852_(line));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > width) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > height) y = height - h - 4;
        if (y < 4) y = 4;
        pose.m_85836_();
        pose.m_252880_(0f, 0f, 400f);
        m_280509_(x - 4, y - 4, x + w + 4, y + h + 4, 0xF0100010);
        m_280509_(x - 3, y - 3, x + w + 3, y - 2, 0x805000FF);
        m_280509_(x - 3, y + h + 2, x + w + 3, y + h + 3, 0x8028007F);
        m_280509_(x - 3, y - 2, x - 2, y + h + 2, 0x805000FF);
        m_280509_(x + w + 2, y - 2, x + w + 3, y + h + 2, 0x8028007F);
        int ly = y;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            drawnStrings.add(line.getString());
            drawComponent(font, line, x, ly, 0xFFFFFFFF, true);
            ly += i == 0 ? 12 : 10;
        }
        pose.m_85849_();
    }

    // ---- internals ----

    private int drawComponent(Font font, Component text, int x, int y, int color, boolean shadow) {
        List<Run> runs = new ArrayList<>();
        collectRuns(text, color, false, runs);
        int cx = x;
        for (Run run : runs) {
            if (shadow) drawRun(font, run.text, cx + 1, y + 1, shadowOf(run.color), run.italic);
            drawRun(font, run.text, cx, y, run.color, run.italic);
            cx += font.m_92895_(run.text);
        }
        return cx + (shadow ? 1 : 0);
    }

    private record Run(String text, int color, boolean italic) {}

    /** A component's own text in its style (or the inherited one), then each sibling's. */
    private static void collectRuns(Component c, int color, boolean italic, List<Run> out) {
        Style style = c.getStyle();
        if (style != null && style.color() != null) color = (color & 0xFF000000) | (style.color() & 0xFFFFFF);
        if (style != null && style.italic() != null) italic = style.italic();
        String full = c.getString();
        int siblingLength = 0;
        for (Component s : c.getSiblings()) siblingLength += s.getString().length();
        String own = full.substring(0, Math.max(0, full.length() - siblingLength));
        if (!own.isEmpty()) out.add(new Run(own, color, italic));
        for (Component s : c.getSiblings()) collectRuns(s, color, italic, out);
    }

    /** One glyph per fixed-width cell, so the drawn width matches Font's measure. */
    private void drawRun(Font font, String text, int x, int y, int color, boolean italic) {
        applyPose();
        g.setFont(font.awtFont(italic));
        g.setColor(tint(color));
        int i = 0;
        for (int off = 0; off < text.length(); ) {
            int cp = text.codePointAt(off);
            off += Character.charCount(cp);
            if (!Character.isWhitespace(cp)) g.drawString(new String(Character.toChars(cp)), x + i * Font.CHAR_WIDTH, y + 7.5f);
            i++;
        }
    }

    private void fillRect(float x, float y, float w, float h, int color) {
        if (w <= 0 || h <= 0) return;
        applyPose();
        g.setColor(tint(color));
        g.fill(new Rectangle2D.Float(x, y, w, h));
    }

    private void applyPose() {
        AffineTransform t = AffineTransform.getScaleInstance(SCALE, SCALE);
        t.concatenate(pose.currentTransform());
        g.setTransform(t);
    }

    /** An ARGB colour multiplied by the shader colour set with setColor. */
    private Color tint(int argb) {
        int a = Math.round(((argb >>> 24) & 0xFF) * clamp(tintA));
        int r = Math.round(((argb >> 16) & 0xFF) * clamp(tintR));
        int gr = Math.round(((argb >> 8) & 0xFF) * clamp(tintG));
        int b = Math.round((argb & 0xFF) * clamp(tintB));
        return new Color(r, gr, b, a);
    }

    private BufferedImage tinted(BufferedImage src) {
        if (tintR == 1f && tintG == 1f && tintB == 1f && tintA == 1f) return src;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < src.getHeight(); py++) {
            for (int px = 0; px < src.getWidth(); px++) out.setRGB(px, py, tint(src.getRGB(px, py)).getRGB());
        }
        return out;
    }

    private static float clamp(float f) { return Math.max(0f, Math.min(1f, f)); }

    /** Text with no alpha bits is drawn opaque, as in Minecraft. */
    private static int withAlpha(int color) { return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color; }

    private static int shadowOf(int color) { return (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2); }

    private static BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, k -> {
            String path = "assets/" + k.m_135827_() + "/" + k.m_135815_();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = GuiGraphics.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(path)) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
