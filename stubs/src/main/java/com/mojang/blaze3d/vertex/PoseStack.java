// Stand-in for Minecraft 1.20.1 (blaze3d): a stack of 2D transforms (translate/scale) applied to GUI drawing.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new AffineTransform()); }

    public void m_85836_() { stack.push(new AffineTransform(stack.peek())); }

    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack popped past its root");
        stack.pop();
    }

    /** z only orders depth in Minecraft; draw order does that here, so it is dropped. */
    public void m_252880_(float x, float y, float z) { stack.peek().translate(x, y); }

    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y); }

    /** Rotations are about 3D model axes; GUI drawing here is flat, so they have no effect. */
    public void m_252781_(Quaternionf rotation) {}

    /** The current transform from GUI coordinates (host-internal). */
    public AffineTransform currentTransform() { return new AffineTransform(stack.peek()); }
}
