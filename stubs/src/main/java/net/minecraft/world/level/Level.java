// Stand-in for Minecraft 1.20.1: one world of block states and block entities by position, with time,
// weather, randomness, recipes and dropped items. The server level and the client's view share it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocks live in a plain map, with no chunks, lighting, entities or build-height limit.
 */
public abstract class Level {
    public final boolean f_46443_;
    public final RandomSource f_46441_;
    protected final Data data;

    /** What the server level and the client's view of it share. */
    public static final class Data {
        final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        final List<String> drops = new ArrayList<>();
        final RandomSource random;
        final MinecraftServer server;
        long gameTime;
        long dayTime = 1000;
        boolean raining;
        boolean thundering;

        public Data(MinecraftServer server, long seed) {
            this.server = server;
            this.random = RandomSource.create(seed);
        }
    }

    protected Level(boolean clientSide, Data data) {
        this.f_46443_ = clientSide;
        this.data = data;
        this.f_46441_ = data.random;
    }

    public BlockState m_8055_(BlockPos pos) {
        return data.states.getOrDefault(pos, Blocks.AIR.m_49966_());
    }

    public BlockEntity m_7702_(BlockPos pos) { return data.blockEntities.get(pos); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return data.blockEntities; }

    /**
     * Sets a state as a chunk does: the old state's onRemove, then (server side) the new one's
     * onPlace, then its block entity; flag 1 also tells the six neighbours.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) data.states.remove(pos);
        else data.states.put(pos, state);
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, false);
        else if (!old.m_60713_(state.m_60734_())) removeBlockEntity(pos);
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, false);
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = m_7702_(pos);
            if (be == null) {
                be = eb.m_142194_(pos, state);
                if (be != null) addBlockEntity(be);
            } else {
                be.m_155250_(state);
            }
        }
        // Only bit 1 acts here; vanilla also sends the change to clients for bit 2 and updates
        // neighbour shapes unless bit 16 is set.
        if ((flags & 1) != 0) updateNeighborsAt(pos, old.m_60734_());
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = m_8055_(n);
            if (!ns.isAir()) ns.m_60734_().m_6861_(ns, this, n, changed, pos, false);
        }
    }

    public void addBlockEntity(BlockEntity be) {
        be.setLevel(this);
        data.blockEntities.put(be.m_58899_(), be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = data.blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /**
     * Does nothing; vanilla marks the chunk holding pos as unsaved.
     */
    public void blockEntityChanged(BlockPos pos) {}

    /**
     * Does nothing; a vanilla server level sends the change to watching clients.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public int getAnalogOutput(BlockPos pos) {
        BlockState s = m_8055_(pos);
        return s.m_60734_().m_7278_(s) ? s.m_60734_().m_6782_(s, this, pos) : 0;
    }

    /** Items dropped into the world, which the host prints and clears. */
    public void spawnItem(double x, double y, double z, ItemStack stack) {
        if (!stack.m_41619_()) data.drops.add(stack + String.format(" at %.1f %.1f %.1f", x, y, z));
    }

    public List<String> takeDrops() {
        List<String> out = List.copyOf(data.drops);
        data.drops.clear();
        return out;
    }

    /** One game tick: time moves on and every block entity with a ticker ticks. */
    @SuppressWarnings("unchecked")
    public void tick() {
        // No scheduled or random block ticks, entities or weather run, unlike a vanilla server
        // tick.
        data.gameTime++;
        data.dayTime++;
        for (BlockEntity be : List.copyOf(data.blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker<BlockEntity>) eb.m_142354_(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.m_58899_(), state, be);
            }
        }
    }

    public RecipeManager m_7465_() { return data.server.getRecipeManager(); }

    public RandomSource m_213780_() { return f_46441_; }

    public MinecraftServer m_7654_() { return f_46443_ ? null : data.server; }

    public boolean m_5776_() { return f_46443_; }

    public long m_46467_() { return data.gameTime; }

    public void setDayTime(long time) { data.dayTime = time; }

    /** Day from sunrise (time 23000) to sunset (time 13000), as the sun stands. */
    public boolean m_46461_() {
        // Goes by time alone; vanilla uses sky darkness, which rain and thunder raise, and
        // fixed-time dimensions are never day.
        long t = Math.floorMod(data.dayTime, 24000L);
        return t < 13000 || t >= 23000;
    }

    public boolean m_46471_() { return data.raining; }

    public boolean m_46470_() { return data.thundering; }

    public void setWeather(boolean raining, boolean thundering) {
        data.raining = raining;
        data.thundering = thundering;
    }

    public DamageSources m_269111_() { return new DamageSources(); }
}
