package com.oblavo;

import com.oblavo.network.BhPlayerNetwork;

import net.minecraftforge.fml.common.Mod;

/** The mod's entry point: the host constructs it once at load and it registers the network channel. */
@Mod("oblavo")
public final class BhOblavoMod {
    public BhOblavoMod() {
        // Registering in the constructor has the channel ready from mod load on.
        BhPlayerNetwork.register();
    }
}
