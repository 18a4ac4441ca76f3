/*
 * Maps item stacks to apiary upgrade kinds and tiers by comparing their items against registry
 * lookups of ProductiveLib, legacy ProductiveBees and mystianapiary upgrade ids. Required ids are
 * looked up when the class initialises. Optional legacy and tier-2 ids fall back to AIR.
 * Centrifuge ids are looked up on the first tier query and cached in a shared array. Predicates
 * check optional entries against AIR before comparing, and the centrifuge tier feeds a config
 * multiplier that is floored at 1.
 */
package com.velbeno.apiary.integration;

import com.velbeno.apiary.config.ApiaryConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * ProductiveLib upgrade items used by the apiary, resolved by registry lookup.
 * Optional items resolve to AIR via {@link #tryResolve} when missing and then simply never match.
 */
public final class ProductiveLibUpgrades {

    private ProductiveLibUpgrades() {}

    /** Resolves an item that must be registered; throws if it is missing. */
    private static Item resolve(String id) {
        // Both null and AIR count as missing. Because callers are static field initialisers, the
        // throw surfaces as an ExceptionInInitializerError on first access to the class.
        Item i = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (i == null || i == Items.AIR) throw new IllegalStateException("Missing required item: " + id);
        return i;
    }

    private static Item tryResolve(String id) {
        Item i = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        // A missing id yields AIR here. Callers test against AIR before matching, so an empty
        // stack, whose item is AIR, is not taken for the upgrade.
        return i == null ? Items.AIR : i;
    }

    /**
     * Static fields resolve in declaration order when the class first loads, so the item registry
     * must already hold these ids by then.
     */
    public static final Item TIME = resolve("productivelib:upgrade_time");
    public static final Item TIME_TIER2 = tryResolve("productivelib:upgrade_time_2");
    private static final Item TIME_LEGACY = tryResolve("productivebees:upgrade_time");

    public static final Item PRODUCTIVITY = resolve("productivelib:upgrade_productivity");
    public static final Item PRODUCTIVITY_2 = resolve("productivelib:upgrade_productivity_2");
    public static final Item PRODUCTIVITY_3 = resolve("productivelib:upgrade_productivity_3");
    public static final Item PRODUCTIVITY_4 = resolve("productivelib:upgrade_productivity_4");
    private static final Item PRODUCTIVITY_LEGACY = tryResolve("productivebees:upgrade_productivity");
    private static final Item PRODUCTIVITY_2_LEGACY = tryResolve("productivebees:upgrade_productivity_2");
    private static final Item PRODUCTIVITY_3_LEGACY = tryResolve("productivebees:upgrade_productivity_3");
    private static final Item PRODUCTIVITY_4_LEGACY = tryResolve("productivebees:upgrade_productivity_4");

    public static final Item COMB_BLOCK = resolve("productivelib:upgrade_block");
    private static final Item COMB_BLOCK_LEGACY = tryResolve("productivebees:upgrade_comb_block");

    public static final Item GENE_SAMPLER = resolve("productivelib:upgrade_gene_sampler");
    private static final Item GENE_SAMPLER_LEGACY = tryResolve("productivebees:upgrade_bee_sampler");
    /** Deprecated alias kept for older call sites. */
    @Deprecated
    public static final Item BEE_SAMPLER = GENE_SAMPLER;

    /** The apiary's centrifuge upgrade tiers, resolved lazily on first use.
     * Indices: 0=base, 1=T1, 2=T2, 3=T3. */
    private static final Item[] CENTRIFUGE_TIERS = new Item[4];
    /**
     * The flag is set before the lookups, so the four entries are resolved only once. Every later
     * call returns the cached array unchanged, including any AIR entries.
     */
    private static boolean centrifugeResolved = false;

    private static Item[] getCentrifugeTiers() {
        if (!centrifugeResolved) {
            centrifugeResolved = true;
            CENTRIFUGE_TIERS[0] = tryResolve("mystianapiary:upgrade_centrifuge");
            CENTRIFUGE_TIERS[1] = tryResolve("mystianapiary:upgrade_centrifuge_t1");
            CENTRIFUGE_TIERS[2] = tryResolve("mystianapiary:upgrade_centrifuge_t2");
            CENTRIFUGE_TIERS[3] = tryResolve("mystianapiary:upgrade_centrifuge_t3");
        }
        return CENTRIFUGE_TIERS;
    }

    public static boolean isTimeUpgrade(ItemStack stack) {
        Item item = stack.getItem();
        // Accepts the base or legacy time upgrade, plus the tier-2 item when it is registered.
        return isBaseTimeUpgrade(stack) || TIME_TIER2 != Items.AIR && item == TIME_TIER2;
    }

    public static boolean isBaseTimeUpgrade(ItemStack stack) {
        Item item = stack.getItem();
        return item == TIME || TIME_LEGACY != Items.AIR && item == TIME_LEGACY;
    }

    public static boolean isCombBlockUpgrade(ItemStack stack) {
        Item item = stack.getItem();
        return item == COMB_BLOCK || COMB_BLOCK_LEGACY != Items.AIR && item == COMB_BLOCK_LEGACY;
    }

    public static int productivityTier(ItemStack stack) {
        Item item = stack.getItem();
        // Checks run from tier 1 upward and the first match wins. For example, a legacy
        // productivity_3 stack fails the first two checks and returns 3, while any other item
        // returns 0.
        if (item == PRODUCTIVITY || PRODUCTIVITY_LEGACY != Items.AIR && item == PRODUCTIVITY_LEGACY) return 1;
        if (item == PRODUCTIVITY_2 || PRODUCTIVITY_2_LEGACY != Items.AIR && item == PRODUCTIVITY_2_LEGACY) return 2;
        if (item == PRODUCTIVITY_3 || PRODUCTIVITY_3_LEGACY != Items.AIR && item == PRODUCTIVITY_3_LEGACY) return 3;
        if (item == PRODUCTIVITY_4 || PRODUCTIVITY_4_LEGACY != Items.AIR && item == PRODUCTIVITY_4_LEGACY) return 4;
        return 0;
    }

    public static boolean isGeneSamplerUpgrade(ItemStack stack) {
        // Empty stacks are rejected before any item comparison.
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        return item == GENE_SAMPLER || GENE_SAMPLER_LEGACY != Items.AIR && item == GENE_SAMPLER_LEGACY;
    }

    /** True when the stack is one of the apiary's centrifuge upgrades. */
    public static boolean isCentrifugeUpgrade(ItemStack stack) {
        return centrifugeTier(stack) >= 0;
    }

    /** Centrifuge tier of the stack: 0..3 (base/T1/T2/T3), or -1 if it isn't a centrifuge upgrade. */
    public static int centrifugeTier(ItemStack stack) {
        if (stack.isEmpty()) return -1;
        Item item = stack.getItem();
        Item[] tiers = getCentrifugeTiers();
        for (int i = 0; i < tiers.length; i++) {
            // Unset (null) and AIR slots are skipped. The loop index is the tier, so a T2 stack
            // returns 2.
            if (tiers[i] != null && tiers[i] != Items.AIR && item == tiers[i]) return i;
        }
        return -1;
    }

    /**
     * The config-driven output multiplier this centrifuge upgrade grants (at least 1), or 1 when the stack
     * isn't a centrifuge upgrade.
     */
    public static int getCentrifugeMultiplier(ItemStack stack) {
        int tier = centrifugeTier(stack);
        if (tier < 0) return 1;
        // The configured value is floored at 1. For example, tier 2 configured as 0 gives max(1,
        // 0) = 1.
        return Math.max(1, ApiaryConfig.centrifugeMultiplier(tier));
    }
}
