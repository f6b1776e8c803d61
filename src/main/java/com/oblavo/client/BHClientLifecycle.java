package com.oblavo.client;

import com.oblavo.client.player.PlayerImpostorManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BHClientLifecycle {

    /**
     * When the client disconnects, wipe all local impostors explicitly.
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears every impostor on logout, whatever level they came from, so none survive into the
        // next session.
        PlayerImpostorManager.get().clearAll();
    }

    /**
     * When a client level unloads, clear remaining impostors
     * so stale puppets don't persist.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload e) {
        // Unload fires per level, but this wipes all impostors, not only those of the unloading
        // level.
        if (e.getLevel().m_5776_()) {
            PlayerImpostorManager.get().clearAll();
        }
    }
}
