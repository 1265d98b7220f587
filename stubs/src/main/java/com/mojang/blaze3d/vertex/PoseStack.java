// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.PoseStack: a stack of plain translations (no matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[3]);
    }

    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("popPose without pushPose");
        stack.pop();
    }

    public void m_252880_(float x, float y, float z) {
        float[] t = stack.peek();
        t[0] += x; t[1] += y; t[2] += z;
    }

    /** Current translation (x, y, z); plain stand-in accessor. */
    public float[] translation() {
        return stack.peek().clone();
    }
}
