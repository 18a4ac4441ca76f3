// Stand-in for Minecraft 1.20.1: the NBT tag type.
package net.minecraft.nbt;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    /** Any numeric type, as {@link CompoundTag#m_128425_} accepts it. */
    int TAG_ANY_NUMERIC = 99;

    int getId();

    Tag m_6426_();
}
