// Stand-in for Productive Bees (1.20.1): PB's config values with their defaults.
package cy.jdkdigital.productivebees;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * File layout: {@code [general] timeInHive} and {@code [upgrades] timeBonus, productivityMultiplier,
 * productivityMultiplier2, productivityMultiplier3, productivityMultiplier4, samplerChance}.
 * The stand-in's defaults: 4800 ticks, 0.2, 1.2 / 1.4 / 1.6 / 1.8, 0.05.
 */
public final class ProductiveBeesConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final General GENERAL = new General(BUILDER);
    public static final Upgrades UPGRADES = new Upgrades(BUILDER);
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private ProductiveBeesConfig() {}

    public static final class General {
        public final ForgeConfigSpec.ConfigValue<Integer> timeInHive;

        General(ForgeConfigSpec.Builder builder) {
            builder.push("general");
            timeInHive = builder.comment("Ticks a bee stays in a hive before it leaves with its produce.")
                    .defineInRange("timeInHive", 4800, 20, Integer.MAX_VALUE);
            builder.pop();
        }
    }

    public static final class Upgrades {
        public final ForgeConfigSpec.ConfigValue<Double> timeBonus;
        public final ForgeConfigSpec.ConfigValue<Double> productivityMultiplier;
        public final ForgeConfigSpec.ConfigValue<Double> productivityMultiplier2;
        public final ForgeConfigSpec.ConfigValue<Double> productivityMultiplier3;
        public final ForgeConfigSpec.ConfigValue<Double> productivityMultiplier4;
        public final ForgeConfigSpec.ConfigValue<Double> samplerChance;

        Upgrades(ForgeConfigSpec.Builder builder) {
            builder.push("upgrades");
            timeBonus = builder.comment("Share of the hive time each time upgrade takes off.")
                    .defineInRange("timeBonus", 0.2, 0.0, 1.0);
            productivityMultiplier = builder.defineInRange("productivityMultiplier", 1.2, 1.0, 100.0);
            productivityMultiplier2 = builder.defineInRange("productivityMultiplier2", 1.4, 1.0, 100.0);
            productivityMultiplier3 = builder.defineInRange("productivityMultiplier3", 1.6, 1.0, 100.0);
            productivityMultiplier4 = builder.defineInRange("productivityMultiplier4", 1.8, 1.0, 100.0);
            samplerChance = builder.comment("Chance per bee visit that a gene sampler takes a gene.")
                    .defineInRange("samplerChance", 0.05, 0.0, 1.0);
            builder.pop();
        }
    }
}
