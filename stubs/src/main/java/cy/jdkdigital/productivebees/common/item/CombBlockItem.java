// Stand-in for Productive Bees (1.20.1): the configurable comb block's item, named after the bee type in its EntityTag.
package cy.jdkdigital.productivebees.common.item;

import cy.jdkdigital.productivebees.util.BeeCreator;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class CombBlockItem extends BlockItem {
    public CombBlockItem(Block block, Properties properties) { super(block, properties); }

    /** {EntityTag:{type:"productivebees:iron"}} gives "Iron Comb Block"; untagged, the block's own name. */
    @Override
    public Component getName(ItemStack stack) {
        String type = BeeCreator.getType(stack);
        if (type.isEmpty()) return super.getName(stack);
        return Component.m_237110_(getDescriptionId() + ".typed", BeeCreator.typeName(type));
    }
}
