// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkEvent: the Context a message handler gets (work runs at once; sender is the player on the server side, null on the client).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        public void enqueueWork(Runnable work) { work.run(); }

        public ServerPlayer getSender() { return sender; }

        /** Nothing waits on it here. */
        public void setPacketHandled(boolean handled) { }
    }
}
