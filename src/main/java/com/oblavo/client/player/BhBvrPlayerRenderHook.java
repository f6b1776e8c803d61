/*
 * Draws the player impostors once per rendered frame by hooking the level render stage event, and
 * only while the impostor config flag is on. It returns early when the client field checked first
 * is null.
 */
package com.oblavo.client.player;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "oblavo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BhBvrPlayerRenderHook {
    private BhBvrPlayerRenderHook() {}

    @SubscribeEvent
    public static void onOpaquePass(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // The event fires for several stages per frame, so filtering to one stage keeps the
        // impostors from being drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        if (!PlayerImpostorManager.ENABLED.get()) return;

        PlayerImpostorManager.get().renderPass(event, false);
    }
}
