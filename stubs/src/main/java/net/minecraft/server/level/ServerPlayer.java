// Stand-in for Minecraft 1.20.1: the server's player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private boolean creative;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    @Override public boolean m_7500_() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    /** The id of the next menu opened for this player: 1, 2, ... 100, then 1 again (as vanilla counts). */
    public int nextContainerId() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
