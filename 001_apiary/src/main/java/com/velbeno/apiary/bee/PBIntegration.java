package com.velbeno.apiary.bee;

import com.mojang.datafixers.util.Pair;
import com.velbeno.apiary.ModMain;
import com.velbeno.apiary.config.ApiaryConfig;

import cy.jdkdigital.productivebees.ProductiveBeesConfig;
import cy.jdkdigital.productivebees.common.block.entity.AmberBlockEntity;
import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.common.entity.bee.ProductiveBee;
import cy.jdkdigital.productivebees.common.item.BeeCage;
import cy.jdkdigital.productivebees.common.item.Gene;
import cy.jdkdigital.productivebees.common.item.SturdyBeeCage;
import cy.jdkdigital.productivebees.common.recipe.CentrifugeRecipe;
import cy.jdkdigital.productivebees.init.ModBlocks;
import cy.jdkdigital.productivebees.init.ModItems;
import cy.jdkdigital.productivebees.init.ModRecipeTypes;
import cy.jdkdigital.productivebees.util.BeeAttributes;
import cy.jdkdigital.productivebees.util.BeeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RecipeWrapper;
import net.minecraftforge.registries.ForgeRegistries;

public final class PBIntegration {
    private PBIntegration() {
    }

    /**
     * Messages are logged only when the bee-produce debug setting is on. The arguments are still
     * evaluated before this check.
     */
    private static void debugLog(String msg, Object... args) {
        if (ApiaryConfig.debugBeeProduce()) {
            ModMain.LOGGER.debug(msg, args);
        }
    }

    // ===== Gene Display Names =====
    public static final String[] PRODUCTIVITY_NAMES = {"Normal", "Medium", "High", "Very High"};
    public static final String[] ENDURANCE_NAMES = {"Weak", "Normal", "Medium", "Strong"};
    public static final String[] TEMPER_NAMES = {"Passive", "Normal", "Aggressive", "Hostile"};
    public static final String[] BEHAVIOR_NAMES = {"Diurnal", "Nocturnal", "Metaturnal"};
    public static final String[] WEATHER_NAMES = {"None", "Rain", "Any"};

    // ===== Cages =====

    public static boolean isFilledCage(ItemStack stack) {
        // This delegates directly and does no empty or item-type check of its own.
        return BeeCage.isFilled(stack);
    }

    public static boolean isEmptyCage(ItemStack stack) {
        // Sturdy cages are BeeCage instances too, so an empty sturdy cage also counts here.
        return !stack.m_41619_() && stack.m_41720_() instanceof BeeCage && !BeeCage.isFilled(stack);
    }

    public static boolean isSturdyCage(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof SturdyBeeCage;
    }

    /**
     * This is exclusive with isSturdyCage, and both are false for empty stacks and non-cage items.
     */
    public static boolean isNormalCage(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof BeeCage
                && !(stack.m_41720_() instanceof SturdyBeeCage);
    }

    // ===== Bees & Production =====

    public static List<ItemStack> getBeeProduce(Level level, Bee tempBee, BeeInhabitant inhabitant,
                                                 @Nullable BlockPos flowerPos,
                                                 boolean hasCombBlockUpgrade,
                                                 double productivityMod) {
        if (level == null || tempBee == null || inhabitant == null) {
            return Collections.emptyList();
        }
        try {
            // A null flowerPos leaves whatever flower position tempBee already held.
            if (flowerPos != null) {
                tempBee.m_27876_(flowerPos);
            }

            String encodeId = tempBee.m_20078_();
            debugLog("getBeeProduce: bee={}, encodeId={}, isConfigurable={}, flowerPos={}, combBlock={}, prodMod={}",
                    inhabitant.getBeeKey(), encodeId, tempBee instanceof ConfigurableBee,
                    flowerPos, hasCombBlockUpgrade, productivityMod);

            List<ItemStack> result = BeeHelper.getBeeProduce(level, tempBee,
                    hasCombBlockUpgrade, productivityMod);

            debugLog("getBeeProduce: result for {} => {} items: {}",
                    inhabitant.getBeeKey(), result.size(),
                    result.stream().map(s -> s.m_41720_().toString() + "x" + s.m_41613_()).toList());

            return result;
        } catch (Exception e) {
            ModMain.LOGGER.warn("Error getting bee produce for {}: {}", inhabitant.getBeeKey(), e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Wraps {@link #getBeeProduce} with the flower-context scratch swap (amber / tool
     * bees read the world around their flower position) and returns a new list of
     * copied stacks so the caller can change counts without touching anything PB owns.
     */
    public static List<ItemStack> produce(Level level, Bee tempBee, BeeInhabitant inhabitant,
                                          ItemStack flower, @Nullable BlockPos scratchPos,
                                          boolean hasCombBlock, double modifier) {
        // Unlike getBeeProduce, this method needs scratchPos, because it is both the swap position
        // and the flower position handed to the bee.
        if (level == null || tempBee == null || inhabitant == null || scratchPos == null) {
            return Collections.emptyList();
        }
        try {
            List<ItemStack> out;
            // Only amber flowers and the listed bees pay for the scratch block swap. Every other
            // bee produces with the core block left as it is.
            if (needsProduceWorldContext(inhabitant.getBeeKey(), flower)) {
                out = withFlowerContext(level, scratchPos, flower,
                        () -> getBeeProduce(level, tempBee, inhabitant, scratchPos,
                                hasCombBlock, modifier));
            } else {
                out = getBeeProduce(level, tempBee, inhabitant, scratchPos,
                        hasCombBlock, modifier);
            }
            // The result is always copied, including results built under the flower context, so
            // callers may change counts freely.
            return normalizeProduce(out);
        } catch (Exception e) {
            ModMain.LOGGER.warn("produce() failed for {}: {}", inhabitant.getBeeKey(), e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Should {@link #produce} temporarily swap a scratch flower into the apiary core
     * so the bee's production logic sees its flower in the world?
     *
     * True when the flower is a filled amber (the scratch becomes an amber block carrying
     * its entity NBT) or when the bee is one of the context-dependent PB bees
     * (Lumber, Quarry, Dye, Wanna, Rancher).
     */
    private static boolean needsProduceWorldContext(String beeKey, ItemStack flower) {
        if (isFilledAmber(flower)) return true;

        return switch (beeKey) {
            // This list matches isRandomizedBee plus the rancher bee. A bee added to one list is
            // not added to the other automatically.
            case "productivebees:lumber_bee",
                 "productivebees:quarry_bee",
                 "productivebees:dye_bee",
                 "productivebees:wanna",
                 "productivebees:rancher_bee" -> true;
            default -> false;
        };
    }

    /** Always return a fresh list of copies with empty stacks stripped. Never mutates PB's list. */
    private static List<ItemStack> normalizeProduce(@Nullable List<ItemStack> produce) {
        if (produce == null || produce.isEmpty()) return Collections.emptyList();
        List<ItemStack> copies = new ArrayList<>(produce.size());
        for (ItemStack s : produce) {
            if (s != null && !s.m_41619_()) copies.add(s.m_41777_());
        }
        return copies;
    }

    // ===== Scratch Flower Context =====

    private static final TagKey<Block> APIARY_CORE_TAG =
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("mystianapiary", "apiary_core"));

    private static boolean inFlowerContext = false;
    private static boolean warnedNonCoreSwap = false;
    private static boolean warnedAmberSwap = false;

    private static final String TAG_PRODUCTIVITY = "bee_productivity";
    private static final String TAG_ENDURANCE = "bee_endurance";
    private static final String TAG_TEMPER = "bee_temper";
    private static final String TAG_BEHAVIOR = "bee_behavior";
    private static final String TAG_WEATHER = "bee_weather_tolerance";

    public static boolean isInFlowerContext() {
        return inFlowerContext;
    }

    /**
     * Stable key for a flower stack's in-world variant.
     *
     * <ul>
     *   <li>not a filled amber: returns {@code null}</li>
     *   <li>amber, no entity NBT: returns {@code ""} (distinct from null)</li>
     *   <li>amber with {@code entityType} key: returns the entity id</li>
     *   <li>otherwise: returns {@code "name:" + name}</li>
     * </ul>
     */
    @Nullable
    public static String flowerVariantKey(ItemStack flower) {
        // null means "not a filled amber" and "" means an amber with no entity data. Callers that
        // use this as a key must keep the two apart.
        if (!isFilledAmber(flower)) return null;
        CompoundTag data = getAmberEntityData(flower);
        if (data == null) return "";
        String id = data.m_128461_("entityType");
        if (!id.isEmpty()) return id;
        // No entityType — fall back to the amber's name field.
        return "name:" + data.m_128461_("name");
    }

    /**
     * Accepts any non-empty stack as a flower item except items from this mod's own namespace.
     */
    public static boolean isAllowedFlowerItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id =
                ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Items with no registry id are allowed. Only ids in the mystianapiary namespace are
        // rejected.
        return id == null || !"mystianapiary".equals(id.m_135827_());
    }

    /**
     * Temporarily place a fake block at the bee's flower location for the duration of {@code action},
     * then restore the original block. Verifies the apiary core block is present before any swap —
     * if it isn't, the action runs without context rather than overwriting a player's real block.
     * Blocks are set with flag 16.
     */
    private static <T> T withFlowerContext(Level level, BlockPos pos, ItemStack flower, Supplier<T> action) {
        // The swap happens only on a block carrying the apiary core tag, so an unexpected block at
        // pos is never overwritten. The warning is logged once per run, because the flag is static
        // and never reset.
        BlockState original = level.m_8055_(pos);
        if (!original.m_204336_(APIARY_CORE_TAG)) {
            if (!warnedNonCoreSwap) {
                ModMain.LOGGER.warn("withFlowerContext skipped: {} at {} is not an apiary core block",
                        original, pos);
                warnedNonCoreSwap = true;
            }
            return action.get();
        }

        // placed stays false when the flower is neither a filled amber, a block item nor a fluid
        // container. The action then runs against the unchanged core block, and the finally block
        // writes nothing back.
        boolean placed = false;
        // The previous value is saved and restored rather than cleared, so a nested call leaves
        // the outer context still marked as active.
        boolean wasInContext = inFlowerContext;
        inFlowerContext = true;
        try {
            if (isFilledAmber(flower)) {
                // Flag 16 is used without the 1 and 2 bits, so the scratch block does not notify
                // neighbours and is not sent to clients.
                level.m_7731_(pos, ModBlocks.AMBER.get().m_49966_(), 16);
                if (level.m_7702_(pos) instanceof AmberBlockEntity amber) {
                    // ensureEntityType may write an entityType key into the tag it was given. It
                    // returns null when no id can be found, which leaves the amber with no entity
                    // tag.
                    amber.entityTag = ensureEntityType(getAmberEntityData(flower));
                } else if (!warnedAmberSwap) {
                    ModMain.LOGGER.warn("No AmberBlockEntity appeared after placing the scratch amber at {}. " +
                            "Amber-based bees will not see their mob.", pos);
                    warnedAmberSwap = true;
                }
                placed = true;
            } else if (flower.m_41720_() instanceof BlockItem bi) {
                level.m_7731_(pos, bi.m_40614_().m_49966_(), 16);
                placed = true;
            } else {
                BlockState fluidBlock = getFluidBlockState(flower);
                if (fluidBlock != null) {
                    level.m_7731_(pos, fluidBlock, 16);
                    placed = true;
                }
            }

            // The action runs inside try so the finally block puts the original state back even
            // when production throws.
            return action.get();
        } finally {
            if (placed) {
                // The state read before the swap is the one written back, with the same flag.
                level.m_7731_(pos, original, 16);
            }
            inFlowerContext = wasInContext;
        }
    }

    /**
     * Check if a flower is valid for a bee at a given world position.
     * Uses a temporary dummy bee to access PB's method.
     *
     * @param scratchPos position of the apiary core block used for the scratch swap.
     */
    public static boolean isFlowerValidForBee(Level level, @Nullable Bee tempBee, ItemStack flower, @Nullable BlockPos scratchPos) {
        if (level == null || tempBee == null || flower.m_41619_() || scratchPos == null) return false;
        try {
            if (tempBee instanceof ProductiveBee pb) {
                // The item check runs first, so the world swap is paid for only when it fails. The
                // swapped block is then tested at scratchPos.
                if (pb.isFlowerItem(flower)) return true;
                return withFlowerContext(level, scratchPos, flower, () -> pb.m_27896_(scratchPos));
            }
            // Other bees: check block tag
            if (!(flower.m_41720_() instanceof BlockItem bi)) return false;
            // Bees that are not ProductiveBee accept only block items whose default state carries
            // this block tag.
            return bi.m_40614_().m_49966_().m_204336_(BlockTags.f_13041_);
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    private static BlockState getFluidBlockState(ItemStack stack) {
        if (stack.m_41619_()) return null;
        // Empty containers and the empty fluid give null, so withFlowerContext places nothing for
        // them.
        return FluidUtil.getFluidContained(stack)
                .filter(fs -> !fs.isEmpty() && fs.getFluid() != Fluids.f_76191_)
                .map(fs -> fs.getFluid().m_76145_().m_76188_())
                .orElse(null);
    }

    /**
     * Whether this bee is one of PB's "randomized" bees (Lumber, Quarry, Dye, Wanna).
     */
    public static boolean isRandomizedBee(BeeInhabitant inhabitant) {
        if (inhabitant == null) return false;
        String key = inhabitant.getBeeKey();
        return switch (key) {
            case "productivebees:lumber_bee",
                 "productivebees:quarry_bee",
                 "productivebees:dye_bee",
                 "productivebees:wanna" -> true;
            default -> false;
        };
    }

    // ===== Entity type resolution for amber bees =====

    /**
     * Make sure the amber entity data carries an {@code entityType} key. If only a
     * translated {@code name} is present, looks up the entity type whose translated
     * name matches and writes its id. Returns {@code null} when neither key is usable.
     */
    @Nullable
    private static CompoundTag ensureEntityType(CompoundTag entityData) {
        if (entityData == null) return null;
        String existing = entityData.m_128461_("entityType");
        if (!existing.isEmpty()) {
            return entityData;
        }

        String name = entityData.m_128461_("name");
        if (name.isEmpty()) {
            debugLog("ensureEntityType: no 'entityType' and no 'name' key. Keys: {}",
                    entityData.m_128431_());
            return null;
        }

        // The first registered type whose translated name equals name wins, and the tag passed in
        // gains that id.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            String translated = Component.m_237115_(type.m_20675_()).getString();
            if (name.equals(translated)) {
                ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(type);
                if (rl != null) {
                    entityData.m_128359_("entityType", rl.toString());
                    debugLog("ensureEntityType: resolved name '{}' → entityType '{}'", name, rl);
                    return entityData;
                }
            }
        }

        ModMain.LOGGER.warn("ensureEntityType: could not resolve name '{}' to any entity type", name);
        return null;
    }

    // ===== Amber NBT reading =====

    public static boolean isAmberItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return stack.m_41720_() == ModBlocks.AMBER.get().m_5456_();
    }

    public static boolean isFilledAmber(ItemStack stack) {
        // A non-amber stack is also logged at debug level. isFilledAmber is called for every
        // flower in needsProduceWorldContext, so this can be frequent.
        if (!isAmberItem(stack)) {
            debugLog("isFilledAmber: not an amber item: {}", stack.m_41720_());
            return false;
        }
        return getAmberEntityData(stack) != null;
    }

    /**
     * Extract the entity NBT from a filled amber item.
     * Looks under "BlockEntityTag" > "EntityData" first, then a root-level "EntityData" key.
     */
    @Nullable
    public static CompoundTag getAmberEntityData(ItemStack stack) {
        // Items without a tag give null, so they count as unfilled amber.
        if (!isAmberItem(stack) || !stack.m_41782_()) return null;
        CompoundTag tag = stack.m_41783_();
        // Path 1: block entity format: BlockEntityTag > EntityData
        if (tag.m_128425_("BlockEntityTag", Tag.TAG_COMPOUND)) {
            CompoundTag blockEntityTag = tag.m_128469_("BlockEntityTag");
            if (blockEntityTag.m_128425_("EntityData", Tag.TAG_COMPOUND)) {
                return blockEntityTag.m_128469_("EntityData");
            }
        }
        // Path 2: flat "EntityData" key at root level
        if (tag.m_128425_("EntityData", Tag.TAG_COMPOUND)) {
            return tag.m_128469_("EntityData");
        }
        debugLog("getAmberEntityData: no EntityData found in any known path. Root keys: {}{}",
                tag.m_128431_(),
                tag.m_128425_("BlockEntityTag", Tag.TAG_COMPOUND) ? ", BlockEntityTag keys: " + tag.m_128469_("BlockEntityTag").m_128431_() : "");
        return null;
    }

    // ===== PB Upgrade System =====

    public static int getBaseHiveTime() {
        return ProductiveBeesConfig.GENERAL.timeInHive.get();
    }

    public static double getTimeUpgradeBonus() {
        return ProductiveBeesConfig.UPGRADES.timeBonus.get();
    }

    public static double getProductivityMultiplier(int tier) {
        // Tier 0, which getProductivityTier gives for non-upgrades, and any tier outside 1..4 give
        // a neutral 1.0.
        return switch (tier) {
            case 1 -> ProductiveBeesConfig.UPGRADES.productivityMultiplier.get();
            case 2 -> ProductiveBeesConfig.UPGRADES.productivityMultiplier2.get();
            case 3 -> ProductiveBeesConfig.UPGRADES.productivityMultiplier3.get();
            case 4 -> ProductiveBeesConfig.UPGRADES.productivityMultiplier4.get();
            default -> 1.0;
        };
    }

    public static int getProductivityTier(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        Item item = stack.m_41720_();
        if (item == ModItems.UPGRADE_PRODUCTIVITY.get()) return 1;
        if (item == ModItems.UPGRADE_PRODUCTIVITY_2.get()) return 2;
        if (item == ModItems.UPGRADE_PRODUCTIVITY_3.get()) return 3;
        if (item == ModItems.UPGRADE_PRODUCTIVITY_4.get()) return 4;
        return 0;
    }

    public static boolean isTimeUpgrade(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() == ModItems.UPGRADE_TIME.get();
    }

    public static boolean isProductivityUpgrade(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item == ModItems.UPGRADE_PRODUCTIVITY.get()
                || item == ModItems.UPGRADE_PRODUCTIVITY_2.get()
                || item == ModItems.UPGRADE_PRODUCTIVITY_3.get()
                || item == ModItems.UPGRADE_PRODUCTIVITY_4.get();
    }

    public static boolean isCombBlockUpgrade(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() == ModItems.UPGRADE_COMB_BLOCK.get();
    }

    public static boolean isCentrifugeUpgrade(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE.get()
                || item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE_T1.get()
                || item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE_T2.get()
                || item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE_T3.get();
    }

    /**
     * Returns the per-tier item multiplier for a centrifuge upgrade stack.
     * Values come from {@code ApiaryConfig} and are clamped to a minimum of 1× so a
     * config can't produce zero/negative output. Returns 1 for unrecognized
     * stacks; callers should gate on {@link #isCentrifugeUpgrade(ItemStack)}
     * before consulting this if they want to distinguish "no upgrade" from
     * "basic centrifuge".
     */
    public static int getCentrifugeMultiplier(ItemStack stack) {
        // Empty and unrecognised stacks both return 1, the same as a tier whose configured value
        // is 1 or less.
        if (stack.m_41619_()) return 1;
        Item item = stack.m_41720_();
        int tier;
        // The basic centrifuge upgrade reads config tier 0, and T1 to T3 read tiers 1 to 3.
        if (item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE.get()) tier = 0;
        else if (item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE_T1.get()) tier = 1;
        else if (item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE_T2.get()) tier = 2;
        else if (item == com.velbeno.apiary.registry.ModItems.UPGRADE_CENTRIFUGE_T3.get()) tier = 3;
        else return 1;
        return Math.max(1, ApiaryConfig.centrifugeMultiplier(tier));
    }

    // ===== Comb Block Helpers =====

    /**
     * Get the honeycomb item that corresponds to a comb block.
     */
    public static ItemStack getCombFromBlock(ItemStack blockStack) {
        if (blockStack.m_41619_()) return ItemStack.f_41583_;
        Item item = blockStack.m_41720_();

        // PB configurable block: the comb carries the block's tag
        if (item == ModItems.CONFIGURABLE_COMB_BLOCK.get()) {
            ItemStack comb = new ItemStack(ModItems.CONFIGURABLE_HONEYCOMB.get());
            // The comb gets the block's whole tag, so the configurable comb keeps the same bee
            // type data. A block with no tag gives a comb with no tag.
            comb.m_41751_(blockStack.m_41783_());
            return comb;
        }

        // Vanilla honeycomb block -> vanilla honeycomb
        if (item == Items.f_42789_) return new ItemStack(Items.f_42784_);

        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
        // Only these three productivebees block paths map to a comb. Any other block gives the
        // empty stack, so isCombBlock is false for it.
        if (rl != null && "productivebees".equals(rl.m_135827_())) {
            String path = rl.m_135815_();
            if ("comb_ghostly".equals(path)) return new ItemStack(ModItems.HONEYCOMB_GHOSTLY.get());
            if ("comb_milky".equals(path)) return new ItemStack(ModItems.HONEYCOMB_MILKY.get());
            if ("comb_powdery".equals(path)) return new ItemStack(ModItems.HONEYCOMB_POWDERY.get());
        }
        return ItemStack.f_41583_;
    }

    public static boolean isCombBlock(ItemStack stack) {
        return !getCombFromBlock(stack).m_41619_();
    }

    public record CentrifugeResult(List<ItemStack> items, FluidStack fluid) {
        /**
         * isEmpty is true only when both items and fluid are empty, so a fluid-only result is not
         * empty.
         */
        public static final CentrifugeResult EMPTY = new CentrifugeResult(Collections.emptyList(), FluidStack.EMPTY);
        public boolean isEmpty() { return items.isEmpty() && fluid.isEmpty(); }
    }

    /**
     * Look up centrifuge recipe outputs for the given input stack.
     * Output data arrays are read as [min, max] or [min, max, chance].
     */
    public static CentrifugeResult lookupCentrifugeOutputs(Level level, ItemStack input) {
        if (level == null || input.m_41619_()) return CentrifugeResult.EMPTY;

        try {
            RecipeType<CentrifugeRecipe> type = ModRecipeTypes.CENTRIFUGE_TYPE.get();
            // The lookup uses a one-item copy, so matching does not depend on the stack size. The
            // real count is read back afterwards as inputCount.
            ItemStack singleInput = input.m_255036_(1);
            ItemStackHandler handler = new ItemStackHandler(2);
            // The recipe is matched against slot 1 of a two-slot handler, with slot 0 left empty.
            handler.setStackInSlot(1, singleInput);
            RecipeWrapper wrapper = new RecipeWrapper(handler);

            Optional<CentrifugeRecipe> optional = level.m_7465_().m_44015_(type, wrapper, level);
            if (optional.isEmpty()) {
                debugLog("lookupCentrifugeOutputs: NO RECIPE for {}", input);
                return CentrifugeResult.EMPTY;
            }

            CentrifugeRecipe recipe = optional.get();
            int inputCount = input.m_41613_();
            Map<ItemStack, IntArrayTag> outputs = recipe.getRecipeOutputs();
            List<ItemStack> items = new ArrayList<>();
            RandomSource rng = level.m_213780_();

            // Roll for each input item separately so chance-based outputs vary
            // per item (e.g. chance=50 → each item gets its own roll, not all-or-nothing)
            for (int n = 0; n < inputCount; n++) {
                for (Map.Entry<ItemStack, IntArrayTag> entry : outputs.entrySet()) {
                    ItemStack outputStack = entry.getKey();
                    int[] data = entry.getValue().m_128648_();

                    // Parse counts: 2-element [min, max], 3-element [min, max, chance]
                    int min = data.length > 0 ? data[0] : 1;
                    int max = data.length > 1 ? data[1] : min;
                    int chance = data.length > 2 ? data[2] : 100;

                    // Roll per item against chance (0-100 scale)
                    if (rng.m_188503_(100) >= chance) continue;

                    // Math.max keeps the upper bound at or above min when data has max < min. A 0
                    // minimum can yield nothing, which the next line skips.
                    int count = Mth.m_216271_(rng, min, Math.max(min, max));
                    if (count <= 0) continue;

                    // Merge into existing entry for the same item type
                    ItemStack merged = null;
                    for (ItemStack acc : items) {
                        // An output that matches an accumulated stack is added to it, so each item
                        // type appears once in items.
                        if (ItemStack.m_150942_(acc, outputStack)) {
                            merged = acc;
                            break;
                        }
                    }

                    if (merged != null) {
                        merged.m_41769_(count);
                    } else {
                        items.add(outputStack.m_255036_(count));
                    }
                }
            }

            Pair<Fluid, Integer> fluidPair = recipe.getFluidOutputs();
            FluidStack fluid = FluidStack.EMPTY;
            if (fluidPair != null && fluidPair.getFirst() != null && fluidPair.getFirst() != Fluids.f_76191_ && fluidPair.getSecond() > 0) {
                // The fluid amount scales with the input count. For example, 250 per item with 3
                // items gives 750.
                fluid = new FluidStack(fluidPair.getFirst(), fluidPair.getSecond() * inputCount);
            }

            debugLog("lookupCentrifugeOutputs: input={}x{}, recipe={}, items={}, fluid={}",
                    input.m_41720_(), inputCount, recipe.m_6423_(), items.size(), fluid);

            return new CentrifugeResult(items, fluid);
        } catch (Exception e) {
            ModMain.LOGGER.warn("Error looking up centrifuge recipe for {}: {}", input, e.getMessage(), e);
            return CentrifugeResult.EMPTY;
        }
    }

    /** Honeycombs per comb block when a block falls back to its comb recipe. */
    private static final int COMBS_PER_BLOCK = 4;

    /**
     * Centrifuge lookup that checks both the block item and its comb item.
     *
     * <p>Strategy:
     * <ol>
     *   <li>Try lookupCentrifugeOutputs(input) directly — if the recipe exists for the input item, return it.</li>
     *   <li>If empty AND the input has a corresponding comb item, try recipe lookup on getCombFromBlock(input)
     *       (with the scaled comb count) — convert the block into its constituent combs.</li>
     * </ol></p>
     */
    public static CentrifugeResult lookupCentrifugeOutputsSmartBlock(Level level, ItemStack input) {
        // The direct recipe wins even when the comb route would also match.
        CentrifugeResult direct = lookupCentrifugeOutputs(level, input);
        if (!direct.isEmpty()) return direct;
        // Fallback: block → comb item, COMBS_PER_BLOCK combs per block.
        ItemStack comb = getCombFromBlock(input);
        if (!comb.m_41619_()) {
            // Each block counts as 4 combs. For example, 3 blocks give 12 combs, and each comb is
            // rolled on its own in lookupCentrifugeOutputs.
            int combCount = input.m_41613_() * COMBS_PER_BLOCK;
            // getCombFromBlock always returns a new stack, so setting its count leaves input
            // unchanged.
            comb.m_41764_(combCount);
            CentrifugeResult combResult = lookupCentrifugeOutputs(level, comb);
            if (!combResult.isEmpty()) {
                debugLog("lookupCentrifugeOutputsSmartBlock: block {}x{} → comb {}x{} → items={}, fluid={}",
                        input.m_41720_(), input.m_41613_(),
                        comb.m_41720_(), combCount,
                        combResult.items().size(), combResult.fluid());
                return combResult;
            }
        }
        return CentrifugeResult.EMPTY;
    }

    /** Check if a stack is the bee sampler upgrade. */
    public static boolean isGeneSamplerUpgrade(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() == ModItems.UPGRADE_BEE_SAMPLER.get();
    }

    /** Configured per-sampler chance of yielding a gene. */
    public static double getSamplerChance() {
        return ProductiveBeesConfig.UPGRADES.samplerChance.get();
    }

    public static int getBehaviorGene(@Nullable BeeInhabitant inhabitant) {
        return readRawAttribute(inhabitant, TAG_BEHAVIOR);
    }

    public static int getWeatherToleranceGene(@Nullable BeeInhabitant inhabitant) {
        return readRawAttribute(inhabitant, TAG_WEATHER);
    }

    public static int getEnduranceGene(@Nullable BeeInhabitant inhabitant) {
        return readRawAttribute(inhabitant, TAG_ENDURANCE);
    }

    /** Peek the entity-data tag; return -1 sentinel if absent. */
    private static int readRawAttribute(@Nullable BeeInhabitant inhabitant, String tagKey) {
        // -1 marks a missing key or a null inhabitant, and the value is not clamped. This differs
        // from readAttributeFromTag, which clamps and defaults to min.
        CompoundTag data = inhabitant != null ? inhabitant.peekEntityData() : null;
        if (data != null && data.m_128441_(tagKey)) return data.m_128451_(tagKey);
        return -1;
    }

    /** Read and clamp an integer attribute directly from an entity tag. */
    private static int readAttributeFromTag(@Nullable CompoundTag entityData, String tagKey, int min, int max) {
        if (entityData != null && entityData.m_128441_(tagKey)) {
            // A stored value outside the range is clamped. For example, 7 with range 0..3 reads as
            // 3, and a missing key reads as min.
            return Math.max(min, Math.min(max, entityData.m_128451_(tagKey)));
        }
        return min;
    }

    /**
     * Attempt to produce a single gene capsule based on a bee's NBT traits and
     * the installed sampler count. Returns {@link ItemStack#EMPTY} when no
     * sampler is installed, the bee is not a productive bee, or the probability roll fails.
     */
    public static ItemStack tryProduceGene(Level level, BeeInhabitant inhabitant, int samplerCount) {
        if (level == null || inhabitant == null || samplerCount <= 0) return ItemStack.f_41583_;
        if (!inhabitant.isProductiveBee()) return ItemStack.f_41583_;
        // The per-sampler chance scales linearly. For example, 0.1 with 3 samplers gives 0.3. Once
        // the product reaches 1 the roll never fails.
        double chance = getSamplerChance() * samplerCount;
        if (level.m_213780_().m_188501_() > chance) return ItemStack.f_41583_;

        // Pull gene data directly from NBT — no temp bee needed
        return tryProduceGeneFromTag(level, inhabitant.peekEntityData(), inhabitant);
    }

    /**
     * Overload that delegates to {@link #tryProduceGene(Level, BeeInhabitant, int)}.
     * The tempBee parameter is not used; gene data is read directly from the bee's NBT.
     */
    public static ItemStack tryProduceGene(Level level, Bee tempBee, BeeInhabitant inhabitant, int samplerCount) {
        // tempBee is ignored, so passing null is allowed here.
        return tryProduceGene(level, inhabitant, samplerCount);
    }

    private static ItemStack tryProduceGeneFromTag(Level level, @Nullable CompoundTag entityData, BeeInhabitant inhabitant) {
        try {
            if (entityData == null) return ItemStack.f_41583_;

            // Each of the six outcomes is equally likely, and purity is uniform over 1..4. The
            // default branch cannot be reached.
            int roll = level.m_213780_().m_188503_(6);
            int purity = level.m_213780_().m_188503_(4) + 1; // 1..4

            ItemStack result = switch (roll) {
                case 0 -> Gene.getStack(BeeAttributes.PRODUCTIVITY, readAttributeFromTag(entityData, TAG_PRODUCTIVITY, 0, 3), 1, purity);
                case 1 -> Gene.getStack(BeeAttributes.ENDURANCE, readAttributeFromTag(entityData, TAG_ENDURANCE, 0, 3), 1, purity);
                case 2 -> Gene.getStack(BeeAttributes.TEMPER, readAttributeFromTag(entityData, TAG_TEMPER, 0, 3), 1, purity);
                case 3 -> Gene.getStack(BeeAttributes.BEHAVIOR, readAttributeFromTag(entityData, TAG_BEHAVIOR, 0, 2), 1, purity);
                case 4 -> Gene.getStack(BeeAttributes.WEATHER_TOLERANCE, readAttributeFromTag(entityData, TAG_WEATHER, 0, 2), 1, purity);
                case 5 -> {
                    // The stored "type" is used first. The inhabitant's bee key is used only when
                    // that value is missing or empty.
                    String beeType = entityData.m_128441_("type") ? entityData.m_128461_("type") : "";
                    String type = !beeType.isEmpty() ? beeType : inhabitant.getBeeKey();
                    yield Gene.getStack(type, purity);
                }
                default -> ItemStack.f_41583_;
            };

            if (!result.m_41619_()) debugLog("Gene sampler: roll={} for {} → gene produced, purity={}",
                    roll, inhabitant.getBeeKey(), purity);
            return result;
        } catch (Exception e) {
            // The stack trace is not logged here, only the message.
            ModMain.LOGGER.warn("Error producing gene for {}: {}", inhabitant.getBeeKey(), e.getMessage());
            return ItemStack.f_41583_;
        }
    }

    // ===== Gene Application =====

    /**
     * Gene data extracted from a bee's entity NBT.
     * Values are clamped to the gene's natural ranges.
     */
    public static final class GeneData {
        public final int productivity;      // 0-3
        public final int endurance;          // 0-3
        public final int temper;             // 0-3
        public final int behavior;           // 0-2 (0=diurnal, 1=nocturnal, 2=metaturnal)
        public final int weatherTolerance;   // 0-2 (0=none, 1=rain, 2=any)

        public GeneData(int productivity, int endurance, int temper, int behavior, int weatherTolerance) {
            // Clamping here means the ranges hold for every GeneData, including ones built outside
            // getGeneDataFromTag.
            this.productivity = clampInt(productivity, 0, 3);
            this.endurance = clampInt(endurance, 0, 3);
            this.temper = clampInt(temper, 0, 3);
            this.behavior = clampInt(behavior, 0, 2);
            this.weatherTolerance = clampInt(weatherTolerance, 0, 2);
        }

        public static final GeneData DEFAULT = new GeneData(0, 0, 0, 0, 0);
    }

    /**
     * Read and clamp the five numeric gene traits for a bee from its entity NBT.
     * Returns all-zero gene data for non-productive bees or when no productivity
     * trait is stored.
     */
    public static GeneData getGeneData(Level level, BeeInhabitant inhabitant) {
        if (inhabitant == null || !inhabitant.isProductiveBee()) return GeneData.DEFAULT;
        CompoundTag data = inhabitant.peekEntityData();
        return getGeneDataFromTag(data);
    }

    /**
     * Overload that reads the same NBT as {@link #getGeneData(Level, BeeInhabitant)}.
     * The tempBee parameter is not used; gene data is read directly from the bee's NBT.
     */
    public static GeneData getGeneData(Bee tempBee, BeeInhabitant inhabitant) {
        // Same result as the Level overload, and tempBee is ignored.
        if (inhabitant == null || !inhabitant.isProductiveBee()) return GeneData.DEFAULT;
        CompoundTag data = inhabitant.peekEntityData();
        return getGeneDataFromTag(data);
    }

    private static GeneData getGeneDataFromTag(@Nullable CompoundTag entityData) {
        // Without a bee_productivity key, every trait reads as 0, even when the other trait keys
        // are present.
        if (entityData == null || !entityData.m_128441_(TAG_PRODUCTIVITY)) {
            return GeneData.DEFAULT;
        }
        try {
            int prod = readAttributeFromTag(entityData, TAG_PRODUCTIVITY, 0, 3);
            int endur = readAttributeFromTag(entityData, TAG_ENDURANCE, 0, 3);
            int temp = readAttributeFromTag(entityData, TAG_TEMPER, 0, 3);
            int behav = readAttributeFromTag(entityData, TAG_BEHAVIOR, 0, 2);
            int weather = readAttributeFromTag(entityData, TAG_WEATHER, 0, 2);
            return new GeneData(prod, endur, temp, behav, weather);
        } catch (Exception e) {
            ModMain.LOGGER.warn("Error reading gene data from NBT: {}", e.getMessage());
            return GeneData.DEFAULT;
        }
    }

    /**
     * Apply productivity gene bonus to produce items.
     * Single-item stacks gain k; otherwise count = count + round((1/(k+2) + (k+1)/2) * count),
     * capped at MAX_PRODUCE_COUNT. Where k = productivity level (0-3).
     */
    public static void applyProductivityGeneBonus(List<ItemStack> produce, int productivityGene) {
        // Gene 0 and any negative value leave the counts untouched. The stacks in the list are
        // changed in place.
        if (productivityGene <= 0 || produce == null || produce.isEmpty()) return;
        for (ItemStack stack : produce) {
            if (stack.m_41619_()) continue;
            int count = stack.m_41613_();
            // A single-item stack takes the flat +k path instead. For example, k=2 turns 1 into 3.
            if (count == 1) {
                stack.m_41764_(count + productivityGene);
            } else {
                // Worked example with k=1 and count=4: (1/3 + 1) * 4 = 5.33, which rounds to 5,
                // giving 9. With k=3 and count=2: (0.2 + 2) * 2 = 4.4, which rounds to 4, giving
                // 6.
                double modifier = (1.0 / (productivityGene + 2.0) + (productivityGene + 1.0) / 2.0) * count;
                // The sum is kept in a long and capped at MAX_PRODUCE_COUNT before the narrowing
                // cast, so it cannot overflow int.
                long grown = count + Math.round(modifier);
                stack.m_41764_((int) Math.min(grown, MAX_PRODUCE_COUNT));
            }
        }
    }

    /**
     * This equals 16,777,216 and is the upper bound for one produce stack after the gene bonus.
     */
    private static final int MAX_PRODUCE_COUNT = 1 << 24;

    // ===== Gene Tooltip Helpers =====

    public static int getGeneColor(String attribute, int value) {
        return switch (attribute) {
            case "productivity" -> switch (value) {
                case 0 -> 0x55FF55;
                case 1 -> 0x5555FF;
                case 2 -> 0xFF55FF;
                case 3 -> 0xFF5555;
                default -> 0xBBBBBB;
            };
            case "endurance" -> switch (value) {
                case 0 -> 0x55FF55;
                case 1 -> 0x5555FF;
                case 2 -> 0xFF55FF;
                case 3 -> 0xFF5555;
                default -> 0xBBBBBB;
            };
            case "temper" -> switch (value) {
                case 0 -> 0x55FF55;
                case 1 -> 0x5555FF;
                case 2 -> 0xFF55FF;
                case 3 -> 0xFF5555;
                default -> 0xBBBBBB;
            };
            // Behavior and weather have only three levels, so 3 falls into the grey default here.
            case "behavior" -> switch (value) {
                case 0 -> 0x55FF55;
                case 1 -> 0xFF55FF;
                case 2 -> 0xFF5555;
                default -> 0xBBBBBB;
            };
            case "weather" -> switch (value) {
                case 0 -> 0x55FF55;
                case 1 -> 0xFF55FF;
                case 2 -> 0xFF5555;
                default -> 0xBBBBBB;
            };
            default -> 0xBBBBBB;
        };
    }

    public static String getGeneName(String attribute, int value) {
        return switch (attribute) {
            case "productivity" -> safeIndex(PRODUCTIVITY_NAMES, value);
            case "endurance" -> safeIndex(ENDURANCE_NAMES, value);
            case "temper" -> safeIndex(TEMPER_NAMES, value);
            case "behavior" -> safeIndex(BEHAVIOR_NAMES, value);
            case "weather" -> safeIndex(WEATHER_NAMES, value);
            default -> "Unknown";
        };
    }

    private static String safeIndex(String[] arr, int idx) {
        // An index out of range is shown with its value. For example, 5 becomes "Unknown (5)".
        return (idx >= 0 && idx < arr.length) ? arr[idx] : "Unknown (" + idx + ")";
    }

    private static int clampInt(Integer value, int min, int max) {
        // value is boxed, so a null value becomes min instead of throwing.
        if (value == null) return min;
        return Math.max(min, Math.min(max, value));
    }
}
