/*
 * Handles a client request to hire one recruit of a given type into a named group, and then sends
 * the player a fresh copy of the village screen. The server-side handler checks in order: faction
 * membership, then whether the type resolves, then whether the hire succeeds. After the hire
 * attempt it reports the result in chat. Encode and decode write and read the type before the
 * group, and must keep that order.
 */
package com.prinevex.recruitsvillages.network;

import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Economy;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Player hired a recruit via a screen button: type + chosen group name. */
public final class HireFromScreenMessage {
    private final String type;
    private final String group;

    public HireFromScreenMessage(String type, String group) {
        this.type = type;
        this.group = group;
    }

    public static void encode(HireFromScreenMessage m, FriendlyByteBuf buf) {
        buf.m_130070_(m.type);
        buf.m_130070_(m.group);
    }

    public static HireFromScreenMessage decode(FriendlyByteBuf buf) {
        return new HireFromScreenMessage(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(HireFromScreenMessage m, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // The saved data is fetched up front because the screen refresh at the end needs it
            // alongside the faction.
            ServerLevel level = player.m_284548_();
            LivingVillagesSavedData data = LivingVillagesSavedData.get(level);

            FactionData own = PlayerFactionService.factionOfPlayer(level, player);
            if (own == null) {
                player.m_213846_(Component.m_237113_("You must be a member of a faction to hire.")
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            String full = Economy.resolveRecruit(m.type);
            // An unknown type ends here silently: no chat message and no screen refresh.
            if (full == null) return;
            // The cost is read before hiring so that both chat messages can quote it.
            int cost = Economy.recruitCost(full);
            // Requests exactly one recruit; any result of zero or less takes the red branch,
            // whatever the cause.
            int hired = PlayerFactionService.hire(player, level, own, full, 1, m.group);
            if (hired > 0) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.7f, 1.2f);
                player.m_213846_(Component.m_237113_("Hired a " + m.type + " for " + cost + " emeralds.")
                        .m_130940_(ChatFormatting.GREEN));
            } else {
                player.m_213846_(Component.m_237113_("Not enough emeralds to hire a " + m.type + " (" + cost + " needed).")
                        .m_130940_(ChatFormatting.RED));
            }

            // Refresh screen
            RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    VillageScreenData.build(level, data, own, true, player));
        });
        ctx.setPacketHandled(true);
    }
}
