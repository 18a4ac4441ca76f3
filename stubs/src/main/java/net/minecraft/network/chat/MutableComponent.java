// Stand-in for Minecraft 1.20.1: a component that can be styled and appended to.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent copyOf(Component c) {
        MutableComponent copy = c instanceof MutableComponent m ? new MutableComponent(m.literal, m.key, m.args)
                : new MutableComponent(c.getString(), null, new Object[0]);
        copy.style = c.getStyle();
        copy.siblings.addAll(c.getSiblings());
        return copy;
    }

    public String getKey() { return key; }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    /**
     * Only colours and ITALIC change the style here; any other format, such as BOLD or UNDERLINE,
     * is ignored, unlike Minecraft, which applies them all.
     */
    public MutableComponent m_130940_(ChatFormatting format) {
        if (format.getColor() != null) style = style.m_178520_(format.getColor());
        else if (format == ChatFormatting.ITALIC) style = style.m_131155_(true);
        return this;
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /** Fills %s and %n$s from the arguments, as vanilla does; a key with no text stays as it is. */
    private String translate() {
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
