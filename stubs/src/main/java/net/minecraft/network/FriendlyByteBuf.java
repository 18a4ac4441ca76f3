// Stand-in for Minecraft 1.20.1: a growable byte buffer with a read index, for menu extra data and recipe packets.
package net.minecraft.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() { this.bytes = new byte[64]; }

    /** A buffer whose readable content is a copy of {@code data}. */
    public FriendlyByteBuf(byte[] data) {
        this.bytes = Arrays.copyOf(data, Math.max(data.length, 16));
        this.writerIndex = data.length;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public byte[] toByteArray() { return Arrays.copyOfRange(bytes, readerIndex, writerIndex); }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read (index " + readerIndex + ")");
        return bytes[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] data) {
        for (byte b : data) writeByte(b);
        return this;
    }

    public byte[] readBytes(int length) {
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("Cannot read " + length + " bytes, " + readableBytes() + " left");
        byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int v) {
        return writeByte(v >>> 24).writeByte(v >>> 16).writeByte(v >>> 8).writeByte(v);
    }

    public int readInt() {
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
    }

    /** Seven bits per byte, low bits first; the high bit says another byte follows. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * Three four-byte ints (12 bytes) here, where Minecraft writes the position packed into one
     * long.
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        return writeInt(pos.m_123341_()).writeInt(pos.m_123342_()).writeInt(pos.m_123343_());
    }

    public BlockPos m_130135_() { return new BlockPos(readInt(), readInt(), readInt()); }

    /**
     * No length limit is checked here; Minecraft throws for a string longer than 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(data.length);
        return writeBytes(data);
    }

    public String readUtf() { return new String(readBytes(m_130242_()), StandardCharsets.UTF_8); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return m_130130_(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** Present flag, then the item's numeric id, the count (a varint, so large stacks fit) and the tag as SNBT ("" for none). */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) return writeBoolean(false);
        writeBoolean(true);
        m_130130_(BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_()));
        // Minecraft writes this count as one byte and the tag as binary NBT, so these bytes do not
        // match a vanilla packet.
        m_130130_(stack.m_41613_());
        CompoundTag tag = stack.m_41783_();
        return writeUtf(tag == null ? "" : tag.toString());
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7942_(m_130242_());
        int count = m_130242_();
        String snbt = readUtf();
        ItemStack stack = new ItemStack(item, count);
        if (!snbt.isEmpty()) stack.m_41751_(TagParser.m_129359_(snbt));
        return stack;
    }
}
