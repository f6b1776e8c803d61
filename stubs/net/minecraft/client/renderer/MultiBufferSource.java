// Stand-in for the host (Minecraft): where rendered vertices go; nothing is drawn here.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {}
}
