// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkEvent: the Context a message handler gets (work runs at once; sender is the player on the server side, null on the client).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent extends Event {
    public enum Direction { PLAY_TO_SERVER, PLAY_TO_CLIENT }

    public static class Context {
        private final Direction direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(Direction direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

    }
}
