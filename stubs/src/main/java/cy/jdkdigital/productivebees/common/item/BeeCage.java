// Stand-in for Productive Bees (1.20.1): a cage that carries one bee in its tag ("entity" id plus the bee's saved data).
package cy.jdkdigital.productivebees.common.item;

import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import javax.annotation.Nullable;
import java.util.List;

public class BeeCage extends Item {
    public BeeCage(Properties properties) { super(properties); }

    /** The stack is a cage whose tag names an entity (a non-empty "entity" string). */
    public static boolean isFilled(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof BeeCage)) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("entity", Tag.TAG_STRING) && !tag.m_128461_("entity").isEmpty();
    }

    /**
     * Builds the bee a cage tag describes: the entity type named by "entity", created in the level.
     * With {@code withInfo} the whole tag is loaded into it (attributes, "type", flower position);
     * without, a configurable bee still takes its "type". Null when the id is unknown or not a bee.
     */
    @Nullable
    public static Bee getEntityFromStack(CompoundTag tag, Level level, boolean withInfo) {
        String id = tag.m_128461_("entity");
        if (id.isEmpty()) return null;
        ResourceLocation rl = new ResourceLocation(id);
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(rl)) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
        Entity entity = type.m_20615_(level);
        if (!(entity instanceof Bee bee)) return null;
        if (withInfo) {
            bee.m_20258_(tag);
        } else if (bee instanceof ConfigurableBee cb && tag.m_128425_("type", Tag.TAG_STRING)) {
            cb.setBeeType(tag.m_128461_("type"));
        }
        return bee;
    }

    /** A filled cage lists the bee it holds: its "name", or else its type or entity id. */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        if (!isFilled(stack)) return;
        CompoundTag tag = stack.m_41783_();
        String name = tag.m_128425_("name", Tag.TAG_STRING) ? tag.m_128461_("name")
                : tag.m_128425_("type", Tag.TAG_STRING) ? tag.m_128461_("type") : tag.m_128461_("entity");
        tooltip.add(Component.m_237113_(name));
    }
}
