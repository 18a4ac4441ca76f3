// Stand-in for Productive Bees (1.20.1): the configurable honeycomb, named after the bee type in its EntityTag.
package cy.jdkdigital.productivebees.common.item;

import cy.jdkdigital.productivebees.util.BeeCreator;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CombItem extends Item {
    public CombItem(Properties properties) { super(properties); }

    /** {EntityTag:{type:"productivebees:iron"}} gives "Iron Honeycomb"; untagged, the item's own name. */
    @Override
    public Component getName(ItemStack stack) {
        String type = BeeCreator.getType(stack);
        if (type.isEmpty()) return super.getName(stack);
        return Component.m_237110_(getDescriptionId() + ".typed", BeeCreator.typeName(type));
    }
}
