// Stand-in for Productive Bees (1.20.1): a bee with gene attributes and its own kind of flowers.
package cy.jdkdigital.productivebees.common.entity.bee;

import cy.jdkdigital.productivebees.util.BeeAttribute;
import cy.jdkdigital.productivebees.util.BeeAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductiveBee extends Bee {
    private final Map<BeeAttribute<?>, Object> attributes = new LinkedHashMap<>();
    private final TagKey<Block> flowerTag;

    /** A bee whose flowers are minecraft:flowers. */
    public ProductiveBee(EntityType<? extends Bee> type, Level level) { this(type, level, BlockTags.f_13041_); }

    /** A bee whose flowers are the blocks of the given tag. */
    public ProductiveBee(EntityType<? extends Bee> type, Level level, TagKey<Block> flowerTag) {
        super(type, level);
        this.flowerTag = flowerTag;
        for (BeeAttribute<Integer> a : BeeAttributes.ALL) attributes.put(a, 0);
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttributeValue(BeeAttribute<T> attribute) { return (T) attributes.get(attribute); }

    public TagKey<Block> getFlowerTag() { return flowerTag; }

    /** A flower block: in this bee's flower block tag. */
    public boolean isFlowerBlock(BlockState state) { return state.m_204336_(flowerTag); }

    /**
     * A flower item: in the minecraft:flowers item tag (for bees of the minecraft:flowers block tag),
     * or a block item whose block is a flower block.
     */
    public boolean isFlowerItem(ItemStack stack) {
        if (flowerTag.equals(BlockTags.f_13041_) && stack.m_204117_(ItemTags.f_13149_)) return true;
        return stack.m_41720_() instanceof BlockItem bi && isFlowerBlock(bi.m_40614_().m_49966_());
    }

    /** The block standing at the position is a flower block. */
    @Override
    public boolean m_27896_(BlockPos pos) { return isFlowerBlock(m_9236_().m_8055_(pos)); }

    /** Reads the gene attributes (bee_productivity, bee_endurance, ...); a missing one reads as 0. */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        for (BeeAttribute<Integer> a : BeeAttributes.ALL) {
            attributes.put(a, tag.m_128425_(a.getTagKey(), Tag.TAG_ANY_NUMERIC) ? tag.m_128451_(a.getTagKey()) : 0);
        }
    }
}
