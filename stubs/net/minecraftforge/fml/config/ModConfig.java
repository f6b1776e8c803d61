// Stand-in for the host (Forge): the kinds of mod config.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { CLIENT }
}
