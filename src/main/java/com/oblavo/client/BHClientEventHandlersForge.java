package com.oblavo.client;

import com.oblavo.client.player.PlayerImpostorManager;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "oblavo",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public class BHClientEventHandlersForge {

    /**
     * When a real entity is loaded into the client level, remove any impostor
     * keyed by the same UUID so it does not linger alongside the real one.
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Returns early for any level that fails this check, so impostors are removed only from
        // the level kind it selects.
        if (!event.getLevel().m_5776_()) return;
        Entity ent = event.getEntity();
        if (ent == null) return;

        // Impostors are keyed by UUID, so without one there is nothing to look up and the handler
        // stops.
        UUID uuid = ent.m_20148_();
        if (uuid == null) return;

        // The real entity is now in the world -> remove any impostor keyed by this UUID
        PlayerImpostorManager.get().remove(uuid);
    }
}
