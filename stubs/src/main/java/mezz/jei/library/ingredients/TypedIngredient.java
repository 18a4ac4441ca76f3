// Stand-in for JEI's library (1.20.1): a plain typed ingredient.
package mezz.jei.library.ingredients;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

public final class TypedIngredient<T> implements ITypedIngredient<T> {
    private final IIngredientType<T> type;
    private final T ingredient;

    private TypedIngredient(IIngredientType<T> type, T ingredient) {
        this.type = type;
        this.ingredient = ingredient;
    }

    /** Wraps the value without checking it against the ingredient manager. */
    public static <T> ITypedIngredient<T> createUnvalidated(IIngredientType<T> type, T ingredient) {
        return new TypedIngredient<>(type, ingredient);
    }

    @Override public IIngredientType<T> getType() { return type; }

    @Override public T getIngredient() { return ingredient; }

    @Override public String toString() { return type.getUid() + ":" + ingredient; }
}
