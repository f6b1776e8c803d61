// Stand-in for the host (Minecraft): the entity renderer. It draws nothing and records each call
// with the translation and scale of the pose on top of the PoseStack.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class EntityRenderDispatcher {
    public record Draw(Entity entity, Vector3f translation, Vector3f scale) {}

    public final List<Draw> calls = new ArrayList<>();

    /**
     * Ignores x, y and z, which Minecraft adds to the pose.
     */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                            PoseStack pose, MultiBufferSource buffers, int packedLight) {
        Matrix4f top = pose.stack.peek();
        calls.add(new Draw(entity, top.getTranslation(new Vector3f()), top.getScale(new Vector3f())));
    }
}
