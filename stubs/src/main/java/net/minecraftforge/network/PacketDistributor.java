// Stand-in for Forge 1.20.1 net.minecraftforge.network.PacketDistributor: targets for server-to-client messages (one player, who is the one client of this process).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(); }

    public static class PacketTarget { }
}
