/*
 * On every second server tick, sends each player one batch of snapshots of every other player in
 * the same level, with a swing counter and hand plus the using flag, remaining use count and hand.
 * The static block looks up the swing fields once. The tick handler reads them for each player and
 * turns a false-to-true change into a per-UUID sequence number, so receivers can spot new swings.
 */
package com.oblavo.server;

import com.oblavo.network.BhPlayerNetwork;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server broadcaster that sends the swing/use state of other players in the same level every 2 ticks.
 * Swing state is read by reflection and falls back to defaults on failure.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BhPlayerGhostBroadcaster {
    /**
     * Counts END-phase ticks, and only even values lead to a broadcast: a count of 1 skips, a
     * count of 2 sends.
     */
    private static int tickCounter = 0;
    /**
     * Last swinging value seen for each player UUID, compared with the current read to detect a
     * new swing.
     */
    private static final Map<UUID, Boolean> PREV_SWINGING = new HashMap<>();
    private static final Map<UUID, Integer> SWING_SEQ = new HashMap<>();

    private static final Field F_SWINGING;
    private static final Field F_SWINGING_ARM;
    static {
        // If a lookup throws, that field and any after it stay null, and the tick handler keeps
        // its default swing values.
        Field fs = null; Field fa = null;
        try {
            Class<?> le = LivingEntity.class;
            fs = le.getDeclaredField("f_20911_"); fs.setAccessible(true);
            fa = le.getDeclaredField("f_20912_"); fa.setAccessible(true);
        } catch (Throwable ignored) {}
        F_SWINGING = fs; F_SWINGING_ARM = fa;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e){
        if (e.phase != TickEvent.Phase.END) return;
        tickCounter++;
        // Every 2 ticks
        if ((tickCounter & 1) != 0) return;
        var server = e.getServer();
        for (ServerLevel level : server.m_129785_()) {
            List<ServerPlayer> players = level.m_6907_();
            if (players.isEmpty()) continue;
            for (ServerPlayer recv : players){
                BhPlayerNetwork.S2CPlayerSnapshots batch = null;
                for (ServerPlayer src : players){
                    // A player is never sent their own snapshot, so a level with one player leaves
                    // the batch null and sends nothing.
                    if (src==recv) continue;
                    boolean using = src.m_6117_();
                    int useRemaining = using ? src.m_21212_() : 0;
                    InteractionHand usingHand = using ? src.m_7655_() : InteractionHand.MAIN_HAND;
                    // Swing info (best-effort)
                    boolean swinging = false; InteractionHand swingHand = InteractionHand.MAIN_HAND;
                    try {
                        if (F_SWINGING != null) swinging = (boolean) F_SWINGING.get(src);
                        if (F_SWINGING_ARM != null) swingHand = (InteractionHand) F_SWINGING_ARM.get(src);
                    } catch (Throwable ignored){}
                    UUID id = src.m_20148_();
                    // This runs once per receiver. A player's first pass in a tick sees the rising
                    // edge and bumps the sequence. Later passes find prev already true and reuse
                    // the stored value, so every receiver gets the same seq.
                    boolean prev = PREV_SWINGING.getOrDefault(id, false);
                    PREV_SWINGING.put(id, swinging);
                    int seq = SWING_SEQ.getOrDefault(id, 0);
                    if (swinging && !prev){
                        seq++;
                        SWING_SEQ.put(id, seq);
                    }
                    // The batch is created lazily and tagged with the dimension value taken from
                    // the level.
                    if (batch==null){
                        batch = new BhPlayerNetwork.S2CPlayerSnapshots();
                        batch.dimension = level.m_46472_().m_135782_();
                    }
                    batch.snapshots.add(new BhPlayerNetwork.Snapshot(src, seq, swingHand, using, useRemaining, usingHand));
                }
                if (batch!=null && !batch.snapshots.isEmpty()){
                    BhPlayerNetwork.sendTo(recv, batch);
                }
            }
        }
    }
}
