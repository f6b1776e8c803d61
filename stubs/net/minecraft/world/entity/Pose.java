// Stand-in for the host (Minecraft): the poses the mod sets.
package net.minecraft.world.entity;

public enum Pose { STANDING, FALL_FLYING, SWIMMING, CROUCHING }
