// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.PoseStack: the pose stack a screen pushes, translates and pops; the mod translates only in depth (z), which a flat Java2D image has no use for, so it holds nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    /** pushPose */
    public void m_85836_() { }

    /** popPose */
    public void m_85849_() { }

    /** translate */
    public void m_252880_(float x, float y, float z) { }
}
