// Stand-in for Productive Bees (1.20.1): a named gene attribute of a bee.
package cy.jdkdigital.productivebees.util;

public final class BeeAttribute<T> {
    private final String name;

    public BeeAttribute(String name) { this.name = name; }

    public String getName() { return name; }

    /** The key the bee's saved data keeps the value under, e.g. bee_productivity. */
    public String getTagKey() { return "bee_" + name; }

    @Override public String toString() { return name; }
}
