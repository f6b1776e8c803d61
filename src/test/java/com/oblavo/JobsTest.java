/*
 * Tests each job of the mod end to end through a fresh HostWorld per test. Server ticks build and
 * send snapshot packets, the client applies them as impostors, and render events ask the
 * dispatcher to draw them. Client lifecycle and join events then clear or remove those impostors,
 * and suppression sets hide them. Before almost every frame a test advances the client's game
 * time, because a second frame at the same game time draws nothing.
 */
package com.oblavo;

import static org.junit.jupiter.api.Assertions.*;

import com.oblavo.client.BHClientEventHandlersForge;
import com.oblavo.client.BHClientLifecycle;
import com.oblavo.client.player.IvGhostSuppressClient;
import com.oblavo.client.player.PlayerImpostorManager;
import com.oblavo.network.BhPlayerNetwork;
import com.oblavo.server.BhPlayerGhostBroadcaster;

import io.netty.buffer.Unpooled;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher.Draw;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

/** One test for each job of ../shared/jobs.md, through the mod as the host joins it. */
class JobsTest {
    /**
     * A shield's use animation is BLOCK, which lets an impostor using it in the off hand count as
     * blocking.
     */
    static final ItemStack SHIELD = new ItemStack(ResourceLocation.fromNamespaceAndPath("minecraft", "shield"), 1, UseAnim.BLOCK);
    static final ItemStack HELMET = new ItemStack(ResourceLocation.fromNamespaceAndPath("minecraft", "iron_helmet"), 1, UseAnim.NONE);

    final HostWorld host = new HostWorld();

    /**
     * Collects the ids of drawn entities into a set, so a duplicate draw of one player is not
     * counted twice.
     */
    static Set<UUID> drawn(List<Draw> draws) {
        Set<UUID> ids = new HashSet<>();
        for (Draw d : draws) ids.add(d.entity().m_20148_());
        return ids;
    }

    @Test
    void load() {
        assertEquals("oblavo", BhOblavoMod.class.getAnnotation(Mod.class).value());
        // HostWorld's static block constructed the mod and loaded the subscribers, so the client
        // config must already be registered here.
        assertSame(PlayerImpostorManager.CLIENT_SPEC, ModLoadingContext.get().configs.get(ModConfig.Type.CLIENT));
        // ENABLED, MIN_THRESHOLD, MAX_GHOSTS and the two skin-layer flags are values HostWorld's
        // constructor sets. The other six come unchanged from the config.
        assertEquals(List.of(true, 768.0, 0.0, 3, 2, 1.0, 0.9, 1.0, 64, true, false), List.of(
                PlayerImpostorManager.ENABLED.get(), PlayerImpostorManager.MAX_DISTANCE.get(), PlayerImpostorManager.MIN_THRESHOLD.get(),
                PlayerImpostorManager.INTERP_DELAY_TICKS.get(), PlayerImpostorManager.MAX_EXTRAP_TICKS.get(),
                PlayerImpostorManager.ANGLE_SMOOTHING_GAIN.get(), PlayerImpostorManager.ANGLE_SMOOTHING_TAU_TICKS.get(),
                PlayerImpostorManager.ANIM_RATE_SCALE.get(), PlayerImpostorManager.MAX_GHOSTS.get(),
                PlayerImpostorManager.FORCE_SKIN_LAYERS.get(), PlayerImpostorManager.SHOW_CAPE_LAYER.get()));
    }

    @Test
    void broadcastSendsEachPlayerTheOthersOfItsLevelEverySecondEndTick() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        // Self, Alice and Bob share the overworld. Carol is alone in the nether and has no other
        // players to receive.
        host.player("Bob", host.overworld, 0, 64, 900);
        host.player("Carol", host.nether, 0, 64, 0);
        alice.usingItem = true;
        alice.usedItemHand = InteractionHand.OFF_HAND;
        // A negative remaining use count goes out as 0, as asserted below.
        alice.useItemRemaining = -3;
        alice.m_8061_(EquipmentSlot.OFFHAND, SHIELD);

        // A START tick never broadcasts.
        BhPlayerGhostBroadcaster.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.START, host.server));
        assertTrue(SimpleChannel.SENT.isEmpty());
        List<SimpleChannel.Sent> sent = endTicksUntilSent(host);
        // One packet goes to each overworld player, and none goes to Carol.
        assertEquals(3, sent.size());
        for (SimpleChannel.Sent s : sent) {
            var pkt = (BhPlayerNetwork.S2CPlayerSnapshots) s.message();
            assertEquals(host.overworld.m_46472_().m_135782_(), pkt.dimension);
            Set<UUID> others = new HashSet<>();
            for (ServerPlayer p : host.overworld.players) if (p != s.to()) others.add(p.m_20148_());
            Set<UUID> got = new HashSet<>();
            for (var snap : pkt.snapshots) {
                got.add(snap.uuid);
                if (snap.uuid.equals(alice.m_20148_())) {
                    assertTrue(snap.usingItem);
                    assertEquals(0, snap.useRemaining);
                    // The off hand is sent as hand 1.
                    assertEquals(1, snap.usingHand);
                    assertSame(UseAnim.BLOCK, snap.offHand.m_41780_());
                }
            }
            assertEquals(others, got);
        }
        SimpleChannel.SENT.clear();
        // The END tick right after one that sent is an odd one, so nothing goes out.
        BhPlayerGhostBroadcaster.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, host.server));
        assertTrue(SimpleChannel.SENT.isEmpty(), "odd END ticks send nothing");
    }

    /** Fires END ticks until a batch goes out (at most two, as the broadcast is on every second one). */
    static List<SimpleChannel.Sent> endTicksUntilSent(HostWorld host) {
        // The loop ends after the first END tick that sends, and after two ticks at most. The copy
        // keeps the batch after later clears of SENT, and the result is empty if neither tick
        // sent.
        SimpleChannel.SENT.clear();
        for (int i = 0; i < 2 && SimpleChannel.SENT.isEmpty(); i++) {
            BhPlayerGhostBroadcaster.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, host.server));
        }
        return List.copyOf(SimpleChannel.SENT);
    }

    @Test
    void wireKeepsEveryFieldAndItsHandlerAppliesTheSnapshot() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600.5, 64.25, -3.75);
        // The four angles come back in the yaw, pitch, bodyYaw and headYaw fields, in the order
        // the assertion below lists them.
        alice.m_146922_(12f); alice.m_146926_(-7f); alice.f_20883_ = 33f; alice.m_5616_(44f);
        alice.shiftKeyDown = true; alice.fallFlying = true;
        alice.m_8061_(EquipmentSlot.HEAD, HELMET);
        var pkt = HostWorld.packet(HostWorld.OVERWORLD, alice);
        var snap = pkt.snapshots.get(0);
        // A null name is decoded as an empty string. A swingSeq of 300 comes back whole, so it is
        // not written as one byte.
        snap.name = null; snap.swingSeq = 300; snap.swingHand = 1; snap.useRemaining = 7; snap.usingItem = true;

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        BhPlayerNetwork.S2CPlayerSnapshots.encode(pkt, buf);
        var back = BhPlayerNetwork.S2CPlayerSnapshots.decode(buf);
        var got = back.snapshots.get(0);
        assertEquals(pkt.dimension, back.dimension);
        // Sneaking and fall-flying come back set, sprinting and swimming do not, and usingHand is
        // 0 because Alice holds nothing in use.
        assertEquals(List.of(snap.uuid, "", 600.5, 64.25, -3.75, 12f, -7f, 33f, 44f, true, false, false, true, true, 7, (byte) 0, 300, (byte) 1),
                List.of(got.uuid, got.name, got.x, got.y, got.z, got.yaw, got.pitch, got.bodyYaw, got.headYaw, got.sneaking, got.sprinting,
                        got.swimming, got.fallFlying, got.usingItem, got.useRemaining, got.usingHand, got.swingSeq, got.swingHand));
        assertEquals(HELMET.item, got.head.item);
        assertTrue(got.mainHand.m_41619_());

        // Sending to the local player hands the packet to the client's handler, which applies it
        // at once.
        BhPlayerNetwork.sendTo(host.self, HostWorld.packet(HostWorld.OVERWORLD, alice));
        host.client.gameTime++;
        assertEquals(Set.of(alice.m_20148_()), drawn(host.frame()));
    }

    @Test
    void applyBuildsOneImpostorPerOtherPlayerWithItsState() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        alice.usingItem = true;
        alice.usedItemHand = InteractionHand.OFF_HAND;
        alice.m_8061_(EquipmentSlot.OFFHAND, SHIELD);
        alice.m_8061_(EquipmentSlot.HEAD, HELMET);
        alice.shiftKeyDown = true; alice.swimming = true; alice.sprinting = true;
        // Self is in the packet but gets no impostor, so only Alice is drawn.
        var pkt = HostWorld.packet(HostWorld.OVERWORLD, host.self, alice);
        pkt.snapshots.get(1).swingSeq = 1;
        PlayerImpostorManager.get().applySnapshot(pkt);
        alice.m_6034_(0, 64, 900);
        // This packet is for the nether while the client is in the overworld, so Alice's impostor
        // stays at x = 600.
        PlayerImpostorManager.get().applySnapshot(HostWorld.packet(HostWorld.NETHER, alice));
        host.client.gameTime++;

        List<Draw> draws = host.frame();
        assertEquals(1, draws.size());
        var imp = (LivingEntity) draws.get(0).entity();
        assertEquals(alice.m_20148_(), imp.m_20148_());
        assertEquals(600, imp.m_20185_(), 1e-9, "a packet of another dimension changes nothing");
        assertSame(HELMET.item, imp.m_6844_(EquipmentSlot.HEAD).item);
        // The snapshot's using, sneaking, swimming and sprinting flags and its swingSeq of 1 show
        // on this impostor.
        assertTrue(imp.m_20142_());
        // Swimming outranks sneaking for the pose.
        assertSame(Pose.SWIMMING, imp.m_20089_());
        // It is blocking because the hand in use, the off hand, holds a BLOCK item.
        assertTrue(imp.m_21254_());
        assertTrue(imp.m_21324_(1.0f) > 0, "the swing started");

        alice.fallFlying = true;
        // The same impostor object is updated in place, so the reference taken above sees every
        // later snapshot. Fall-flying outranks swimming and sneaking.
        host.apply(alice);
        assertSame(Pose.FALL_FLYING, imp.m_20089_());
        alice.fallFlying = false; alice.swimming = false; alice.usedItemHand = InteractionHand.MAIN_HAND;
        host.apply(alice);
        // With fall-flying and swimming cleared, the remaining sneak flag gives CROUCHING.
        assertSame(Pose.CROUCHING, imp.m_20089_());
        assertFalse(imp.m_21254_(), "no BLOCK item in the hand in use");
    }

    @Test
    void renderDrawsEachImpostorOnTheSphereOnceAFrameWhileEnabled() {
        ServerPlayer alice = host.player("Alice", host.overworld, 0, 64, 600);
        // Six ticks give three broadcasts, enough samples for playback to place Alice.
        for (int i = 0; i < 6; i++) host.tick();

        // The AFTER_SKY stage draws nothing; only the later cutout stage does.
        assertTrue(host.frame(RenderLevelStageEvent.Stage.AFTER_SKY, 0.0f).isEmpty());
        List<Draw> draws = host.frame();
        assertEquals(Set.of(alice.m_20148_()), drawn(draws));
        // R = min(max(64, 12 * 16 * 0.95), 768) = 182.4, at distance 600.
        assertEquals(182.4f, draws.get(0).translation().z, 1e-3);
        assertEquals(0f, draws.get(0).translation().x, 1e-3);
        assertEquals(182.4f / 600, draws.get(0).scale().x, 1e-5);
        assertTrue(host.frame().isEmpty(), "the same frame again draws nothing");

        var imp = (Player) draws.get(0).entity();
        // The config flags are read at each check, so flipping them changes the layers of an
        // existing impostor at once.
        assertTrue(imp.m_36170_(PlayerModelPart.HAT));
        assertFalse(imp.m_36170_(PlayerModelPart.CAPE));
        PlayerImpostorManager.SHOW_CAPE_LAYER.set(true);
        assertTrue(imp.m_36170_(PlayerModelPart.CAPE));
        PlayerImpostorManager.FORCE_SKIN_LAYERS.set(false);
        assertFalse(imp.m_36170_(PlayerModelPart.HAT));

        // Disabling stops drawing without waiting for new snapshots.
        PlayerImpostorManager.ENABLED.set(false);
        host.client.gameTime++;
        assertTrue(host.frame().isEmpty());
    }

    @Test
    void aRealEntityJoiningTheClientLevelRemovesItsImpostor() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        host.apply(alice);
        RemotePlayer real = new RemotePlayer(host.client, alice.m_36316_());
        // A join on a server level removes nothing; the impostor goes only when the real entity
        // joins the client level.
        BHClientEventHandlersForge.onEntityJoinLevel(new EntityJoinLevelEvent(real, host.overworld));
        host.client.gameTime++;
        assertEquals(1, host.frame().size(), "a join on a server level removes nothing");
        BHClientEventHandlersForge.onEntityJoinLevel(new EntityJoinLevelEvent(real, host.client));
        host.client.gameTime++;
        assertTrue(host.frame().isEmpty());
    }

    @Test
    void leavingClearsEveryImpostor() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        host.apply(alice);
        // Only unloading the client's own level clears impostors. Logging out clears them too,
        // shown by a second impostor built for the next step.
        BHClientLifecycle.onLevelUnload(new LevelEvent.Unload(host.overworld));
        host.client.gameTime++;
        assertEquals(1, host.frame().size(), "unloading a server level clears nothing");
        BHClientLifecycle.onLevelUnload(new LevelEvent.Unload(host.client));
        host.client.gameTime++;
        assertTrue(host.frame().isEmpty());

        host.apply(alice);
        BHClientLifecycle.onClientLogout(new ClientPlayerNetworkEvent.LoggingOut());
        host.client.gameTime++;
        assertTrue(host.frame().isEmpty());
    }

    @Test
    void suppressionHidesExactlyTheLatestSet() {
        ServerPlayer alice = host.player("Alice", host.overworld, 600, 64, 0);
        ServerPlayer bob = host.player("Bob", host.overworld, 0, 64, 600);
        host.apply(alice, bob);
        // Each set replaces the last rather than adding to it: hiding Bob shows Alice again. An
        // empty set and a null set both show everyone.
        IvGhostSuppressClient.acceptSnapshot(Set.of(alice.m_20148_()));
        host.client.gameTime++;
        assertEquals(Set.of(bob.m_20148_()), drawn(host.frame()));
        IvGhostSuppressClient.acceptSnapshot(Set.of(bob.m_20148_()));
        host.client.gameTime++;
        assertEquals(Set.of(alice.m_20148_()), drawn(host.frame()));
        IvGhostSuppressClient.acceptSnapshot(Set.of());
        host.client.gameTime++;
        assertEquals(2, host.frame().size());
        IvGhostSuppressClient.acceptSnapshot(Set.of(bob.m_20148_()));
        IvGhostSuppressClient.acceptSnapshot(null);
        host.client.gameTime++;
        assertEquals(2, host.frame().size());
    }
}
