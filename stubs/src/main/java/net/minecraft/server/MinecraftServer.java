// Stand-in for Minecraft 1.20.1: the server, holding the data packs, their recipes and loot tables.
package net.minecraft.server;

import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootDataManager;

public class MinecraftServer {
    private final MultiPackResourceManager data;
    private final RecipeManager recipes;
    private final LootDataManager loot;

    /** Loads the packs' tags now; recipes are read on first use (see RecipeManager). */
    public MinecraftServer(MultiPackResourceManager data) {
        this.data = data;
        TagLoader.load(data);
        this.recipes = new RecipeManager(data);
        this.loot = new LootDataManager(data);
    }

    public RecipeManager getRecipeManager() { return recipes; }

    public ResourceManager m_177941_() { return data; }

    public LootDataManager m_278653_() { return loot; }
}
