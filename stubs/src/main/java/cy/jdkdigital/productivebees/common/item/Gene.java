// Stand-in for Productive Bees (1.20.1): a gene, an item holding one attribute value (or a bee type) with a purity.
package cy.jdkdigital.productivebees.common.item;

import cy.jdkdigital.productivebees.init.ModItems;
import cy.jdkdigital.productivebees.util.BeeAttribute;
import cy.jdkdigital.productivebees.util.BeeCreator;
import cy.jdkdigital.productivebees.util.BeeAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import java.util.List;

/**
 * Tag keys: productivebees_gene_attribute (an attribute name such as "productivity", or a bee type
 * id for a bee-type gene), productivebees_gene_value, productivebees_gene_purity.
 */
public class Gene extends Item {
    public static final String ATTRIBUTE_KEY = "productivebees_gene_attribute";
    public static final String VALUE_KEY = "productivebees_gene_value";
    public static final String PURITY_KEY = "productivebees_gene_purity";

    public Gene(Properties properties) { super(properties); }

    /** {@code count} genes holding the attribute's value. */
    public static ItemStack getStack(BeeAttribute<?> attribute, int value, int count, int purity) {
        ItemStack stack = new ItemStack(ModItems.GENE.get(), count);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(ATTRIBUTE_KEY, attribute.getName());
        tag.m_128405_(VALUE_KEY, value);
        tag.m_128405_(PURITY_KEY, purity);
        return stack;
    }

    /** One gene holding a bee type (value 0). */
    public static ItemStack getStack(String beeType, int purity) {
        ItemStack stack = new ItemStack(ModItems.GENE.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(ATTRIBUTE_KEY, beeType);
        tag.m_128405_(VALUE_KEY, 0);
        tag.m_128405_(PURITY_KEY, purity);
        return stack;
    }

    public static String getAttributeName(ItemStack stack) { return stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_(ATTRIBUTE_KEY); }

    public static int getValue(ItemStack stack) { return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_(VALUE_KEY); }

    public static int getPurity(ItemStack stack) { return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_(PURITY_KEY); }

    /** "Productivity: 2" (or "Bee: Iron" for a bee-type gene), then "Purity: 3". */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        String attribute = getAttributeName(stack);
        if (attribute.isEmpty()) return;
        if (BeeAttributes.byName(attribute) != null) {
            tooltip.add(Component.m_237113_(BeeCreator.typeName(attribute) + ": " + getValue(stack)));
        } else {
            tooltip.add(Component.m_237113_("Bee: " + BeeCreator.typeName(attribute)));
        }
        tooltip.add(Component.m_237113_("Purity: " + getPurity(stack)));
    }
}
