// Stand-in for JEI (1.20.1): a kind of ingredient (item stacks, fluid stacks, bees...).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();

    default String getUid() { return getIngredientClass().getName(); }

    /** A type for ingredients of the given class. */
    static <T> IIngredientType<T> of(String uid, Class<? extends T> ingredientClass) {
        return new IIngredientType<>() {
            @Override public Class<? extends T> getIngredientClass() { return ingredientClass; }
            @Override public String getUid() { return uid; }
            @Override public String toString() { return uid; }
        };
    }
}
