// Stand-in for Minecraft 1.20.1 net.minecraft.util.RandomSource: a random source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Only nextDouble, nextFloat and nextInt(bound) are offered, whereas Minecraft's RandomSource also
 * has methods such as nextGaussian and fork.
 */
public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }
    /** create(seed) */
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    /** nextDouble */
    double m_188500_();
    /** nextFloat */
    float m_188501_();
    /** nextInt(bound) */
    int m_188503_(int bound);

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) { this.random = random; }

        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
    }
}
