// Stand-in for Minecraft 1.20.1: the client: its level, player, open screen, font and window size.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    /** The window in GUI pixels: an 854x480 window at GUI scale 2. */
    public int width = 427;
    public int height = 240;

    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Map<ResourceLocation, Map<ResourceLocation, TextureAtlasSprite>> atlases = new HashMap<>();

    private Minecraft() {}

    public static Minecraft m_91087_() { return INSTANCE; }

    /** The sprites of an atlas by name; a sprite is made the first time it is asked for. */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        Map<ResourceLocation, TextureAtlasSprite> sprites = atlases.computeIfAbsent(atlas, k -> new HashMap<>());
        return name -> sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(atlas, n));
    }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    /**
     * Host: the server opened a menu. Builds the client menu from the extra data, makes it the player's
     * open menu and opens the screen registered for its type (none when no screen is registered).
     */
    public void handleOpenScreen(MenuType<?> type, int containerId, Component title, FriendlyByteBuf buf) {
        if (player == null) throw new IllegalStateException("No client player to open a screen for");
        if (screen != null) {
            screen.m_7861_();
            screen = null;
        }
        AbstractContainerMenu menu = type.create(containerId, player.m_150109_(), buf);
        player.containerMenu = menu;
        Screen created = MenuScreens.create(type, menu, player.m_150109_(), title);
        if (created != null) {
            created.init(this, width, height);
            screen = created;
        }
    }

    /** Host: closes the open screen (its removed() runs) and the client player's menu. */
    public void closeScreen() {
        if (screen != null) {
            screen.m_7861_();
            screen = null;
        }
        if (player != null) player.containerMenu = null;
    }
}
