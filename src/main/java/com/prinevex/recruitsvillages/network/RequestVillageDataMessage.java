/*
 * Carries one village id from client to server. The handler looks up that village's faction,
 * checks that the sender may view it, and sends a VillageScreenData snapshot back to that player
 * only. encode and decode must keep the same field order.
 */
package com.prinevex.recruitsvillages.network;

import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.player.PlayerFactionService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client → server: the player wants a fresh snapshot of a village. Server checks the player
 * may view it (creative, same faction, or nearest village is that faction) and replies with a
 * {@link VillageScreenData}.
 */
public final class RequestVillageDataMessage {

    private final UUID villageId;

    public RequestVillageDataMessage(UUID villageId) { this.villageId = villageId; }

    public static void encode(RequestVillageDataMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.villageId);
    }

    public static RequestVillageDataMessage decode(FriendlyByteBuf buf) {
        return new RequestVillageDataMessage(buf.m_130259_());
    }

    /**
     * The work is queued so that it runs on the server thread. A missing sender, an unknown
     * village id or a failed permission check ends it without any reply, so the client simply
     * receives nothing.
     */
    public static void handle(RequestVillageDataMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
            FactionData faction = data.getFaction(msg.villageId);
            if (faction == null) return;
            if (!mayView(level, player, faction)) return;
            RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    VillageScreenData.build(level, data, faction, true, player));
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }

    /**
     * Three tests are tried in turn, and the first that passes grants access: m_7500_ on the
     * player, then the player's own faction matching, then the nearest village's faction matching.
     * A null result from either faction lookup counts as a failed test.
     */
    private static boolean mayView(ServerLevel level, ServerPlayer player, FactionData faction) {
        if (player.m_7500_()) return true;
        FactionData own = PlayerFactionService.factionOfPlayer(level, player);
        if (own != null && sameFaction(own, faction)) return true;
        FactionData here = PlayerFactionService.nearestVillage(level, player);
        return here != null && sameFaction(here, faction);
    }

    /**
     * Matches by faction id, so two different FactionData objects that carry equal ids count as
     * the same faction.
     */
    private static boolean sameFaction(FactionData a, FactionData b) {
        return a.getFactionId().equals(b.getFactionId());
    }
}
