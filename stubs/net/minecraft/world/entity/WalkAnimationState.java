// Stand-in for the host (Minecraft): the limb swing of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    public float speed, position;

    public void m_267771_(float speed) { this.speed = speed; }

    /** One tick: the speed moves toward target by factor, and the limbs swing on by the new speed. */
    public void m_267566_(float target, float factor) {
        speed += (target - speed) * factor;
        position += speed;
    }
}
