// Stand-in for Minecraft 1.20.1: NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override public int getId() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }

    @Override
    public String toString() {
        // Always uses double quotes here, while vanilla switches to single quotes when the text
        // contains a double quote.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
