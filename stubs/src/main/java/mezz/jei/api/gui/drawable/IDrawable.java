// Stand-in for JEI (1.20.1): something JEI draws (drawing itself is inert in the stand-in).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
