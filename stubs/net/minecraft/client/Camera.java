// Stand-in for the host (Minecraft): the camera, at a position the host sets.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position = new Vec3(0, 0, 0);

    public Vec3 m_90583_() { return position; }
}
