/*
 * Runs a multi-block apiary from its controller block. At most every 20 game ticks, or on the next
 * tick after a neighbour or state change, it checks that a core sits beside it inside a 3x3x3
 * frame, with one input, one flower, one output and this controller around the core, and it caches
 * those module entities. Each tick, tick first drains queued produce into the output blocks, then
 * walks the input block's inhabitants in a rotating order: it advances per-slot progress, rechecks
 * flowers on a countdown, and on a full cycle produces items through PBIntegration, optionally
 * centrifuges them, and queues the results per slot. Upgrade slots 0 to 4 tune time, productivity,
 * comb blocks, gene sampling and centrifuging. Progress arrays and queued produce are saved to and
 * loaded from NBT.
 */
package com.velbeno.apiary.blockentity;

import com.velbeno.apiary.ModMain;
import com.velbeno.apiary.bee.BeeInhabitant;
import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.block.OutputBlock;
import com.velbeno.apiary.config.ApiaryConfig;
import com.velbeno.apiary.menu.UpgradeBlockMenu;
import com.velbeno.apiary.registry.ModBlockEntities;

import cy.jdkdigital.productivebees.util.BeeCreator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class UpgradeBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Upgrade inventory read by tick: slot 0 time, 1 productivity, 2 comb block, 3 gene sampler, 4
     * centrifuge. It is not final because migrateHandlerIfNeeded swaps in a larger handler, and
     * each content change calls the entity's change hook.
     */
    private ItemStackHandler itemHandler = new ItemStackHandler(UpgradeBlockMenu.UPGRADE_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    /**
     * Per bee slot, counts ticks up to the slot's effective time, indexed like the input block's
     * inhabitant list. A slot whose progress has reached its time completes on a following tick.
     */
    private final int[] progress = new int[InputBlockEntity.MAX_INHABITANTS];
    /**
     * The cycle length last applied to each slot, refreshed on every tick the bee passes its gene
     * check. It is zero for empty or cleared slots.
     */
    private final int[] maxTime = new int[InputBlockEntity.MAX_INHABITANTS];

    /** Why a bee slot is or isn't currently producing. */
    public static final int STATUS_WORKING = 0;
    /**
     * The status codes run from 0 to 3. tick sets each slot to working at the start of its step
     * and overwrites that with the reason when it stops early.
     */
    public static final int STATUS_NO_FLOWER = 1;
    public static final int STATUS_AWAITING_SPACE = 2;
    public static final int STATUS_RESTING = 3;
    private final int[] slotStatus = new int[InputBlockEntity.MAX_INHABITANTS];

    /** Per-slot "last flower slot index used" for flower rerolling. -1 = none. */
    private final int[] lastFlowerSlot = new int[InputBlockEntity.MAX_INHABITANTS];

    /**
     * Per-slot re-roll countdown: how many more completions reuse the current flower
     * before a new one is picked.
     */
    private final int[] rerollCountdown = new int[InputBlockEntity.MAX_INHABITANTS];


    /**
     * The last flower check result per slot. flowerRecheck counts down the ticks that reuse it
     * before hasValidFlowerForBee runs again.
     */
    private final boolean[] flowerValid = new boolean[InputBlockEntity.MAX_INHABITANTS];
    private final int[] flowerRecheck = new int[InputBlockEntity.MAX_INHABITANTS];
    /**
     * After a check the counter is set to 40, and the check runs again when it reaches 0, so a
     * slot checks once every 41 ticks on which it reaches this step.
     */
    private static final int FLOWER_RECHECK_INTERVAL = 40;

    /**
     * The variant key is part of the cache key, so two flowers of the same item with different
     * variant keys are validated separately for each bee key.
     */
    private record FlowerValidityKey(String beeKey, Item item, @Nullable String variant) {}

    /**
     * The cache is cleared by scheduleRecheck and at least every FLOWER_CACHE_TTL game ticks
     * inside validateStructureIfNeeded.
     */
    private final HashMap<FlowerValidityKey, Boolean> flowerValidityCache = new HashMap<>();

    private static final int FLOWER_CACHE_TTL = 600;
    /**
     * The MIN_VALUE sentinel means "never cleared", which forces a clear on the first structure
     * check.
     */
    private long flowerCacheClearedAt = Long.MIN_VALUE;

    // produce queued per bee slot that is not yet placed into output storage; drained as
    // space frees up. entries stay null until first use.
    private final ArrayDeque<ItemStack>[] pendingItems = new ArrayDeque[InputBlockEntity.MAX_INHABITANTS];
    private final ArrayDeque<FluidStack>[] pendingFluids = new ArrayDeque[InputBlockEntity.MAX_INHABITANTS];
    /**
     * The slot where drainPending starts each pass. It advances by one per pass so the same slot
     * does not always get first pick of output space.
     */
    private int drainCursor = 0;
    /** Rotates where the per-tick completion cap cuts the inhabitant scan (fair rollover). */
    private int completionCursor = 0;

    /**
     * The core tag must be on the center block. The frame tag must be on every other cube cell
     * except the four module positions and an accepted second output head.
     */
    private static final TagKey<Block> APIARY_CORE_TAG = TagKey.m_203882_(
            Registries.f_256747_, new ResourceLocation("mystianapiary", "apiary_core"));
    private static final TagKey<Block> APIARY_FRAME_TAG = TagKey.m_203882_(
            Registries.f_256747_, new ResourceLocation("mystianapiary", "apiary_frame"));

    /**
     * Empty until the constructor installs the real capability. It is rebuilt by onLoad and
     * migrateHandlerIfNeeded when needed.
     */
    private LazyOptional<IItemHandler> itemCap = LazyOptional.empty();

    /**
     * structureValid holds the last check result. A lastStructureCheckTick of -1 makes the next
     * validateStructureIfNeeded call check regardless of the 20-tick throttle.
     */
    private boolean structureValid;
    private long lastStructureCheckTick;

    /**
     * These references are only meaningful while structureValid is true: a failed check nulls all
     * of them, and a successful one writes all of them together.
     */
    private BlockPos cachedCenter;
    private InputBlockEntity cachedInput;
    private FlowerBlockEntity cachedFlower;
    private OutputBlockEntity cachedOutput;
    /** Optional second output block sitting directly above the center (top head). */
    private OutputBlockEntity cachedOutput2;
    /**
     * These values are exposed to the menu through containerData: counts of inhabitants and of
     * slots that made progress this tick, plus the last effective cycle time.
     */
    private int activeBeeCount;
    private int producingBeeCount;
    private int cachedEffectiveTime;

    /**
     * Indices 0 to 3 map to the four mirrored values. Reads of any other index return 0 and writes
     * to it are ignored; the count method reports 4 to match.
     */
    public final ContainerData containerData = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> activeBeeCount;
                case 1 -> producingBeeCount;
                case 2 -> structureValid ? 1 : 0;
                case 3 -> cachedEffectiveTime;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> activeBeeCount = value;
                case 1 -> producingBeeCount = value;
                case 2 -> structureValid = value != 0;
                case 3 -> cachedEffectiveTime = value;
            }
        }

        @Override
        public int m_6499_() {
            return 4;
        }
    };

    public UpgradeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.UPGRADE_BLOCK.get(), pos, state);
        // A value of -1 marks "no flower picked yet". pickOrReuseSlot treats any negative value as
        // no previous slot and makes a fresh random pick.
        Arrays.fill(lastFlowerSlot, -1);
        Arrays.fill(rerollCountdown, 0);
        // Stagger flower rechecks so bees don't all re-validate on the same tick.
        for (int i = 0; i < flowerRecheck.length; i++) {
            // Example: slot 0 starts at 0 and checks on its first tick. Slot 5 starts at 5, counts
            // 5 down to 0 over five ticks and checks on its sixth. Slot 40 wraps back to 0.
            this.flowerRecheck[i] = i % FLOWER_RECHECK_INTERVAL;
        }
        this.itemCap = LazyOptional.of(() -> this.itemHandler);
    }

    public int getProgress(int slot) {
        // Indices out of range read as 0 instead of throwing, and so do the other slot getters.
        return (slot >= 0 && slot < progress.length) ? progress[slot] : 0;
    }

    public int getMaxTime(int slot) {
        return (slot >= 0 && slot < maxTime.length) ? maxTime[slot] : 0;
    }

    public int getSlotStatus(int slot) {
        return (slot >= 0 && slot < slotStatus.length) ? slotStatus[slot] : STATUS_WORKING;
    }

    /**
     * Reset tracked progress / flower rerolling for a slot. No-op when the index is out of range.
     */
    public void resetSlotProgress(int slot) {
        // Clears every per-slot field that carries a cycle or a flower choice. The flower recheck
        // state and any queued produce for the slot are left as they are.
        if (slot < 0 || slot >= progress.length) return;
        progress[slot] = 0;
        maxTime[slot] = 0;
        lastFlowerSlot[slot] = -1;
        rerollCountdown[slot] = 0;
        slotStatus[slot] = STATUS_WORKING;
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Only the item handler capability is served from this entity. Every other capability
        // request goes to the parent class.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // The parent class is invalidated first, then the upgrade handler capability, so holders
        // of the old LazyOptional see it as absent.
        itemCap.invalidate();
    }

    /**
     * Forces a structure re-check on the next tick and drops the cached flower validity.
     * Called when something around the structure changes so validity never goes stale.
     */
    private void scheduleRecheck() {
        // Both the throttle and the validity cache are reset, so the next tick re-runs
        // computeStructureValidity and revalidates flowers from scratch.
        lastStructureCheckTick = -1L;
        flowerValidityCache.clear();
    }

    /** External hook, called when a neighbouring block changes. */
    public void notifyNeighborChanged() {
        scheduleRecheck();
    }

    @Override
    public void m_155250_(BlockState newState) {
        // A change of this block's own state can change the structure, so the cached result is
        // dropped as well.
        super.m_155250_(newState);
        scheduleRecheck();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Migration runs before the presence check because it may replace both the handler and the
        // capability.
        migrateHandlerIfNeeded();
        // If the capability was invalidated before this load, a fresh one wrapping the current
        // handler is installed.
        if (!itemCap.isPresent()) {
            itemCap = LazyOptional.of(() -> itemHandler);
        }
        scheduleRecheck();
    }

    private void validateStructureIfNeeded(Level level) {
        if (level == null) return;
        long gameTime = level.m_46467_();

        // Throttle: after a check at game time 100, calls at 101 through 119 return at once, and
        // the check at 120 runs again. A -1 from scheduleRecheck bypasses this.
        if (lastStructureCheckTick != -1 && gameTime - lastStructureCheckTick < 20) {
            return;
        }
        lastStructureCheckTick = gameTime;

        // periodically clear the flower validity cache so it can't grow without bound
        // while the controller keeps ticking.
        if (flowerCacheClearedAt == Long.MIN_VALUE || gameTime - flowerCacheClearedAt >= FLOWER_CACHE_TTL) {
            flowerValidityCache.clear();
            flowerCacheClearedAt = gameTime;
        }

        structureValid = computeStructureValidity(level);
        // Clearing the caches on failure keeps tick and findModules from working with entities of
        // a structure that no longer exists.
        if (!structureValid) {
            cachedCenter = null;
            cachedInput = null;
            cachedFlower = null;
            cachedOutput = null;
            cachedOutput2 = null;
        }
    }

    /**
     * Takes the first core found next to this block, in the order of Direction.values(). The four
     * module positions around that core must hold exactly one input, one flower, one output and
     * one controller, and the controller must be this entity. Then all 27 cells of the cube are
     * checked. The cached fields are only written when every check passes.
     */
    private boolean computeStructureValidity(Level level) {
        BlockPos self = this.m_58899_();
        BlockPos center = null;
        for (Direction d : Direction.values()) {
            if (d == Direction.UP || d == Direction.DOWN) continue;
            BlockPos candidate = self.m_121945_(d);
            BlockState state = level.m_8055_(candidate);
            if (state.m_204336_(APIARY_CORE_TAG)) {
                center = candidate;
                break;
            }
        }
        // Without an adjacent core there is no structure.
        if (center == null) return false;

        List<BlockPos> modulePositions = List.of(
                center.m_122012_(), center.m_122019_(),
                center.m_122029_(), center.m_122024_());

        InputBlockEntity input = null;
        FlowerBlockEntity flower = null;
        OutputBlockEntity output = null;
        UpgradeBlockEntity controller = null;

        // A position with no block entity, a block entity of another type, or a second module of a
        // type already seen fails the whole structure.
        for (BlockPos mp : modulePositions) {
            BlockEntity be = level.m_7702_(mp);
            if (be instanceof InputBlockEntity ib) {
                if (input != null) return false;
                input = ib;
            } else if (be instanceof FlowerBlockEntity fb) {
                if (flower != null) return false;
                flower = fb;
            } else if (be instanceof OutputBlockEntity ob) {
                if (output != null) return false;
                output = ob;
            } else if (be instanceof UpgradeBlockEntity ub) {
                if (controller != null) return false;
                controller = ub;
            } else {
                return false;
            }
        }

        if (input == null || flower == null || output == null || controller == null) return false;
        // The structure belongs to a different controller, so this one stays inactive.
        if (controller != this) return false;

        // optional second output block directly above the center = top head (feature-flagged)
        BlockPos topCenter = center.m_7494_();
        OutputBlockEntity output2 = null;
        // The second head needs the config flag, the output block type and an OutputBlockEntity
        // there. Otherwise the top-center cell falls through to the frame check like any other
        // cell.
        if (ApiaryConfig.allowSecondOutput()
                && level.m_8055_(topCenter).m_60734_() instanceof OutputBlock
                && level.m_7702_(topCenter) instanceof OutputBlockEntity ob2) {
            output2 = ob2;
        }

        // The cells run over dx, dy and dz from -1 to 1, so the first non-matching cell ends the
        // check.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    // The accepted second output replaces the frame block above the core, so that
                    // cell is exempt from the tag check.
                    if (p.equals(topCenter) && output2 != null) continue; // the second output head
                    BlockState st = level.m_8055_(p);
                    if (p.equals(center)) {
                        if (!st.m_204336_(APIARY_CORE_TAG)) return false;
                    } else if (modulePositions.contains(p)) {
                        // module position — accepted
                    } else {
                        if (!st.m_204336_(APIARY_FRAME_TAG)) return false;
                    }
                }
            }
        }

        // All five references are set together, so tick can rely on input, flower and output being
        // non-null after a successful check.
        cachedCenter = center;
        cachedInput = input;
        cachedFlower = flower;
        cachedOutput = output;
        cachedOutput2 = output2;
        return true;
    }

    /** Output blocks of the structure: never null, size 0/1/2, the primary (cachedOutput) first. */
    private List<OutputBlockEntity> outputs() {
        // An empty list makes drainPending return without placing anything.
        if (cachedOutput == null) return List.of();
        return cachedOutput2 == null ? List.of(cachedOutput)
                : List.of(cachedOutput, cachedOutput2);
    }


    /**
     * Returns an empty list while the structure is invalid. Otherwise it returns input, flower,
     * output, the optional second output and this controller, in that order, after running the
     * same throttled structure check that tick uses.
     */
    public List<BlockEntity> findModules(Level level) {
        validateStructureIfNeeded(level);
        if (!structureValid || cachedCenter == null) {
            return List.of();
        }
        // When any cached module is missing, this branch lists whatever block entities exist at
        // the four positions beside the center, in north, south, east, west order, without
        // checking their types.
        if (cachedInput == null || cachedFlower == null || cachedOutput == null) {
            // fallback: collect whatever block entities sit beside the center
            List<BlockEntity> list = new ArrayList<>(4);
            for (Direction d : List.of(
                    Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST)) {
                BlockEntity be = level.m_7702_(cachedCenter.m_121945_(d));
                if (be != null) list.add(be);
            }
            return list;
        }
        List<BlockEntity> list = new ArrayList<>(5);
        list.add(cachedInput);
        list.add(cachedFlower);
        list.add(cachedOutput);
        if (cachedOutput2 != null) list.add(cachedOutput2);
        list.add(this);
        return list;
    }

    /**
     * The base hive time is divided by the configured speed multiplier and rounded, then clamped
     * to the range 1 to Integer.MAX_VALUE. Example: base 2400 with multiplier 2.0 gives 1200, and
     * with 0.5 gives 4800. A multiplier of 0 with a positive base gives infinity, which rounds and
     * clamps to Integer.MAX_VALUE.
     */
    public static int getBaseProcessTime() {
        int base = PBIntegration.getBaseHiveTime();
        double mult = ApiaryConfig.baseSpeedMultiplier();
        long adjusted = Math.round(base / mult);
        return (int) Math.max(1L, Math.min(adjusted, Integer.MAX_VALUE));
    }

    /**
     * The order of work each tick is structure check, then draining of queued produce, then the
     * scan of bee slots, then clearing of slots past the inhabitant count. The change hook runs
     * once at the end if anything changed.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, UpgradeBlockEntity controller) {
        if (level.m_5776_()) return;

        controller.validateStructureIfNeeded(level);

        // An invalid structure only zeroes the two menu counts. Progress, flower choices and
        // queued produce are kept and resume once the structure is valid again.
        if (!controller.structureValid) {
            controller.activeBeeCount = 0;
            controller.producingBeeCount = 0;
            return;
        }

        InputBlockEntity inputBE = controller.cachedInput;
        FlowerBlockEntity flowerBE = controller.cachedFlower;
        OutputBlockEntity outputBE = controller.cachedOutput;
        if (inputBE == null || flowerBE == null || outputBE == null) return;

        List<BeeInhabitant> inhabitants = inputBE.getInhabitants();
        // activeBeeCount comes from the input block's count, while the scan below walks the
        // inhabitant list, including null entries.
        controller.activeBeeCount = inputBE.getInhabitantCount();

        ItemStackHandler flowerHandler = flowerBE.getItemHandler();

        // drain queued produce first, so output space freed since last tick is used
        // before any new work is queued.
        controller.drainPending();

        if (controller.activeBeeCount == 0) {
            controller.producingBeeCount = 0;
            return;
        }

        // Example: with a time bonus of 0.2 and 3 time upgrades, speedMult is 1 - 0.6 = 0.4. Stack
        // sizes above 4 count as 4, and the 0.01 floor keeps large bonuses from reaching zero or
        // going negative.
        ItemStack timeStack = controller.itemHandler.getStackInSlot(0);
        int timeCount = PBIntegration.isTimeUpgrade(timeStack)
                ? Math.min(timeStack.m_41613_(), 4)
                : 0;
        double speedMult = Math.max(0.01, 1.0 - timeCount * PBIntegration.getTimeUpgradeBonus());

        // The centrifuge multiplier scales each centrifuge output count and fluid amount. It stays
        // 1 when slot 4 holds no centrifuge upgrade.
        boolean hasCentrifuge = PBIntegration.isCentrifugeUpgrade(controller.itemHandler.getStackInSlot(4));
        int centrifugeMult = hasCentrifuge
                ? PBIntegration.getCentrifugeMultiplier(controller.itemHandler.getStackInSlot(4))
                : 1;

        // The comb block flag is only passed on to PBIntegration.produce.
        boolean hasCombBlock = PBIntegration.isCombBlockUpgrade(controller.itemHandler.getStackInSlot(2));

        // productivity upgrade (slot 1): tier multiplier, doubled for each extra item in the
        // stack (up to 4), never below 1.0.
        double productivityFactor = computeProductivityFactor(controller.itemHandler);

        // gene sampler (slot 3): stack size (up to 4) feeds the gene roll
        ItemStack samplerStack = controller.itemHandler.getStackInSlot(3);
        int samplerCount = PBIntegration.isGeneSamplerUpgrade(samplerStack)
                ? Math.min(samplerStack.m_41613_(), 4)
                : 0;

        // Example: a base of 1200 with speedMult 0.4 gives ceil(480.0) = 480 ticks per cycle,
        // never less than 1.
        int baseTime = getBaseProcessTime();
        int effectiveTime = Math.max(1, (int) Math.ceil(baseTime * speedMult));
        controller.cachedEffectiveTime = effectiveTime;

        int completedThisTick = 0;
        // A cap of zero or less disables the completion limit, because the check below needs
        // maxCompletions > 0.
        int maxCompletions = ApiaryConfig.maxCompletionsPerTick();
        int producing = 0;
        boolean dirty = false;
        // Genes are read only when at least one gene option is enabled. Each option is rechecked
        // inside genesAllowWork.
        final boolean respectGenes = ApiaryConfig.respectBehaviorGene()
                || ApiaryConfig.respectWeatherGene()
                || ApiaryConfig.respectEnduranceGene();

        // fair rollover: start the scan where the last tick's completion cap cut it off, so
        // early slots can't monopolize every tick while later slots starve. finished slots
        // that hit the cap stay at maxTime and complete on a later tick.
        final int beeSlots = inhabitants.size();
        // floorMod keeps the start in range after the inhabitant list shrinks. Example: a cursor
        // of 7 with 5 slots starts the scan at slot 2.
        final int scanBase = beeSlots > 0
                ? Math.floorMod(controller.completionCursor, beeSlots) : 0;
        // This holds the scan offset k, not the slot index. It is turned into a slot index once
        // the scan has ended.
        int firstStarved = -1; // scan offset of the first slot that hit the cap

        // per-tick scratch: one temp bee and one valid-flower slot list per bee key, shared by
        // flower validation and production. close() discards the temp bees.
        try (TickScratch scratch = new TickScratch(level)) {

        for (int k = 0; k < beeSlots; k++) {
              // Example: with scanBase 2 and 5 slots, the slots are visited as 2, 3, 4, 0, 1.
              final int i = (scanBase + k) % beeSlots;

            BeeInhabitant bee = inhabitants.get(i);
            controller.slotStatus[i] = STATUS_WORKING;

            // For an empty slot the flower state is cleared, so a bee that moves in is checked on
            // its first tick. The cycle fields are reset only when one of them is non-zero, so
            // idle empty slots do not mark the entity changed every tick.
            if (bee == null) {
                controller.flowerRecheck[i] = 0;
                controller.flowerValid[i] = false;
                if (controller.progress[i] != 0 || controller.maxTime[i] != 0
                        || controller.lastFlowerSlot[i] != -1 || controller.rerollCountdown[i] != 0) {
                    controller.progress[i] = 0;
                    controller.maxTime[i] = 0;
                    controller.lastFlowerSlot[i] = -1;
                    controller.rerollCountdown[i] = 0;
                    dirty = true;
                }
                continue;
            }

            int beeEffectiveTime = effectiveTime;
            if (respectGenes) {
                int behavior = PBIntegration.getBehaviorGene(bee);
                int weatherTol = PBIntegration.getWeatherToleranceGene(bee);
                // A resting bee keeps its progress and does not count down its flower recheck,
                // because the loop continues before either step.
                if (!genesAllowWork(level, behavior, weatherTol)) {
                    controller.slotStatus[i] = STATUS_RESTING;
                    continue;
                }
                if (ApiaryConfig.respectEnduranceGene()) {
                    int endurance = PBIntegration.getEnduranceGene(bee);
                    // Endurance scales this bee's cycle only. effectiveTime stays shared for the
                    // slots scanned after it.
                    beeEffectiveTime = applyEnduranceGene(effectiveTime, endurance);
                }
            }
            // maxTime follows the current effective time, so a change in upgrades or genes shows
            // at once. Progress already at or past a shorter new time completes on the next
            // eligible tick.
            if (controller.maxTime[i] != beeEffectiveTime) {
                controller.maxTime[i] = beeEffectiveTime;
                dirty = true;
            }

            boolean valid;
            // Between checks the stored result is reused, so a flower removed from the block can
            // still count as valid for up to the remaining countdown.
            if (controller.flowerRecheck[i] <= 0) {
                valid = controller.hasValidFlowerForBee(level, bee, flowerHandler, scratch);
                controller.flowerValid[i] = valid;
                controller.flowerRecheck[i] = FLOWER_RECHECK_INTERVAL;
            } else {
                controller.flowerRecheck[i]--;
                valid = controller.flowerValid[i];
            }
            // Without a valid flower the slot keeps its progress and makes none; it does not count
            // as producing.
            if (!valid) {
                controller.slotStatus[i] = STATUS_NO_FLOWER;
                continue;
            }

            // Example: with a time of 3, ticks 1 to 3 raise progress to 3, and tick 4 reaches the
            // completion path. A full cycle therefore spans time plus one eligible ticks.
            if (controller.progress[i] < beeEffectiveTime) {
                controller.progress[i]++;
                dirty = true;
                producing++;
                continue;
            }

            // completion cap reached for this tick: the slot stays finished and completes
            // on a later tick, when the cursor has moved on
            if (maxCompletions > 0 && completedThisTick >= maxCompletions) {
                if (firstStarved < 0) firstStarved = k;
                producing++;  // still counted as producing
                continue;
            }

            // A slot whose earlier produce is still queued waits at full progress. This bounds the
            // queue to one cycle's worth per slot, and the wait does not use up a completion.
            if (controller.pendingStackCount(i) > 0) {
                // previous produce is still queued: don't start another cycle yet
                // (bounds the queue)
                controller.slotStatus[i] = STATUS_AWAITING_SPACE;
                producing++;
                continue;
            }

            ItemStack selectedFlower;
            // Temp bees are shared by every slot with the same bee key during this tick, so
            // production and flower validation use the same instance.
            Bee tempBee = scratch.bee(bee);
            if (tempBee != null) {
                // Because flowerValid can be stale, the fresh list may be empty. In that case an
                // empty stack is passed to produce as the selected flower.
                selectedFlower = controller.pickValidFlower(bee, flowerHandler, level,
                        controller.lastFlowerSlot, controller.rerollCountdown, i, scratch);
                List<ItemStack> produce = PBIntegration.produce(
                        level, tempBee, bee,
                        selectedFlower, controller.cachedCenter, hasCombBlock,
                        productivityFactor);
                // count the completion toward this tick's cap
                completedThisTick++;

                // productivity gene: apply the bonus before comb tagging and centrifuge
                // processing so it composes with the rest
                if (!produce.isEmpty() && bee.isProductiveBee()) {
                    var genes = PBIntegration.getGeneData(tempBee, bee);
                    PBIntegration.applyProductivityGeneBonus(produce, genes.productivity);
                }

                // Each comb result is tagged with the producing bee's key before it is queued or
                // looked up in the centrifuge.
                for (ItemStack result : produce) {
                    if (result.m_41619_()) continue;
                    ensureCombAssociation(result, bee.getBeeKey());
                }

                if (!produce.isEmpty()) {
                    // Each result is looked up on its own. A result with centrifuge outputs is
                    // replaced by those outputs, scaled by centrifugeMult; one without outputs is
                    // queued unchanged. Example: with a multiplier of 2, an output of 3 items
                    // queues 6.
                    if (hasCentrifuge) {
                        for (ItemStack result : produce) {
                            if (result.m_41619_()) continue;
                            PBIntegration.CentrifugeResult cr =
                                    PBIntegration.lookupCentrifugeOutputsSmartBlock(level, result);
                            if (!cr.isEmpty()) {
                                for (ItemStack ci : cr.items()) {
                                    if (ci.m_41619_()) continue;
                                    ItemStack scaled = ci.m_41777_();
                                    scaled.m_41764_(ci.m_41613_() * centrifugeMult);
                                    controller.enqueueItem(i, scaled);
                                }
                                if (!cr.fluid().isEmpty()) {
                                    FluidStack f = cr.fluid().copy();
                                    f.setAmount(f.getAmount() * centrifugeMult);
                                    controller.enqueueFluid(i, f);
                                }
                            } else {
                                controller.enqueueItem(i, result);
                            }
                        }
                    } else {
                        for (ItemStack result : produce) {
                            if (result.m_41619_()) continue;
                            controller.enqueueItem(i, result);
                        }
                    }
                    dirty = true;
                }

                // The gene roll runs once per completion when sampler upgrades are present. An
                // empty result queues nothing.
                if (samplerCount > 0) {
                    ItemStack geneResult = PBIntegration.tryProduceGene(level, tempBee, bee, samplerCount);
                    if (!geneResult.m_41619_()) {
                        controller.enqueueItem(i, geneResult);
                    }
                }

                producing++;
            } else {
                // no temp bee could be built: keep the slot's progress and try again next tick
                continue;
            }

            // Only a completed cycle reaches this line, and progress restarts at 0.
            controller.progress[i] = 0;
            dirty = true;
        }

        } // end per-tick scratch scope
        // remembered for the next tick's rotated scan (index in [0, beeSlots); 0 if
        // nothing starved)
        controller.completionCursor = (firstStarved >= 0 && beeSlots > 0)
                ? (scanBase + firstStarved) % beeSlots : 0;

        controller.producingBeeCount = producing;

        // Slots at or past the current list size are cleared when they still hold cycle data, for
        // example after the inhabitant list shrinks.
        for (int i = inhabitants.size(); i < controller.progress.length; i++) {
            if (controller.progress[i] != 0 || controller.maxTime[i] != 0
                    || controller.lastFlowerSlot[i] != -1 || controller.rerollCountdown[i] != 0) {
                controller.progress[i] = 0;
                controller.maxTime[i] = 0;
                controller.lastFlowerSlot[i] = -1;
                controller.rerollCountdown[i] = 0;
                dirty = true;
            }
        }

        // The change hook is called once for all the slot updates of this tick.
        if (dirty) {
            controller.m_6596_();
        }
    }

    /**
     * Per-tick scratch data: one temp bee and one valid-flower slot list per bee key.
     * {@link #close()} must run; it discards the temp bees.
     */
    private static final class TickScratch implements AutoCloseable {
        private final Level level;
        // null = creation failed; Bee = live instance.
        private final HashMap<String, Bee> bees =
                new HashMap<>();
        // valid flower slot indices per bee key.
        private final HashMap<String, List<Integer>> validFlowerSlots =
                new HashMap<>();

        TickScratch(Level level) {
            this.level = level;
        }

        @Nullable
        Bee bee(BeeInhabitant inhabitant) {
            String key = inhabitant.getBeeKey();
            Bee cached = bees.get(key);
            // containsKey tells a stored null apart from an absent key, so a failed creation is
            // not retried for the rest of the tick.
            if (cached == null && !bees.containsKey(key)) {
                // a failed (null) creation is remembered too, so it isn't retried for every slot.
                cached = inhabitant.createTempEntity(level);
                bees.put(key, cached);
            }
            return cached;
        }

        @Override
        public void close() {
            // Each non-null temp bee gets the entity call applied before the maps are emptied;
            // entries whose creation failed are skipped.
            for (Bee b : bees.values()) {
                if (b != null) b.m_146870_();
            }
            bees.clear();
            validFlowerSlots.clear();
        }
    }

    /**
     * Cache hits skip building a temp bee. When no temp bee can be built the result is false and
     * is not cached, so a later tick can try again.
     */
    private boolean isFlowerValidCached(Level level, BeeInhabitant bee, ItemStack flower, TickScratch scratch) {
        FlowerValidityKey key = new FlowerValidityKey(bee.getBeeKey(), flower.m_41720_(),
                PBIntegration.flowerVariantKey(flower));
        Boolean cached = flowerValidityCache.get(key);
        if (cached != null) return cached;
        Bee tempBee = scratch.bee(bee);
        if (tempBee == null) return false;
        boolean valid = PBIntegration.isFlowerValidForBee(level, tempBee, flower, cachedCenter);
        flowerValidityCache.put(key, valid);
        return valid;
    }

    /**
     * Scans the flower slots in order and returns true at the first valid one. Empty slots are
     * skipped, so an empty flower block returns false. The debug line is only written when the
     * debug config is on.
     */
    private boolean hasValidFlowerForBee(Level level, BeeInhabitant bee, ItemStackHandler flowerHandler,
                                         TickScratch scratch) {
        boolean anyNonEmpty = false;
        for (int i = 0; i < flowerHandler.getSlots(); i++) {
            ItemStack flower = flowerHandler.getStackInSlot(i);
            if (flower.m_41619_()) continue;
            anyNonEmpty = true;
            if (isFlowerValidCached(level, bee, flower, scratch)) return true;
        }

        if (ApiaryConfig.debugBeeProduce()) {
            ModMain.LOGGER.debug("hasValidFlowerForBee: {} has NO valid flower. anyNonEmpty={}, slots={}",
                    bee.getBeeKey(), anyNonEmpty, flowerHandler.getSlots());
        }
        return false;
    }

    /**
     * The last slot is reused while the countdown is positive, the slot is still valid and no
     * reroll is forced. Otherwise a random valid slot is picked and the countdown is set to
     * interval - 1. Example: an interval of 3 gives a countdown of 2, so one flower serves 3
     * completions. validSlots must be non-empty.
     */
    private static int pickOrReuseSlot(List<Integer> validSlots, int[] lastFlowerSlot, int[] rerollCountdown,
                                        int beeIndex, boolean forceReroll) {
        int lastSlot = lastFlowerSlot[beeIndex];
        if (!forceReroll
                && lastSlot >= 0
                && rerollCountdown[beeIndex] > 0
                && validSlots.contains(lastSlot)) {
            rerollCountdown[beeIndex]--;
            return lastSlot;
        }
        int chosen = validSlots.get(ThreadLocalRandom.current().nextInt(validSlots.size()));
        lastFlowerSlot[beeIndex] = chosen;
        rerollCountdown[beeIndex] = Math.max(0, ApiaryConfig.randomizedRerollIntervalCompletions() - 1);
        return chosen;
    }

    /**
     * Returns the stack held in the flower handler at the chosen slot, or an empty stack when this
     * bee key has no valid flower. The per-key list is built once per tick through the same
     * validity cache.
     */
    @Nullable
    private ItemStack pickValidFlower(BeeInhabitant bee, ItemStackHandler flowerHandler, Level level,
                                       int[] lastFlowerSlot, int[] rerollCountdown, int beeIndex,
                                       TickScratch scratch) {
        // collect the valid flower slots once per bee key per tick and reuse the list for
        // every slot holding that bee.
        List<Integer> validSlots = scratch.validFlowerSlots.get(bee.getBeeKey());
        if (validSlots == null) {
            validSlots = new ArrayList<>();
            for (int i = 0; i < flowerHandler.getSlots(); i++) {
                ItemStack flower = flowerHandler.getStackInSlot(i);
                if (!flower.m_41619_() && isFlowerValidCached(level, bee, flower, scratch)) {
                    validSlots.add(i);
                }
            }
            scratch.validFlowerSlots.put(bee.getBeeKey(), validSlots);
        }
        // Returning before pickOrReuseSlot keeps the random pick from being called on an empty
        // list, and leaves the slot's last flower and countdown unchanged.
        if (validSlots.isEmpty()) return ItemStack.f_41583_;

        // randomized bees pick a new flower on every completion, regardless of config
        boolean forceReroll = PBIntegration.isRandomizedBee(bee);
        int chosen = pickOrReuseSlot(validSlots, lastFlowerSlot, rerollCountdown, beeIndex, forceReroll);
        return flowerHandler.getStackInSlot(chosen);
    }

    // Backlog accounting: pendingSlotCount is a cached count of slots whose queue is non-empty
    // (O(1) guard for the per-tick drain) and MUST track every empty<->non-empty transition;
    // recountPendingSlots() rebuilds it from the maps and is called from deserialization.
    private int pendingStackCount(int slot) {
        ArrayDeque<ItemStack> qi = pendingItems[slot];
        ArrayDeque<FluidStack> qf = pendingFluids[slot];
        return (qi == null ? 0 : qi.size()) + (qf == null ? 0 : qf.size());
    }
    /**
     * Must equal the number of slots with a non-empty item or fluid queue. The enqueue and drain
     * methods adjust it only on empty to non-empty transitions and back.
     */
    private int pendingSlotCount = 0;

    /**
     * Rebuilds pendingSlotCount by scanning every slot. Loading fills the queues directly, so this
     * must run after it.
     */
    private void recountPendingSlots() {
        int n = 0;
        for (int i = 0; i < InputBlockEntity.MAX_INHABITANTS; i++) {
            if (pendingStackCount(i) > 0) n++;
        }
        pendingSlotCount = n;
    }

    /**
     * Empty or null stacks are ignored before the counter is touched. The count goes up only when
     * the slot had nothing queued, and a stack that matches the newest entry is merged into it
     * instead of adding an entry.
     */
    private void enqueueItem(int slot, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        if (pendingStackCount(slot) == 0) pendingSlotCount++;
        ArrayDeque<ItemStack> q = pendingItems[slot];
        if (q == null) pendingItems[slot] = q = new ArrayDeque<>();
        // coalesce a repeat of the newest entry so steady per-cycle drops stay one growing stack
        ItemStack tail = q.peekLast();
        if (tail != null && ItemStack.m_150942_(tail, stack)) {
            tail.m_41769_(stack.m_41613_());
        } else {
            q.addLast(stack.m_41777_());
        }
    }

    /**
     * Works like enqueueItem for fluids. Equal fluids merge into the newest entry by amount.
     */
    private void enqueueFluid(int slot, FluidStack fluid) {
        if (fluid == null || fluid.isEmpty()) return;
        if (pendingStackCount(slot) == 0) pendingSlotCount++;
        ArrayDeque<FluidStack> q = pendingFluids[slot];
        if (q == null) pendingFluids[slot] = q = new ArrayDeque<>();
        FluidStack tail = q.peekLast();
        if (tail != null && tail.isFluidEqual(fluid)) {
            tail.grow(fluid.getAmount());
        } else {
            q.addLast(fluid.copy());
        }
    }

    /** Fluids first, then items, one queue head per slot per pass; passes repeat while
     *  anything was placed, so a slot's whole queue can drain in the same tick. */
    private void drainPending() {
        if (pendingSlotCount <= 0) return;
        List<OutputBlockEntity> boxes = outputs();
        if (boxes.isEmpty()) return;
        boolean dirty = false;
        boolean placedAny = true;
        while (placedAny && pendingSlotCount > 0) {
            placedAny = false;
            for (int k = 0; k < InputBlockEntity.MAX_INHABITANTS; k++) {
                int slot = (drainCursor + k) % InputBlockEntity.MAX_INHABITANTS;
                if (drainFluidHead(slot, boxes)) { placedAny = true; dirty = true; }
            }
            for (int k = 0; k < InputBlockEntity.MAX_INHABITANTS; k++) {
                int slot = (drainCursor + k) % InputBlockEntity.MAX_INHABITANTS;
                if (drainItemHead(slot, boxes)) { placedAny = true; dirty = true; }
            }
            drainCursor = (drainCursor + 1) % InputBlockEntity.MAX_INHABITANTS;
        }
        if (dirty) m_6596_();
    }

    /**
     * A partial fill shrinks the head and keeps it in place. The slot counter drops only when both
     * of the slot's queues end up empty.
     */
    private boolean drainFluidHead(int slot, List<OutputBlockEntity> boxes) {
        ArrayDeque<FluidStack> qf = pendingFluids[slot];
        if (qf == null || qf.isEmpty()) return false;
        FluidStack head = qf.peekFirst();
        int filled = insertFluidAcrossOutputs(head, boxes);
        if (filled <= 0) return false;
        if (filled >= head.getAmount()) qf.pollFirst();
        else head.shrink(filled);
        if (pendingStackCount(slot) == 0) pendingSlotCount--;
        return true;
    }

    /**
     * Works like drainFluidHead, using the head's item count as the amount to place.
     */
    private boolean drainItemHead(int slot, List<OutputBlockEntity> boxes) {
        ArrayDeque<ItemStack> qi = pendingItems[slot];
        if (qi == null || qi.isEmpty()) return false;
        ItemStack head = qi.peekFirst();
        int placed = placeAcrossOutputs(head, head.m_41613_(), boxes);
        if (placed <= 0) return false;
        if (placed >= head.m_41613_()) qi.pollFirst();
        else head.m_41774_(placed);
        if (pendingStackCount(slot) == 0) pendingSlotCount--;
        return true;
    }

    /**
     * gate production on a bee's genes: behavior vs time-of-day, and weather tolerance vs
     * the current weather. Resting bees keep their batch progress (a pause, not a reset).
     * Returns true to proceed.
     */
    private static boolean genesAllowWork(Level level, int behavior, int weatherTolerance) {
        if (ApiaryConfig.respectBehaviorGene()) {
            boolean day = level.m_46461_();
            if (behavior == 1) {          // NOCTURNAL: work only at night
                if (day) return false;
            } else if (behavior != 2) {   // DIURNAL: work only in daylight (2 = both)
                if (!day) return false;
            }
        }
        if (ApiaryConfig.respectWeatherGene()) {
            // weather tolerance: 0 none, 1 rain, 2 rain and thunder.
            if (level.m_46470_() && weatherTolerance < 2) return false;
            if (level.m_46471_() && weatherTolerance < 1) return false;
        }
        return true;
    }

    /**
     * Endurance gene scales cycle length: 0 -> x1.15, 2 -> x0.9, 3 -> x0.8, anything else x1.0.
     */
    private static int applyEnduranceGene(int effectiveTime, int endurance) {
        double m = switch (endurance) {
            case 0 -> 1.15;  // slower
            case 2 -> 0.90;  // faster
            case 3 -> 0.80;  // fastest
            default -> 1.0;  // normal
        };
        return Math.max(1, (int) Math.round(effectiveTime * m));
    }

    /**
     * productivity upgrade: tier multiplier * 2^(count-1) for up to 4 stacked items,
     * never below 1.0. Returns 1.0 for an empty slot or a non-productivity item.
     */
    private static double computeProductivityFactor(ItemStackHandler upgrades) {
        ItemStack prodStack = upgrades.getStackInSlot(1);
        if (prodStack.m_41619_()) return 1.0;
        int tier = PBIntegration.getProductivityTier(prodStack);
        if (tier == 0) return 1.0;
        int count = Math.min(prodStack.m_41613_(), 4);
        double base = PBIntegration.getProductivityMultiplier(tier);
        double factor = base * Math.pow(2.0, Math.max(0, count - 1));
        return Math.max(1.0, factor);
    }

    /**
     * Place up to `totalCount` items of `template` across every connected Output Block's item
     * slots. Prefers merging into existing matching stacks, then empty slots whose tank is empty.
     *
     * Returns the actually-placed count; the caller keeps the rest queued.
     */
    private int placeAcrossOutputs(ItemStack template, int totalCount, List<OutputBlockEntity> boxes) {
        // A negative count is treated as zero, so nothing is placed.
        int remaining = Math.max(0, totalCount);
        if (remaining == 0) return 0;

        // Merge pass across all outputs.
        for (OutputBlockEntity outputBE : boxes) {
            ItemStackHandler outputHandler = outputBE.getItemHandler();
            for (int o = 0; o < outputHandler.getSlots() && remaining > 0; o++) {
                ItemStack out = outputHandler.getStackInSlot(o);
                if (out.m_41619_()) continue;
                if (!ItemStack.m_150942_(out, template)) continue;
                int space = outputHandler.getSlotLimit(o) - out.m_41613_();
                if (space <= 0) continue;
                int toGrow = Math.min(space, remaining);
                out.m_41769_(toGrow);
                outputHandler.setStackInSlot(o, out);
                remaining -= toGrow;
            }
        }

        // Insert pass.
        for (OutputBlockEntity outputBE : boxes) {
            ItemStackHandler outputHandler = outputBE.getItemHandler();
            for (int o = 0; o < outputHandler.getSlots() && remaining > 0; o++) {
                ItemStack out = outputHandler.getStackInSlot(o);
                if (!out.m_41619_()) continue;
                FluidTank tank = outputBE.getFluidTank(o);
                if (tank != null && !tank.isEmpty()) continue;
                int toPlace = Math.min(remaining, outputHandler.getSlotLimit(o));
                ItemStack copy = template.m_41777_();
                copy.m_41764_(toPlace);
                outputHandler.setStackInSlot(o, copy);
                remaining -= toPlace;
            }
        }

        return totalCount - remaining;
    }

    /**
     * Insert up to stack.getAmount() mB across every connected Output Block's fluid tanks.
     * Returns the actually-filled amount.
     */
    private int insertFluidAcrossOutputs(FluidStack stack, List<OutputBlockEntity> boxes) {
        if (stack == null || stack.isEmpty()) return 0;
        int remaining = stack.getAmount();
        for (OutputBlockEntity outputBE : boxes) {
            if (remaining <= 0) break;
            FluidStack toFill = stack.copy();
            toFill.setAmount(remaining);
            remaining -= outputBE.insertFluid(toFill);
        }
        return stack.getAmount() - remaining;
    }

    /**
     * Only items from the productivebees or productivelib namespace whose path names a
     * configurable comb are tagged. A comb whose entity tag already holds a string type keeps it,
     * and any other comb gets the bee key written by BeeCreator.setTag.
     */
    private static void ensureCombAssociation(ItemStack stack, String beeKey) {
        if (stack == null || stack.m_41619_()) return;
        if (beeKey == null || beeKey.isEmpty()) return;
        ResourceLocation itemRL = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemRL == null) return;
        String ns = itemRL.m_135827_();
        String path = itemRL.m_135815_();
        boolean isComb = ("productivebees".equals(ns) || "productivelib".equals(ns))
                && (path.contains("configurable_honeycomb") || path.contains("configurable_comb"));
        if (!isComb) return;
        CompoundTag existing = stack.m_41737_("EntityTag");
        // An existing string "type" is kept as it is.
        if (existing != null && existing.m_128425_("type", Tag.TAG_STRING)) return;
        BeeCreator.setTag(beeKey, stack);
    }

    /**
     * Runs when the handler has fewer than UPGRADE_SLOTS slots, for example after reading a saved
     * inventory with fewer slots. Existing stacks are carried over at their indices, and the old
     * capability is invalidated so holders stop using the old handler.
     */
    private void migrateHandlerIfNeeded() {
        int oldSize = itemHandler.getSlots();
        if (oldSize >= UpgradeBlockMenu.UPGRADE_SLOTS) return;
        ItemStackHandler old = this.itemHandler;
        ItemStackHandler migrated = new ItemStackHandler(UpgradeBlockMenu.UPGRADE_SLOTS) {
            @Override
            protected void onContentsChanged(int slot) {
                m_6596_();
            }
        };
        for (int i = 0; i < oldSize; i++) {
            migrated.setStackInSlot(i, old.getStackInSlot(i).m_41777_());
        }
        this.itemHandler = migrated;
        itemCap.invalidate();
        itemCap = LazyOptional.of(() -> itemHandler);
        m_6596_();
    }

    /**
     * Writes the inventory, the four per-slot arrays and each non-empty queue with its slot index.
     * Each item or fluid is stored at a size of 1, with the real count in a separate int, so
     * coalesced queue stacks keep their size. Slot status, flower checks, caches and the
     * completion cursor are not written.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inv", itemHandler.serializeNBT());
        tag.m_128385_("progress", progress);
        tag.m_128385_("maxTime", maxTime);
        tag.m_128385_("lastFlowerSlot", lastFlowerSlot);
        tag.m_128385_("rerollCountdown", rerollCountdown);

        ListTag pending = new ListTag();
        for (int slot = 0; slot < pendingItems.length; slot++) {
            boolean hasItems = pendingItems[slot] != null && !pendingItems[slot].isEmpty();
            boolean hasFluids = pendingFluids[slot] != null && !pendingFluids[slot].isEmpty();
            if (!hasItems && !hasFluids) continue;
            CompoundTag e = new CompoundTag();
            e.m_128405_("Slot", slot);
            if (hasItems) {
                ListTag items = new ListTag();
                for (ItemStack s : pendingItems[slot]) {
                    CompoundTag ie = new CompoundTag();
                    ItemStack one = s.m_41777_();
                    one.m_41764_(1);
                    ie.m_128365_("Item", one.m_41739_(new CompoundTag()));
                    ie.m_128405_("Count", s.m_41613_());
                    items.add(ie);
                }
                e.m_128365_("Items", items);
            }
            if (hasFluids) {
                ListTag fluids = new ListTag();
                for (FluidStack f : pendingFluids[slot]) {
                    FluidStack one = f.copy();
                    one.setAmount(1);
                    CompoundTag fe = new CompoundTag();
                    fe.m_128365_("Fluid", one.writeToNBT(new CompoundTag()));
                    fe.m_128405_("Amount", f.getAmount());
                    fluids.add(fe);
                }
                e.m_128365_("Fluids", fluids);
            }
            pending.add(e);
        }
        tag.m_128365_("pending", pending);
        tag.m_128405_("drainCursor", drainCursor);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128425_("inv", Tag.TAG_COMPOUND)) {
            itemHandler.deserializeNBT(tag.m_128469_("inv"));
        }
        migrateHandlerIfNeeded();
        if (tag.m_128425_("progress", Tag.TAG_INT_ARRAY)) {
            int[] arr = tag.m_128465_("progress");
            System.arraycopy(arr, 0, progress, 0, Math.min(progress.length, arr.length));
        }
        if (tag.m_128425_("maxTime", Tag.TAG_INT_ARRAY)) {
            int[] arr = tag.m_128465_("maxTime");
            System.arraycopy(arr, 0, maxTime, 0, Math.min(maxTime.length, arr.length));
        }
        if (tag.m_128425_("lastFlowerSlot", Tag.TAG_INT_ARRAY)) {
            int[] arr = tag.m_128465_("lastFlowerSlot");
            System.arraycopy(arr, 0, lastFlowerSlot, 0, Math.min(lastFlowerSlot.length, arr.length));
        }
        if (tag.m_128425_("rerollCountdown", Tag.TAG_INT_ARRAY)) {
            int[] arr = tag.m_128465_("rerollCountdown");
            System.arraycopy(arr, 0, rerollCountdown, 0, Math.min(rerollCountdown.length, arr.length));
        }

        // pending produce backlog: restored entry by entry; an item or fluid that no longer
        // exists fails to deserialize and is skipped with a warning.
        Arrays.fill(pendingItems, null);
        // The queues are cleared before filling, so loading the same tag twice does not duplicate
        // queued produce.
        Arrays.fill(pendingFluids, null);
        if (tag.m_128425_("pending", Tag.TAG_LIST)) {
            ListTag pending = tag.m_128437_("pending", Tag.TAG_COMPOUND);
            for (int k = 0; k < pending.size(); k++) {
                CompoundTag e = pending.m_128728_(k);
                int slot = e.m_128451_("Slot");
                if (slot < 0 || slot >= pendingItems.length) continue; // slot-count change: drop
                if (e.m_128425_("Items", Tag.TAG_LIST)) {
                    ListTag items = e.m_128437_("Items", Tag.TAG_COMPOUND);
                    for (int j = 0; j < items.size(); j++) {
                        CompoundTag ie = items.m_128728_(j);
                        ItemStack s = ItemStack.m_41712_(ie.m_128469_("Item"));
                        if (s.m_41619_()) {
                            ModMain.LOGGER.warn("Apiary controller at {}: skipping unknown pending item in slot {}", m_58899_(), slot);
                            continue;
                        }
                        // A stored count of zero or less is loaded as 1. Entries are appended
                        // directly, without coalescing, in their saved order.
                        s.m_41764_(Math.max(1, ie.m_128451_("Count")));
                        if (pendingItems[slot] == null) pendingItems[slot] = new ArrayDeque<>();
                        pendingItems[slot].addLast(s);
                    }
                }
                if (e.m_128425_("Fluids", Tag.TAG_LIST)) {
                    ListTag fluids = e.m_128437_("Fluids", Tag.TAG_COMPOUND);
                    for (int j = 0; j < fluids.size(); j++) {
                        CompoundTag fe = fluids.m_128728_(j);
                        FluidStack f = FluidStack.loadFluidStackFromNBT(fe.m_128469_("Fluid"));
                        if (f.isEmpty()) {
                            ModMain.LOGGER.warn("Apiary controller at {}: skipping unknown pending fluid in slot {}", m_58899_(), slot);
                            continue;
                        }
                        f.setAmount(Math.max(1, fe.m_128451_("Amount")));
                        if (pendingFluids[slot] == null) pendingFluids[slot] = new ArrayDeque<>();
                        pendingFluids[slot].addLast(f);
                    }
                }
            }
        }
        // floorMod keeps the cursor within the slot range even if the stored value is negative or
        // too large.
        drainCursor = Math.floorMod(tag.m_128451_("drainCursor"), InputBlockEntity.MAX_INHABITANTS);
        // The queues were filled directly rather than through enqueueItem or enqueueFluid, so the
        // slot counter has to be rebuilt here.
        recountPendingSlots();
        // Only item counts go into the warning threshold; queued fluid amounts are not counted.
        long backlog = 0;
        for (ArrayDeque<ItemStack> q : pendingItems) {
            if (q != null) for (ItemStack s : q) backlog += s.m_41613_();
        }
        if (backlog > 10_000) {
            ModMain.LOGGER.warn("Apiary controller at {} loaded with a large produce backlog "
                    + "({} items queued). It will drain into storage as space frees up.", m_58899_(), backlog);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries the full saved state, queued produce included, so handleUpdateTag
        // can load it through the same method.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The data packet is built from this entity, so it carries the same content as the update
        // tag.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Override
    public Component m_5446_() {
        // The display name is a translation key for the upgrade block.
        return Component.m_237115_("block.mystianapiary.upgrade_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        // Each open menu is built on this entity, which gives it the upgrade inventory and
        // containerData.
        return new UpgradeBlockMenu(id, playerInventory, this);
    }
}
