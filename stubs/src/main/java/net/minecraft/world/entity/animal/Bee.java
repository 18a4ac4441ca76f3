// Stand-in for Minecraft 1.20.1: a bee that remembers a flower position.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Bee extends Mob {
    private BlockPos savedFlowerPos;

    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); }

    public void m_27876_(BlockPos pos) { this.savedFlowerPos = pos; }

    public BlockPos getSavedFlowerPos() { return savedFlowerPos; }

    /** A flower is valid when the block standing there is in the minecraft:flowers block tag. */
    public boolean m_27896_(BlockPos pos) { return m_9236_().m_8055_(pos).m_204336_(BlockTags.f_13041_); }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        savedFlowerPos = null;
        if (tag.m_128425_("FlowerPos", 10)) {
            CompoundTag p = tag.m_128469_("FlowerPos");
            savedFlowerPos = new BlockPos(p.m_128451_("X"), p.m_128451_("Y"), p.m_128451_("Z"));
        }
    }
}
