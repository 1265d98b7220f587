// Stand-in for the Recruits mod's server side: sets up its managers at server start, makes player factions and runs the periodic siege check.
package com.talhanation.recruits;

import com.talhanation.recruits.config.RecruitsServerConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsClaimManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsFactionManager;
import com.talhanation.recruits.world.RecruitsGroupsManager;
import com.talhanation.recruits.world.RecruitsSavedData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;

public final class RecruitsStandIn {
    /** Server ticks between two siege checks. */
    public static final int SIEGE_CHECK_INTERVAL = 20;
    /** Claim health taken per siege check before the Tick handlers change it (claims have RecruitsClaim.MAX_HEALTH). */
    public static final int SIEGE_DAMAGE = 1;
    private static int ticks;

    private RecruitsStandIn() {}

    /** Sets the static managers, registers the troop types and reads the saved Recruits data back. */
    public static void start(MinecraftServer server) {
        ModEntityTypes.init();
        FactionEvents.recruitsFactionManager = new RecruitsFactionManager();
        FactionEvents.recruitsDiplomacyManager = new RecruitsDiplomacyManager();
        ClaimEvents.recruitsClaimManager = new RecruitsClaimManager();
        RecruitEvents.recruitsGroupsManager = new RecruitsGroupsManager();
        ticks = 0;
        RecruitsSavedData.get(server.m_129783_());
        // The scoreboard teams of the saved factions, with their players.
        Scoreboard scoreboard = server.m_129896_();
        for (RecruitsFaction f : FactionEvents.recruitsFactionManager.getFactions()) {
            PlayerTeam team = scoreboard.m_83492_(f.getStringID());
            for (String member : f.members) scoreboard.addPlayerToTeam(member, team);
        }
    }

    /** What Recruits' faction screen does: a new faction led by the player, then FactionEvent.Created. */
    public static RecruitsFaction createPlayerFaction(ServerPlayer player, String name) {
        ServerLevel level = player.m_284548_();
        Scoreboard scoreboard = level.m_6188_();
        RecruitsFactionManager manager = FactionEvents.recruitsFactionManager;
        String base = name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        if (base.isEmpty()) base = "faction";
        String id = base;
        for (int i = 2; scoreboard.m_83489_(id) != null || manager.isNameInUse(id); i++) id = base + i;
        PlayerTeam team = scoreboard.m_83492_(id);
        team.m_83353_(Component.m_237113_(name));
        team.m_83351_(ChatFormatting.WHITE);
        team.m_83355_(false);
        manager.addTeam(id, name, player.m_20148_(), player.m_6302_(), new CompoundTag(), (byte) 0, ChatFormatting.WHITE);
        FactionEvents.addPlayerToTeam(player, level, id, player.m_6302_());
        RecruitsFaction faction = manager.getFactionByStringID(id);
        MinecraftForge.EVENT_BUS.post(new FactionEvent.Created(player, faction, level));
        return faction;
    }

    /** Called every server tick; runs the siege check every SIEGE_CHECK_INTERVAL ticks. */
    public static void tick(MinecraftServer server) {
        if (++ticks % SIEGE_CHECK_INTERVAL == 0) checkSieges(server.m_129783_());
    }

    /**
     * One siege check. Living recruits of a team at war (ENEMY either way) with a claim's owner, standing in
     * the claim's chunks, besiege it when there are at least SiegeClaimsRecruitsAmount of them: Start, then
     * each check a Tick whose damage (SIEGE_DAMAGE) comes off the claim's health; at zero the claim passes
     * to the strongest attacking faction (Success); too few attackers end the siege (End).
     */
    private static void checkSieges(ServerLevel level) {
        RecruitsClaimManager claims = ClaimEvents.recruitsClaimManager;
        RecruitsFactionManager factions = FactionEvents.recruitsFactionManager;
        List<RecruitsClaim> all = claims.getAllClaims();
        Map<UUID, Map<String, Integer>> besiegers = new HashMap<>();
        for (Entity e : level.allEntities()) {
            if (!(e instanceof AbstractRecruitEntity recruit) || !recruit.m_6084_()) continue;
            Team team = recruit.m_5647_();
            if (team == null || factions.getFactionByStringID(team.m_5758_()) == null) continue;
            RecruitsClaim claim = RecruitsClaimManager.getClaimAt(new ChunkPos(recruit.m_20183_()), all);
            if (claim == null || !atWar(team.m_5758_(), claim.getOwnerFactionStringID())) continue;
            besiegers.computeIfAbsent(claim.getUUID(), k -> new LinkedHashMap<>()).merge(team.m_5758_(), 1, Integer::sum);
        }
        int needed = RecruitsServerConfig.SiegeClaimsRecruitsAmount.get();
        for (RecruitsClaim claim : all) {
            Map<String, Integer> teams = besiegers.getOrDefault(claim.getUUID(), Map.of());
            int attackers = teams.values().stream().mapToInt(Integer::intValue).sum();
            boolean enough = attackers > 0 && attackers >= needed;
            if (!claim.isUnderSiege) {
                if (!enough) continue;
                if (RecruitsServerConfig.SiegeRequiresOwnerOnline.get()
                        && factions.getPlayersInTeam(claim.getOwnerFactionStringID(), level).isEmpty()) continue;
                claim.attackingParties = parties(teams);
                if (MinecraftForge.EVENT_BUS.post(new SiegeEvent.Start(claim, level))) {
                    claim.attackingParties = null;
                    continue;
                }
                claim.isUnderSiege = true;
            } else if (!enough) {
                claim.isUnderSiege = false;
                MinecraftForge.EVENT_BUS.post(new SiegeEvent.End(claim, level));
                claim.attackingParties = null;
                claim.resetHealth();
            } else {
                claim.attackingParties = parties(teams);
                SiegeEvent.Tick tick = new SiegeEvent.Tick(claim, level, SIEGE_DAMAGE);
                MinecraftForge.EVENT_BUS.post(tick);
                claim.setHealth(claim.getHealth() - tick.getDamage());
                if (claim.getHealth() <= 0) {
                    claim.setOwnerFaction(claim.attackingParties.get(0));
                    claim.isUnderSiege = false;
                    MinecraftForge.EVENT_BUS.post(new SiegeEvent.Success(claim, level));
                    claim.attackingParties = null;
                    claim.resetHealth();
                }
            }
            claims.addOrUpdateClaim(level, claim);
            claims.broadcastClaimUpdateToAll(level, claim);
        }
    }

    private static boolean atWar(String team, String owner) {
        RecruitsDiplomacyManager diplomacy = FactionEvents.recruitsDiplomacyManager;
        return owner != null && !team.equals(owner)
                && (diplomacy.getRelation(team, owner) == DiplomacyStatus.ENEMY
                || diplomacy.getRelation(owner, team) == DiplomacyStatus.ENEMY);
    }

    /** The attacking teams' factions, most recruits first. */
    private static List<RecruitsFaction> parties(Map<String, Integer> teams) {
        List<RecruitsFaction> out = new ArrayList<>();
        teams.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
            out.add(FactionEvents.recruitsFactionManager.getFactionByStringID(e.getKey()));
        });
        return out;
    }
}
