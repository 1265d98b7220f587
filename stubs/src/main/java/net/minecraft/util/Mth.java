// Stand-in for Minecraft 1.20.1 net.minecraft.util.Mth: clamps.
package net.minecraft.util;

/**
 * Only the two clamp overloads of Minecraft's Mth exist here.
 */
public final class Mth {
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    private Mth() {}
}
