package com.oblavo;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.oblavo.client.player.BhBvrPlayerRenderHook;
import com.oblavo.client.player.IvGhostSuppressClient;
import com.oblavo.client.player.PlayerImpostorManager;
import com.oblavo.network.BhPlayerNetwork;
import com.oblavo.server.BhPlayerGhostBroadcaster;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher.Draw;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Plays the host for the example and the tests: it loads the mod as Forge does, holds a server
 * with an overworld and a nether, the client's view of the overworld with the local player at
 * (0, 64, 0), and fires the events the host fires.
 */
public final class HostWorld {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
    /**
     * Loading each class with initialisation runs its static setup, as Forge loads its
     * subscribers; a missing one fails the host at once.
     */
    private static final String[] SUBSCRIBERS = {
            "com.oblavo.client.BHClientOnly", "com.oblavo.client.BHClientEventHandlersForge",
            "com.oblavo.client.BHClientLifecycle", "com.oblavo.client.player.BhBvrPlayerRenderHook",
            "com.oblavo.server.BhPlayerGhostBroadcaster"};
    /**
     * Shared by all worlds, so each clock starts 100,000 past the last: 101000, then 201000.
     */
    private static long nextStart = 1000;

    static {
        // Forge constructs the @Mod class, then loads each @Mod.EventBusSubscriber class.
        new BhOblavoMod();
        try {
            for (String name : SUBSCRIBERS) Class.forName(name, true, HostWorld.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public final Minecraft mc = Minecraft.m_91087_();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel overworld = new ServerLevel(OVERWORLD), nether = new ServerLevel(NETHER);
    public final ClientLevel client = new ClientLevel(OVERWORLD);
    public final ServerPlayer self;
    private final PoseStack pose = new PoseStack();

    public HostWorld() {
        server.levels.add(overworld);
        server.levels.add(nether);
        self = player("Self", overworld, 0, 64, 0);
        LocalPlayer local = new LocalPlayer(self.m_36316_());
        client.players.add(local);
        // Each world starts at its own time, so no frame repeats one of an earlier world.
        client.gameTime = nextStart += 100_000;
        // Minecraft is one shared instance, so each world points its level, player and camera at
        // itself.
        mc.f_91073_ = client;
        mc.f_91074_ = local;
        mc.f_91063_.m_109153_().position = new Vec3(0, 64, 0);
        // Clear what earlier worlds left in shared static state: sent packets, impostors,
        // suppression and config changed by tests.
        SimpleChannel.SENT.clear();
        PlayerImpostorManager.get().clearAll();
        // null lifts suppression, so every impostor is drawn.
        IvGhostSuppressClient.acceptSnapshot(null);
        PlayerImpostorManager.ENABLED.set(true);
        PlayerImpostorManager.MAX_GHOSTS.set(64);
        PlayerImpostorManager.MIN_THRESHOLD.set(0.0);
        PlayerImpostorManager.FORCE_SKIN_LAYERS.set(true);
        PlayerImpostorManager.SHOW_CAPE_LAYER.set(false);
    }

    public ServerPlayer player(String name, ServerLevel level, double x, double y, double z) {
        // A random id keeps every player distinct even under the same name.
        ServerPlayer p = new ServerPlayer(new GameProfile(UUID.randomUUID(), name));
        p.m_6034_(x, y, z);
        level.players.add(p);
        return p;
    }

    /** One server tick, START and END, then one client tick. */
    public void tick() {
        // START never sends; the broadcast goes out on END ticks.
        BhPlayerGhostBroadcaster.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        BhPlayerGhostBroadcaster.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        // The client clock moves after the server tick, so the next frame counts as new.
        client.gameTime++;
    }

    /** A snapshot packet of these players in the overworld, as the broadcaster builds it, applied on the client now. */
    public void apply(ServerPlayer... players) { PlayerImpostorManager.get().applySnapshot(packet(OVERWORLD, players)); }

    public static BhPlayerNetwork.S2CPlayerSnapshots packet(ResourceKey<Level> dimension, ServerPlayer... players) {
        var pkt = new BhPlayerNetwork.S2CPlayerSnapshots();
        pkt.dimension = dimension.m_135782_();
        for (ServerPlayer p : players) pkt.snapshots.add(new BhPlayerNetwork.Snapshot(p, 0, null, p.m_6117_(), p.m_21212_(), p.m_7655_()));
        return pkt;
    }

    /** One frame at this stage; answers what the renderer was asked to draw. */
    public List<Draw> frame(RenderLevelStageEvent.Stage stage, float partialTick) {
        var calls = mc.m_91290_().calls;
        // Cleared first and copied out, so the list holds this frame's draws only and outlives the
        // next frame.
        calls.clear();
        BhBvrPlayerRenderHook.onOpaquePass(new RenderLevelStageEvent(stage, pose, partialTick));
        return new ArrayList<>(calls);
    }

    /**
     * Partial tick 0, at the cutout stage where impostors are drawn.
     */
    public List<Draw> frame() { return frame(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, 0.0f); }
}
