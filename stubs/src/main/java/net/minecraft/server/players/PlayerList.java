// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.PlayerList: the online players, operators and view distance.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import javax.annotation.Nullable;
import java.util.*;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    /**
     * Fixed at 10 with no setter here; the real list takes it from the server settings.
     */
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }

    /** getPlayer: null when offline */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getViewDistance (chunks) */
    public int m_11312_() { return viewDistance; }

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void op(UUID id) { ops.add(id); }

    public void deop(UUID id) { ops.remove(id); }

    public boolean isOp(UUID id) { return ops.contains(id); }

    /** Sends a system message to every online player. */
    public void broadcastSystemMessage(Component message) {
        for (ServerPlayer p : List.copyOf(players)) p.m_213846_(message);
    }
}
