// Stand-in for Minecraft 1.20.1: a property holding a direction.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

import java.util.List;

public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, List<Direction> values) { super(name, Direction.class, values); }

    @Override public String valueName(Comparable<?> value) { return ((Direction) value).getSerializedName(); }
}
