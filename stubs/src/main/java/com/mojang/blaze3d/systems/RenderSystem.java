// Stand-in for Minecraft 1.20.1 (blaze3d): render state switches; here only runAsFancy, which just runs its task.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void runAsFancy(Runnable task) { task.run(); }
}
