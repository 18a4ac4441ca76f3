// Stand-in for Forge 47: one fake player per level and profile.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;

import java.util.HashMap;
import java.util.Map;

public final class FakePlayerFactory {
    private record Key(ServerLevel level, GameProfile profile) {}

    private static final Map<Key, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {}

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(new Key(level, profile), k -> new FakePlayer(level, profile));
    }
}
