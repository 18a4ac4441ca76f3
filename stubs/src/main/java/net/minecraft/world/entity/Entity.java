// Stand-in for Minecraft 1.20.1: an entity of some type in a level, at a position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private double x, y, z;
    private Direction facing = Direction.NORTH;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() { return level; }

    public EntityType<?> m_6095_() { return type; }

    /** The registry id of this entity's type, or null if the type is not registered. */
    public String m_20078_() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id == null ? null : id.toString();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Stands the entity on the block at {@code pos} (its centre). */
    public void setPos(BlockPos pos) { setPos(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /** Horizontal facing; set by the host. */
    public Direction getFacing() { return facing; }

    /** Reads the saved position (if any), then the entity's own data. */
    public void m_20258_(CompoundTag tag) {
        if (tag.get("Pos") instanceof ListTag pos && pos.size() == 3
                && pos.get(0) instanceof NumericTag px && pos.get(1) instanceof NumericTag py && pos.get(2) instanceof NumericTag pz) {
            setPos(px.getAsDouble(), py.getAsDouble(), pz.getAsDouble());
        }
        m_7378_(tag);
    }

    protected void m_7378_(CompoundTag tag) {}

    public void m_146870_() { removed = true; }

    public boolean isRemoved() { return removed; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + m_20078_() + "]"; }
}
