// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayer: a joined player; keeps the chat it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** Optional listener told of every system message (the start prints them). */
    public static Consumer<Component> chatListener;

    public final MinecraftServer server;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    /** Every system message this player was sent, in order. */
    public final List<Component> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID id, String name) {
        super(level, id, name);
        this.server = server;
    }

    /** sendSystemMessage */
    @Override public void m_213846_(Component message) {
        chat.add(message);
        Consumer<Component> l = chatListener;
        if (l != null) l.accept(message);
    }

    /** isCreative */
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** teleportTo: moves the player (the stand-in server has only the one level) */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        m_7678_(x, y, z, yRot, xRot);
    }
}
