package com.prinevex.recruitsvillages.player;

import com.prinevex.recruitsvillages.compat.MusketCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.materialize.RecruitMaterializer;
import com.prinevex.recruitsvillages.sim.Currency;
import com.prinevex.recruitsvillages.sim.Economy;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * Core player-faction operations shared by the command, the GUI and the join
 * chat phrase: join a village, hire recruits into it, and resolve which village
 * a player is nearest.
 */
public final class PlayerFactionService {

    /** Recruit type short names, in a stable order for the hire UI. */
    public static List<String> hireableTypes() {
        return Economy.recruitShortNames();
    }

    /**
     * Join the player to a village's Recruits team, making sure the Recruits
     * faction exists first. Returns false if it could not be provided.
     */
    public static boolean join(ServerPlayer player, ServerLevel level, FactionData faction) {
        // This may create the Recruits faction. Joining fails only when it cannot be provided.
        RecruitsFaction rf = RecruitsFactionBridge.ensureFaction(level, faction);
        if (rf == null) return false;
        FactionEvents.addPlayerToTeam(player, level, faction.getStringID(), player.m_6302_());
        return true;
    }

    /**
     * Hire {@code count} recruits of a type at the player's position and
     * assign them to a Recruits group. The group is taken from
     * {@code groupName}, falling back to the player's first group. They get the
     * player as owner and, when the village's team exists, that team. Cost is
     * deducted per recruit; returns how many were actually hired.
     */
    public static int hire(ServerPlayer player, ServerLevel level, FactionData faction,
                           String type, int count, String groupName) {
        // A negative cost marks an unknown type, so nothing is hired or charged.
        int cost = Economy.recruitCost(type);
        if (cost < 0) return 0;

        // A village with an empty string ID has no team. Its hires are still spawned, just
        // teamless.
        PlayerTeam team = faction.getStringID().isEmpty() ? null
                : level.m_6188_().m_83489_(faction.getStringID());
        // The group is resolved once and shared by the whole batch.
        RecruitsGroup group = resolveGroup(player, groupName);

        int hired = 0;
        // Hiring stops at count, or as soon as the player cannot pay for one more. A count of zero
        // or less hires nothing. Example: cost 5, 12 emeralds, count 3 gives 2 hires.
        for (int i = 0; i < count
                && Currency.has(player, cost); i++) {
            AbstractRecruitEntity recruit = RecruitMaterializer.createRecruit(level, type);
            // The recruit is created before payment. If creation fails, nothing is charged. If
            // payment fails, the created recruit is never added to the level.
            if (recruit == null || !Currency.take(player, cost)) break;
            // The recruit spawns at the player's position and yaw, with a pitch of zero.
            recruit.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    player.m_146908_(), 0.0F);
            // Initialise units and apply stats.
            recruit.initSpawn();
            // Equip to the type.
            MusketCompat.arm(recruit, type);
            // Player-hired recruits start at level one.
            recruit.setXpLevel(1);
            recruit.setShouldRest(false);
            // Ownership is set before the team join.
            recruit.setOwnerUUID(Optional.of(player.m_20148_()));
            recruit.setIsOwned(true);
            // The recruit is already in the level before it joins a team or group.
            level.m_7967_(recruit);
            if (team != null) {
                FactionEvents.addRecruitToTeam(recruit, team, level);
            }
            if (group != null) {
                recruit.setGroupUUID(group.getUUID());
                // Register the recruit with the group manager as well.
                RecruitEvents.recruitsGroupsManager.addMember(group.getUUID(), recruit.m_20148_(), level);
            }
            // Only spawned and paid recruits are counted, so the result always equals the number
            // charged for.
            hired++;
        }
        return hired;
    }

    /** Resolve the group a hire should join: by name, else the first of the player's groups. */
    @Nullable
    private static RecruitsGroup resolveGroup(ServerPlayer player, String groupName) {
        // Without a Recruits group manager, hires get no group.
        if (RecruitEvents.recruitsGroupsManager == null) return null;
        RecruitsGroup group = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(player, groupName);
        if (group != null) return group;
        List<RecruitsGroup> groups = RecruitEvents.recruitsGroupsManager.getPlayerGroups(player);
        // This falls back to the player's first group when no group matches the name.
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** Group names a player owns (for command tab-completion); empty if none. */
    public static List<String> groupNames(ServerPlayer player) {
        List<String> names = new ArrayList<>();
        // With no group manager, an empty list is returned.
        if (RecruitEvents.recruitsGroupsManager == null) return names;
        for (RecruitsGroup g : RecruitEvents.recruitsGroupsManager.getPlayerGroups(player)) {
            names.add(g.getName());
        }
        return names;
    }

    /**
     * The capital of the village whose Recruits team the player is on, or null
     * if they belong to none.
     */
    @Nullable
    public static FactionData factionOfPlayer(ServerLevel level, ServerPlayer player) {
        Team team = player.m_5647_();
        // A player on no team belongs to no village.
        if (team == null) return null;
        String teamName = team.m_5758_();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        for (FactionData f : data.getFactions()) {
            if (teamName.equals(f.getStringID())) {
                // The first village whose string ID equals the team name wins. Its capital is
                // returned rather than the village itself.
                return data.getCapital(f);
            }
        }
        return null;
    }

    /** The nearest village within join range, or null. */
    @Nullable
    public static FactionData nearestVillage(ServerLevel level, ServerPlayer player) {
        double range = RecruitsVillagesConfig.JOIN_RANGE.get();
        // Squared distances are compared, so no square root is needed. Example: a range of 32
        // gives 1024.
        double rangeSqr = range * range;
        FactionData best = null;
        double bestSqr = Double.MAX_VALUE;
        for (FactionData f : LivingVillagesSavedData.get(level).getFactions()) {
            // The distance is measured to the centre of the centre block in x and z, and to its
            // base in y.
            double d = player.m_20275_(f.getCenterPos().m_123341_() + 0.5,
                    f.getCenterPos().m_123342_(), f.getCenterPos().m_123343_() + 0.5);
            // A village exactly at the range limit still counts. On equal distances, the first one
            // found is kept.
            if (d <= rangeSqr && d < bestSqr) {
                bestSqr = d;
                best = f;
            }
        }
        return best;
    }

    private PlayerFactionService() {}
}
