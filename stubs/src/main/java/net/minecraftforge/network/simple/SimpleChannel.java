// Stand-in for Forge 1.20.1 net.minecraftforge.network.simple.SimpleChannel: messages by id; send/sendToServer encode a message into a FriendlyByteBuf, decode it and run the handler with a Context of the receiving side, all in this one process.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Registration<M>(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final Map<Integer, Registration<?>> byId = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();

    /** The message class registered under an id, or null. */
    public Class<?> messageType(int id) { Registration<?> r = byId.get(id); return r == null ? null : r.type(); }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        Registration<M> r = new Registration<>(messageType, encoder, decoder, messageConsumer);
        byId.put(index, r);
        byType.put(messageType, r);
    }

    /** Server to client: the one client of this process receives it (no sender). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        deliver(message, new NetworkEvent.Context(null));
    }

    /** Client to server: the server receives it from the local player. */
    public <M> void sendToServer(M message) {
        deliver(message, new NetworkEvent.Context(MinecraftServer.current().m_6846_().m_11314_().get(0)));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Registration<M> r = (Registration<M>) byType.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        r.encoder().accept(message, buf);
        M decoded = r.decoder().apply(buf);
        r.handler().accept(decoded, () -> context);
    }
}
