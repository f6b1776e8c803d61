/*
 * Tests the timing and filtering rules under the jobs. It covers how playback places an impostor
 * between or past its samples, and how swing numbers advance on the server. It also covers which
 * impostors a frame skips or drops. The playback tests move the client's game time around the
 * newest sample and infer the drawn distance from the draw's scale.
 */
package com.oblavo;

import static org.junit.jupiter.api.Assertions.*;

import com.oblavo.client.player.PlayerImpostorManager;
import com.oblavo.network.BhPlayerNetwork;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher.Draw;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: playback timing, swing edges and what is left undrawn. */
class RulesTest {
    final HostWorld host = new HostWorld();

    /** Samples at x = 600 and, two ticks later, x = 610; the render runs interpDelayTicks (3) behind. */
    private void twoSamplesTwoTicksApart(ServerPlayer p) {
        host.apply(p);
        host.client.gameTime += 2;
        p.m_6034_(610, 64, 0);
        // The newer sample also faces yaw 90.
        p.m_146922_(90f);
        host.apply(p);
    }

    private float distanceAt(long ticksAfterNewest) {
        // The clock is put back after the frame, so later calls measure from the same newest
        // sample.
        host.client.gameTime += ticksAfterNewest;
        List<Draw> draws = host.frame();
        host.client.gameTime -= ticksAfterNewest;
        // The scale is R / distance with R = 182.4 at render distance 12, so R / scale gives the
        // playback distance.
        return 182.4f / draws.get(0).scale().x;
    }

    @Test
    void playbackInterpolatesBetweenSamplesAndClampsExtrapolation() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        twoSamplesTwoTicksApart(alice);
        // Render time is 2 - 3 = -1 tick from the newest sample, which is one tick after the older
        // one, so the position is 600 + 10 * 1/2 = 605.
        assertEquals(605, distanceAt(2), 1e-2, "one tick after the older sample, halfway");
        // Render time is 8 - 3 = 5 ticks past the newest sample, clamped to 2 ticks at 5 blocks a
        // tick: 610 + 10 = 620.
        assertEquals(620, distanceAt(8), 1e-2, "5 ticks past the newest, held at maxExtrapTicks (2) of 5 blocks a tick");
    }

    @Test
    void anImpostorFirstDrawnAtTheNewestSampleFacesItsYaw() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        twoSamplesTwoTicksApart(alice);
        // Render time is 3 - 3 = 0, exactly the newest sample, and a first-drawn impostor takes
        // its yaw without smoothing.
        host.client.gameTime += 3;
        assertEquals(90f, host.frame().get(0).entity().m_146908_(), 1e-4);
    }

    @Test
    void everyReceiverOfATickSeesTheSameSwingSeqAndOnlyRisingEdgesCount() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        host.player("Bob", host.overworld, 0, 64, 600);
        alice.f_20911_ = true;
        // Self and Bob each receive Alice once, and both see the same number and hand.
        assertEquals(List.of("1/0", "1/0"), aliceSwingSeqs(alice));
        assertEquals(List.of("1/0", "1/0"), aliceSwingSeqs(alice), "a held swing keeps its number");
        alice.f_20911_ = false;
        // This broadcast with the flag cleared lets the next set flag count as a new rising edge.
        aliceSwingSeqs(alice);
        alice.f_20911_ = true; alice.f_20912_ = InteractionHand.OFF_HAND;
        // The new swing raises the number to 2 and sends the off hand as 1.
        assertEquals(List.of("2/1", "2/1"), aliceSwingSeqs(alice));
    }

    /** Alice's swingSeq/swingHand as each receiver got them. */
    private List<String> aliceSwingSeqs(ServerPlayer alice) {
        List<SimpleChannel.Sent> sent = JobsTest.endTicksUntilSent(host);
        // Alice's own packet never lists her, so only the other receivers are read.
        return sent.stream().filter(s -> s.to() != alice)
                .flatMap(s -> ((BhPlayerNetwork.S2CPlayerSnapshots) s.message()).snapshots.stream())
                .filter(s -> s.uuid.equals(alice.m_20148_())).map(s -> s.swingSeq + "/" + s.swingHand).toList();
    }

    @Test
    void skipsTheNearTheRealAndThoseOverTheCap() {
        ServerPlayer near = host.player("Near", host.overworld, 0, 64, 0.5);
        ServerPlayer five = host.player("Five", host.overworld, 5, 64, 0);
        ServerPlayer real = host.player("Real", host.overworld, 600, 64, 0);
        host.apply(near, five, real, host.player("Far", host.overworld, -600, 64, 0));
        host.client.players.add(new RemotePlayer(host.client, real.m_36316_()));
        host.client.gameTime++;
        // Near is 0.5 blocks away, Five 5, Far 600, and Real has a RemotePlayer loaded in the
        // client level.
        assertEquals(2, host.frame().size(), "Five and Far; Near is inside the 0.75 fuse and Real is in the level");
        // A threshold of 6 also hides Five, which is 5 blocks away, and leaves Far.
        PlayerImpostorManager.MIN_THRESHOLD.set(6.0);
        host.client.gameTime++;
        assertEquals(1, host.frame().size());
        PlayerImpostorManager.MIN_THRESHOLD.set(0.0);
        // With the threshold back at 0, Five and Far qualify again, but the cap allows only one
        // draw.
        PlayerImpostorManager.MAX_GHOSTS.set(1);
        host.client.gameTime++;
        assertEquals(1, host.frame().size());
    }

    @Test
    void skipsAnotherDimensionAndDropsImpostorsStaleOver200Ticks() {
        host.apply(host.player("Alice", host.overworld, 600, 64, 0));
        // A client level in another dimension draws nothing. Its game time is one tick ahead so
        // the frame is a new one, and the overworld clock is left untouched.
        host.mc.f_91073_ = new ClientLevel(HostWorld.NETHER);
        host.mc.f_91073_.gameTime = host.client.gameTime + 1;
        assertTrue(host.frame().isEmpty());
        host.mc.f_91073_ = host.client;
        host.client.gameTime += 200;
        // The frame is 200 ticks after the sample and still draws; at 201 ticks the impostor is
        // gone.
        assertEquals(1, host.frame().size());
        host.client.gameTime += 1;
        assertTrue(host.frame().isEmpty());
        // Going back to 191 ticks still draws nothing, so the stale impostor was removed rather
        // than filtered by age.
        host.client.gameTime -= 10;
        assertTrue(host.frame().isEmpty(), "dropped, not only hidden");
    }
}
