/*
 * Carries a list of group names from a client to the server and enrolls the sender's matching
 * groups in a war defence. encode writes the count and then each name, and decode reads them back
 * in that same order, so the two must change together. handle queues the work for the server
 * thread, maps the names to the sender's group UUIDs and passes them to WarManager, telling the
 * player in red if no defence accepted them.
 */
package com.prinevex.recruitsvillages.network;

import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.RecruitEvents;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Player selected their own groups to defend a faction war. */
public final class DefendWarMessage {
    private final List<String> groups;

    public DefendWarMessage(List<String> groups) {
        this.groups = groups;
    }

    public static void encode(DefendWarMessage m, FriendlyByteBuf buf) {
        buf.m_130130_(m.groups.size());
        for (String g : m.groups) buf.m_130070_(g);
    }

    public static DefendWarMessage decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Rejects a negative count, or one larger than the bytes left, before the list is sized
        // from it; for example, n = 1000 with 12 readable bytes throws.
        if (n < 0 || n > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid group count: " + n);
        }
        List<String> groups = new ArrayList<>(n);
        for (int i = 0; i < n; i++) groups.add(buf.m_130277_());
        return new DefendWarMessage(groups);
    }

    public static void handle(DefendWarMessage m, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            Set<UUID> groupUuids = new HashSet<>();
            if (RecruitEvents.recruitsGroupsManager != null) {
                // Names that match none of the sender's groups are dropped without notice, and
                // duplicate names collapse in the set; with no groups manager an empty set is
                // passed on.
                for (String name : m.groups) {
                    RecruitsGroup g = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(player, name);
                    if (g != null) groupUuids.add(g.getUUID());
                }
            }
            boolean ok = WarManager.joinDefenseWithGroups(player.m_284548_(), player, groupUuids);
            if (!ok) {
                player.m_213846_(Component.m_237113_("There's no defence to join right now.")
                        .m_130940_(ChatFormatting.RED));
            }
        });
        // Marked handled at once, since the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
