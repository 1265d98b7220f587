/*
 * Carries a war request from client to server: a target village id, group names and support
 * village ids. The handler checks that the sender belongs to a faction and that the target exists,
 * is not their own faction and is not an ally. It then resolves the group names to group UUIDs and
 * passes everything to WarManager.declareWar. Whether or not declareWar starts a war, a snapshot
 * of the player's own village is sent back so their screen refreshes.
 */
package com.prinevex.recruitsvillages.network;

import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client → server: the player declares war on a target village with the chosen groups and
 * support villages. The server checks faction membership and alliances, then hands off to
 * {@link WarManager#declareWar} and sends back a refreshed snapshot of the player's village.
 */
public final class RequestWarMessage {

    private final UUID      targetVillageId;
    private final List<String> groups;
    private final List<UUID>   supportVillageIds;

    public RequestWarMessage(UUID targetVillageId, List<String> groups, List<UUID> supportVillageIds) {
        this.targetVillageId    = targetVillageId;
        this.groups             = groups;
        this.supportVillageIds  = supportVillageIds;
    }

    /**
     * Each list is written as its count followed by its elements. decode must read them back in
     * exactly this order: target, group count, groups, support count, support ids.
     */
    public static void encode(RequestWarMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetVillageId);
        buf.m_130130_(msg.groups.size());
        for (String g : msg.groups) buf.m_130070_(g);
        buf.m_130130_(msg.supportVillageIds.size());
        for (UUID id : msg.supportVillageIds) buf.m_130077_(id);
    }

    public static RequestWarMessage decode(FriendlyByteBuf buf) {
        UUID target = buf.m_130259_();
        int gN = buf.m_130242_();
        // Capacity is capped by the bytes left in the buffer, so a large count sent by the client
        // cannot preallocate a large list. For example, gN = 1000 with 40 readable bytes gives
        // capacity 40, while the loop still tries 1000 reads. A negative count gives capacity 0
        // and the loop does not run.
        List<String> groups = new ArrayList<>(Math.max(0, Math.min(gN, buf.readableBytes())));
        for (int i = 0; i < gN; i++) groups.add(buf.m_130277_());
        int sN = buf.m_130242_();
        // The same cap applies here, reckoned at 16 bytes per id. For example, 64 readable bytes
        // allow capacity 4.
        List<UUID> support = new ArrayList<>(Math.max(0, Math.min(sN, buf.readableBytes() / 16)));
        for (int i = 0; i < sN; i++) support.add(buf.m_130259_());
        return new RequestWarMessage(target, groups, support);
    }

    public static void handle(RequestWarMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            LivingVillagesSavedData data = LivingVillagesSavedData.get(level);

            FactionData own = PlayerFactionService.factionOfPlayer(level, player);
            // Without a faction the player gets a red chat message and no snapshot.
            if (own == null) {
                player.m_213846_(Component.m_237113_(
                        "You must be a member of a faction to request war.").m_130940_(ChatFormatting.RED));
                return;
            }
            FactionData target = data.getFaction(msg.targetVillageId);
            if (target == null) return;
            // A target in the sender's own faction is ignored silently, with no chat message and
            // no snapshot.
            if (target.getFactionId().equals(own.getFactionId())) return;

            // Refuse war on allies
            if (isAlly(own.getStringID(), target.getStringID())) {
                player.m_213846_(Component.m_237113_(
                        "You can't declare war on an ally.").m_130940_(ChatFormatting.RED));
                return;
            }

            // Resolve group names to UUIDs (skip unknown names)
            Set<UUID> groupUuids = new HashSet<>();
            // If the groups manager is null, no names are resolved and declareWar receives an
            // empty set. Each name is looked up against the sending player, and repeated names
            // collapse into one UUID in the set.
            if (RecruitEvents.recruitsGroupsManager != null) {
                for (String name : msg.groups) {
                    RecruitsGroup g = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(player, name);
                    if (g != null) groupUuids.add(g.getUUID());
                }
            }
            // Copying into a set drops repeated support ids. The ids are passed on without being
            // checked here.
            Set<UUID> support = new HashSet<>(msg.supportVillageIds);

            // A false result only adds a red chat message. The snapshot below is sent in both
            // cases.
            boolean started = WarManager.declareWar(level, own, target, player, groupUuids, support);
            if (!started) {
                player.m_213846_(Component.m_237113_(
                        "Can't declare war right now \u2014 a war may already be under way, "
                      + "or you were repelled from this target recently."
                ).m_130940_(ChatFormatting.RED));
            }

            // Send the player a refreshed snapshot of their own village
            RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    VillageScreenData.build(level, data, own, true, player));
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Returns true only for an ALLY relation. If the diplomacy manager is absent, or either team
     * id is null or empty, it returns false, so the war request gets past the ally check in
     * handle.
     */
    public static boolean isAlly(String teamA, String teamB) {
        if (FactionEvents.recruitsDiplomacyManager == null) return false;
        if (teamA == null || teamB == null || teamA.isEmpty() || teamB.isEmpty()) return false;
        var rel = FactionEvents.recruitsDiplomacyManager.getRelation(teamA, teamB);
        return rel == RecruitsDiplomacyManager.DiplomacyStatus.ALLY;
    }
}
