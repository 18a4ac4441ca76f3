// Stand-in for Minecraft 1.20.1: reads SNBT text ({key:"value",n:2b,list:[...]}) with Gson's lenient reader.
package net.minecraft.nbt;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern NUMBER = Pattern.compile("(-?[0-9]+(?:\\.[0-9]+)?(?:[eE][-+]?[0-9]+)?)([bBsSlLfFdD]?)");

    public static CompoundTag m_129359_(String snbt) {
        try {
            JsonReader reader = new JsonReader(new StringReader(snbt));
            reader.setLenient(true);
            if (read(reader) instanceof CompoundTag c && reader.peek() == JsonToken.END_DOCUMENT) return c;
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            throw new IllegalArgumentException("Invalid SNBT: " + snbt + " (" + e.getMessage() + ")", e);
        }
        throw new IllegalArgumentException("Invalid SNBT: " + snbt);
    }

    private static Tag read(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT -> {
                CompoundTag tag = new CompoundTag();
                reader.beginObject();
                while (reader.hasNext()) tag.m_128365_(reader.nextName(), read(reader));
                reader.endObject();
                return tag;
            }
            case BEGIN_ARRAY -> {
                List<Tag> items = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) items.add(read(reader));
                reader.endArray();
                // [I;1,2] comes through as an unquoted I followed by the numbers.
                if (!items.isEmpty() && items.get(0) instanceof StringTag s && s.value().equals("I")) {
                    int[] ints = new int[items.size() - 1];
                    for (int i = 1; i < items.size(); i++) ints[i - 1] = ((NumericTag) items.get(i)).getAsInt();
                    return new IntArrayTag(ints);
                }
                // Mixed element types are kept here, while vanilla rejects a list whose elements
                // differ in type.
                ListTag list = new ListTag();
                list.addAll(items);
                return list;
            }
            case BOOLEAN -> {
                return new NumericTag(Tag.TAG_BYTE, (byte) (reader.nextBoolean() ? 1 : 0));
            }
            default -> {
                String text = reader.nextString();
                Matcher m = NUMBER.matcher(text);
                return m.matches() ? number(m.group(1), m.group(2)) : new StringTag(text);
            }
        }
    }

    /**
     * A number out of range for its type throws here and fails the whole parse, whereas vanilla
     * reads such text as a string.
     */
    private static Tag number(String digits, String suffix) {
        boolean decimal = digits.contains(".") || digits.contains("e") || digits.contains("E");
        return switch (suffix.toLowerCase()) {
            case "b" -> new NumericTag(Tag.TAG_BYTE, Byte.parseByte(digits));
            case "s" -> new NumericTag(Tag.TAG_SHORT, Short.parseShort(digits));
            case "l" -> new NumericTag(Tag.TAG_LONG, Long.parseLong(digits));
            case "f" -> new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(digits));
            case "d" -> new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(digits));
            default -> decimal ? new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(digits))
                    : new NumericTag(Tag.TAG_INT, Integer.parseInt(digits));
        };
    }
}
