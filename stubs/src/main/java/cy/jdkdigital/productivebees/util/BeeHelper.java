// Stand-in for Productive Bees (1.20.1): what a bee brings home, and the flower-to-dye lookup of the dye bee.
package cy.jdkdigital.productivebees.util;

import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.common.entity.bee.ProductiveBee;
import cy.jdkdigital.productivebees.init.ModItems;
import cy.jdkdigital.productivebees.init.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;

public final class BeeHelper {
    private BeeHelper() {}

    /**
     * The bee's comb, one stack of {@code max(1, round(productivityMod))} items:
     * <ul>
     *   <li>a configurable bee with a type: a configurable honeycomb tagged {EntityTag:{type}}
     *       (with the comb block upgrade, the configurable comb block, tagged the same);</li>
     *   <li>a PB bee whose flowers are productivebees:lumber or productivebees:quarry (lumber and
     *       quarry bees): the block standing at its saved flower position, if it is of that tag and
     *       not in productivebees:dupe_blacklist; nothing otherwise;</li>
     *   <li>any other bee: a vanilla honeycomb (the honeycomb block with the upgrade).</li>
     * </ul>
     */
    public static List<ItemStack> getBeeProduce(Level level, Bee bee, boolean combBlockUpgrade, double productivityMod) {
        int count = (int) Math.max(1, Math.round(productivityMod));
        List<ItemStack> out = new ArrayList<>();
        if (bee instanceof ConfigurableBee cb && !cb.getBeeType().isEmpty()) {
            ItemStack comb = new ItemStack(combBlockUpgrade ? ModItems.CONFIGURABLE_COMB_BLOCK.get() : ModItems.CONFIGURABLE_HONEYCOMB.get(), count);
            BeeCreator.setTag(cb.getBeeType(), comb);
            out.add(comb);
        } else if (bee instanceof ProductiveBee pb && (pb.getFlowerTag().equals(ModTags.LUMBER) || pb.getFlowerTag().equals(ModTags.QUARRY))) {
            BlockPos flower = pb.getSavedFlowerPos();
            if (flower != null) {
                BlockState state = level.m_8055_(flower);
                Item item = state.m_60734_().m_5456_();
                if (pb.isFlowerBlock(state) && !state.m_204336_(ModTags.DUPE_BLACKLIST) && item != Items.AIR) out.add(new ItemStack(item, count));
            }
        } else {
            out.add(new ItemStack(combBlockUpgrade ? Items.f_42789_ : Items.f_42784_, count));
        }
        return out;
    }

    /**
     * What the item crafts into on its own: the result of the first crafting recipe that accepts the
     * item alone in a 1x1 grid (a flower gives its dye), or the empty stack.
     */
    public static ItemStack getRecipeOutputFromInput(Level level, Item input) {
        TransientCraftingContainer grid = new TransientCraftingContainer(1, 1);
        grid.setItem(0, new ItemStack(input));
        return level.m_7465_().m_44015_(RecipeType.CRAFTING, grid, level)
                .map(r -> r.m_5874_(grid, RegistryAccess.f_243945_))
                .orElse(ItemStack.f_41583_);
    }
}
