// Stand-in for Minecraft 1.20.1: a player using a held item on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Holds only level, player, hand, stack and hit; vanilla also offers the clicked face, click
 * location and a sneaking check.
 */
public class UseOnContext {
    protected final Level level;
    protected final Player player;
    protected final InteractionHand hand;
    protected final ItemStack itemStack;
    protected final BlockHitResult hitResult;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    public Level m_43725_() { return level; }

    public Player m_43723_() { return player; }

    public ItemStack m_43722_() { return itemStack; }

    public BlockPos m_8083_() { return hitResult.blockPos(); }

    /** The way the player faces (north without a player). */
    public Direction m_8125_() { return player == null ? Direction.NORTH : player.getFacing(); }
}
