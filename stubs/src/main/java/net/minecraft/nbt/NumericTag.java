// Stand-in for Minecraft 1.20.1: NBT numbers (byte, short, int, long, float, double).
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private static final String SUFFIX = "bs Lfd";
    private final int id;
    private final Number value;

    public NumericTag(int id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override public int getId() { return id; }
    @Override public NumericTag m_6426_() { return this; }
    /**
     * This truncates toward zero, so -1.5 gives -1, whereas Minecraft's float and double tags
     * floor it to -2.
     */
    public int getAsInt() { return value.intValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }

    @Override
    public String toString() {
        char s = SUFFIX.charAt(id - 1);
        return value + (s == ' ' ? "" : String.valueOf(s));
    }
}
