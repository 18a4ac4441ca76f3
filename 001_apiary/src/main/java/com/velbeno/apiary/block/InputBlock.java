/*
 * Defines a directional module block backed by InputBlockEntity. A main-hand click on the server
 * opens its menu, with extra data written by InputBlockMenu, and the block reports a level from 0
 * to 15 based on how many inhabitants fill its slots. Placement, state change, removal and
 * neighbor updates each call notifyControllers, which pings the first UpgradeBlockEntity within
 * two blocks on the server. Drops go through ModuleDrops.withContents, and the tier chosen at
 * construction is exposed through ModuleTier.Tiered.
 */
package com.velbeno.apiary.block;

import com.velbeno.apiary.bee.PBIntegration;
import com.velbeno.apiary.blockentity.InputBlockEntity;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;
import com.velbeno.apiary.menu.InputBlockMenu;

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

public class InputBlock extends Block implements EntityBlock, ModuleTier.Tiered {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Set by the constructor; the no-argument constructor passes ModuleTier.BASE.
     */
    private final ModuleTier tier;

    public InputBlock() {
        this(ModuleTier.BASE);
    }

    public InputBlock(ModuleTier tier) {
        super(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60978_(1.5f));
        this.tier = tier;
    }

    @Override
    public ModuleTier getTier() {
        return tier;
    }

    @Override
    public boolean m_7278_(BlockState state) {
        // True for every state; m_6782_ below supplies the actual level.
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof InputBlockEntity input) {
            // Scales the inhabitant count with integer division. With 6 slots, 1 inhabitant gives
            // 1 + 14/6 = 3, 3 give 1 + 42/6 = 8, and 6 give 15.
            int c = input.getInhabitantCount();
            // An empty block returns 0 directly, so any occupied block reports at least 1.
            // Math.max below keeps a zero slot count from dividing by zero.
            if (c == 0) return 0;
            return 1 + (14 * c / Math.max(1, input.getSlotCount()));
        }
        // No InputBlockEntity at pos yields 0.
        return 0;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new InputBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client returns SUCCESS at once; every check below and the screen opening happen only
        // on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // Only the main hand proceeds, so an off-hand click passes and never opens a second
            // screen.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof InputBlockEntity input) {
                // The lambda appends InputBlockMenu.writeExtraData output for this entity to the
                // data sent with the screen request. CONSUME is returned once the screen has been
                // requested.
                NetworkHooks.openScreen(serverPlayer, input, buf -> InputBlockMenu.writeExtraData(input, buf));
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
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
        return ModuleDrops.withContents(this, builder);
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
     * Uses the same scan as FlowerBlock: offsets -2 to +2 on each axis, stopping at the first
     * position that holds both an UpgradeBlock and an UpgradeBlockEntity. Nothing runs on the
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
