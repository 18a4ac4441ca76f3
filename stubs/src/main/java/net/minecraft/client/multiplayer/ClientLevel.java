// Stand-in for Minecraft 1.20.1: the client's view of the server level (same blocks and block entities).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) { super(true, server.getData()); }
}
