// Stand-in for the host (Minecraft): a level on the server and the players in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension) { super(dimension, false); }

    public List<ServerPlayer> m_6907_() { return players; }
}
