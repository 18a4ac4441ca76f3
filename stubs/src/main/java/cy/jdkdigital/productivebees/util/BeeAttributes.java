// Stand-in for Productive Bees (1.20.1): the gene attributes every productive bee has.
package cy.jdkdigital.productivebees.util;

import java.util.List;

public final class BeeAttributes {
    public static final BeeAttribute<Integer> PRODUCTIVITY = new BeeAttribute<>("productivity");
    public static final BeeAttribute<Integer> ENDURANCE = new BeeAttribute<>("endurance");
    public static final BeeAttribute<Integer> TEMPER = new BeeAttribute<>("temper");
    public static final BeeAttribute<Integer> BEHAVIOR = new BeeAttribute<>("behavior");
    public static final BeeAttribute<Integer> WEATHER_TOLERANCE = new BeeAttribute<>("weather_tolerance");

    /** All of them, in this order. */
    public static final List<BeeAttribute<Integer>> ALL = List.of(PRODUCTIVITY, ENDURANCE, TEMPER, BEHAVIOR, WEATHER_TOLERANCE);

    private BeeAttributes() {}

    public static BeeAttribute<Integer> byName(String name) {
        for (BeeAttribute<Integer> a : ALL) if (a.getName().equals(name)) return a;
        return null;
    }
}
