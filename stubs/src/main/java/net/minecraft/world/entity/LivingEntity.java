// Stand-in for Minecraft 1.20.1: an entity with hands and a loot table.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stores hand stacks in an array indexed by hand ordinal, both starting empty.
 */
public abstract class LivingEntity extends Entity {
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    /** The type's default loot table: {@code <ns>:entities/<path>}. */
    public ResourceLocation m_5743_() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(m_6095_());
        return new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
    }

    public ItemStack m_21120_(InteractionHand hand) { return handItems[hand.ordinal()]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { handItems[hand.ordinal()] = stack; }
}
