/*
 * Keeps the level's saved faction records in step with Recruits factions founded by players. On
 * creation it builds a FactionData mirror tagged with the team's string ID, stores it and gives
 * the founder a Ledger. On disband it finds that mirror by the same string ID through
 * findByStringID, detaches the villages that named it as capital, and deletes it.
 */
package com.prinevex.recruitsvillages.player;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The phrase form of joining: say the configured join phrase while standing
 * near a village to enlist in it.
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class JoinChatEvents {

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Both the message and the configured phrase are trimmed and lowercased, so surrounding
        // spaces and letter case never stop a match. The event is not cancelled, so the phrase
        // still appears in chat as usual.
        String message = event.getRawText().trim().toLowerCase();
        if (!message.equals(RecruitsVillagesConfig.JOIN_PHRASE.get().trim().toLowerCase())) {
            return;
        }
        ServerPlayer player = event.getPlayer();
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Null means no village centre lies within the configured join range.
        FactionData faction = PlayerFactionService.nearestVillage(level, player);
        if (faction == null) {
            player.m_213846_(Component.m_237113_("There is no village here to join.")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        // join returns false only when the village's Recruits faction cannot be provided, which
        // gives the red refusal instead of failing silently.
        boolean joined = PlayerFactionService.join(player, level, faction);
        if (joined) {
            player.m_213846_(Component.m_237113_("You have joined " + faction.getName() + "!")
                    .m_130940_(ChatFormatting.GREEN));
        } else {
            player.m_213846_(Component.m_237113_(faction.getName() + " cannot accept you right now.")
                    .m_130940_(ChatFormatting.RED));
        }
    }

    private JoinChatEvents() {}
}
