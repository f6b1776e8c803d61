// Stand-in for the host (Minecraft): the client's options.
package net.minecraft.client;

public class Options {
    public int renderDistance = 12;

    public int m_193772_() { return renderDistance; }
}
