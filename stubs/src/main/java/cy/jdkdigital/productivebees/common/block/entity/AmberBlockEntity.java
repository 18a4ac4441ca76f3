// Stand-in for Productive Bees (1.20.1): the amber's block entity; keeps the held mob's data under "EntityData".
package cy.jdkdigital.productivebees.common.block.entity;

import cy.jdkdigital.productivebees.init.ModBlockEntityTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import javax.annotation.Nullable;

public class AmberBlockEntity extends BlockEntity {
    /** The held mob's data ("entityType" names its type); null when empty. */
    @Nullable
    public CompoundTag entityTag;

    public AmberBlockEntity(BlockPos pos, BlockState state) { super(ModBlockEntityTypes.AMBER.get(), pos, state); }

    /**
     * Builds the entity whose type id the tag names under "entityType" (or else "entity"), and loads
     * the tag into it; null when the tag names no registered type.
     */
    @Nullable
    public static Entity createEntity(Level level, CompoundTag tag) {
        String id = tag.m_128425_("entityType", Tag.TAG_STRING) ? tag.m_128461_("entityType") : tag.m_128461_("entity");
        if (id.isEmpty()) return null;
        ResourceLocation rl = new ResourceLocation(id);
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(rl)) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
        Entity entity = type.m_20615_(level);
        if (entity != null) entity.m_20258_(tag);
        return entity;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (entityTag != null) tag.m_128365_("EntityData", entityTag.m_6426_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        entityTag = tag.m_128425_("EntityData", Tag.TAG_COMPOUND) ? tag.m_128469_("EntityData").m_6426_() : null;
    }
}
