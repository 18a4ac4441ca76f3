/*
 * Defines the directional controller block, backed by UpgradeBlockEntity, which nearby module
 * blocks notify when they change. On the server it installs a ticker that forwards each tick to
 * UpgradeBlockEntity.tick, and a main-hand click opens its screen. Its own placement,
 * state-change, removal and neighbor-update hooks run the same two-block scan as the modules. That
 * scan also covers this block's own position, so the first controller found, possibly this one, is
 * told of the change. Unlike the modules it stores no tier, and its drops come from
 * ModuleDrops.withContents.
 */
package com.velbeno.apiary.block;

import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class UpgradeBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public UpgradeBlock() {
        // Takes no tier; this block does not implement ModuleTier.Tiered.
        super(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(1.0f));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new UpgradeBlockEntity(pos, state);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        notifyControllers(level, pos);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        // Prevent duplicate invocation when both hands trigger (we only handle main hand)
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Open UI if block entity is ready
        if (be instanceof UpgradeBlockEntity ub) {
            // Only the server opens the screen, casting the player to ServerPlayer. Both sides
            // return the result of m_19078_, chosen by the client flag.
            if (!level.f_46443_) {
                NetworkHooks.openScreen((ServerPlayer) player, ub, pos);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Without an UpgradeBlockEntity at pos, the click passes on either side.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // super runs only when the replacing state belongs to a different block; the scan below
        // runs either way.
        if (!state.m_60713_(newState.m_60734_())) {
            super.m_6810_(state, level, pos, newState, isMoving);
        }
        notifyControllers(level, pos);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        return ModuleDrops.withContents(this, builder);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Notify nearby controllers when neighbors change
        notifyControllers(level, pos);
    }

    /**
     * Scans offsets -2 to +2 on each axis, 125 positions including pos, and stops at the first
     * that holds both an UpgradeBlock and an UpgradeBlockEntity; which one is first follows the
     * iteration order of m_121940_. It does nothing on the client or while PBIntegration reports a
     * flower context.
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

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is taken from the placement context's direction after m_122424_ is applied to it.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, the lambda ignores the type argument and
        // checks each entity with instanceof before delegating to UpgradeBlockEntity.tick.
        return level.f_46443_ ? null : (lvl, pos, st, be) -> {
            if (be instanceof UpgradeBlockEntity controller) {
                UpgradeBlockEntity.tick(lvl, pos, st, controller);
            }
        };
    }
}
