// Stand-in for the host (Forge): level events; Unload fires when a level is unloaded.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;

public class LevelEvent {
    private final Level level;

    public LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public static class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
