// Stand-in for the host (Minecraft): the client's level and the players loaded in it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final List<Player> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public Player m_46003_(UUID id) {
        for (Player p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
