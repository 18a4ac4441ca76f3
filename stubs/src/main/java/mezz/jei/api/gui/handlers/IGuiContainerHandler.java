// Stand-in for JEI (1.20.1): tells JEI about a container screen, e.g. what ingredient is under the mouse.
package mezz.jei.api.gui.handlers;

import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import java.util.Optional;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    default Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(T containerScreen, double mouseX, double mouseY) {
        return Optional.empty();
    }
}
