// Stand-in for Forge 47: an amount (mB) of one fluid, with an optional tag; saved as {FluidName,Amount[,Tag]}.
package net.minecraftforge.fluids;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import java.util.Objects;

public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private int amount;
    private CompoundTag tag;

    public FluidStack(Fluid fluid, int amount) {
        // A null fluid becomes the empty fluid here, where Forge throws IllegalArgumentException.
        this.fluid = fluid == null ? Fluids.f_76191_ : fluid;
        this.amount = amount;
    }

    public boolean isEmpty() { return fluid == Fluids.f_76191_ || amount <= 0; }

    /** The empty fluid when this stack is empty. */
    public Fluid getFluid() { return isEmpty() ? Fluids.f_76191_ : fluid; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public void setAmount(int amount) {
        if (fluid == Fluids.f_76191_) throw new IllegalStateException("Can't modify the empty stack.");
        this.amount = amount;
    }

    public void grow(int amount) { setAmount(this.amount + amount); }

    public void shrink(int amount) { setAmount(this.amount - amount); }

    public FluidStack copy() {
        FluidStack copy = new FluidStack(getFluid(), getAmount());
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** Same fluid and same tag; the amounts may differ. */
    public boolean isFluidEqual(FluidStack other) {
        // An empty tag equals no tag here; Forge tells null and an empty compound apart.
        return other != null && getFluid() == other.getFluid() && Objects.equals(effectiveTag(), other.effectiveTag());
    }

    public Component getDisplayName() {
        ResourceLocation id = BuiltInRegistries.f_257020_.getKey(getFluid());
        // Builds block.namespace.path from the registry id; Forge takes the FluidType's
        // description instead.
        return Component.m_237115_(id == null ? "block.minecraft.air" : "block." + id.m_135827_() + "." + id.m_135815_());
    }

    public CompoundTag writeToNBT(CompoundTag nbt) {
        ResourceLocation id = BuiltInRegistries.f_257020_.getKey(getFluid());
        nbt.m_128359_("FluidName", String.valueOf(id));
        nbt.m_128405_("Amount", getAmount());
        if (tag != null) nbt.m_128365_("Tag", tag.m_6426_());
        return nbt;
    }

    /** Unknown or missing fluids load as {@link #EMPTY}. */
    public static FluidStack loadFluidStackFromNBT(CompoundTag nbt) {
        if (nbt == null || !nbt.m_128425_("FluidName", Tag.TAG_STRING)) return EMPTY;
        Fluid fluid = BuiltInRegistries.f_257020_.getValue(new ResourceLocation(nbt.m_128461_("FluidName")));
        if (fluid == null || fluid == Fluids.f_76191_) return EMPTY;
        FluidStack stack = new FluidStack(fluid, nbt.m_128451_("Amount"));
        if (nbt.m_128425_("Tag", Tag.TAG_COMPOUND)) stack.tag = nbt.m_128469_("Tag").m_6426_();
        return stack;
    }

    private CompoundTag effectiveTag() { return tag == null || tag.m_128456_() ? null : tag; }

    @Override
    public String toString() {
        return getAmount() + " mB " + BuiltInRegistries.f_257020_.getKey(getFluid()) + (effectiveTag() != null ? tag.toString() : "");
    }
}
