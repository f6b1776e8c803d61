/*
 * Runs four scripted stages on a HostWorld and prints the draw calls of the final frame of each
 * stage. Alice waits 600 blocks east, Bob walks from 500 blocks away, and Carol is alone in the
 * nether. Each printed line gives a player's draw position and scale.
 */
package com.oblavo;

import com.oblavo.client.BHClientEventHandlersForge;
import com.oblavo.client.BHClientLifecycle;
import com.oblavo.client.player.IvGhostSuppressClient;

import java.util.List;
import java.util.Set;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher.Draw;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Plays the host through every job and prints what the renderer was asked to draw in the last frame of each step. */
public final class BhOblavoExample {
    public static void main(String[] args) {
        HostWorld host = new HostWorld();
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        ServerPlayer bob = host.player("Bob", host.overworld, -300, 64, -400);
        host.player("Carol", host.nether, 50, 64, 50);
        // With the render distance of 12 chunks, this is 12 * 16 * 0.95 = 182.4, which is inside
        // the 64 to 768 clamp; the value is only printed.
        double radius = Math.min(Math.max(64, host.mc.f_91066_.m_193772_() * 16 * 0.95), 768);
        System.out.printf("Self at (0, 64, 0); impostors are drawn at radius R = %.1f. Alice is 600 blocks away, Bob 500 (walking), Carol is in the nether.%n", radius);

        step(host, "1. broadcast, apply and render", 40, bob);
        IvGhostSuppressClient.acceptSnapshot(Set.of(alice.m_20148_()));
        step(host, "2. Alice suppressed", 4, bob);

        // An empty set lifts the suppression. Bob, added to the client's players and announced by
        // a join event on the client level, then loses his impostor.
        IvGhostSuppressClient.acceptSnapshot(Set.of());
        RemotePlayer realBob = new RemotePlayer(host.client, bob.m_36316_());
        host.client.players.add(realBob);
        BHClientEventHandlersForge.onEntityJoinLevel(new EntityJoinLevelEvent(realBob, host.client));
        step(host, "3. suppression lifted; Bob enters the client level as a real player", 4, bob);

        BHClientLifecycle.onClientLogout(new ClientPlayerNetworkEvent.LoggingOut());
        // Without a new game time, this frame would repeat the last one and draw nothing.
        host.client.gameTime++;
        print("4. logged out", host.frame());
    }

    private static void step(HostWorld host, String title, int ticks, ServerPlayer walker) {
        List<Draw> last = List.of();
        for (int i = 0; i < ticks; i++) {
            // Bob moves 0.2 blocks east before each server tick, so a 40-tick stage carries him 8
            // blocks.
            walker.m_6034_(walker.m_20185_() + 0.2, walker.m_20186_(), walker.m_20189_());
            host.tick();
            // This pass draws nothing; only the cutout pass's draws are kept, so a stage of zero
            // ticks prints "(nothing drawn)".
            host.frame(RenderLevelStageEvent.Stage.AFTER_SKY, 0.5f);
            last = host.frame(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, 0.5f);
        }
        print(title, last);
    }

    private static void print(String title, List<Draw> draws) {
        System.out.println(title + ":");
        if (draws.isEmpty()) System.out.println("  (nothing drawn)");
        for (Draw d : draws) {
            System.out.printf("  %-6s drawn at (%.2f, %.2f, %.2f), scale %.4f%n", ((Player) d.entity()).m_36316_().getName(),
                    d.translation().x, d.translation().y, d.translation().z, d.scale().x);
        }
    }
}
