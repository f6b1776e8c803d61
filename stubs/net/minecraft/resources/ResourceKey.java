// Stand-in for the host (Minecraft): a typed key such as a level's dimension, equal by value.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public ResourceLocation m_135782_() { return location; }
}
