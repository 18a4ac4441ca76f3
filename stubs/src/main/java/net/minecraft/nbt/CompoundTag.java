// Stand-in for Minecraft 1.20.1: NBT compound, a map of named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keeps insertion order, unlike vanilla, whose compound uses a HashMap with no fixed order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public int getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128359_(String key, String value) { tags.put(key, new StringTag(value)); }
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    public void m_128385_(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }
    public void putByte(String key, byte value) { tags.put(key, new NumericTag(TAG_BYTE, value)); }

    public Tag get(String key) { return tags.get(key); }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || (type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public boolean m_128471_(String key) { return m_128451_(key) != 0; }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.m_128648_() : new int[0];
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    /** Copies every key of {@code other} in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(PLAIN_KEY.matcher(k).matches() ? k : new StringTag(k).toString()).append(':').append(v);
        });
        return sb.append('}').toString();
    }
}
