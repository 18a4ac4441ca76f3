// Stand-in for Productive Bees (1.20.1): PB's block, item and entity tags (contents come from data/productivebees/tags).
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ModTags {
    /** Blocks a lumber bee copies. */
    public static final TagKey<Block> LUMBER = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(ProductiveBees.MODID, "lumber"));
    /** Blocks a quarry bee copies. */
    public static final TagKey<Block> QUARRY = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(ProductiveBees.MODID, "quarry"));
    /** Blocks no bee may copy. */
    public static final TagKey<Block> DUPE_BLACKLIST = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(ProductiveBees.MODID, "dupe_blacklist"));
    public static final TagKey<Item> WANNABEE_LOOT_BLACKLIST = TagKey.m_203882_(Registries.ITEM, new ResourceLocation(ProductiveBees.MODID, "wannabee_loot_blacklist"));
    /** Mobs a rancher bee milks. */
    public static final TagKey<EntityType<?>> RANCHABLES = TagKey.m_203882_(Registries.ENTITY_TYPE, new ResourceLocation(ProductiveBees.MODID, "ranchables"));

    private ModTags() {}
}
