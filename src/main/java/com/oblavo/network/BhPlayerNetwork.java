/*
 * Defines one client-bound channel that carries per-dimension snapshots of player state. On the
 * server, a Snapshot is built from a ServerPlayer plus swing and item-use state passed in by the
 * caller, gathered into an S2CPlayerSnapshots and sent with sendTo. The client decodes it and
 * hands it to PlayerImpostorManager.applySnapshot on the main thread. register must run before any
 * send, since it binds the message class to its id and codec.
 */
package com.oblavo.network;

import com.oblavo.client.player.PlayerImpostorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class BhPlayerNetwork {
    private BhPlayerNetwork() {}

    /**
     * Both sides accept only this exact string, so peers whose strings differ fail the version
     * check; change it whenever the wire layout below changes.
     */
    private static final String NET_VERSION = "1";
    private static int nextId = 0;
    /**
     * Ids are handed out in registration order starting at 0, so both sides must register messages
     * in the same order.
     */
    private static int id() { return nextId++; }

    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("oblavo", "player_bvr"))
            .networkProtocolVersion(() -> NET_VERSION)
            .clientAcceptedVersions(v -> NET_VERSION.equals(v))
            .serverAcceptedVersions(v -> NET_VERSION.equals(v))
            .simpleChannel();

    /**
     * Registers the only message, server-to-client, so on the first call it takes id 0.
     */
    public static void register() {
        CHANNEL.messageBuilder(S2CPlayerSnapshots.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CPlayerSnapshots::encode)
                .decoder(S2CPlayerSnapshots::decode)
                .consumerMainThread(S2CPlayerSnapshots::handle)
                .add();
    }

    /**
     * Sends to this one player's connection only; msg must be a registered message type, which
     * here means S2CPlayerSnapshots.
     */
    public static void sendTo(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    // ================= Messages =================

    /** Full snapshot for one level (dimension). */
    public static class S2CPlayerSnapshots {
        public ResourceLocation dimension;
        public final List<Snapshot> snapshots = new ArrayList<>();
        public S2CPlayerSnapshots() {}
        /**
         * Writes the dimension, then the record count, then each record in list order; for
         * example, two snapshots go out as dimension, 2, record, record.
         */
        public static void encode(S2CPlayerSnapshots pkt, FriendlyByteBuf buf) {
            buf.m_130085_(pkt.dimension);
            buf.m_130130_(pkt.snapshots.size());
            for (Snapshot s : pkt.snapshots) Snapshot.encode(s, buf);
        }
        /**
         * Reads the same layout back: the dimension, the count n, then exactly n records appended
         * in order; an n of 0 yields an empty list.
         */
        public static S2CPlayerSnapshots decode(FriendlyByteBuf buf) {
            S2CPlayerSnapshots p = new S2CPlayerSnapshots();
            p.dimension = buf.m_130281_();
            int n = buf.m_130242_();
            for (int i = 0; i < n; i++) p.snapshots.add(Snapshot.decode(buf));
            return p;
        }
        public static void handle(S2CPlayerSnapshots pkt, Supplier<NetworkEvent.Context> ctx) {
            // The network thread only queues the apply step, so the impostor manager is touched on
            // the client main thread. The packet is marked handled at once, not after the queued
            // work runs.
            ctx.get().enqueueWork(() -> PlayerImpostorManager.get().applySnapshot(pkt));
            ctx.get().setPacketHandled(true);
        }
    }

    /** One player record. */
    public static class Snapshot {
        public UUID uuid;
        public String name;

        public double x, y, z;
        public float yaw, pitch;     // look
        public float bodyYaw, headYaw;
        public boolean sneaking, sprinting, swimming, fallFlying;

        /**
         * Every equipment slot starts with this same stack constant, so a Snapshot from the no-arg
         * constructor has a non-null stack in each slot before decode fills it.
         */
        public ItemStack mainHand = ItemStack.f_41583_;
        public ItemStack offHand  = ItemStack.f_41583_;
        public ItemStack head     = ItemStack.f_41583_;
        public ItemStack chest    = ItemStack.f_41583_;
        public ItemStack legs     = ItemStack.f_41583_;
        public ItemStack feet     = ItemStack.f_41583_;

        // Continuous use/swing state
        public boolean usingItem = false;
        public int useRemaining = 0;      // remaining use ticks, never negative
        public byte usingHand  = 0;       // 0=main,1=off
        public int swingSeq    = 0;       // swing sequence number, never negative
        public byte swingHand  = 0;       // 0=main,1=off

        public Snapshot() {}

        /**
         * Reads position, rotations, pose flags and six equipment slots from the player. Swing and
         * use state are not read from the player; the caller passes them in.
         */
        public Snapshot(
                ServerPlayer p,
                int swingSeq,
                InteractionHand swingHand,
                boolean usingItem,
                int useRemaining,
                InteractionHand usingHand
        ) {
            this.uuid = p.m_20148_();
            this.name = p.m_36316_().getName();
            this.x = p.m_20185_(); this.y = p.m_20186_(); this.z = p.m_20189_();
            this.yaw = p.m_146908_(); this.pitch = p.m_146909_();
            this.bodyYaw = p.f_20883_; this.headYaw = p.m_6080_();
            this.sneaking = p.m_6144_(); this.sprinting = p.m_20142_();
            this.swimming = p.m_6069_(); this.fallFlying = p.m_21255_();

            // The slots are read in the order encode writes them: main hand, off hand, head,
            // chest, legs, feet.
            this.mainHand = p.m_6844_(EquipmentSlot.MAINHAND).m_41777_();
            this.offHand  = p.m_6844_(EquipmentSlot.OFFHAND).m_41777_();
            this.head     = p.m_6844_(EquipmentSlot.HEAD).m_41777_();
            this.chest    = p.m_6844_(EquipmentSlot.CHEST).m_41777_();
            this.legs     = p.m_6844_(EquipmentSlot.LEGS).m_41777_();
            this.feet     = p.m_6844_(EquipmentSlot.FEET).m_41777_();

            this.usingItem   = usingItem;
            // Negative inputs are clamped, so a useRemaining of -3 or a swingSeq of -1 is stored
            // as 0.
            this.useRemaining= Math.max(0, useRemaining);
            // OFF_HAND maps to 1, and any other value, including null, maps to 0.
            this.usingHand   = (byte)(usingHand == InteractionHand.OFF_HAND ? 1 : 0);
            this.swingSeq    = Math.max(0, swingSeq);
            this.swingHand   = (byte)(swingHand == InteractionHand.OFF_HAND ? 1 : 0);
        }

        /**
         * The wire order is uuid, name, position, four angles, four pose flags, six stacks, then
         * use and swing state. decode reads in exactly this order, so a new field must be added at
         * the same point in both.
         */
        public static void encode(Snapshot s, FriendlyByteBuf buf) {
            buf.m_130077_(s.uuid);
            // A null name is written as an empty string, and the 64 limit matches the read in
            // decode.
            buf.m_130072_(s.name == null ? "" : s.name, 64);

            buf.writeDouble(s.x); buf.writeDouble(s.y); buf.writeDouble(s.z);
            buf.writeFloat(s.yaw); buf.writeFloat(s.pitch);
            buf.writeFloat(s.bodyYaw); buf.writeFloat(s.headYaw);
            buf.writeBoolean(s.sneaking); buf.writeBoolean(s.sprinting);
            buf.writeBoolean(s.swimming); buf.writeBoolean(s.fallFlying);

            buf.m_130055_(s.mainHand);
            buf.m_130055_(s.offHand);
            buf.m_130055_(s.head);
            buf.m_130055_(s.chest);
            buf.m_130055_(s.legs);
            buf.m_130055_(s.feet);

            // Continuous state
            buf.writeBoolean(s.usingItem);
            buf.m_130130_(s.useRemaining);
            buf.writeByte(s.usingHand);
            buf.m_130130_(s.swingSeq);
            buf.writeByte(s.swingHand);
        }

        /**
         * Starts from the no-arg constructor and overwrites every field from the buffer, so none
         * of its defaults survive into the result.
         */
        public static Snapshot decode(FriendlyByteBuf buf) {
            Snapshot s = new Snapshot();
            s.uuid = buf.m_130259_();
            s.name = buf.m_130136_(64);
            s.x = buf.readDouble(); s.y = buf.readDouble(); s.z = buf.readDouble();
            s.yaw = buf.readFloat(); s.pitch = buf.readFloat();
            s.bodyYaw = buf.readFloat(); s.headYaw = buf.readFloat();
            s.sneaking = buf.readBoolean(); s.sprinting = buf.readBoolean();
            s.swimming = buf.readBoolean(); s.fallFlying = buf.readBoolean();

            s.mainHand = buf.m_130267_();
            s.offHand  = buf.m_130267_();
            s.head     = buf.m_130267_();
            s.chest    = buf.m_130267_();
            s.legs     = buf.m_130267_();
            s.feet     = buf.m_130267_();

            s.usingItem   = buf.readBoolean();
            // The constructor's clamping and hand mapping are not re-applied here; the counts and
            // hand bytes are kept exactly as read.
            s.useRemaining= buf.m_130242_();
            s.usingHand   = buf.readByte();
            s.swingSeq    = buf.m_130242_();
            s.swingHand   = buf.readByte();
            return s;
        }
    }
}
