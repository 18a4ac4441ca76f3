package com.velbeno.apiary.bee;

import com.mojang.authlib.GameProfile;
import com.velbeno.apiary.ModMain;

import cy.jdkdigital.productivebees.common.block.entity.AmberBlockEntity;
import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.common.entity.bee.ProductiveBee;
import cy.jdkdigital.productivebees.common.recipe.AdvancedBeehiveRecipe;
import cy.jdkdigital.productivebees.common.recipe.BlockConversionRecipe;
import cy.jdkdigital.productivebees.common.recipe.ItemConversionRecipe;
import cy.jdkdigital.productivebees.init.ModEntities;
import cy.jdkdigital.productivebees.init.ModRecipeTypes;
import cy.jdkdigital.productivebees.init.ModTags;
import cy.jdkdigital.productivebees.util.BeeHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Simulates Productive Bees flower conversion, flower validation and production without a
 * bee living in the world.
 */
public final class SimulatedBeeProduction {
    private SimulatedBeeProduction() {}

    /**
     * Readers compare this value against one they saved earlier to tell whether recipes have been
     * reloaded since.
     */
    private static volatile long recipeRevision;
    /**
     * Set after the first failed cache clear, so later failures, in this call or any later reload,
     * log nothing.
     */
    private static boolean warnedCacheClear;

    /** Bumps the recipe revision and clears Productive Bees' recipe caches. */
    public static void recipesReloaded() {
        recipeRevision++;
        clearProductiveBeesCaches();
    }

    /** Clears every static {@code *RecipeMap} cache in {@link BeeHelper} by reflection; warns only once. */
    private static void clearProductiveBeesCaches() {
        // Only static Map fields whose names end in "RecipeMap" are cleared; field.get(null) needs
        // a static field, and other maps are left alone.
        for (Field field : BeeHelper.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !Map.class.isAssignableFrom(field.getType())
                    || !field.getName().endsWith("RecipeMap")) {
                continue;
            }
            try {
                // The fields may be private; an access failure is caught below and the remaining
                // fields are still tried.
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            } catch (ReflectiveOperationException | RuntimeException e) {
                if (!warnedCacheClear) {
                    ModMain.LOGGER.warn("Cannot clear Productive Bees recipe cache {}: {}", field.getName(), e.toString());
                }
                warnedCacheClear = true;
            }
        }
    }

    public static long recipeRevision() {
        return recipeRevision;
    }

    /**
     * The result of {@link #convert}.
     *
     * @param matched    whether a conversion recipe matched a flower
     * @param pollinates whether the matched recipe pollinates
     * @param consumed   whether the roll succeeded and one flower was consumed
     */
    public record Conversion(boolean matched, boolean pollinates, boolean consumed) {
        /**
         * Reports pollinates as true, so a caller reading only pollinates treats a flower without
         * a conversion recipe as pollinating.
         */
        public static final Conversion NONE = new Conversion(false, true, false);
    }

    /** Receives the item and fluid outputs of a conversion. */
    public interface ConversionOutput {
        void item(ItemStack stack);

        void fluid(FluidStack stack);
    }

    /** The flower item's default block state; {@code null} when it is not a block item. */
    @Nullable
    private static BlockState blockOf(ItemStack flower) {
        // Uses the block's default state, not a placement state, so state-dependent recipes see
        // the default properties.
        return flower.getItem() instanceof BlockItem item ? item.getBlock().defaultBlockState() : null;
    }

    /** The block conversion recipes matching {@code state} for this bee. */
    private static List<BlockConversionRecipe> blockRecipes(Level level, Bee bee, @Nullable BlockState state) {
        // A block item whose block is air yields no recipes, just like a non-block item.
        if (state == null || state.isAir()) {
            return List.of();
        }
        BeeHelper.BlockStateInventory input = new BeeHelper.BlockStateInventory(bee, state);
        return level.getRecipeManager().getAllRecipesFor(ModRecipeTypes.BLOCK_CONVERSION_TYPE.get()).stream()
                .map(RecipeHolder::value)
                .filter(recipe -> recipe.matches(input, level)).toList();
    }

    /** As {@link #blockRecipes(Level, Bee, BlockState)}, but for an item flower. */
    private static List<ItemConversionRecipe> itemRecipes(Level level, Bee bee, ItemStack flower) {
        if (flower.isEmpty()) {
            return List.of();
        }
        BeeHelper.ItemInventory input = new BeeHelper.ItemInventory(bee, flower);
        return level.getRecipeManager().getAllRecipesFor(ModRecipeTypes.ITEM_CONVERSION_TYPE.get()).stream()
                .map(RecipeHolder::value)
                .filter(recipe -> recipe.matches(input, level)).toList();
    }

    /**
     * Finds the first flower slot with a matching block, item or fluid conversion recipe, picks one
     * recipe at random, rolls its chance and on success consumes one flower and emits the result.
     */
    public static Conversion convert(
            Level level,
            Bee bee,
            ItemStackHandler flowers,
            ConversionOutput output) {
        // Only Productive Bees bees convert; any other bee never matches.
        if (!(bee instanceof ProductiveBee)) {
            return Conversion.NONE;
        }
        // The first non-empty slot with any match decides the result; later slots are not tried,
        // even when the roll fails.
        for (int slot = 0; slot < flowers.getSlots(); slot++) {
            ItemStack flower = flowers.getStackInSlot(slot);
            if (flower.isEmpty()) {
                continue;
            }

            List<BlockConversionRecipe> blocks = blockRecipes(level, bee, blockOf(flower));
            if (!blocks.isEmpty()) {
                // One matching recipe is picked uniformly, then its chance is rolled: nextFloat is
                // in [0, 1), so a chance of 1 always succeeds.
                BlockConversionRecipe recipe = blocks.get(level.getRandom().nextInt(blocks.size()));
                return commit(flowers, slot, level.getRandom().nextFloat() <= recipe.chance, recipe.pollinates,
                        sink -> deliverBlock(recipe.stateTo, sink), output);
            }

            List<ItemConversionRecipe> items = itemRecipes(level, bee, flower);
            if (!items.isEmpty()) {
                ItemConversionRecipe recipe = items.get(level.getRandom().nextInt(items.size()));
                // A copy, so the emitted stack does not share state with the recipe's output.
                ItemStack result = recipe.output.copy();
                return commit(flowers, slot, level.getRandom().nextFloat() <= recipe.chance, recipe.pollinates,
                        sink -> {
                            if (!result.isEmpty()) {
                                sink.item(result);
                            }
                        }, output);
            }

            // A fluid container converts by the recipes of the fluid's block; the emptied container is returned.
            List<BlockConversionRecipe> fluidRecipes = blockRecipes(level, bee, PBIntegration.getFluidBlockState(flower));
            // Draining is tried only when the fluid's block has recipes; an empty result means the
            // container held less than a full bucket, and the loop moves on.
            Optional<ItemStack> emptied = fluidRecipes.isEmpty() ? Optional.empty() : drainBucket(flower);
            if (!emptied.isEmpty()) {
                BlockConversionRecipe recipe = fluidRecipes.get(level.getRandom().nextInt(fluidRecipes.size()));
                return commit(flowers, slot, level.getRandom().nextFloat() <= recipe.chance, recipe.pollinates, sink -> {
                    deliverBlock(recipe.stateTo, sink);
                    // The drained container can itself be empty, and then only the converted block
                    // is emitted.
                    if (!emptied.get().isEmpty()) {
                        sink.item(emptied.get());
                    }
                }, output);
            }
        }
        return Conversion.NONE;
    }

    /** The container left after draining a full bucket from one copy of {@code container}; empty if it holds less. */
    private static Optional<ItemStack> drainBucket(ItemStack container) {
        // A single copy is drained, so the stack in the slot is untouched until commit extracts
        // it.
        ItemStack one = container.copyWithCount(1);
        return FluidUtil.getFluidHandler(one).flatMap(handler -> {
            FluidStack drained = handler.drain(FluidType.BUCKET_VOLUME, IFluidHandler.FluidAction.EXECUTE);
            // Only an exact bucket counts; a partial drain leaves the slot unconverted.
            return drained.getAmount() == FluidType.BUCKET_VOLUME
                    ? Optional.of(handler.getContainer().copy()) : Optional.empty();
        });
    }

    /** Emits the result and consumes one flower only if the roll succeeded and the flower can be extracted. */
    private static Conversion commit(
            ItemStackHandler flowers,
            int slot,
            boolean success,
            boolean pollinates,
            Consumer<ConversionOutput> result,
            ConversionOutput output) {
        // A simulated extraction first: when the slot cannot give one item, nothing is emitted or
        // consumed, but the result still reports a match.
        if (!success || flowers.extractItem(slot, 1, true).isEmpty()) {
            return new Conversion(true, pollinates, false);
        }
        // The result is emitted before the flower is removed.
        result.accept(output);
        flowers.extractItem(slot, 1, false);
        return new Conversion(true, pollinates, true);
    }

    /** Emits the block's item, or a bucket of its source fluid when the block has no item. */
    private static void deliverBlock(BlockState state, ConversionOutput output) {
        // A block without an item gives an empty stack here, e.g. a fluid block.
        ItemStack item = new ItemStack(state.getBlock().asItem());
        if (!item.isEmpty()) {
            output.item(item);
        } else {
            FluidState fluid = state.getFluidState();
            // Only a source fluid becomes a bucket; otherwise nothing is emitted, though the
            // flower is still consumed.
            if (!fluid.isEmpty() && fluid.isSource()) {
                output.fluid(new FluidStack(fluid.getType(), FluidType.BUCKET_VOLUME));
            }
        }
    }

    /**
     * Whether {@code flower} is a valid flower for {@code bee}: a conversion recipe input, a filled amber
     * for entity-flower bees, or a flower accepted by the bee's own flower checks.
     */
    public static boolean isValidFlower(Level level, Bee bee, ItemStack flower) {
        if (flower.isEmpty()) {
            return false;
        }
        if (bee instanceof ProductiveBee pb) {
            // Conversion inputs are valid for any Productive Bees bee, whatever its flower type.
            if (!blockRecipes(level, bee, blockOf(flower)).isEmpty() || !itemRecipes(level, bee, flower).isEmpty()) {
                return true;
            }
            BlockState fluid = PBIntegration.getFluidBlockState(flower);
            if (!blockRecipes(level, bee, fluid).isEmpty()) {
                return true;
            }
            String key = pb.getBeeType().toString();
            // Filled amber is checked only for wanna, rancher and entity-type bees; for others it
            // falls through to the usual checks.
            if (PBIntegration.isFilledAmber(flower)
                    && ("productivebees:wanna".equals(key)
                    || "productivebees:rancher_bee".equals(key)
                    || "entity_types".equals(pb.getFlowerType()))) {
                // The amber's entity is created only for the check and discarded afterwards.
                Entity entity = amberEntity(level, flower);
                if (entity == null) {
                    return false;
                }
                // The finally discards the entity on every return below.
                try {
                    if ("productivebees:wanna".equals(key)) {
                        return entity instanceof Mob;
                    }
                    if ("productivebees:rancher_bee".equals(key)) {
                        return entity.getType().is(ModTags.RANCHABLES);
                    }
                    if (!(pb instanceof ConfigurableBee configurable)
                            || !"entity_types".equals(pb.getFlowerType())) {
                        return false;
                    }
                    // A missing flowerTag means no entity matches.
                    String tag = configurable.getNBTData().getString("flowerTag");
                    return !tag.isEmpty()
                            && entity.getType().is(TagKey.create(Registries.ENTITY_TYPE,
                            ResourceLocation.parse(tag)));
                } finally {
                    entity.discard();
                }
            }
            // Entity-flower bees accept nothing but filled amber.
            if ("entity_types".equals(pb.getFlowerType())
                    || "productivebees:rancher_bee".equals(key)
                    || "productivebees:wanna".equals(key)) {
                return false;
            }
            // Bees that inherit ConfigurableBee's flower checks are answered from their config data.
            if (usesConfiguredFlowers(pb)) {
                // usesConfiguredFlowers has already confirmed that the bee is a ConfigurableBee.
                return configuredFlower((ConfigurableBee) pb, flower);
            }
            if (flower.getItem() instanceof BlockItem item
                    && pb.isFlowerBlock(item.getBlock().defaultBlockState())) {
                return true;
            }
            // && binds tighter than ||: the fluid's block is checked only when the flower holds a
            // fluid, then the item check runs.
            return fluid != null && pb.isFlowerBlock(fluid) || pb.isFlowerItem(flower);
        }
        // Bees that are not Productive Bees accept only block items in the flowers tag.
        return flower.getItem() instanceof BlockItem item && item.getBlock().defaultBlockState()
                .is(BlockTags.FLOWERS);
    }

    /** Whether a bee class inherits both of ConfigurableBee's flower checks without overriding them. */
    private static final ClassValue<Boolean> INHERITS_CONFIGURED_FLOWERS = new ClassValue<>() {
        // Computed once per bee class and cached by ClassValue.
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod also finds inherited public methods; the declaring class is
                // ConfigurableBee only when neither check is overridden.
                return type.getMethod("isFlowerBlock", BlockState.class).getDeclaringClass() == ConfigurableBee.class
                        && type.getMethod("isFlowerItem", ItemStack.class).getDeclaringClass() == ConfigurableBee.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    };

    private static boolean usesConfiguredFlowers(ProductiveBee bee) {
        return bee instanceof ConfigurableBee && INHERITS_CONFIGURED_FLOWERS.get(bee.getClass());
    }

    /** Checks the flower against the bee's configured flower tag, block, fluid and item. */
    private static boolean configuredFlower(ConfigurableBee bee, ItemStack flower) {
        // Only the "blocks" flower type is answered from config data; any other type is rejected.
        if (!"blocks".equals(bee.getFlowerType())) {
            return false;
        }
        String tag = flowerProperty(bee, "flowerTag");
        String block = flowerProperty(bee, "flowerBlock");
        String fluid = flowerProperty(bee, "flowerFluid");
        BlockState state = flower.getItem() instanceof BlockItem item
                ? item.getBlock().defaultBlockState()
                : null;
        // Order: the flower's own block, then the block of its contained fluid, then the item tag,
        // then the item id.
        if (state != null && configuredBlock(state, tag, block, fluid)) {
            return true;
        }
        BlockState contained = PBIntegration.getFluidBlockState(flower);
        if (contained != null && configuredBlock(contained, tag, block, fluid)) {
            return true;
        }
        // With a tag configured, flowerItem is never consulted.
        if (!tag.isEmpty()) {
            return flower.is(ModTags.getItemTag(ResourceLocation.parse(tag)));
        }
        // A missing flowerItem reads as "", which no registry key equals, so the answer is false.
        return BuiltInRegistries.ITEM.getKey(flower.getItem()).toString().equals(flowerProperty(bee, "flowerItem"));
    }

    private static boolean configuredBlock(BlockState state, String tag, String block, String fluid) {
        if (state.isAir()) {
            return false;
        }
        // The first non-empty property decides: tag, then block, then fluid.
        if (!tag.isEmpty()) {
            return state.is(ModTags.getBlockTag(ResourceLocation.parse(tag)));
        }
        if (!block.isEmpty()) {
            return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().equals(block);
        }
        if (!fluid.isEmpty() && !state.getFluidState().isEmpty()) {
            // A fluid entry containing "#" is a tag; every "#" is removed, so "#minecraft:water"
            // becomes minecraft:water.
            return fluid.contains("#")
                    ? state.getFluidState().is(ModTags.getFluidTag(ResourceLocation.parse(fluid.replace("#", ""))))
                    : BuiltInRegistries.FLUID.getKey(state.getFluidState().getType()).toString().equals(fluid);
        }
        return false;
    }

    /** A string from the bee's config data; empty when the bee has none. */
    private static String flowerProperty(ConfigurableBee bee, String property) {
        CompoundTag data = bee.getNBTData();
        // A missing key reads as "" too, so callers test isEmpty() rather than null.
        return data == null ? "" : data.getString(property);
    }

    private static Entity amberEntity(Level level, ItemStack flower) {
        CompoundTag data = PBIntegration.getAmberEntityTag(flower);
        // The entity is built from a copy of the amber's data.
        return data == null ? null : AmberBlockEntity.createEntity(level, data.copy());
    }

    /**
     * The bee's produce. Lumber, quarry, dye and wanna bees without an advanced beehive recipe produce
     * from the flower, {@code modifier} deciding the number of rolls; all other bees use
     * {@link BeeHelper#getBeeProduce}.
     */
    public static List<ItemStack> produce(
            Level level,
            Bee bee,
            ItemStack flower,
            BlockPos origin,
            boolean combBlocks,
            double modifier) {
        // Configurable bees are keyed by bee type, others by entity id.
        String key = bee instanceof ConfigurableBee configurable
                ? configurable.getBeeType().toString() : bee.getEncodeId();
        // Produce is computed with no saved flower position on the bee.
        bee.setSavedFlowerPos(null);
        boolean special = "productivebees:lumber_bee".equals(key)
                || "productivebees:quarry_bee".equals(key)
                || "productivebees:dye_bee".equals(key)
                || "productivebees:wanna".equals(key);
        BeeHelper.IdentifierInventory input = new BeeHelper.IdentifierInventory(key);
        // Only these four bees are looked up; a matching advanced beehive recipe sends them
        // through the normal produce path.
        boolean hasRecipe = special && level.getRecipeManager()
                .getAllRecipesFor(ModRecipeTypes.ADVANCED_BEEHIVE_TYPE.get()).stream()
                .anyMatch(recipe -> ((AdvancedBeehiveRecipe) recipe.value()).matches(input, level));
        if (!special || hasRecipe) {
            return BeeHelper.getBeeProduce(level, bee, combBlocks, modifier);
        }

        // Whole part of the modifier, plus one more roll with the fractional part as chance.
        int rolls = (int) Math.floor(modifier)
                + (level.getRandom().nextDouble() < modifier % 1 ? 1 : 0);
        if (rolls <= 0 || flower.isEmpty()) {
            return List.of();
        }

        if ("productivebees:wanna".equals(key)) {
            return wannaProduce(level, flower, origin, rolls);
        }
        if (!(flower.getItem() instanceof BlockItem item)) {
            return List.of();
        }
        BlockState state = item.getBlock().defaultBlockState();
        if ("productivebees:dye_bee".equals(key)) {
            if (!state.is(BlockTags.FLOWERS)) {
                return List.of();
            }
            // Copied because the count is overwritten with the number of rolls.
            ItemStack dye = BeeHelper.getRecipeOutputFromInput(level, flower.getItem()).copy();
            if (dye.isEmpty()) {
                return List.of();
            }
            dye.setCount(rolls);
            return List.of(dye);
        }

        // Dye and wanna bees have returned above, so the QUARRY branch applies only to quarry
        // bees.
        boolean valid = state.is("productivebees:lumber_bee".equals(key)
                ? ModTags.LUMBER
                : ModTags.QUARRY);
        // DUPE_BLACKLIST wins over the lumber and quarry tags.
        if (!valid || state.is(ModTags.DUPE_BLACKLIST)) {
            return List.of();
        }
        // The flower block itself is produced, one per roll.
        return List.of(new ItemStack(item.getBlock(), rolls));
    }

    /**
     * Rolls the loot table of the mob stored in the amber flower as if killed by a fake player,
     * then picks {@code rolls} random non-blacklisted drops from it. Server levels only.
     */
    private static List<ItemStack> wannaProduce(Level level, ItemStack flower, BlockPos origin, int rolls) {
        // Loot tables and fake players need a server level; clients get nothing.
        if (!(level instanceof ServerLevel server)) {
            return List.of();
        }
        Entity entity = amberEntity(level, flower);
        if (entity == null) {
            return List.of();
        }
        try {
            // A non-mob entity yields nothing; finally still discards it.
            if (!(entity instanceof Mob mob)) {
                return List.of();
            }
            LootTable table = server.getServer().reloadableRegistries().getLootTable(mob.getLootTable());
            if (table.equals(LootTable.EMPTY)) {
                return List.of();
            }
            // The fake player is the killer, so drops that need a player kill are included.
            FakePlayer player = FakePlayerFactory.get(server,
                    new GameProfile(ModEntities.WANNA_BEE_UUID, "wanna_bee"));
            LootParams.Builder builder = new LootParams.Builder(server)
                    .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                    .withParameter(LootContextParams.DAMAGE_SOURCE, level.damageSources().generic())
                    .withParameter(LootContextParams.TOOL, new ItemStack(Items.DIAMOND_AXE))
                    .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, player)
                    .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, player)
                    .withParameter(LootContextParams.THIS_ENTITY, mob)
                    .withParameter(LootContextParams.ORIGIN, new Vec3(origin.getX(), origin.getY(), origin.getZ()));
            // One loot roll per call; blacklisted drops are removed before picking.
            List<ItemStack> loot = table.getRandomItems(builder.create(LootContextParamSets.ENTITY)).stream()
                    .filter(stack -> !stack.is(ModTags.WANNABEE_LOOT_BLACKLIST)).toList();
            List<ItemStack> output = new ArrayList<>();
            if (!loot.isEmpty()) {
                // Drops are picked with replacement, each keeping its rolled count: 3 rolls over 2
                // drops can return the same drop three times.
                for (int i = 0; i < rolls; i++) {
                    output.add(loot.get(level.getRandom().nextInt(loot.size())).copy());
                }
            }
            return output;
        } finally {
            entity.discard();
        }
    }
}
