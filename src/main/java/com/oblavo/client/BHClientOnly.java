/*
 * Registers the impostor manager's client config spec from a static initializer, so it happens
 * once when the class is initialized; the private constructor keeps it from being instantiated.
 */
package com.oblavo.client;

import com.oblavo.client.player.PlayerImpostorManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod.EventBusSubscriber(
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class BHClientOnly {

    // Register our CLIENT config spec
    static {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, PlayerImpostorManager.CLIENT_SPEC);
    }

    private BHClientOnly() {}
}
