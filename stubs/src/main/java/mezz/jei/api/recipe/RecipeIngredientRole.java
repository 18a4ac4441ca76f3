// Stand-in for JEI (1.20.1): what a slot of a recipe layout shows.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
