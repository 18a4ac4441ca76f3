/*
 * Defines a directional module block whose FlowerBlockEntity also serves as the screen provider
 * opened when a player clicks it on the server, and whose drops come from
 * ModuleDrops.withContents. Its placement, state-change, removal and neighbor-update hooks all end
 * in notifyControllers. That method searches a cube around the block on the server and pings the
 * first UpgradeBlockEntity it finds, so a nearby controller can react when this module appears,
 * changes or disappears. The tier is fixed at construction and exposed through ModuleTier.Tiered.
 */
package com.velbeno.apiary.block;

import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.blockentity.FlowerBlockEntity;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class FlowerBlock extends Block implements EntityBlock, ModuleTier.Tiered {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Set by the constructor; the no-argument constructor passes ModuleTier.BASE.
     */
    private final ModuleTier tier;

    public FlowerBlock() {
        this(ModuleTier.BASE);
    }

    public FlowerBlock(ModuleTier tier) {
        super(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60978_(1.0f));
        this.tier = tier;
    }

    @Override
    public ModuleTier getTier() {
        return tier;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own FlowerBlockEntity, which m_6227_ below also uses as the
        // menu provider.
        return new FlowerBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The screen opens only on the server, for a ServerPlayer, when the entity at pos is a
        // FlowerBlockEntity. Every other case, including the client, still returns SUCCESS.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof FlowerBlockEntity menuProvider) {
                NetworkHooks.openScreen(serverPlayer, menuProvider, pos);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // super runs only when the replacing state belongs to a different block. A change between
        // this block's own states skips it, but controllers are notified in both cases.
        if (!state.m_60713_(newState.m_60734_())) {
            super.m_6810_(state, level, pos, newState, isMoving);
        }
        notifyControllers(level, pos);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // The drop list comes entirely from ModuleDrops.withContents, given this block and the
        // loot builder.
        return ModuleDrops.withContents(this, builder);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The single FACING property is set from the placement context's direction after m_122424_
        // is applied to it.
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

    private static void notifyControllers(Level level, BlockPos pos) {
        // Server side only: notify the first controller found within two blocks
        if (level == null || level.f_46443_) return;
        // Returns early while PBIntegration reports a flower context, so no controller is notified
        // during it.
        if (PBIntegration.isInFlowerContext()) return;

        // The cube spans offsets -2 to +2 on each axis, 125 positions including pos itself. A
        // position matches only if it holds both an UpgradeBlock and an UpgradeBlockEntity, and
        // which match counts as first follows the iteration order of m_121940_.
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
