// Stand-in for Forge 47: fluid helpers for item containers (buckets of the registered fluids).
package net.minecraftforge.fluids;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.capability.IFluidHandler;

import java.util.Optional;

public final class FluidUtil {
    private static final int BUCKET_VOLUME = 1000;

    private FluidUtil() {}

    /** A bucket gives what it holds (1000 mB, or EMPTY for the empty bucket); other items give nothing. */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.m_41619_() || !(container.m_41720_() instanceof BucketItem bucket)) return Optional.empty();
        if (bucket.getFluid() == Fluids.f_76191_) return Optional.of(FluidStack.EMPTY);
        return Optional.of(new FluidStack(bucket.getFluid(), BUCKET_VOLUME));
    }

    /** One bucket of the stack's fluid; empty when the fluid is empty or has no bucket. */
    public static ItemStack getFilledBucket(FluidStack stack) {
        if (stack.isEmpty()) return ItemStack.f_41583_;
        Item bucket = stack.getFluid().getBucket();
        ItemStack filled = bucket == null ? ItemStack.f_41583_ : new ItemStack(bucket);
        return filled.m_41619_() ? ItemStack.f_41583_ : filled;
    }

    /**
     * Fills one empty bucket from {@code source} when it can give 1000 mB of a fluid that has a
     * bucket; {@code doFill} drains the source. The result is the single filled bucket.
     */
    public static FluidActionResult tryFillContainer(ItemStack container, IFluidHandler source, int maxAmount,
                                                     Player player, boolean doFill) {
        if (container.m_41619_() || source == null || maxAmount < BUCKET_VOLUME) return FluidActionResult.FAILURE;
        if (!(container.m_41720_() instanceof BucketItem bucket) || bucket.getFluid() != Fluids.f_76191_)
            return FluidActionResult.FAILURE;
        FluidStack offered = source.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (offered.getAmount() < BUCKET_VOLUME) return FluidActionResult.FAILURE;
        ItemStack filled = getFilledBucket(offered);
        if (filled.m_41619_()) return FluidActionResult.FAILURE;
        FluidStack request = offered.copy();
        request.setAmount(BUCKET_VOLUME);
        if (source.drain(request, IFluidHandler.FluidAction.SIMULATE).getAmount() < BUCKET_VOLUME)
            return FluidActionResult.FAILURE;
        if (doFill) source.drain(request, IFluidHandler.FluidAction.EXECUTE);
        return new FluidActionResult(filled);
    }
}
