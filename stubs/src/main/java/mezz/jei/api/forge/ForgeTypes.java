// Stand-in for JEI (1.20.1, Forge): the ingredient type of Forge fluid stacks.
package mezz.jei.api.forge;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraftforge.fluids.FluidStack;

public final class ForgeTypes {
    public static final IIngredientType<FluidStack> FLUID_STACK = IIngredientType.of("fluid_stack", FluidStack.class);

    private ForgeTypes() {}
}
