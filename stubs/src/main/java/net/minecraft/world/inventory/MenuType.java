// Stand-in for Minecraft 1.20.1 / Forge 47: a registered kind of menu, built on the client from the extra data.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) { this.factory = factory; }

    /** Builds the (client) menu from the extra data the server wrote. */
    @Override
    public T create(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }

    @Override
    public String toString() { return "MenuType{" + BuiltInRegistries.MENU.getKey(this) + "}"; }
}
