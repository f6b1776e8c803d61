// Stand-in for the host (Minecraft): an entity's id, position, rotations and flags; no physics.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {
    public UUID uuid = UUID.randomUUID();
    public double x, y, z, xo, yo, zo;
    public float yRot, xRot, yRotO, xRotO;
    public boolean invisible, shiftKeyDown, sprinting, swimming;
    public Pose pose = Pose.STANDING;

    public UUID m_20148_() { return uuid; }

    /**
     * The game's setPos also moves the bounding box and cached block position; here only the three
     * coordinates change.
     */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }

    public void m_146867_() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; }

    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_6047_() { return m_20089_() == Pose.CROUCHING; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6069_() { return swimming; }
    public boolean m_6067_() { return m_20089_() == Pose.SWIMMING; }
    public Pose m_20089_() { return pose; }
}
