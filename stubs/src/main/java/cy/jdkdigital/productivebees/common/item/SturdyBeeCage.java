// Stand-in for Productive Bees (1.20.1): a bee cage that is given back when its bee is let out.
package cy.jdkdigital.productivebees.common.item;

public class SturdyBeeCage extends BeeCage {
    public SturdyBeeCage(Properties properties) { super(properties); }
}
