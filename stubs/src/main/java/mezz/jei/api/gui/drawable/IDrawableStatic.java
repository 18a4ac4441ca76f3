// Stand-in for JEI (1.20.1): a drawable that does not change over time.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
