// Stand-in for the host (Minecraft): an item's use animation.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, BLOCK }
