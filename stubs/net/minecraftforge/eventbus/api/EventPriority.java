// Stand-in for the host (Forge): an event handler's priority.
package net.minecraftforge.eventbus.api;

public enum EventPriority { NORMAL }
