/*
 * Builds one Forge config spec in a static initializer and exposes each setting through a static
 * getter that reads the current value on every call. All keys sit in an "apiary" section, with the
 * four centrifuge multipliers in a nested "centrifuge" subsection. The push and pop calls must
 * pair up so the builder is back at the root when the spec is built. Other code, such as the
 * centrifuge upgrade tooltip, reads settings only through the getters.
 */
package com.velbeno.apiary.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Mod-wide tunables, registered as a Forge config spec.
 */
public final class ApiaryConfig {

    /**
     * Assigned last in the static block, after every value is defined, so the built spec contains
     * all entries.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.ConfigValue<Boolean> DEBUG_BEE_PRODUCE;
    private static final ForgeConfigSpec.DoubleValue APIARY_BASE_SPEED_MULTIPLIER;
    private static final ForgeConfigSpec.IntValue MAX_COMPLETIONS_PER_TICK;
    private static final ForgeConfigSpec.IntValue RANDOMIZED_REROLL_INTERVAL_COMPLETIONS;
    private static final ForgeConfigSpec.ConfigValue<Boolean> ALLOW_SECOND_OUTPUT;
    private static final ForgeConfigSpec.ConfigValue<Boolean> RESPECT_BEHAVIOR_GENE;
    private static final ForgeConfigSpec.ConfigValue<Boolean> RESPECT_WEATHER_GENE;
    private static final ForgeConfigSpec.ConfigValue<Boolean> RESPECT_ENDURANCE_GENE;
    // Indexed by centrifuge upgrade tier (0-3).
    private static final ForgeConfigSpec.IntValue[] CENTRIFUGE_MULTIPLIERS = new ForgeConfigSpec.IntValue[4];

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Every key defined until the final pop is grouped under the "apiary" section.
        b.push("apiary");

        DEBUG_BEE_PRODUCE = b.comment(
                        "Log bee produce resolution to the console for troubleshooting."
                )
                .define("debugBeeProduce", false);

        // Accepts 1 to 1024 with a default of 2, which the comment text describes as halving the
        // base process time.
        APIARY_BASE_SPEED_MULTIPLIER = b.comment(
                        "Base speed multiplier for the apiary. 1 = no change, 2 = half the base process time, 4 = quarter, etc."
                )
                .defineInRange("apiaryBaseSpeedMultiplier", 2.0, 1.0, 1024.0);

        // Accepts 0 to 108, where 0 turns the cap off as the getter notes.
        MAX_COMPLETIONS_PER_TICK = b.comment(
                        "Soft cap: maximum slot completions processed per tick to smooth bursts. Set 0 to disable."
                )
                .defineInRange("maxCompletionsPerTick", 12, 0, 108);

        // Accepts 1 to 6000; the lower bound of 1 means the interval can never be zero.
        RANDOMIZED_REROLL_INTERVAL_COMPLETIONS = b.comment(
                        "Randomized bees: keep the same selected flower for this many completions before rerolling. 1 = reroll every completion."
                )
                .defineInRange("randomizedRerollIntervalCompletions", 40, 1, 6000);

        ALLOW_SECOND_OUTPUT = b.comment(
                        "Allow an optional second Storage box at the top-center of the multiblock (replacing the log directly above the Honeycomb Block)."
                )
                .define("allowSecondOutput", true);

        RESPECT_BEHAVIOR_GENE = b.comment(
                        "Simulate the PB behavior gene: diurnal bees pause at night, nocturnal bees pause during the day. Off preserves the current always-on balance."
                )
                .define("respectBehaviorGene", false);
        RESPECT_WEATHER_GENE = b.comment(
                        "Simulate the PB weather-tolerance gene: bees without rain/any tolerance pause in bad weather. Off preserves the current always-on balance."
                )
                .define("respectWeatherGene", false);
        RESPECT_ENDURANCE_GENE = b.comment(
                        "Approximate the PB endurance gene as a small cycle-time multiplier (weak slower, medium/strong faster). Off preserves the current balance."
                )
                .define("respectEnduranceGene", false);

        // Opens a nested section, so these keys are grouped under apiary and then centrifuge.
        b.push("centrifuge");
        // Defaults double with each tier, and both arrays line up by index with
        // CENTRIFUGE_MULTIPLIERS.
        int[] defaults = {1, 2, 4, 8};
        String[] names = {
                "centrifugeMultiplierBase",
                "centrifugeMultiplierTier1",
                "centrifugeMultiplierTier2",
                "centrifugeMultiplierTier3"
        };
        for (int i = 0; i < 4; i++) {
            // Each tier accepts 1 to 64, so no multiplier can reduce output below its unmultiplied
            // amount.
            CENTRIFUGE_MULTIPLIERS[i] = b.comment(
                            "Output multiplier for centrifuge produce (items and fluids) at this centrifuge upgrade tier. "
                                    + "Combs without a centrifuge product are never multiplied."
                    )
                    .defineInRange(names[i], defaults[i], 1, 64);
        }
        // Closes the centrifuge section; the pop after it closes apiary, so build runs at the
        // root.
        b.pop();

        b.pop();

        SPEC = b.build();
    }

    public static boolean debugBeeProduce() {
        return DEBUG_BEE_PRODUCE.get();
    }

    /** Clamped to at least 1. */
    public static double baseSpeedMultiplier() {
        double value = APIARY_BASE_SPEED_MULTIPLIER.get();
        // Returns at least 1.0. For example, 0.5 comes back as 1.0 and 3.0 comes back unchanged.
        return value < 1.0 ? 1.0 : value;
    }

    /** 0 means no per-tick cap. */
    public static int maxCompletionsPerTick() {
        return MAX_COMPLETIONS_PER_TICK.get();
    }

    public static int randomizedRerollIntervalCompletions() {
        return RANDOMIZED_REROLL_INTERVAL_COMPLETIONS.get();
    }

    public static boolean allowSecondOutput() {
        return ALLOW_SECOND_OUTPUT.get();
    }

    public static boolean respectBehaviorGene() {
        return RESPECT_BEHAVIOR_GENE.get();
    }

    public static boolean respectWeatherGene() {
        return RESPECT_WEATHER_GENE.get();
    }

    public static boolean respectEnduranceGene() {
        return RESPECT_ENDURANCE_GENE.get();
    }

    /** Tier outside 0-3 yields 1. */
    public static int centrifugeMultiplier(int tier) {
        // Keeps the array index in bounds: a tier of -1 or 4 returns 1, meaning no multiplication,
        // instead of throwing.
        if (tier < 0 || tier > 3) return 1;
        return CENTRIFUGE_MULTIPLIERS[tier].get();
    }
}
