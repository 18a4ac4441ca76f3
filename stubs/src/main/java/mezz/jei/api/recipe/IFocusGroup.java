// Stand-in for JEI (1.20.1): the ingredients a recipe view is focused on (the stand-in never focuses).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();

    /** A group without focuses. */
    IFocusGroup EMPTY = () -> true;
}
