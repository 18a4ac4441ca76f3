// Stand-in for JEI (1.20.1): one object that takes every plugin registration and records it, so the host can show it.
package mezz.jei.library.runtime;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Collects every plugin registration in one object, where JEI spreads them over separate
 * registration classes and then draws the results; here categories, recipes, catalysts and screen
 * handlers are only kept, in insertion order, for the host to query. Recipe layouts are recorded
 * by running setRecipe with an empty focus group, never a user's focus, and each stack's tooltip
 * starts with the stack's name alone rather than JEI's full item tooltip. The gui helper's
 * drawables only hold the texture area or ingredient they were given and do not draw them.
 */
public class JeiRuntime implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IGuiHandlerRegistration {
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final List<GuiHandlerEntry> guiHandlers = new ArrayList<>();
    private final IGuiHelper guiHelper = new GuiHelper();
    private final IJeiHelpers jeiHelpers = () -> guiHelper;

    // ---------------------------------------------------------------- registrations

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            RecipeType<?> type = category.getRecipeType();
            if (categories.containsKey(type)) throw new IllegalArgumentException("A recipe category with the type " + type + " is already registered");
            categories.put(type, category);
        }
    }

    @Override public IJeiHelpers getJeiHelpers() { return jeiHelpers; }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient.m_41777_());
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        guiHandlers.add(new GuiHandlerEntry(guiClass, guiHandler));
    }

    // ---------------------------------------------------------------- host-only queries

    public record GuiHandlerEntry(Class<?> screenClass, IGuiContainerHandler<?> handler) {}

    /** One slot of a laid-out recipe; {@code tooltips.get(i)} is the tooltip shown while {@code stacks.get(i)} is displayed. */
    public record RecordedSlot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks, List<List<Component>> tooltips) {}

    public List<Object> getRecipes(RecipeType<?> type) { return recipes.getOrDefault(type, List.of()); }

    /**
     * Runs the category's setRecipe with a recording builder and returns its slots. Each stack's
     * tooltip starts with the stack's name, as JEI's does, followed by what the slot's callbacks add
     * while that stack is the displayed one.
     */
    public <T> List<RecordedSlot> layoutRecipe(IRecipeCategory<T> category, T recipe) {
        List<SlotBuilder> built = new ArrayList<>();
        category.setRecipe((role, x, y) -> {
            SlotBuilder b = new SlotBuilder(role, x, y);
            built.add(b);
            return b;
        }, recipe, IFocusGroup.EMPTY);
        List<RecordedSlot> slots = new ArrayList<>();
        for (SlotBuilder b : built) {
            List<List<Component>> tooltips = new ArrayList<>();
            for (ItemStack stack : b.stacks) {
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(stack.m_41786_());
                IRecipeSlotView view = new SlotView(b.role, Optional.of(stack));
                for (IRecipeSlotTooltipCallback callback : b.callbacks) callback.onTooltip(view, tooltip);
                tooltips.add(tooltip);
            }
            slots.add(new RecordedSlot(b.role, b.x, b.y, List.copyOf(b.stacks), tooltips));
        }
        return slots;
    }

    /** Layout of a recipe registered under a type that has a category. */
    @SuppressWarnings("unchecked")
    public List<RecordedSlot> layoutRecipe(RecipeType<?> type, Object recipe) {
        IRecipeCategory<Object> category = (IRecipeCategory<Object>) categories.get(type);
        if (category == null) throw new IllegalArgumentException("no category for " + type);
        return layoutRecipe(category, recipe);
    }

    /**
     * Asks the handlers registered for the screen's class or one of its superclasses, in
     * registration order; the first ingredient found wins.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<IClickableIngredient<?>> getClickableIngredient(Object screen, double mouseX, double mouseY) {
        if (screen == null) return Optional.empty();
        for (GuiHandlerEntry entry : guiHandlers) {
            if (!entry.screenClass().isInstance(screen)) continue;
            Optional<IClickableIngredient<?>> found = ((IGuiContainerHandler) entry.handler())
                    .getClickableIngredientUnderMouse((AbstractContainerScreen<?>) screen, mouseX, mouseY);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    /** Everything registered, as lines: categories with their recipes' layouts, recipes without a category, catalysts, gui handlers. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add("jei categories: " + categories.size());
        for (IRecipeCategory<?> category : categories.values()) {
            RecipeType<?> type = category.getRecipeType();
            out.add("category " + type + " \"" + category.getTitle().getString() + "\" background " + category.getBackground()
                    + " icon " + category.getIcon());
            List<Object> list = getRecipes(type);
            out.add("  recipes: " + list.size());
            for (int i = 0; i < list.size(); i++) {
                out.add("  recipe " + i + " " + recipeName(list.get(i)));
                for (RecordedSlot slot : layoutRecipe(type, list.get(i))) {
                    out.add("    slot " + slot.role() + " at " + slot.x() + "," + slot.y() + ": " + slot.stacks());
                    for (int s = 0; s < slot.stacks().size(); s++) {
                        List<String> lines = slot.tooltips().get(s).stream().map(Component::getString).toList();
                        out.add("      tooltip of " + slot.stacks().get(s) + ": " + lines);
                    }
                }
            }
        }
        for (Map.Entry<RecipeType<?>, List<Object>> e : recipes.entrySet()) {
            if (categories.containsKey(e.getKey())) continue;
            out.add("recipes for " + e.getKey() + " (no category registered): " + e.getValue().size());
        }
        for (Map.Entry<RecipeType<?>, List<ItemStack>> e : catalysts.entrySet()) {
            out.add("catalysts for " + e.getKey() + (categories.containsKey(e.getKey()) ? "" : " (no category registered)") + ": " + e.getValue());
        }
        for (GuiHandlerEntry e : guiHandlers) {
            out.add("gui handler for " + e.screenClass().getName() + ": " + e.handler().getClass().getName());
        }
        return out;
    }

    private static String recipeName(Object recipe) {
        if (recipe instanceof net.minecraft.world.item.crafting.Recipe<?> r) return String.valueOf(r.m_6423_());
        return String.valueOf(recipe);
    }

    // ---------------------------------------------------------------- recording helpers

    private static final class SlotBuilder implements IRecipeSlotBuilder {
        final RecipeIngredientRole role;
        final int x;
        final int y;
        final List<ItemStack> stacks = new ArrayList<>();
        final List<IRecipeSlotTooltipCallback> callbacks = new ArrayList<>();

        SlotBuilder(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) {
            stacks.addAll(list);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addTooltipCallback(IRecipeSlotTooltipCallback callback) {
            callbacks.add(callback);
            return this;
        }
    }

    private record SlotView(RecipeIngredientRole getRole, Optional<ItemStack> getDisplayedItemStack) implements IRecipeSlotView {}

    /** A part of a texture. */
    public record TextureDrawable(ResourceLocation texture, int u, int v, int getWidth, int getHeight) implements IDrawableStatic {
        @Override public String toString() { return texture + " (" + u + "," + v + " " + getWidth + "x" + getHeight + ")"; }
    }

    /** An ingredient drawn as an icon, 16x16. */
    public record IngredientDrawable<V>(IIngredientType<V> type, V ingredient) implements IDrawable {
        @Override public int getWidth() { return 16; }

        @Override public int getHeight() { return 16; }

        @Override public String toString() { return type.getUid() + " " + ingredient; }
    }

    private static final class GuiHelper implements IGuiHelper {
        @Override
        public IDrawableStatic createDrawable(ResourceLocation texture, int u, int v, int width, int height) {
            return new TextureDrawable(texture, u, v, width, height);
        }

        @Override
        public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
            return new IngredientDrawable<>(type, ingredient);
        }
    }
}
