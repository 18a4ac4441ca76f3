// Stand-in for Minecraft 1.20.1: registers the vanilla content before anything else runs.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    /** Loads the classes whose static fields register the vanilla entries. */
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Object[] touched = {Fluids.f_76191_, Blocks.AIR, Items.AIR, EntityType.BEE, RecipeType.CRAFTING, RecipeSerializer.f_44077_};
    }
}
