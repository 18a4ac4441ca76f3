// Stand-in for Minecraft 1.20.1: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only bounded ints and floats, unlike Minecraft's fuller interface.
 */
public interface RandomSource {
    int m_188503_(int bound);

    float m_188501_();

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return random.nextInt(bound); }
            @Override public float m_188501_() { return random.nextFloat(); }
        };
    }
}
