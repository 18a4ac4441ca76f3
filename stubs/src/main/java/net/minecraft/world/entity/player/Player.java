// Stand-in for Minecraft 1.20.1: a player with an inventory and the menu it has open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    /** The open menu, or null when none is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.inventory = new Inventory(this);
    }

    /** A player whose inventory is a view of {@code shared}'s items (the client's copy of a server player). */
    protected Player(Level level, GameProfile profile, Inventory shared) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.inventory = new Inventory(this, shared);
    }

    public GameProfile getGameProfile() { return profile; }

    public Inventory m_150109_() { return inventory; }

    public abstract boolean m_7500_();

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.m_21120_(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else super.setItemInHand(hand, stack);
    }

    /** Throws the stack into the world from the player's eyes. */
    public void m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return;
        m_9236_().spawnItem(getX(), getY() + 1.62 - 0.3, getZ(), stack);
    }

    /** Closes the open menu (its carried stack goes back to the player). */
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }
}
