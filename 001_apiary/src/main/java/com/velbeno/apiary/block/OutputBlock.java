/*
 * Defines a directional module block backed by OutputBlockEntity, which holds an item handler plus
 * a fluid tank per slot index. On the server, a click first tries to fill an empty bucket from the
 * first tank holding at least 1000 mB, and opens the screen only when no bucket was filled. The
 * block reports a level from 0 to 15 from the number of slots holding an item or fluid. It drops
 * itself carrying the entity's saved data instead of going through ModuleDrops. Like the other
 * modules, its lifecycle hooks end in notifyControllers, which pings the first UpgradeBlockEntity
 * within two blocks on the server.
 */
package com.velbeno.apiary.block;

import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.blockentity.OutputBlockEntity;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class OutputBlock extends Block implements EntityBlock, ModuleTier.Tiered {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Set by the constructor; the no-argument constructor passes ModuleTier.BASE.
     */
    private final ModuleTier tier;

    public OutputBlock() {
        this(ModuleTier.BASE);
    }

    public OutputBlock(ModuleTier tier) {
        super(Properties.m_284310_().m_284180_(MapColor.f_283757_).m_60978_(1.0f));
        this.tier = tier;
    }

    @Override
    public ModuleTier getTier() {
        return tier;
    }

    @Override
    public boolean m_7278_(BlockState state) {
        // True for every state; m_6782_ below computes the level from the entity's slots and
        // tanks.
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof OutputBlockEntity output) {
            ItemStackHandler handler = output.getItemHandler();
            int filledSlots = 0;
            // Each slot counts at most once. Its item stack counts if present; otherwise the fluid
            // tank at the same index counts if it exists and is not empty.
            for (int i = 0; i < handler.getSlots(); i++) {
                if (!handler.getStackInSlot(i).m_41619_()) {
                    filledSlots++;
                } else {
                    FluidTank tank = output.getFluidTank(i);
                    if (tank != null && !tank.isEmpty()) {
                        filledSlots++;
                    }
                }
            }
            // Returning 0 here also guards the division below, because a handler with no slots can
            // never reach a nonzero count.
            if (filledSlots == 0) return 0;
            // Example: 9 slots with 3 filled gives 1 + 42/9 = 1 + 4 = 5, and all 9 filled gives
            // 15.
            return 1 + (14 * filledSlots / handler.getSlots());
        }
        return 0;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new OutputBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof OutputBlockEntity output) {
                // Check if player is holding an empty bucket and there's extractable fluid
                ItemStack held = player.m_21120_(hand);
                // The held stack must be non-empty as well as the matching item; otherwise the
                // click goes straight to opening the screen.
                if (held.m_41720_() == Items.f_42446_ && held.m_41613_() > 0) {
                    // Drain 1000 mB from the first tank holding that much and fill a bucket
                    for (int i = 0; i < output.getSlotCount(); i++) {
                        FluidTank tank = output.getFluidTank(i);
                        // Tanks that are null, empty or under 1000 mB are skipped. A tank that
                        // passes but yields no filled bucket lets the loop move on to the next
                        // index.
                        if (tank != null && !tank.isEmpty() && tank.getFluidAmount() >= 1000) {
                            // Simulating first means the tank is drained only once a non-empty
                            // filled bucket is certain, so a fluid with no bucket form is left
                            // untouched.
                            FluidStack drained = tank.drain(1000, IFluidHandler.FluidAction.SIMULATE);
                            if (!drained.isEmpty() && drained.getAmount() >= 1000) {
                                ItemStack filledBucket = FluidUtil.getFilledBucket(drained);
                                if (!filledBucket.m_41619_()) {
                                    // The real drain and the m_6596_ call on the entity happen
                                    // before the player's items change.
                                    tank.drain(1000, IFluidHandler.FluidAction.EXECUTE);
                                    output.m_6596_();
                                    // When m_7500_ is true, the held stack is not shrunk and no
                                    // filled bucket is handed over. Otherwise one item is taken,
                                    // and the filled bucket goes to the inventory, or is passed to
                                    // m_36176_ when m_36054_ returns false.
                                    if (!player.m_7500_()) {
                                        held.m_41774_(1);
                                        if (!player.m_150109_().m_36054_(filledBucket)) {
                                            player.m_36176_(filledBucket, false);
                                        }
                                    }
                                    // Plays the sound and returns CONSUME to mark a completed
                                    // fill; no screen opens for this click.
                                    level.m_5594_(null, pos, SoundEvents.f_11781_, SoundSource.BLOCKS, 1.0f, 1.0f);
                                    return InteractionResult.CONSUME;
                                }
                            }
                        }
                    }
                }
                // Reached only when no bucket was filled; the screen opens for a ServerPlayer with
                // pos as extra data. Every path except a bucket fill returns SUCCESS, including
                // the client.
                if (player instanceof ServerPlayer serverPlayer) {
                    NetworkHooks.openScreen(serverPlayer, output, pos);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // super runs only when the replacing state belongs to a different block; controllers are
        // notified either way.
        if (!state.m_60713_(newState.m_60734_())) {
            super.m_6810_(state, level, pos, newState, isMoving);
        }
        notifyControllers(level, pos);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Always returns exactly one stack of this block. The entity's saved tag is attached under
        // BlockEntityTag only when the loot builder supplies a block entity and that tag is
        // non-empty.
        ItemStack drop = new ItemStack(this);
        BlockEntity blockEntity = builder.m_287159_(LootContextParams.f_81462_);
        if (blockEntity != null) {
            CompoundTag tag = blockEntity.m_187482_();
            if (!tag.m_128456_()) {
                drop.m_41700_("BlockEntityTag", tag);
            }
        }
        return List.of(drop);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        notifyControllers(level, pos);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, block, fromPos, moving);
        notifyControllers(level, pos);
    }

    /**
     * Uses the same scan as the other modules: offsets -2 to +2 on each axis, stopping at the
     * first position with both an UpgradeBlock and an UpgradeBlockEntity. Nothing runs on the
     * client or while PBIntegration reports a flower context.
     */
    private static void notifyControllers(Level level, BlockPos pos) {
        if (level == null || level.f_46443_) return;
        if (PBIntegration.isInFlowerContext()) return;

        BlockPos min = pos.m_7918_(-2, -2, -2);
        BlockPos max = pos.m_7918_(2, 2, 2);
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            var st = level.m_8055_(p);
            if (st.m_60734_() instanceof UpgradeBlock && level.m_7702_(p) instanceof UpgradeBlockEntity upgrade) {
                upgrade.notifyNeighborChanged();
                return;
            }
        }
    }
}
