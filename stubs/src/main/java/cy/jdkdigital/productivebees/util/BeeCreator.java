// Stand-in for Productive Bees (1.20.1): ties items (combs, spawn eggs) to a bee type.
package cy.jdkdigital.productivebees.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class BeeCreator {
    private BeeCreator() {}

    /** Writes {@code {EntityTag:{type:beeType}}} into the stack's tag, keeping the rest of EntityTag. */
    public static void setTag(String beeType, ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        CompoundTag entityTag = tag.m_128425_("EntityTag", Tag.TAG_COMPOUND) ? tag.m_128469_("EntityTag") : new CompoundTag();
        entityTag.m_128359_("type", beeType);
        tag.m_128365_("EntityTag", entityTag);
    }

    /** The bee type a stack was tagged with, or "" when it has none. */
    public static String getType(ItemStack stack) {
        CompoundTag entityTag = stack.m_41737_("EntityTag");
        return entityTag != null && entityTag.m_128425_("type", Tag.TAG_STRING) ? entityTag.m_128461_("type") : "";
    }

    /** A display name for a bee type: the id's path in words, e.g. productivebees:nether_quartz gives "Nether Quartz". */
    public static String typeName(String beeType) {
        String path = beeType.contains(":") ? beeType.substring(beeType.indexOf(':') + 1) : beeType;
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("[_/]")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
