// Stand-in for the host (Minecraft): light lookup; every position is fully lit here.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Always full light, unlike Minecraft, which reads the level.
     */
    public static int m_109541_(Level level, BlockPos pos) { return FULL_BRIGHT; }
}
