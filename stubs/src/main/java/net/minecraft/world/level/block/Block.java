// Stand-in for Minecraft 1.20.1: a block type.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        m_7926_(builder);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        // Each property starts at its first possible value; unlike Minecraft, this stub has no
        // registerDefaultState, so that default cannot be changed.
        for (Property<?> p : builder.getProperties()) values.put(p, p.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, values);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    public final BlockState m_49966_() { return defaultState; }

    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    /** This block's default state with every property that {@code other} shares copied over. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState m_152465_(BlockState other) {
        BlockState state = m_49966_();
        for (Map.Entry<Property<?>, Comparable<?>> e : other.getValues().entrySet()) {
            if (state.hasProperty(e.getKey())) state = state.m_61124_((Property) e.getKey(), (Comparable) e.getValue());
        }
        return state;
    }

    @Override public Item m_5456_() { return BlockItem.byBlock(this); }

    public Holder.Reference<Block> m_204297_() { return BuiltInRegistries.BLOCK.holder(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
