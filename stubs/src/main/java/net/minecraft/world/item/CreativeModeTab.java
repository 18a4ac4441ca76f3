// Stand-in for Minecraft 1.20.1 / Forge 47: a creative inventory tab (title, icon, the items it lists).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    /** Forge's entry point for a mod's tab. */
    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    /** The icon, asked of the supplier each time (so it may name registered items). */
    public ItemStack getIconItem() { return iconGenerator.get(); }

    /** Runs the generator and returns the stacks it added, in order. */
    public List<ItemStack> buildContents() {
        List<ItemStack> out = new ArrayList<>();
        displayItemsGenerator.accept(new ItemDisplayParameters(), out::add);
        return out;
    }

    public static class Builder {
        private Component displayName = Component.m_237113_("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (params, output) -> {};

        public Builder m_257737_(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }

        public Builder m_257941_(Component title) { this.displayName = title; return this; }

        public Builder m_257501_(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }

        public CreativeModeTab m_257652_() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    /** What the game tells the generator (enabled features, operator tab...); nothing is modelled. */
    public record ItemDisplayParameters() {}

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void m_246326_(ItemLike item) { accept(new ItemStack(item)); }
    }
}
