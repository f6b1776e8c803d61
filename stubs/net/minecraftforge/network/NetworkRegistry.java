// Stand-in for the host (Forge): builds a network channel.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static class ChannelBuilder {
        private Supplier<String> version;
        private Predicate<String> clientAccepted, serverAccepted;

        /**
         * The name is ignored in this stub; Forge registers the channel under it.
         */
        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { this.version = version; return this; }
        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) { this.clientAccepted = accepted; return this; }
        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) { this.serverAccepted = accepted; return this; }

        public SimpleChannel simpleChannel() { return new SimpleChannel(version, clientAccepted, serverAccepted); }
    }
}
