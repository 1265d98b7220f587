/*
 * Keeps the level's saved faction records in step with Recruits factions founded by players. On
 * creation it builds a FactionData mirror tagged with the team's string ID, stores it and gives
 * the founder a Ledger. On disband it finds that mirror by the same string ID through
 * findByStringID, detaches the villages that named it as capital, and deletes it.
 */
package com.prinevex.recruitsvillages.player;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.materialize.FactionLedger;
import com.talhanation.recruits.FactionEvent;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Behaviour for player-founded factions: when Recruits creates a faction for a
 * player, mirror it into a {@link FactionData} and hand the founder its Ledger;
 * when a player-founded faction disbands, its villages are freed and its mirror
 * removed.
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class PlayerFactionEvents {

    /** Owner UUID of AI-led factions; player-led factions have a real one. */
    private static final UUID AI_OWNER = new UUID(0L, 0L);

    @SubscribeEvent
    public static void onFactionCreated(FactionEvent.Created event) {
        // Only creation checks this option; disbanding does not, so mirrors made while it was on
        // are still cleaned up after it is switched off.
        if (!RecruitsVillagesConfig.FACTION_LEDGER_ENABLED.get()) return;
        ServerPlayer creator = event.getCreator();
        RecruitsFaction rf = event.getFaction();
        ServerLevel level = event.getLevel();
        if (creator == null || rf == null || level == null) return;

        // Only mirror genuine player-led factions.
        UUID owner = rf.getTeamLeaderUUID();
        // Teams with no leader, or led by AI_OWNER, get no mirror and no Ledger.
        if (owner == null || owner.equals(AI_OWNER)) return;

        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        // A repeated Created event for the same team string ID returns here, before a second
        // record or a second Ledger can be made.
        if (findByStringID(data, rf.getStringID()) != null) return; // already mirrored

        FactionData faction = FactionData.create(
                rf.getTeamDisplayName() != null ? rf.getTeamDisplayName() : rf.getStringID());
        faction.setStringID(rf.getStringID());
        faction.setOwnerUuid(owner);
        faction.setBannerData(rf.getBanner()); // adopt the player's chosen colours & motif
        data.putFaction(faction);

        ItemStack ledger = FactionLedger.ledgerItem(faction);
        // The Ledger goes into the inventory if it fits and is otherwise dropped at the founder's
        // position.
        if (!creator.m_150109_().m_36054_(ledger)) {
            creator.m_36176_(ledger, false);
        }
        creator.m_213846_(Component.m_237113_("You founded " + faction.getName()
                + ". Place its Ledger inside your claim to command your faction.")
                .m_130940_(ChatFormatting.GOLD));
        RecruitsVillages.LOGGER.info("Mirrored player faction '{}' (team {}, owner {})",
                faction.getName(), faction.getStringID(), owner);
    }

    @SubscribeEvent
    public static void onFactionDisbanded(FactionEvent.Disbanded event) {
        RecruitsFaction rf = event.getFaction();
        ServerLevel level = event.getLevel();
        if (rf == null || level == null) return;

        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        FactionData faction = findByStringID(data, rf.getStringID());
        if (faction == null || !faction.isPlayerFaction()) return;

        // Free any villages this player-faction had annexed and clear their team.
        for (FactionData v : new ArrayList<>(data.getFactions())) {
            // The faction skips itself. Each other record whose capital is this faction loses that
            // capital and gets an empty string ID, which findByStringID never matches and hire
            // treats as having no team.
            if (v != faction && faction.getId().equals(v.getCapitalId())) {
                v.setCapitalId(null);
                v.setStringID("");
            }
        }
        data.removeFaction(faction.getId());
        RecruitsVillages.LOGGER.info("Player faction '{}' disbanded; freed its villages", faction.getName());
    }

    @Nullable
    private static FactionData findByStringID(LivingVillagesSavedData data, @Nullable String stringID) {
        // Null or empty IDs return null at once, so freed villages can never be matched. Otherwise
        // the first record with an equal ID wins.
        if (stringID == null || stringID.isEmpty()) return null;
        for (FactionData f : data.getFactions()) {
            if (stringID.equals(f.getStringID())) return f;
        }
        return null;
    }

    private PlayerFactionEvents() {}
}
