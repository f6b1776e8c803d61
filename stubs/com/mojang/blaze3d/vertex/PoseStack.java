// Stand-in for the host (Mojang blaze3d): a stack of JOML pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    /** The pose matrices, the top one first. */
    public final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); }
    public void m_85837_(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }
    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public void m_85849_() { stack.pop(); }
}
