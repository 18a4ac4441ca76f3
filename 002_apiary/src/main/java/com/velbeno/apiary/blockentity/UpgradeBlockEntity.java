package com.velbeno.apiary.blockentity;

import com.velbeno.apiary.ModMain;
import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.bee.SimulatedBeeProduction;
import com.velbeno.apiary.config.ApiaryConfig;
import com.velbeno.apiary.integration.ApiaryOutputTarget;
import com.velbeno.apiary.integration.ProductiveLibUpgrades;
import com.velbeno.apiary.menu.UpgradeBlockMenu;
import com.velbeno.apiary.registry.ModBlockEntities;

import cy.jdkdigital.productivebees.ProductiveBeesConfig;
import cy.jdkdigital.productivebees.init.ModDataComponents;
import cy.jdkdigital.productivebees.init.ModItems;
import cy.jdkdigital.productivebees.util.BeeCreator;
import cy.jdkdigital.productivebees.util.GeneAttribute;
import cy.jdkdigital.productivebees.util.GeneValue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Apiary controller. Validates the 3x3x3 apiary structure around an adjacent core,
 * runs the bees held by the Input module against the flowers in the Flower module, and
 * pushes produce to the Output module(s) or a network output.
 *
 * <h2>Upgrade handler (5 slots)</h2>
 * <ol start="0">
 *   <li>Base-time upgrades (up to 4)</li>
 *   <li>Productivity upgrades (up to 4)</li>
 *   <li>Comb-block upgrade (one)</li>
 *   <li>Gene sampler upgrades (up to 4)</li>
 *   <li>Centrifuge upgrade (one)</li>
 * </ol>
 * The handler is exposed to automation as insert-only via {@link #getAutomationHandler()}.
 */
public class UpgradeBlockEntity extends BlockEntity implements MenuProvider {
    // MAX_BEES lives on InputBlockEntity (the slot authority).

    /** Current number of upgrade slots — must match the handler size. */
    private static final int CURRENT_SLOT_COUNT = 5;

    /**
     * Not final because migrateHandlerIfNeeded can replace it. The automation view reads this
     * field on every call, so it follows the replacement.
     */
    private ItemStackHandler itemHandler = newUpgradeHandler();

    /** Builds the validated 5-slot upgrade handler. */
    private ItemStackHandler newUpgradeHandler() {
        // Validity and limits delegate to the public static rules, so any caller of isUpgradeFor
        // or upgradeSlotLimit sees the same policy as the handler.
        return new ItemStackHandler(CURRENT_SLOT_COUNT) {
            @Override protected void onContentsChanged(int slot) {
                // Marks the block entity dirty so upgrade changes are saved.
                setChanged();
            }
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                return isUpgradeFor(slot, stack);
            }
            @Override public int getSlotLimit(int slot) {
                return upgradeSlotLimit(slot);
            }
        };
    }

    /** Whether {@code stack} belongs in upgrade slot {@code slot}. */
    public static boolean isUpgradeFor(int slot, ItemStack stack) {
        // Slot indices must match the layout in the class documentation and the limits in
        // upgradeSlotLimit.
        return switch (slot) {
            case 0 -> ProductiveLibUpgrades.isBaseTimeUpgrade(stack);
            case 1 -> ProductiveLibUpgrades.productivityTier(stack) > 0;
            case 2 -> ProductiveLibUpgrades.isCombBlockUpgrade(stack);
            case 3 -> ProductiveLibUpgrades.isGeneSamplerUpgrade(stack);
            case 4 -> ProductiveLibUpgrades.isCentrifugeUpgrade(stack);
            default -> false;
        };
    }

    /**
     * Max items per upgrade slot: 4 for stackable time/productivity/sampler,
     * 1 for the singletons (comb-block + centrifuge).
     */
    public static int upgradeSlotLimit(int slot) {
        return switch (slot) {
            case 0, 1, 3 -> 4;
            case 2, 4 -> 1;
            // This is reached only for indices outside the five handler slots.
            default -> 64;
        };
    }

    /** Core blocks are discovered by a block tag. */
    private static final TagKey<Block> APIARY_CORE_TAG = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("mystianapiary", "apiary_core"));
    /** Frame blocks fill every non-module position of the 3x3x3 structure. */
    private static final TagKey<Block> APIARY_FRAME_TAG = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("mystianapiary", "apiary_frame"));

    // =========================================================================
    // Per-slot runtime state
    // =========================================================================

    private final int[] progress = new int[InputBlockEntity.MAX_BEES];
    private final int[] maxTime = new int[InputBlockEntity.MAX_BEES];

    /** The slot is progressing normally. */
    public static final int STATUS_WORKING = 0;
    /** No compatible flower is selected. */
    public static final int STATUS_NO_FLOWER = 1;
    /** The slot's previous produce is still queued: completions wait until this slot drains. */
    public static final int STATUS_AWAITING_SPACE = 2;
    /** Gene rules block foraging right now. */
    public static final int STATUS_RESTING = 3;
    private final int[] slotStatus = new int[InputBlockEntity.MAX_BEES];

    /**
     * -1 means no selection. The constructor and onLoad fill this array, because the default 0
     * would be a valid flower index.
     */
    private final int[] selectedFlowerIndex = new int[InputBlockEntity.MAX_BEES];
    /**
     * A non-null key also tells the tick the cage holds an entity, which lets it skip reading the
     * cage data.
     */
    private final String[] selectedBeeKey = new String[InputBlockEntity.MAX_BEES];
    private final boolean[] selectedBlockMode = new boolean[InputBlockEntity.MAX_BEES];
    private final Item[] selectedFlowerItem = new Item[InputBlockEntity.MAX_BEES];
    private final Block[] selectedFlowerBlock = new Block[InputBlockEntity.MAX_BEES];

    /**
     * Backoff (in ticks) after a slot found no compatible flower, and the number of
     * completions left before a non-randomized bee re-selects its flower.
     */
    private final int[] noCandidateCooldown = new int[InputBlockEntity.MAX_BEES];
    /**
     * rerollCountdown is persisted; noCandidateCooldown is not and restarts at 0 after a load.
     */
    private final int[] rerollCountdown = new int[InputBlockEntity.MAX_BEES];

    /** Gene cache — keyed by bee key so it refreshes on a bee swap. */
    private final String[] geneCacheBeeKey = new String[InputBlockEntity.MAX_BEES];
    /**
     * These entries are valid only while geneCacheBeeKey matches the slot's current bee key.
     */
    private final GeneValue[] behaviorGene = new GeneValue[InputBlockEntity.MAX_BEES];
    private final GeneValue[] weatherGene = new GeneValue[InputBlockEntity.MAX_BEES];
    private final GeneValue[] enduranceGene = new GeneValue[InputBlockEntity.MAX_BEES];

    // =========================================================================
    // Flower-validity cache
    // =========================================================================

    /**
     * Memoised flower validity, keyed on (bee key, flower item, block-mode, flower variant).
     * The bee is supplied lazily so it is only built on a cache miss.
     * Cleared on structure change, on recipe revision change, and every
     * {@link #FLOWER_CACHE_TTL} ticks.
     */
    private final HashMap<FlowerValidityKey, Boolean> flowerValidityCache = new HashMap<>();

    /** Composite cache key — includes the flower variant, not just the flower item. */
    private record FlowerValidityKey(String beeKey, Item item, boolean blockMode, @Nullable String variant) {}

    /**
     * 600 ticks is 30 seconds at 20 ticks per second. The TTL is only tested during a structure
     * check, which runs at most every 20 ticks.
     */
    private static final int FLOWER_CACHE_TTL = 600;

    /**
     * Per-tick cache of bees built from cages, keyed by bee key. Closing it discards
     * the built bees.
     */
    private static final class TickScratch implements AutoCloseable {
        private final HashMap<String, Bee> bees = new HashMap<>();

        /** Cached lookup-or-build; a failed build is remembered as null. */
        @Nullable Bee bee(Level level, String beeKey, ItemStack cageStack) {
            Bee b = bees.get(beeKey);
            // A failed build is stored as a null value. get alone cannot tell that apart from a
            // missing key, so containsKey prevents rebuilding the same failed bee again this tick.
            if (b == null && !bees.containsKey(beeKey)) {
                b = PBIntegration.buildBeeFromCage(level, cageStack);
                bees.put(beeKey, b);
            }
            return b;
        }

        /**
         * Every bee built this tick is discarded here, so none outlives the tick.
         */
        @Override
        public void close() {
            for (Bee b : bees.values()) {
                if (b != null) b.discard();
            }
            bees.clear();
        }
    }

    /** Flower validity routed through the cache; null when the bee could not be built. */
    @Nullable
    private Boolean flowerValidity(Level level, String beeKey, boolean blockMode, ItemStack flower, Supplier<Bee> bee) {
        // The variant is part of the key, so stacks of the same item with different variants get
        // separate verdicts.
        FlowerValidityKey key = new FlowerValidityKey(
                beeKey,
                flower.getItem(),
                blockMode,
                PBIntegration.flowerVariantKey(flower));
        Boolean cached = flowerValidityCache.get(key);
        // Only non-null verdicts are stored, so a null from get always means a cache miss.
        if (cached != null) return cached;
        Bee built = bee.get();
        if (built == null) return null; // bad bees defer without poisoning the cache
        Boolean v = PBIntegration.flowerValidity(level, built, flower);
        // An unknown verdict is asked again on the next query instead of being pinned as false.
        if (v == null) return Boolean.FALSE; // unknown verdicts are treated as invalid but not cached
        flowerValidityCache.put(key, v);
        return v;
    }

    /** Game time at which the validity cache was last cleared by the TTL. */
    private long flowerCacheClearedAt = Long.MIN_VALUE;

    /**
     * Last {@link SimulatedBeeProduction#recipeRevision()} seen. When it changes, the
     * validity cache, the flower selections and the no-candidate cooldowns are reset.
     */
    private long recipeRevisionSeen = -1L;

    // =========================================================================
    // Per-slot produce buffering
    // =========================================================================

    /**
     * Per-slot backlog of produce that has not reached an output yet (FIFO of stacks).
     * A slot with a backlog holds at its max time until the backlog drains. Persisted
     * with the block entity.
     */
    private final ArrayDeque<ItemStack>[] pendingItems = new ArrayDeque[InputBlockEntity.MAX_BEES];
    /**
     * These arrays are raw because generic arrays cannot be created. Entries stay null until a
     * slot first queues something.
     */
    private final ArrayDeque<FluidStack>[] pendingFluids = new ArrayDeque[InputBlockEntity.MAX_BEES];

    /** Round-robin start slot for draining so one slot's backlog cannot starve the rest. */
    private int drainCursor = 0;
    /** Round-robin start slot for completions under a per-tick completion cap. */
    private int completionCursor = 0;

    // =========================================================================
    // Structure state
    // =========================================================================

    private boolean structureValid = false;
    /** Game time of the last full structure check; -1 forces a scan on the next tick. */
    private long lastStructureCheckTick = -1;

    private BlockPos cachedCenter = null;
    /** Cached module block entities — set only while the structure is valid. */
    private InputBlockEntity    cachedInput   = null;
    private FlowerBlockEntity   cachedFlower  = null;
    private OutputBlockEntity   cachedOutput  = null; // cardinal Output
    private OutputBlockEntity   cachedOutput2 = null; // optional second Output above the core
    private ApiaryOutputTarget cachedNetworkOutput = null;
    private BlockEntity cachedNetworkOutputEntity = null;
    /** The cardinal output module (an Output box or a network output). */
    private BlockEntity         cachedOutputModule = null;

    // =========================================================================
    // ContainerData — synced to client for the controller GUI
    // =========================================================================

    private int activeBeeCount    = 0; // bees inserted
    private int producingBeeCount = 0; // bees producing this tick
    /** Effective per-bee process time in ticks, synced to the GUI. */
    private int cachedEffectiveTime = 0;
    /**
     * Index layout: 0 = bees inserted, 1 = bees producing, 2 = structure valid as 0/1, 3 =
     * effective time. getCount must match the number of cases.
     */
    public final ContainerData containerData = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case 0 -> activeBeeCount;
                case 1 -> producingBeeCount;
                case 2 -> structureValid ? 1 : 0;
                case 3 -> cachedEffectiveTime;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {
            switch (index) {
                case 0 -> activeBeeCount = value;
                case 1 -> producingBeeCount = value;
                case 2 -> structureValid = value != 0;
                case 3 -> cachedEffectiveTime = value;
                default -> {}
            }
        }
        @Override public int getCount() { return 4; }
    };

    // =========================================================================
    // Construction & accessors
    // =========================================================================

    public UpgradeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.UPGRADE_BLOCK.get(), pos, state);
        Arrays.fill(selectedFlowerIndex, -1);
    }

    public int getProgress(int slot) {
        return slot >= 0 && slot < progress.length ? progress[slot] : 0;
    }

    public int getMaxTime(int slot) {
        return slot >= 0 && slot < maxTime.length ? maxTime[slot] : 0;
    }

    /** Why a populated slot is (not) progressing — see the STATUS_ constants. */
    public int getSlotStatus(int slot) {
        return slot >= 0 && slot < slotStatus.length ? slotStatus[slot] : STATUS_WORKING;
    }

    /**
     * Queued produce, the no-candidate cooldown, the reroll countdown and the stored block mode
     * are kept.
     */
    public void resetSlotProgress(int slot) {
        if (slot >= 0 && slot < progress.length) {
            progress[slot] = 0;
            maxTime[slot] = 0;
            selectedBeeKey[slot] = null;
            selectedFlowerIndex[slot] = -1;
            selectedFlowerItem[slot] = null;
            selectedFlowerBlock[slot] = null;
            geneCacheBeeKey[slot] = null;
            slotStatus[slot] = STATUS_WORKING;
        }
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    public ItemStackHandler getItemHandler() { return itemHandler; }

    /**
     * Insert-only view of the upgrade handler for automation. Insertion follows
     * {@link #isUpgradeFor(int, ItemStack)} and the per-slot limit; extraction always fails.
     */
    private final IItemHandler automationHandler =
            new IItemHandler() {
                @Override public int getSlots() { return itemHandler.getSlots(); }
                @Override public ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }
                @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                    // Insertion goes through the real handler, so isItemValid and the slot limits
                    // still apply.
                    return itemHandler.insertItem(slot, stack, simulate);
                }
                // Extraction always returns empty, so automation can only add upgrades.
                @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
                @Override public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }
                @Override public boolean isItemValid(int slot, ItemStack stack) { return itemHandler.isItemValid(slot, stack); }
            };

    public IItemHandler getAutomationHandler() { return automationHandler; }

    // =========================================================================
    // Deferred structure recheck
    // =========================================================================

    /**
     * Forces a structure recheck on the next tick and drops all flower selections
     * and cached validity verdicts.
     */
    private void scheduleRecheck() {
        // -1 bypasses the 20-tick throttle on the next check. No-candidate cooldowns are not
        // cleared here.
        this.lastStructureCheckTick = -1;
        // Invalidate all selections so they re-query against the new structure.
        Arrays.fill(this.selectedFlowerIndex, -1);
        Arrays.fill(this.selectedBeeKey, null);
        Arrays.fill(this.selectedBlockMode, false);
        Arrays.fill(this.selectedFlowerItem, null);
        Arrays.fill(this.selectedFlowerBlock, null);
        this.flowerValidityCache.clear();
    }

    /** Called by neighbor-change handlers; forces a fresh scan on the next tick. */
    public void notifyNeighborChanged() {
        scheduleRecheck();
    }

    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        scheduleRecheck();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // loadAdditional already migrated, so this call is a no-op after a load.
        migrateHandlerIfNeeded();
        Arrays.fill(selectedFlowerIndex, -1);
        // One deferred scan catches anything that changed while this chunk was unloaded.
        scheduleRecheck();
    }

    // =========================================================================
    // Structure validation
    // =========================================================================

    /**
     * Validates the 3x3x3 structure if at least 20 ticks passed since the last check;
     * otherwise the cached result is kept.
     */
    private void validateStructureIfNeeded(Level level) {
        if (level == null) return;

        // A recipe reload can change which flowers are valid: drop verdicts,
        // selections and no-candidate cooldowns.
        long rev = SimulatedBeeProduction.recipeRevision();
        // The revision is checked on every call, before the throttle, so a recipe reload is
        // noticed within one tick.
        if (recipeRevisionSeen != rev) {
            recipeRevisionSeen = rev;
            flowerValidityCache.clear();
            Arrays.fill(selectedFlowerIndex, -1);
            Arrays.fill(noCandidateCooldown, 0);
        }

        long now = level.getGameTime();
        if (lastStructureCheckTick != -1 && now - lastStructureCheckTick < 20L) {
            return; // Not time yet — use cached values
        }
        lastStructureCheckTick = now;

        // Time-based safety-net clear of the validity cache.
        if (flowerCacheClearedAt == Long.MIN_VALUE || now - flowerCacheClearedAt >= FLOWER_CACHE_TTL) {
            // The MIN_VALUE test exists because now - Long.MIN_VALUE overflows to a negative
            // number, so the TTL comparison alone would never fire on the first check.
            flowerValidityCache.clear();
            flowerCacheClearedAt = now;
        }

        structureValid = computeStructureValidity(level);
        // On failure every cached module is dropped, so nothing is routed to a stale module.
        if (!structureValid) {
            cachedCenter = null;
            cachedInput = null;
            cachedFlower = null;
            cachedOutput = null;
            cachedOutput2 = null;
            cachedNetworkOutput = null;
            cachedNetworkOutputEntity = null;
            cachedOutputModule = null;
        }
    }

    /**
     * Finds the core next to this controller and validates the 3x3x3 structure around it.
     * Populates the cached module fields on success.
     */
    private boolean computeStructureValidity(Level level) {
        // The controller sits horizontally adjacent to the core.
        BlockPos self = this.getBlockPos();
        BlockPos core = null;
        // Direction.values() lists DOWN, UP, NORTH, SOUTH, WEST, EAST, so UP and DOWN are skipped.
        // When several cores touch the controller, the first one in that order is used.
        for (Direction dir : Direction.values()) {
            if (dir == Direction.UP || dir == Direction.DOWN) continue;
            BlockPos candidate = self.relative(dir);
            if (level.getBlockState(candidate).is(APIARY_CORE_TAG)) {
                core = candidate;
                break;
            }
        }
        if (core == null) return false;

        // The four cardinal neighbours of the core hold exactly one Input, one Flower,
        // one output module (Output box or network output) and this controller.
        List<BlockPos> modulePositions = List.of(core.north(), core.south(), core.east(), core.west());
        OutputBlockEntity cardinalOutput = null;
        BlockEntity cardinalOutputModule = null;
        ApiaryOutputTarget networkOutput = null;
        BlockEntity networkOutputEntity = null;
        InputBlockEntity cardinalInput = null;
        FlowerBlockEntity cardinalFlower = null;
        UpgradeBlockEntity cardinalController = null;
        for (BlockPos np : modulePositions) {
            // A position with no block entity yields null, which matches no branch and rejects the
            // structure. Every cardinal must therefore hold one of the module types.
            BlockEntity be = level.getBlockEntity(np);
            if (be instanceof InputBlockEntity ib) {
                if (cardinalInput != null) return false;
                cardinalInput = ib;
            } else if (be instanceof FlowerBlockEntity fb) {
                if (cardinalFlower != null) return false;
                cardinalFlower = fb;
            } else if (be instanceof OutputBlockEntity ob) {
                // This branch is checked before ApiaryOutputTarget, so a block entity that is both
                // counts as an Output box. Both branches share cardinalOutputModule, which allows
                // only one output module among the cardinals.
                if (cardinalOutputModule != null) return false;
                cardinalOutput = ob;
                cardinalOutputModule = ob;
            } else if (be instanceof ApiaryOutputTarget target) {
                if (cardinalOutputModule != null) return false;
                cardinalOutputModule = be;
                networkOutput = target;
                networkOutputEntity = be;
            } else if (be instanceof UpgradeBlockEntity ub) {
                if (cardinalController != null) return false;
                cardinalController = ub;
            } else {
                return false;
            }
        }
        // With four positions and duplicates already rejected, passing this check means exactly
        // one Input, one Flower, one output module and one controller.
        if (cardinalInput == null || cardinalFlower == null || cardinalOutputModule == null) return false;

        // THIS controller must be one of the cardinals
        if (cardinalController != this) return false;

        // Optional module above the core: a network output, or (if allowed) a second Output.
        BlockPos above = core.above();
        OutputBlockEntity outputAbove = null;
        boolean aboveOccupiedByOutputModule = false;
        BlockEntity topBe = level.getBlockEntity(above);
        // A network output above the core takes priority. An Output box there counts only when the
        // config allows a second output; otherwise the position must be a frame block.
        if (topBe instanceof ApiaryOutputTarget topNetworkOutput) {
            aboveOccupiedByOutputModule = true;
            // Two network outputs flag each other and reject the structure. The flag is cleared
            // only by a later successful validation.
            if (networkOutput != null) {
                // Two network outputs in one structure: flag both and reject.
                networkOutput.setDuplicateInterface(true);
                topNetworkOutput.setDuplicateInterface(true);
                return false;
            }
            networkOutput = topNetworkOutput;
            networkOutputEntity = topBe;
        } else if (ApiaryConfig.allowSecondOutput()
                && topBe instanceof OutputBlockEntity outputAboveBe) {
            aboveOccupiedByOutputModule = true;
            outputAbove = outputAboveBe;
        }

        // Validate every position of the 3x3x3 cube: core centre, cardinal slots hold
        // the modules found above, all other slots must be frame blocks (or the
        // optional top output module).
        for (int cx = -1; cx <= 1; cx++) {
            for (int cy = -1; cy <= 1; cy++) {
                for (int cz = -1; cz <= 1; cz++) {
                    BlockPos p = core.offset(cx, cy, cz);
                    // The position above the core is skipped only when an accepted output module
                    // occupies it; otherwise it must be a frame block like every other
                    // non-cardinal position.
                    if (p.equals(above) && aboveOccupiedByOutputModule) continue;
                    BlockState s = level.getBlockState(p);
                    if (p.equals(core)) {
                        if (!s.is(APIARY_CORE_TAG)) return false;
                    } else if (modulePositions.contains(p)) {
                        // cardinal slots already validated above by their block-entity type
                    } else if (!s.is(APIARY_FRAME_TAG)) {
                        return false; // non-frame block in the frame positions
                    }
                }
            }
        }

        // A successful validation clears any earlier duplicate-interface flag.
        if (networkOutput != null) networkOutput.setDuplicateInterface(false);
        cachedCenter = core;
        cachedInput = cardinalInput;
        cachedFlower = cardinalFlower;
        cachedOutput = cardinalOutput;
        cachedOutput2 = outputAbove;
        cachedNetworkOutput = networkOutput;
        cachedNetworkOutputEntity = networkOutputEntity;
        cachedOutputModule = cardinalOutputModule;
        return true;
    }

    /** The Output block entities of this Apiary. */
    private List<OutputBlockEntity> outputs() {
        List<OutputBlockEntity> list = new ArrayList<>(2);
        if (cachedOutput != null) list.add(cachedOutput);
        if (cachedOutput2 != null) list.add(cachedOutput2);
        return list;
    }

    /**
     * Return the list of connected module block entities, including this controller.
     * Empty when the structure is not valid.
     *
     * @param level the level
     * @return connected blocks, or empty list if invalid
     */
    public List<BlockEntity> findModules(Level level) {
        validateStructureIfNeeded(level);
        if (!structureValid || cachedCenter == null) return List.of();
        List<BlockEntity> result = new ArrayList<>(6);
        if (cachedInput != null) result.add(cachedInput);
        if (cachedFlower != null) result.add(cachedFlower);
        if (cachedOutputModule != null) result.add(cachedOutputModule);
        if (cachedOutput2 != null) {
            result.add(cachedOutput2);
        }
        // The network output is added here only when it sits above the core; as the cardinal
        // module it is already in the list.
        if (cachedNetworkOutputEntity != null && cachedNetworkOutputEntity != cachedOutputModule) {
            result.add(cachedNetworkOutputEntity);
        }
        result.add(this);
        return result;
    }

    /** Productive Bees' time in hive divided by the configured speed multiplier, at least 1 tick. */
    public static int getBaseProcessTime() {
        int base = ProductiveBeesConfig.GENERAL.timeInHive.get();
        double mult = ApiaryConfig.baseSpeedMultiplier();
        // For example, 2400 ticks with a multiplier of 1.5 gives 1600. A zero multiplier rounds to
        // Long.MAX_VALUE and is clamped to Integer.MAX_VALUE. A negative result is clamped to 1.
        long adjusted = Math.round(base / mult);
        return (int) Math.max(1L, Math.min(adjusted, Integer.MAX_VALUE));
    }

    // =========================================================================
    // Ticker
    // =========================================================================

    /**
     * Server tick: validates the structure, drains queued produce, then advances every
     * bee slot by one tick. A slot selects a valid flower, counts up to its effective
     * time and on completion converts, produces and routes its output.
     * {@link ApiaryConfig#maxCompletionsPerTick()} caps completions per tick (0 = uncapped);
     * capped slots hold at max time and the scan resumes from the first of them next tick.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, UpgradeBlockEntity controller) {
        if (level.isClientSide()) return;

        controller.validateStructureIfNeeded(level);

        // An invalid structure zeroes the counts but keeps slot progress and backlogs.
        if (!controller.structureValid) {
            controller.activeBeeCount = 0;
            controller.producingBeeCount = 0;
            return;
        }

        InputBlockEntity inputBE = controller.cachedInput;
        FlowerBlockEntity flowerBE = controller.cachedFlower;
        if (inputBE == null || flowerBE == null || controller.cachedOutputModule == null) return;

        ItemStackHandler inputHandler = inputBE.getItemHandler();
        ItemStackHandler flowerHandler = flowerBE.getItemHandler();
        // Backlog first, so space freed since the last tick is used
        // before new work queues more produce.
        controller.drainPending();

        // Produce is placed directly only when a network output is present;
        // otherwise it is queued and drained on the next tick.
        List<OutputBlockEntity> outputs = controller.cachedNetworkOutput != null ? controller.outputs() : List.of();

        // Base-time upgrades reduce the process time linearly (1 - count * bonus),
        // floored so time never reaches zero.
        ItemStack timeUpgrade = controller.itemHandler.getStackInSlot(0);
        int timeUpgrades = 0;
        double perStack = 0.0;
        if (ProductiveLibUpgrades.isBaseTimeUpgrade(timeUpgrade)) {
            // The count is capped at 4 to match the slot limit. For example, 3 upgrades with a
            // bonus of 0.2 give 1 − 0.6 = 0.4.
            timeUpgrades = Math.min(timeUpgrade.getCount(), 4);
            perStack = PBIntegration.getTimeUpgradeBonus();
        }
        // The 0.01 floor limits the speed-up to 100×.
        double baseTimeMod = Math.max(0.01, 1.0 - timeUpgrades * perStack);

        ItemStack stoneUpgrade = controller.itemHandler.getStackInSlot(2);
        boolean combBlockMode = ProductiveLibUpgrades.isCombBlockUpgrade(stoneUpgrade)
            && stoneUpgrade.getCount() > 0;

        // Productivity modifier (1.0 when empty or absent).
        double productivityMod = getProductivityFactor(controller.itemHandler);

        boolean hasCentrifuge = PBIntegration.isCentrifugeUpgrade(controller.itemHandler.getStackInSlot(4));
        int centrifugeMultiplier = hasCentrifuge ? PBIntegration.getCentrifugeMultiplier(controller.itemHandler.getStackInSlot(4)) : 1;

        ItemStack geneSamplerUpgrade = controller.itemHandler.getStackInSlot(3);
        int sampleMultiplier = PBIntegration.isGeneSamplerUpgrade(geneSamplerUpgrade) ? Math.min(geneSamplerUpgrade.getCount(), 4) : 0;

        // Effective time in ticks per completion, before the endurance gene.
        int beeEffectiveTime = Math.max(1, (int) Math.ceil(getBaseProcessTime() * baseTimeMod));
        // This is the pre-endurance time shown in the GUI. Per-slot maxTime can differ from it by
        // the endurance gene.
        controller.cachedEffectiveTime = beeEffectiveTime;

        int completedThisTick = 0;
        int maxCompletionsPerTick = ApiaryConfig.maxCompletionsPerTick();

        boolean changed = false;

        int activeBees = 0;
        int producingBees = 0;

        int beeSlots = inputHandler.getSlots();
        // floorMod keeps the cursor inside the current slot count even if the input handler's size
        // differs from when the cursor was stored. With zero slots the loop never runs.
        int scanBase = beeSlots > 0 ? Math.floorMod(controller.completionCursor, beeSlots) : 0;
        // This holds the scan offset k, not the slot index. It is converted back to a slot when
        // the cursor is stored after the loop.
        int firstStarved = -1;
        // try-with-resources discards every bee built this tick when the scan ends, including when
        // an exception leaves the loop.
        try (TickScratch scratch = new TickScratch()) {
        for (int k = 0; k < beeSlots; k++) {
            // Rotate the starting slot: under a per-tick completion cap this
            // prevents first-scanned slots from monopolizing every completion.
            int slot = (scanBase + k) % beeSlots;
            ItemStack inputStack = inputHandler.getStackInSlot(slot);
            // Status is reset every tick and only set again by a reason found during this pass.
            controller.slotStatus[slot] = STATUS_WORKING;

            if (inputStack.isEmpty()) {
                if (controller.progress[slot] != 0 || controller.maxTime[slot] != 0) {
                    controller.progress[slot] = 0;
                    controller.maxTime[slot] = 0;
                    changed = true;
                }
                continue;
            }

            Item item = inputStack.getItem();
            boolean itemIsBeeCageItem = item == ModItems.BEE_CAGE.get() || item == ModItems.STURDY_BEE_CAGE.get();
            // A cage counts only if it holds an entity; a cached bee key implies it does.
            boolean isBeeCage;
            CompoundTag cageData = null;
            boolean hasEntityTag = false;
            // While a bee key is cached, the cage data is not read, and beeKey comes from the
            // cache instead.
            if (controller.selectedBeeKey[slot] == null) {
                cageData = getCageData(inputStack);
                hasEntityTag = cageData != null && cageData.contains("entity");
            } else {
                hasEntityTag = true;
            }
            isBeeCage = itemIsBeeCageItem && hasEntityTag;

            if (isBeeCage) {
                activeBees++;
                // The key prefers the cage's "type" entry, then "entity", and is empty when the
                // cage has neither.
                String beeKey = controller.selectedBeeKey[slot] != null ? controller.selectedBeeKey[slot]
                        : (cageData != null && cageData.contains("type"))  ? cageData.getString("type")
                        : (cageData != null ? cageData.getString("entity") : "");
                // These bees pick uniformly among all valid flowers and re-pick after every completion.
                boolean randomizedFamily = "productivebees:lumber_bee".equals(beeKey)
                        || "productivebees:quarry_bee".equals(beeKey)
                        || "productivebees:wanna".equals(beeKey)
                        || "productivebees:dye_bee".equals(beeKey);

                // Gene gates: a resting slot keeps its progress and selection.
                boolean gatesActive = ApiaryConfig.respectBehaviorGene()
                    || ApiaryConfig.respectWeatherGene()
                    || ApiaryConfig.respectEnduranceGene();
                if (gatesActive) {
                    // Genes are cached per slot and refreshed only on a bee swap.
                    if (!beeKey.equals(controller.geneCacheBeeKey[slot])) {
                        if (cageData == null) cageData = getCageData(inputStack);
                        controller.behaviorGene[slot] = PBIntegration.getGeneValue(cageData, GeneAttribute.BEHAVIOR);
                        controller.weatherGene[slot] = PBIntegration.getGeneValue(cageData, GeneAttribute.WEATHER_TOLERANCE);
                        controller.enduranceGene[slot] = PBIntegration.getGeneValue(cageData, GeneAttribute.ENDURANCE);
                        controller.geneCacheBeeKey[slot] = beeKey;
                    }
                    // A resting slot skips progress entirely and keeps its progress and flower
                    // selection.
                    if (!genesAllowWork(level, controller.behaviorGene[slot], controller.weatherGene[slot])) {
                        controller.slotStatus[slot] = STATUS_RESTING;
                        continue;
                    }
                }

                // Flower selection — when nothing is selected, the bee changed or block-mode flipped.
                if (controller.selectedFlowerIndex[slot] < 0 || controller.selectedBeeKey[slot] == null
                        || !beeKey.equals(controller.selectedBeeKey[slot])
                        || controller.selectedBlockMode[slot] != combBlockMode) {
                    controller.selectedFlowerIndex[slot] = -1;
                    controller.selectedFlowerItem[slot] = null;
                    controller.selectedFlowerBlock[slot] = null;

                    // Negative cache: wait out the cooldown before scanning again.
                    if (controller.noCandidateCooldown[slot] > 0) {
                        // Recording the key and mode here while the index stays -1 keeps this slot
                        // in the reselect branch, so the cooldown counts down one step per tick.
                        controller.noCandidateCooldown[slot] = Math.max(0, controller.noCandidateCooldown[slot] - 1);
                        controller.selectedBeeKey[slot] = beeKey;
                        controller.selectedBlockMode[slot] = combBlockMode;
                        controller.slotStatus[slot] = STATUS_NO_FLOWER;
                        continue;
                    }

                    if (randomizedFamily) {
                        // Collect all valid flowers, then pick one uniformly.
                        ArrayList<Integer> candidates = new ArrayList<>();
                        for (int f = 0; f < flowerHandler.getSlots(); f++) {
                            ItemStack flower = flowerHandler.getStackInSlot(f);
                            if (flower.isEmpty()) continue;
                            // The scratch cache is keyed by bee key only, so slots with the same
                            // key share the bee built from whichever cage was used first this
                            // tick. The supplier is called only on a validity-cache miss.
                            Boolean cfv = controller.flowerValidity(level, beeKey, combBlockMode, flower, () -> scratch.bee(level, beeKey, inputStack));
                            // A null verdict stops the scan with only the candidates found so far.
                            // If that leaves the list empty, the slot takes the no-candidate
                            // backoff below.
                            if (cfv == null) break; // bad bee this pass
                            if (cfv) candidates.add(f);
                        }
                        if (candidates.isEmpty()) {
                            // No compatible flower; park this slot with a capped backoff.
                            controller.noCandidateCooldown[slot] = Math.min(controller.noCandidateCooldown[slot] + 10, 100);
                            controller.selectedBeeKey[slot] = beeKey;
                            controller.selectedBlockMode[slot] = combBlockMode;
                            controller.slotStatus[slot] = STATUS_NO_FLOWER;
                            continue;
                        }
                        int pick = candidates.get(level.getRandom().nextInt(candidates.size()));
                        controller.selectedFlowerIndex[slot] = pick;
                        ItemStack chosen = flowerHandler.getStackInSlot(pick);
                        // Only one of selectedFlowerBlock and selectedFlowerItem is set: the block
                        // for block items, the item otherwise. The presence check further down
                        // compares the matching field.
                        if (chosen.getItem() instanceof BlockItem bi) {
                            controller.selectedFlowerBlock[slot] = bi.getBlock();
                            controller.selectedFlowerItem[slot] = null;
                        } else {
                            controller.selectedFlowerItem[slot] = chosen.getItem();
                            controller.selectedFlowerBlock[slot] = null;
                        }
                        // A success resets the negative cache.
                        controller.noCandidateCooldown[slot] = 0;
                    } else {
                        // Latch onto the first valid flower.
                        for (int f = 0; f < flowerHandler.getSlots(); f++) {
                            ItemStack flower = flowerHandler.getStackInSlot(f);
                            if (flower.isEmpty()) continue;
                            // Bad bee: stop scanning this pass.
                            Boolean cfv = controller.flowerValidity(level, beeKey, combBlockMode, flower, () -> scratch.bee(level, beeKey, inputStack));
                            if (cfv == null) break;
                            if (cfv) {
                                controller.selectedFlowerIndex[slot] = f;
                                if (flower.getItem() instanceof BlockItem bi) {
                                    controller.selectedFlowerBlock[slot] = bi.getBlock();
                                    controller.selectedFlowerItem[slot] = null;
                                } else {
                                    controller.selectedFlowerItem[slot] = flower.getItem();
                                    controller.selectedFlowerBlock[slot] = null;
                                }
                                break;
                            }
                        }
                        if (controller.selectedFlowerIndex[slot] < 0) {
                            controller.noCandidateCooldown[slot] = Math.min(controller.noCandidateCooldown[slot] + 10, 100);
                            controller.selectedBeeKey[slot] = beeKey;
                            controller.selectedBlockMode[slot] = combBlockMode;
                            controller.slotStatus[slot] = STATUS_NO_FLOWER;
                            continue;
                        }
                        controller.noCandidateCooldown[slot] = 0;
                    }
                    // Storing key and mode ends the reselect condition until something clears the
                    // index again.
                    controller.selectedBeeKey[slot] = beeKey;
                    controller.selectedBlockMode[slot] = combBlockMode;
                }

                // Verify the selected flower is still in place.
                int sel = controller.selectedFlowerIndex[slot];
                // An index past the flower handler's size counts as no flower.
                if (sel >= 0 && sel < flowerHandler.getSlots()) {
                    ItemStack selectedFlower = flowerHandler.getStackInSlot(sel);
                    if (!selectedFlower.isEmpty()) {
                        boolean flowerMatchesSelection;
                        if (selectedFlower.getItem() instanceof BlockItem bi) {
                            // The match is by block or item identity only, so a different variant
                            // of the same item still counts as the selected flower.
                            flowerMatchesSelection = controller.selectedFlowerBlock[slot] == bi.getBlock();
                        } else {
                            flowerMatchesSelection = controller.selectedFlowerItem[slot] == selectedFlower.getItem();
                        }

                        if (flowerMatchesSelection) {
                            int effectiveTime = beeEffectiveTime;
                            boolean progressed = false;

                            // Endurance gene scales this slot's time.
                            if (ApiaryConfig.respectEnduranceGene()) {
                                // respectEnduranceGene makes gatesActive true, so the gene cache
                                // was refreshed for this bee above. For example, 960 ticks with
                                // WEAK gives round(960 × 1.15) = 1104.
                                effectiveTime = applyEnduranceGene(effectiveTime, controller.enduranceGene[slot]);
                            }
                            // maxTime is recomputed every tick, so changing upgrades moves the
                            // target while progress is underway.
                            controller.maxTime[slot] = effectiveTime;

                            // Progress counts up to effectiveTime and the completion happens on
                            // the following tick, so one cycle takes effectiveTime + 1 ticks (960
                            // gives 961). If maxTime drops below the current progress, the slot
                            // completes on the next tick.
                            if (controller.progress[slot] < effectiveTime) {
                                controller.progress[slot]++;
                                progressed = true;
                                producingBees++;
                            } else {
                                // Finished. Completion waits while the per-tick cap is spent
                                // or while this slot still has queued produce.
                                if (maxCompletionsPerTick > 0 && completedThisTick >= maxCompletionsPerTick) {
                                    if (firstStarved < 0) {
                                        firstStarved = k; // next pass continues here.
                                    }
                                    producingBees++;
                                } else if (controller.pendingStackCount(slot) > 0) {
                                    controller.slotStatus[slot] = STATUS_AWAITING_SPACE;
                                    producingBees++;
                                } else {
                                    Bee produceBee = scratch.bee(level, beeKey, inputStack);
                                    if (produceBee == null) {
                                        // The bee could not be built; hold and retry next tick.
                                    } else if (Boolean.TRUE.equals(controller.flowerValidity(level, beeKey, combBlockMode, selectedFlower, () -> produceBee))) {
                                        // This counts against the cap even if the bee ends up
                                        // producing nothing.
                                        completedThisTick++;
                                        // Flower conversion first; its output is queued for this slot.
                                        final int outputSlot = slot;
                                        SimulatedBeeProduction.Conversion conversion =
                                            PBIntegration.convert(level, produceBee, flowerHandler,
                                                new SimulatedBeeProduction.ConversionOutput() {
                                                    @Override
                                                    public void item(ItemStack produced) {
                                                        controller.enqueueItem(outputSlot, produced);
                                                        controller.setChanged();
                                                    }

                                                    @Override
                                                    public void fluid(FluidStack produced) {
                                                        controller.enqueueFluid(outputSlot, produced);
                                                        controller.setChanged();
                                                    }
                                                });
                                        // Re-read the flower: the conversion may have changed the slot.
                                        selectedFlower = flowerHandler.getStackInSlot(sel);
                                        // When the conversion does not pollinate there is no
                                        // produce, but gene sampling still runs and progress still
                                        // resets.
                                        List<ItemStack> produce = conversion.pollinates()
                                            ? PBIntegration.produce(level, produceBee, beeKey, selectedFlower, controller.cachedCenter, combBlockMode, productivityMod)
                                            : List.of();
                                        if (!produce.isEmpty()) {
                                            // Combs are stamped before the productivity bonus and
                                            // the centrifuge, so every later step works on the
                                            // stamped stack.
                                            for (ItemStack tagged : produce) ensureCombAssociation(tagged, beeKey);
                                            // Productivity gene bonus is applied before the centrifuge.
                                            if (cageData == null) cageData = getCageData(inputStack);
                                            int productivityGene = getProductivityGeneFromCage(cageData);
                                            if (productivityGene > 0) {
                                                PBIntegration.applyProductivityGeneBonus(produce, productivityGene);
                                            }
                                            if (hasCentrifuge) {
                                                for (ItemStack stack : produce) {
                                                    if (stack.isEmpty()) continue;
                                                    PBIntegration.CentrifugeResult cr = PBIntegration.lookupCentrifugeOutputsSmartBlock(level, stack);
                                                    if (!cr.isEmpty()) {
                                                        for (ItemStack ci : cr.items()) {
                                                            if (ci.isEmpty()) continue;
                                                            // The centrifuge multiplier saturates at
                                                            // Integer.MAX_VALUE instead of wrapping.
                                                            controller.routeProducedItem(slot, outputs, ci.copyWithCount(saturatingMultiply(ci.getCount(), centrifugeMultiplier)));
                                                        }
                                                        if (!cr.fluid().isEmpty()) {
                                                            FluidStack f = cr.fluid().copy();
                                                            f.setAmount(saturatingMultiply(f.getAmount(), centrifugeMultiplier));
                                                            controller.routeProducedFluid(slot, outputs, f);
                                                        }
                                                        // The original stack is replaced by its centrifuge outputs.
                                                    } else {
                                                        // No centrifuge recipe: the original passes through.
                                                        controller.routeProducedItem(slot, outputs, stack);
                                                    }
                                                }
                                            } else {
                                                for (ItemStack stack : produce) {
                                                    if (stack.isEmpty()) continue;
                                                    controller.routeProducedItem(slot, outputs, stack);
                                                }
                                            }
                                        }
                                        if (sampleMultiplier > 0) {
                                            if (cageData == null) cageData = getCageData(inputStack);
                                            ItemStack geneSample = PBIntegration.tryProduceGene(level, cageData, beeKey, sampleMultiplier);
                                            if (!geneSample.isEmpty()) {
                                                controller.routeProducedItem(slot, outputs, geneSample);
                                            }
                                        }
                                        // Progress restarts even when the produce went to the
                                        // queue.
                                        controller.progress[slot] = 0; // next action begins
                                        progressed = true;
                                        producingBees++;

                                        // Only the index and stored flower are cleared, not the
                                        // bee key, so the next tick runs selection again.
                                        if (randomizedFamily) {
                                            // Randomized bees re-pick their flower after every completion.
                                            controller.selectedFlowerIndex[slot] = -1;
                                            controller.selectedFlowerItem[slot] = null;
                                            controller.selectedFlowerBlock[slot] = null;
                                            controller.rerollCountdown[slot] = 0;

                                        } else {
                                            // Other bees re-pick once the reroll countdown runs out.
                                            if (controller.rerollCountdown[slot] <= 0) {
                                                controller.selectedFlowerIndex[slot] = -1;
                                                controller.selectedFlowerItem[slot] = null;
                                                controller.selectedFlowerBlock[slot] = null;
                                                controller.rerollCountdown[slot] = Math.max(0,
                                                    ApiaryConfig.randomizedRerollIntervalCompletions() - 1);
                                            } else {
                                                controller.rerollCountdown[slot]--;
                                            }
                                        }
                                    } else {
                                        // The selected flower is no longer valid — re-pick next pass.
                                        controller.selectedFlowerIndex[slot] = -1;
                                        controller.slotStatus[slot] = STATUS_NO_FLOWER;
                                    }
                                }
                            }
                            if (progressed) changed = true;
                        }
                        else {
                            // Flower replaced (different item at same index) — clear selection for re-query.
                            controller.selectedFlowerIndex[slot] = -1;
                            controller.selectedFlowerItem[slot] = null;
                            controller.selectedFlowerBlock[slot] = null;
                            controller.slotStatus[slot] = STATUS_NO_FLOWER;
                        }
                    } else {
                        // Flower slot empty — clear selection.
                        controller.selectedFlowerIndex[slot] = -1;
                        controller.selectedFlowerItem[slot] = null;
                        controller.selectedFlowerBlock[slot] = null;
                        controller.slotStatus[slot] = STATUS_NO_FLOWER;
                    }
                } else {
                    controller.slotStatus[slot] = STATUS_NO_FLOWER;
                }
            } else {
                // Not a filled bee cage — no progress.
                controller.progress[slot] = 0;
            }
        }
        }

        // Resume the scan at the first slot the completion cap held back.
        controller.completionCursor = (firstStarved >= 0 && beeSlots > 0)
            ? (scanBase + firstStarved) % beeSlots : 0;
        // These counts cover this tick only and feed the GUI through containerData.
        controller.activeBeeCount = activeBees;
        controller.producingBeeCount = producingBees;

        if (changed) {
            controller.setChanged();
        }
    }

    /** Number of queued item and fluid stacks for a slot (0 when drained). */
    private int pendingStackCount(int slot) {
        ArrayDeque<ItemStack> qi = pendingItems[slot];
        ArrayDeque<FluidStack> qf = pendingFluids[slot];
        return (qi == null ? 0 : qi.size()) + (qf == null ? 0 : qf.size());
    }

    // Slots with a non-empty backlog, maintained by enqueue/drain/load so
    // drainPending can skip empty slots.
    private int pendingSlotCount = 0;
    /**
     * pendingSlots and pendingSlotCount must change together; the count always equals the bitset's
     * cardinality.
     */
    private final BitSet pendingSlots = new BitSet(InputBlockEntity.MAX_BEES);
    /** Repopulate the cache from the queues. */
    private void recountPendingSlots() {
        pendingSlots.clear();
        for (int i = 0; i < InputBlockEntity.MAX_BEES; i++) if (pendingStackCount(i) > 0) pendingSlots.set(i);
        pendingSlotCount = pendingSlots.cardinality();
    }
    /** Queues produce for a slot, merging into an equal tail stack up to the int limit. */
    private void enqueueItem(int slot, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        // This counts the slot before adding because the stack is non-empty, so something will
        // always be queued.
        if (pendingStackCount(slot) == 0) { pendingSlotCount++; pendingSlots.set(slot); }
        ArrayDeque<ItemStack> q = pendingItems[slot];
        if (q == null) pendingItems[slot] = q = new ArrayDeque<>();
        long remaining = stack.getCount();
        ItemStack tail = q.peekLast();
        if (tail != null && ItemStack.isSameItemSameComponents(tail, stack)) {
            // This merges into the tail only up to Integer.MAX_VALUE. For example, a tail of
            // 2147483600 takes 47 more and the other 53 become a new stack.
            int add = (int) Math.min(remaining, (long) Integer.MAX_VALUE - tail.getCount());
            if (add > 0) { tail.grow(add); remaining -= add; }
        }
        while (remaining > 0) {
            // Because remaining starts from an int count, this loop adds at most one stack. Queued
            // stacks are copies, since tails are later grown or shrunk in place.
            int chunk = (int) Math.min(remaining, (long) Integer.MAX_VALUE);
            q.addLast(stack.copyWithCount(chunk));
            remaining -= chunk;
        }
    }
    /** Queues fluid for a slot, merging into an equal tail stack up to the int limit. */
    private void enqueueFluid(int slot, FluidStack fluid) {
        if (fluid == null || fluid.isEmpty()) return;
        if (pendingStackCount(slot) == 0) { pendingSlotCount++; pendingSlots.set(slot); }
        ArrayDeque<FluidStack> q = pendingFluids[slot];
        if (q == null) pendingFluids[slot] = q = new ArrayDeque<>();
        long remaining = fluid.getAmount();
        FluidStack tail = q.peekLast();
        if (tail != null && FluidStack.isSameFluidSameComponents(tail, fluid)) {
            int add = (int) Math.min(remaining, (long) Integer.MAX_VALUE - tail.getAmount());
            if (add > 0) { tail.grow(add); remaining -= add; }
        }
        while (remaining > 0) {
            int chunk = (int) Math.min(remaining, (long) Integer.MAX_VALUE);
            FluidStack copy = fluid.copy();
            copy.setAmount(chunk);
            q.addLast(copy);
            remaining -= chunk;
        }
    }

    /**
     * Route a produced stack: placed directly when a network output is present and the
     * slot has no backlog, otherwise (and for any remainder) queued.
     */
    private void routeProducedItem(int slot, List<OutputBlockEntity> outputs, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        // Produce is placed directly only when a network output is present and this slot has
        // nothing queued. Otherwise it is queued, so new produce never overtakes older queued
        // produce from the same slot.
        if (cachedNetworkOutput != null && pendingStackCount(slot) <= 0) {
            int placed = placeAcrossOutputs(stack, stack.getCount(), outputs);
            // Only the unplaced remainder is queued, as a copy.
            if (placed < stack.getCount()) enqueueItem(slot, stack.copyWithCount(stack.getCount() - placed));
            return;
        }
        enqueueItem(slot, stack);
    }

    /** Route produced fluid like {@link #routeProducedItem}; existing backlog keeps its order. */
    private void routeProducedFluid(int slot, List<OutputBlockEntity> outputs, FluidStack fluid) {
        if (fluid == null || fluid.isEmpty()) return;
        if (cachedNetworkOutput != null && pendingStackCount(slot) <= 0) {
            int placed = insertFluidAcrossOutputs(fluid, outputs);
            if (placed < fluid.getAmount()) {
                FluidStack leftover = fluid.copy();
                leftover.setAmount(fluid.getAmount() - placed);
                enqueueFluid(slot, leftover);
            }
            return;
        }
        enqueueFluid(slot, fluid);
    }

    private static int saturatingMultiply(int left, int right) {
        // For example, 2^30 × 4 clamps to Integer.MAX_VALUE, and a negative product clamps to 0.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, (long) left * right));
    }

    /**
     * Flushes the per-slot backlogs into the outputs, round-robin from {@link #drainCursor}.
     * Fluid heads go first, then item heads. With a network output only one round runs per
     * tick. A pass that places nothing doubles the wait before the next attempt, up to
     * {@link #MAX_DRAIN_BACKOFF} ticks.
     */
    private void drainPending() {
        // An empty backlog resets the backoff so the next backlog is tried immediately.
        if (pendingSlotCount <= 0) { drainBackoff = 0; return; }
        if (drainWait > 0) { drainWait--; return; }
        List<OutputBlockEntity> outputs = outputs();
        // Without any output there is nothing to try, and the backoff is left unchanged.
        if (outputs.isEmpty() && cachedNetworkOutput == null) return;
        boolean any = true; boolean placedAny = false;
        // Rounds repeat while any head is placed. With a network output, only one round runs per
        // tick.
        while (any && pendingSlotCount > 0) {
            any = false;
            for (int k = 0; k < InputBlockEntity.MAX_BEES; k++) {
                int s = (drainCursor + k) % InputBlockEntity.MAX_BEES;
                // Each round offers fluid heads before item heads, starting at the cursor.
                if (pendingSlots.get(s) && drainFluidHead(s, outputs)) { any = true; placedAny = true; }
            }
            for (int k = 0; k < InputBlockEntity.MAX_BEES; k++) {
                int s = (drainCursor + k) % InputBlockEntity.MAX_BEES;
                if (pendingSlots.get(s) && drainItemHead(s, outputs)) { any = true; placedAny = true; }
            }
            drainCursor = (drainCursor + 1) % InputBlockEntity.MAX_BEES;
            if (cachedNetworkOutput != null) break;
        }
        if (placedAny) {
            setChanged();
            drainBackoff = 0;
        } else {
            // Consecutive empty passes wait 1, 2, 4, 8, 16, then 20 ticks.
            drainBackoff = Math.min(Math.max(1, drainBackoff * 2), MAX_DRAIN_BACKOFF);
            drainWait = drainBackoff;
        }
    }

    /** Cap for the drain backoff, in ticks. */
    private static final int MAX_DRAIN_BACKOFF = 20;
    /** Current backoff length in ticks; reset when something is placed or nothing is pending. */
    private int drainBackoff = 0;
    /** Ticks left before the next drain attempt. */
    private int drainWait = 0;

    /**
     * Offers the head fluid stack of a slot to the outputs.
     * @return true if some fluid was accepted
     */
    private boolean drainFluidHead(int slot, List<OutputBlockEntity> outputs) {
        ArrayDeque<FluidStack> qf = pendingFluids[slot];
        if (qf == null || qf.isEmpty()) return false;
        FluidStack head = qf.peekFirst();
        int need = head.getAmount();
        int filled = insertFluidAcrossOutputs(head, outputs);
        if (filled <= 0) return false;
        // A partial fill shrinks the head in place and keeps it first, preserving order.
        if (filled >= need) qf.pollFirst();
        else head.shrink(filled); // partial → keep the rest as the new head
        // The slot leaves the index only when both of its queues are empty.
        if (pendingStackCount(slot) == 0) { pendingSlotCount--; pendingSlots.clear(slot); }
        return true;
    }
    /**
     * Offers the head item stack of a slot to the outputs.
     * @return true if some items were placed
     */
    private boolean drainItemHead(int slot, List<OutputBlockEntity> outputs) {
        ArrayDeque<ItemStack> qi = pendingItems[slot];
        if (qi == null || qi.isEmpty()) return false;
        ItemStack head = qi.peekFirst();
        int placed = placeAcrossOutputs(head, head.getCount(), outputs);
        if (placed <= 0) return false;
        if (placed >= head.getCount()) qi.pollFirst(); else head.shrink(placed); // partial → shrink head
        if (pendingStackCount(slot) == 0) { pendingSlotCount--; pendingSlots.clear(slot); }
        return true;
    }

    /**
     * Whether the behavior and weather genes allow foraging now. Always true in
     * dimensions with fixed time.
     */
    private static boolean genesAllowWork(Level level, @Nullable GeneValue behavior,
                                          @Nullable GeneValue weather) {
        // Fixed-time dimensions skip both the behavior and the weather checks.
        if (level.dimensionType().hasFixedTime()) return true;
        if (ApiaryConfig.respectBehaviorGene()) {
            // Day time can exceed 24000, so it is reduced to one day. 13000 is night and 29000
            // (5000) is day.
            boolean dayTime = (level.getDayTime() % 24000L) < 12000L;
            // A null behavior gene falls into the diurnal branch.
            if (behavior == GeneValue.BEHAVIOR_NOCTURNAL) {
                if (dayTime) return false; // nocturnal bees only forage at night
            } else if (behavior != GeneValue.BEHAVIOR_METATURNAL) {
                if (!dayTime) return false; // diurnal (default) forages by day only
            }
        }
        if (ApiaryConfig.respectWeatherGene()) {
            // Thunder requires tolerance ANY, while rain accepts ANY or RAIN. A null weather gene
            // rests in both.
            if (level.isThundering() && weather != GeneValue.WEATHER_TOLERANCE_ANY) return false;
            if (level.isRaining() && weather != GeneValue.WEATHER_TOLERANCE_ANY
                    && weather != GeneValue.WEATHER_TOLERANCE_RAIN) return false;
        }
        return true;
    }

    /** Endurance gene time scalar: WEAK +15%, MEDIUM -10%, STRONG -20%. */
    private static double enduranceMod(@Nullable GeneValue endurance) {
        if (endurance == null) return 1.0;
        return switch (endurance) {
            case ENDURANCE_WEAK -> 1.15;
            case ENDURANCE_MEDIUM -> 0.9;
            case ENDURANCE_STRONG -> 0.8;
            default -> 1.0;
        };
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    /**
     * Applies the Endurance gene to a slot's effective action time. Lower scalar is favorable.
     */
    private static int applyEnduranceGene(int effectiveTime, @Nullable GeneValue endurance) {
        if (endurance == null) return effectiveTime;
        double mult = enduranceMod(endurance);
        // For example, 960 with MEDIUM gives 864 and with STRONG gives 768. The result is never
        // below 1.
        return Math.max(1, (int) Math.round(effectiveTime * mult));
    }

    /** A copy of the cage's custom data, or null when it has none. */
    private static CompoundTag getCageData(ItemStack stack) {
        // The tag is a copy, so changes to it do not affect the cage stack.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.isEmpty() ? null : data.copyTag();
    }

    private static int getProductivityGeneFromCage(@Nullable CompoundTag cageData) {
        if (cageData == null) return 0;
        return PBIntegration.getProductivityGeneValue(cageData);
    }

    /** Produce multiplier from the productivity upgrade slot (1.0 when empty or not an upgrade). */
    private static double getProductivityFactor(ItemStackHandler inv) {
        ItemStack prodStack = inv.getStackInSlot(1);
        if (prodStack.isEmpty()) return 1.0;
        int tiers = ProductiveLibUpgrades.productivityTier(prodStack);
        if (tiers == 0) return 1.0;
        return PBIntegration.getProductivityModifier(tiers, prodStack.getCount());
    }

    /**
     * Places up to {@code totalCount} of {@code template}: the network output first, then
     * matching stacks in the Output boxes, then empty box slots without fluid.
     * @return the number placed
     */
    private int placeAcrossOutputs(ItemStack template, int totalCount, List<OutputBlockEntity> outputs) {
        int remaining = Math.max(0, totalCount);
        if (remaining == 0) return 0;

        if (cachedNetworkOutput != null) {
            // The network gets the whole remainder, and its reply is clamped to 0…remaining.
            int before = Math.min(remaining, totalCount);
            int accepted = cachedNetworkOutput.insertItem(template, before);
            accepted = Math.max(0, Math.min(before, accepted));
            remaining -= accepted;
        }

        // Merge into matching stacks first.
        for (OutputBlockEntity od : outputs) {
            ItemStackHandler oh = od.getItemHandler();
            for (int o = 0; o < oh.getSlots() && remaining > 0; o++) {
                ItemStack out = oh.getStackInSlot(o);
                if (!out.isEmpty() && ItemStack.isSameItemSameComponents(out, template)) {
                    // The stack is grown in place, bounded by the handler's slot limit.
                    int space = oh.getSlotLimit(o) - out.getCount();
                    if (space > 0) {
                        int add = Math.min(space, remaining);
                        out.grow(add);
                        oh.setStackInSlot(o, out);
                        remaining -= add;
                    }
                }
            }
        }

        // Then fill empty slots whose fluid tank (if any) is empty.
        for (OutputBlockEntity od : outputs) {
            ItemStackHandler oh = od.getItemHandler();
            for (int o = 0; o < oh.getSlots() && remaining > 0; o++) {
                ItemStack out = oh.getStackInSlot(o);
                if (out.isEmpty()) {
                    FluidTank tankCheck = od.getFluidTank(o);
                    // An empty item slot whose tank holds fluid is left alone.
                    if (tankCheck == null || tankCheck.isEmpty()) {
                        int toPlace = Math.min(remaining, oh.getSlotLimit(o));
                        ItemStack placed = template.copy();
                        placed.setCount(toPlace);
                        oh.setStackInSlot(o, placed);
                        remaining -= toPlace;
                    }
                }
            }
        }

        return totalCount - remaining;
    }

    private int insertFluidAcrossOutputs(FluidStack fluid, List<OutputBlockEntity> outputs) {
        if (fluid == null || fluid.isEmpty()) return 0;
        int remaining = fluid.getAmount();
        if (cachedNetworkOutput != null) {
            FluidStack toNetwork = fluid.copy();
            toNetwork.setAmount(remaining);
            int accepted = cachedNetworkOutput.insertFluid(toNetwork);
            accepted = Math.max(0, Math.min(remaining, accepted));
            remaining -= accepted;
        }
        for (OutputBlockEntity outputBE : outputs) {
            if (remaining <= 0) break;
            FluidStack toInsert = fluid.copyWithAmount(remaining);
            // Each box receives only what is still unplaced.
            remaining -= outputBE.insertFluid(toInsert);
        }
        return fluid.getAmount() - remaining;
    }

    /**
     * Stamps the producing bee's type onto configurable combs that have none, and drops a
     * leftover "EntityTag" from their custom data.
     */
    private static void ensureCombAssociation(ItemStack stack, String beeKey) {
        if (stack == null || stack.isEmpty() || beeKey == null || beeKey.isEmpty()) return;
        ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemKey == null) return;
        String ns = itemKey.getNamespace();
        String path = itemKey.getPath();
        boolean pbStamped = "productivebees".equals(ns) || "productivelib".equals(ns);
        // Only Productive Bees or Productive Lib items whose path contains a configurable comb
        // name are stamped.
        boolean isComb    = pbStamped && (path.contains("configurable_honeycomb") || path.contains("configurable_comb"));
        if (!isComb) return;
        try {
            // Use the bee's full namespaced key.
            ResourceLocation rl = ResourceLocation.parse(beeKey);
            boolean hasBeeType;
            try {
                hasBeeType = stack.has(ModDataComponents.BEE_TYPE.get());
            } catch (Exception e) {
                hasBeeType = false;
            }
            if (!hasBeeType) {
                try {
                    BeeCreator.setType(rl, stack);
                } catch (Exception e) {
                    // Defensive: unknown bee type
                }
                CustomData.update(
                    DataComponents.CUSTOM_DATA,
                    stack,
                    tag -> {
                        // EntityTag is removed only when it is a compound.
                        if (tag.contains("EntityTag", Tag.TAG_COMPOUND)) {
                            tag.remove("EntityTag");
                        }
                    }
                );
            }
        } catch (Exception e) {
            // Defensive: malformed bee key
        }
    }

    // =========================================================================
    // Handler migration
    // =========================================================================

    /**
     * Grows a handler with fewer than {@value #CURRENT_SLOT_COUNT} slots to the current size,
     * carrying the existing upgrades over. No-op once migrated.
     */
    private void migrateHandlerIfNeeded() {
        int oldSize = itemHandler.getSlots();
        if (oldSize >= CURRENT_SLOT_COUNT) return;

        ItemStackHandler old = itemHandler;
        ItemStackHandler migrated = newUpgradeHandler();
        for (int i = 0; i < oldSize; i++) {
            // Existing upgrades keep their slot indices, and the new slots start empty.
            migrated.setStackInSlot(i, old.getStackInSlot(i).copy());
        }
        itemHandler = migrated;
        setChanged();
    }

    // =========================================================================
    // Persistence
    // =========================================================================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inv", itemHandler.serializeNBT(registries));
        tag.putIntArray("progress", progress);
        tag.putIntArray("maxTime", maxTime);
        tag.putIntArray("rerollCountdown", rerollCountdown);

        // Per-slot backlogs persist so buffered produce survives a restart. Each entry
        // stores a one-count stack plus the real count separately.
        ListTag pending = new ListTag();
        for (int s = 0; s < pendingItems.length; s++) {
            boolean hasItems = pendingItems[s] != null && !pendingItems[s].isEmpty();
            boolean hasFluids = pendingFluids[s] != null && !pendingFluids[s].isEmpty();
            if (!hasItems && !hasFluids) continue;

            CompoundTag e = new CompoundTag();
            e.putInt("Slot", s);
            if (hasItems) {
                ListTag items = new ListTag();
                for (ItemStack backedUpItem : pendingItems[s]) {
                    CompoundTag ie = new CompoundTag();
                    // Each entry is saved with a count of 1 and the real count is stored
                    // separately, because the item stack codec only accepts counts from 1 to 99
                    // and a backlog stack can hold up to Integer.MAX_VALUE. Fluids use the same
                    // layout.
                    ItemStack rep = backedUpItem.copy(); rep.setCount(1);
                    ie.put("Item", rep.save(registries));
                    ie.putInt("Count", backedUpItem.getCount());
                    items.add(ie);
                }
                e.put("Items", items);
            }
            if (hasFluids) {
                ListTag fluids = new ListTag();
                for (FluidStack fluidItem : pendingFluids[s]) {
                    CompoundTag fe = new CompoundTag();
                    fe.put("Fluid", fluidItem.copyWithAmount(1).save(registries));
                    fe.putInt("Amount", fluidItem.getAmount());
                    fluids.add(fe);
                }
                e.put("Fluids", fluids);
            }
            pending.add(e);
        }
        tag.put("pending", pending);
        tag.putInt("drainCursor", drainCursor);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("inv", Tag.TAG_COMPOUND)) {
            itemHandler.deserializeNBT(registries, tag.getCompound("inv"));
        }
        // Deserializing can resize the handler to the slot count stored in the save, so an older
        // save with fewer slots shrinks it here; migrating afterwards grows it back to the current
        // size.
        migrateHandlerIfNeeded();
        if (tag.contains("progress", Tag.TAG_INT_ARRAY)) {
            int[] saved = tag.getIntArray("progress");
            // Only the overlap is copied; a shorter save leaves the remaining entries as they
            // were.
            System.arraycopy(saved, 0, progress, 0, Math.min(progress.length, saved.length));
        }
        if (tag.contains("maxTime", Tag.TAG_INT_ARRAY)) {
            int[] saved = tag.getIntArray("maxTime");
            System.arraycopy(saved, 0, maxTime, 0, Math.min(maxTime.length, saved.length));
        }
        if (tag.contains("rerollCountdown", Tag.TAG_INT_ARRAY)) {
            int[] saved = tag.getIntArray("rerollCountdown");
            System.arraycopy(saved, 0, rerollCountdown, 0, Math.min(rerollCountdown.length, saved.length));
        }
        // Queues are cleared first so a repeated load does not duplicate produce.
        Arrays.fill(pendingItems, null);
        Arrays.fill(pendingFluids, null);
        if (tag.contains("pending", Tag.TAG_LIST)) {
            ListTag pending = tag.getList("pending", Tag.TAG_COMPOUND);
            for (int i = 0; i < pending.size(); i++) {
                CompoundTag e = pending.getCompound(i);
                int s = e.getInt("Slot");
                if (s < 0 || s >= pendingItems.length) continue;
                if (e.contains("Items", Tag.TAG_LIST)) {
                    ListTag items = e.getList("Items", Tag.TAG_COMPOUND);
                    for (int j = 0; j < items.size(); j++) {
                        CompoundTag ie = items.getCompound(j);
                        // An unknown item is skipped and its queued count is dropped.
                        ItemStack rep = ItemStack.parse(registries, ie.getCompound("Item")).orElse(ItemStack.EMPTY);
                        if (rep.isEmpty()) {
                            ModMain.LOGGER.warn("Apiary controller at {}: skipping unknown pending item in slot {}", getBlockPos(), s);
                            continue;
                        }
                        // A missing or non-positive count loads as 1.
                        rep.setCount(Math.max(1, ie.getInt("Count")));
                        if (pendingItems[s] == null) pendingItems[s] = new ArrayDeque<>();
                        pendingItems[s].addLast(rep);
                    }
                }
                if (e.contains("Fluids", Tag.TAG_LIST)) {
                    ListTag fluids = e.getList("Fluids", Tag.TAG_COMPOUND);
                    for (int j = 0; j < fluids.size(); j++) {
                        CompoundTag fe = fluids.getCompound(j);
                        FluidStack fluid = FluidStack.parseOptional(registries, fe.getCompound("Fluid"));
                        if (fluid.isEmpty()) {
                            ModMain.LOGGER.warn("Apiary controller at {}: skipping unknown pending fluid in slot {}", getBlockPos(), s);
                            continue;
                        }
                        fluid.setAmount(Math.max(1, fe.getInt("Amount")));
                        if (pendingFluids[s] == null) pendingFluids[s] = new ArrayDeque<>();
                        pendingFluids[s].addLast(fluid);
                    }
                }
            }
        }
        // floorMod keeps a stored cursor within the slot range, including negative values.
        drainCursor = Math.floorMod(tag.getInt("drainCursor"), InputBlockEntity.MAX_BEES);
        // The slot index is rebuilt because the queues were replaced wholesale.
        recountPendingSlots();
        // Warn about a large item backlog.
        long backlog = 0;
        for (ArrayDeque<ItemStack> q : pendingItems) if (q != null) for (ItemStack s : q) backlog += s.getCount();
        if (backlog > 10000L) {
            ModMain.LOGGER.warn("Apiary controller at {} loaded with a large produce backlog ({} items queued). "
                + "It will drain into storage as space frees up.", getBlockPos(), backlog);
        }
    }

    // =========================================================================
    // MenuProvider
    // =========================================================================

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.mystianapiary.upgrade_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return new UpgradeBlockMenu(id, playerInventory, this);
    }
}
