// Stand-in for Minecraft 1.20.1: maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** A random int from min to max, both included. */
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : min + random.m_188503_(max - min + 1);
    }
}
