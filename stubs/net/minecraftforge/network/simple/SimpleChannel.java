// Stand-in for the host (Forge): a channel of registered messages. Server and client share this
// process: a message is encoded to bytes, and when it goes to the client's own player and each
// side accepts the other's protocol version, the bytes are decoded and handled on the client.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Each message sent, with the player it went to. */
    public record Sent(ServerPlayer to, Object message) {}
    public static final List<Sent> SENT = new ArrayList<>();

    private final Supplier<String> version;
    private final Predicate<String> clientAccepted, serverAccepted;
    private final Map<Class<?>, MessageBuilder<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public SimpleChannel(Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.version = version; this.clientAccepted = clientAccepted; this.serverAccepted = serverAccepted;
    }

    /**
     * The direction is ignored here, so a message may be handled on either side; Forge checks it.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id);
    }

    @SuppressWarnings("unchecked")
    public void send(PacketDistributor.PacketTarget target, Object message) {
        MessageBuilder<Object> out = (MessageBuilder<Object>) byClass.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Message not registered: " + message.getClass().getName());
        ByteBuf bytes = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        buf.writeByte(out.id);
        out.encoder.accept(message, buf);
        SENT.add(new Sent(target.player(), message));

        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        // Versions are tested on each send here; Forge tests them once, when the connection is
        // made.
        if (local == null || !local.m_20148_().equals(target.player().m_20148_())) return;
        String v = version.get();
        if (!clientAccepted.test(v) || !serverAccepted.test(v)) return;
        MessageBuilder<Object> in = (MessageBuilder<Object>) byId.get((int) buf.readByte());
        NetworkEvent.Context context = new NetworkEvent.Context();
        // The handler runs at once on the sender's thread, and packetHandled is not set; Forge's
        // consumerMainThread queues the handler to the main thread and marks the packet handled.
        in.handler.accept(in.decoder.apply(buf), () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(Class<M> type, int id) { this.type = type; this.id = id; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { this.handler = handler; return this; }

        public void add() { byClass.put(type, this); byId.put(id, this); }
    }
}
