// Stand-in for Forge 1.20.1 net.minecraftforge.network.simple.SimpleChannel: messages by id; send/sendToServer encode into a FriendlyByteBuf (id byte + payload), decode and run the handler with a Context of the receiving side, all in this one process.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private record Registration<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final ResourceLocation name;
    private final Map<Integer, Registration<?>> byId = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    /** The message class registered under an id, or null. */
    public Class<?> messageType(int id) { Registration<?> r = byId.get(id); return r == null ? null : r.type(); }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byId.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        Registration<M> r = new Registration<>(index, messageType, encoder, decoder, messageConsumer);
        byId.put(index, r);
        byType.put(messageType, r);
    }

    /** Server to client: the client of this process receives it (no sender). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (!(target.target() instanceof ServerPlayer)) throw new IllegalArgumentException("No player to send to");
        deliver(message, new NetworkEvent.Context(NetworkEvent.Direction.PLAY_TO_CLIENT, null));
    }

    /** Client to server: the server receives it from the local player. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = MinecraftServer.current();
        List<ServerPlayer> players = server == null ? List.of() : server.m_6846_().m_11314_();
        ServerPlayer sender = players.isEmpty() ? null : players.get(0);
        deliver(message, new NetworkEvent.Context(NetworkEvent.Direction.PLAY_TO_SERVER, sender));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Registration<M> out = (Registration<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(out.id());
        out.encoder().accept(message, buf);
        Registration<Object> in = (Registration<Object>) byId.get((int) buf.readUnsignedByte());
        Object decoded = in.decoder().apply(buf);
        in.handler().accept(decoded, () -> context);
    }
}
