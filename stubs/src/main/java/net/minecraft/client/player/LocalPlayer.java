// Stand-in for Minecraft 1.20.1: the client's player, seeing the server player's inventory.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Player serverPlayer;

    public LocalPlayer(ClientLevel level, Inventory serverInventory) {
        super(level, serverInventory.f_35978_.getGameProfile(), serverInventory);
        this.serverPlayer = serverInventory.f_35978_;
    }

    /** The game mode is the server player's. */
    @Override public boolean m_7500_() { return serverPlayer.m_7500_(); }
}
