/*
 * Gives every active faction's spawned army its orders once per tick. For each faction it collects
 * the recruits that resolve in the level and pass m_6084_, settles a leader, titles the leader and
 * the guard-role units, then orders each recruit once. Front orders come first: defending home, a
 * per-recruit siege target, or mustering at home. Patrol parties whose members are all free come
 * next, and garrison duty at home takes the rest. Movement is steered only through guard areas and
 * move-position flags with a 0.6 hysteresis band, and one summary line covering all factions is
 * logged at most about every ten seconds.
 */
package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public final class LeaderAI {

    /**
     * Wall-clock time of the last summary that was written; it is shared by all factions and
     * advances only when text was actually logged.
     */
    private static long lastLogMs = 0L;

    // ── Tick ──────────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // Verbose mode is decided once per call, so after more than 10 000 ms every faction ticked
        // in this call appends to the same builder.
        boolean verbose = System.currentTimeMillis() - lastLogMs > 10_000L;
        StringBuilder log = verbose ? new StringBuilder() : null;

        for (UUID factionId : MaterializationManager.activeFactionIds()) {
            ServerLevel level = MaterializationManager.levelOf(factionId);
            if (level == null) continue;
            FactionData faction = LivingVillagesSavedData.get(level).getFaction(factionId);
            if (faction == null) continue;
            // A failure in one faction is logged and the loop continues, so the remaining factions
            // still receive their orders this tick.
            try {
                tickFaction(level, faction, log);
            } catch (Exception e) {
                RecruitsVillages.LOGGER.error("LeaderAI failed for faction '{}'", faction.getName(), e);
            }
        }

        // If no faction produced text (for example, every army was empty), lastLogMs stays put and
        // the next tick is verbose again.
        if (verbose && log != null && log.length() > 0) {
            lastLogMs = System.currentTimeMillis();
            RecruitsVillages.LOGGER.info("LeaderAI:{}", log);
        }
    }

    private static void tickFaction(ServerLevel level, FactionData faction, @Nullable StringBuilder log) {
        List<AbstractRecruitEntity> army = liveArmy(level, faction);
        // With no live recruits there is no leader resolution, no titling and no log entry for
        // this faction.
        if (army.isEmpty()) return;

        WarManager.DeployBinding deploy = WarManager.deployBinding(level, faction.getId());
        // A deployment counts only when its committed set is non-empty; otherwise fighters stays
        // null, which resolveLeader treats as no deployment.
        boolean deployPhase = deploy != null && !deploy.committed().isEmpty();
        BlockPos home = faction.getCenterPos();
        Set<UUID> fighters = deployPhase ? deploy.committed() : null;

        BlockPos hold = WarManager.defendHomeCenter(level, faction.getId());
        double leash = RecruitsVillagesConfig.LEADER_LEASH_RADIUS.get();
        double holdLeash = RecruitsVillagesConfig.SIEGE_HOLD_RADIUS.get();
        // Guard-area size in blocks derived from the claim radius in chunks: a radius of 2 gives
        // (2*2+1)*8 = 40.
        int area = (RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get() * 2 + 1) * 8;
        int guardRange = RecruitsVillagesConfig.LEADER_DEFENCE_RANGE.get();
        boolean atWar = WarManager.isAtWar(faction.getId());

        AbstractRecruitEntity leader = resolveLeader(level, faction, army, atWar, deployPhase, fighters);

        if (leader != null) dressLeader(leader, faction);

        Map<AbstractRecruitEntity, RecruitUnit> units = unitIndex(faction, army);
        // Units without a roster entry are missing from this index, so they are never titled as
        // guards and never join a party.
        for (Map.Entry<AbstractRecruitEntity, RecruitUnit> e : units.entrySet()) {
            if (e.getValue().getRole() == RecruitUnit.ROLE_GUARD) dressGuard(e.getKey());
        }

        int siegeCount = 0, followCount = 0, garrisonCount = 0;
        Set<AbstractRecruitEntity> onOrders = new HashSet<>();
        for (AbstractRecruitEntity r : army) {
            // Per-recruit precedence: defending home overrides any siege target, which overrides
            // mustering, and a recruit matching none stays free for patrol or garrison.
            if (hold != null) {
                // Home is being defended: everyone holds around the defence center.
                siegeHold(r, hold, holdLeash, area);
                onOrders.add(r);
                siegeCount++;
                continue;
            }
            BlockPos target = WarManager.siegeTargetFor(level, r.m_20148_());
            if (target != null) {
                siegeHold(r, target, holdLeash, area);
                onOrders.add(r);
                siegeCount++;
                continue;
            }
            if (WarManager.isMustered(r.m_20148_())) {
                siegeHold(r, home, holdLeash, area);
                onOrders.add(r);
                siegeCount++;
            }
        }

        // Patrol parties — only those with a head and no member already on other orders.
        if (RecruitsVillagesConfig.PATROL_ENABLED.get()) {
            for (Map.Entry<Integer, List<AbstractRecruitEntity>> party : parties(units, army).entrySet()) {
                List<AbstractRecruitEntity> members = party.getValue();
                AbstractRecruitEntity head = partyHead(units, members);
                // The whole party is skipped if it has no head or if any member is already on
                // front orders; its free members then fall through to garrison.
                if (head == null || members.stream().anyMatch(onOrders::contains)) continue;
                patrolParty(level, faction, party.getKey(), head, members);
                onOrders.addAll(members);
                // The head is not counted as a follower, so a party of four adds three.
                followCount += members.size() - 1;
            }
        }

        for (AbstractRecruitEntity r : army) {
            if (onOrders.contains(r)) continue;
            garrison(r, home, guardRange, leash);
            garrisonCount++;
        }

        if (log != null) {
            log.append(" [")
                    .append(faction.getName())
                    .append(": army=").append(army.size())
                    .append(deployPhase ? " DEPLOYED" : " home")
                    .append(atWar ? " atWar" : "")
                    .append(" leader=").append(leader == null ? "none" : leader.m_20148_().toString().substring(0, 8))
                    .append(" front=").append(siegeCount)
                    .append(" follow=").append(followCount)
                    .append(" garrison=").append(garrisonCount)
                    .append("]");
        }
    }

    /** Group an army's units that belong to a party by party id, in party order. */
    private static Map<Integer, List<AbstractRecruitEntity>> parties(
            Map<AbstractRecruitEntity, RecruitUnit> units, List<AbstractRecruitEntity> army) {
        // The TreeMap yields party ids in ascending order every tick, while members keep their
        // army order.
        Map<Integer, List<AbstractRecruitEntity>> parties = new TreeMap<>();
        for (AbstractRecruitEntity r : army) {
            RecruitUnit unit = units.get(r);
            if (unit == null || !unit.hasParty()) continue;
            parties.computeIfAbsent(unit.getParty(), p -> new ArrayList<>()).add(r);
        }
        return parties;
    }

    /**
     * Returns the first member, in army order, whose unit is marked as head; null makes the caller
     * skip the party.
     */
    private static @Nullable AbstractRecruitEntity partyHead(
            Map<AbstractRecruitEntity, RecruitUnit> units, List<AbstractRecruitEntity> members) {
        for (AbstractRecruitEntity r : members) {
            RecruitUnit unit = units.get(r);
            if (unit != null && unit.isPartyHead()) return r;
        }
        return null;
    }

    /** Map each live recruit to its roster unit, skipping recruits without one. */
    private static Map<AbstractRecruitEntity, RecruitUnit> unitIndex(FactionData faction,
                                                                   List<AbstractRecruitEntity> army) {
        // If two roster units share an id, the later one wins.
        Map<UUID, RecruitUnit> byId = new HashMap<>();
        for (RecruitUnit u : faction.getRoster()) byId.put(u.getId(), u);
        Map<AbstractRecruitEntity, RecruitUnit> index = new HashMap<>();
        for (AbstractRecruitEntity r : army) {
            // Recruits with no unit mapping, or whose unit is no longer on the roster, are left
            // out.
            UUID unitId = MaterializationManager.unitIdForEntity(faction.getId(), r.m_20148_());
            RecruitUnit unit = unitId == null ? null : byId.get(unitId);
            if (unit != null) index.put(r, unit);
        }
        return index;
    }

    /** Move a party along its patrol, or keep it near home when there is none. The head walks; the rest follow. */
    private static void patrolParty(ServerLevel level, FactionData faction, int party,
                                    AbstractRecruitEntity head, List<AbstractRecruitEntity> members) {
        // Bind the whole party's guard area to home.
        BlockPos home = faction.getCenterPos();
        // The guard area is the larger of the defence range and the build radius plus 16: a range
        // of 32 with a radius of 24 gives 40.
        int homeLeash = Math.max(RecruitsVillagesConfig.LEADER_DEFENCE_RANGE.get(),
                RecruitsVillagesConfig.VILLAGE_BUILD_RADIUS.get() + 16);
        for (AbstractRecruitEntity r : members) {
            r.m_21446_(home, homeLeash);
            releaseHold(r);
        }

        // Locked on to something — the whole party takes it up.
        LivingEntity quarry = spotted(members);
        // A shared quarry suspends route-following. Members without a target, or whose target
        // fails m_6084_, take the quarry, and every member stops steering so combat can proceed.
        if (quarry != null) {
            for (AbstractRecruitEntity r : members) {
                LivingEntity current = r.m_5448_();
                if (current == null || !current.m_6084_()) r.m_6710_(quarry);
                r.setShouldMovePos(false);
            }
            return;
        }

        // Patrol.tick is reached only when no member has a target; a null order leashes every
        // member, head included, to home.
        Patrol.Order order = Patrol.tick(level, faction, party, head);
        if (order == null) {
            // No route to walk — keep the party close.
            for (AbstractRecruitEntity r : members) leash(r, home, RecruitsVillagesConfig.LEADER_LEASH_RADIUS.get());
            return;
        }
        // A resting order stops the head; otherwise the head walks to the order's stop and the
        // others trail the head's current position.
        if (order.resting()) head.setShouldMovePos(false);
        else {
            head.setMovePos(order.stop());
            head.setShouldMovePos(true);
        }
        double followRadius = RecruitsVillagesConfig.FOLLOW_RADIUS.get();
        for (AbstractRecruitEntity r : members) {
            if (r != head) followLeader(r, head, followRadius);
        }
    }

    /** Any recruit in the party with a live target — the party marks prey together. */
    private static @Nullable LivingEntity spotted(List<AbstractRecruitEntity> members) {
        for (AbstractRecruitEntity r : members) {
            LivingEntity target = r.m_5448_();
            // The first qualifying target in member order wins, so every member converges on a
            // single quarry.
            if (target != null && target.m_6084_()) return target;
        }
        return null;
    }

    // ── Orders ────────────────────────────────────────────────────────────────

    /** Hold around a position, moving back toward it when too far away. */
    private static void siegeHold(AbstractRecruitEntity r, BlockPos target, double holdLeash, int area) {
        // Guard area around the target, widened so the recruit's current position stays inside it.
        double dist = horizontalDistance(r, target.m_123341_() + 0.5, target.m_123343_() + 0.5);
        // With area 40 and a recruit 60.2 blocks away, range = max(40, 61 + 16) = 77, which keeps
        // the recruit inside its own guard area.
        int range = Math.max(area, (int) Math.ceil(dist) + 16);
        // The guard area is reset only when m_21536_ is false, when it is centred elsewhere, or
        // when it is smaller than needed; it is never shrunk here, so once widened it stays wide
        // for this target.
        if (!r.m_21536_() || !target.equals(r.m_21534_()) || r.m_21535_() < range) r.m_21446_(target, range);

        if (r.m_5448_() != null && r.m_5448_().m_6084_()) {
            // Fighting something — stop moving so the combat AI takes over.
            releaseHold(r);
            r.setShouldMovePos(false);
            return;
        }
        releaseHold(r);
        // With holdLeash 20, the recruit is sent back beyond 20 blocks, stops steering inside 12,
        // and keeps its current flag between the two.
        if (dist > holdLeash) {
            r.setMovePos(target);
            r.setShouldMovePos(true);
        } else if (dist < holdLeash * 0.6) {
            r.setShouldMovePos(false);
        }
    }

    /** Garrison duty at home: guard the given range around home and stay leashed to it. */
    private static void garrison(AbstractRecruitEntity r, BlockPos home, int guardRange, double patrolLeash) {
        // The guard area is rewritten every tick, which also undoes any wider area left over from
        // front orders or patrol.
        r.m_21446_(home, guardRange);
        releaseHold(r);
        leash(r, home, patrolLeash);
    }

    /** Stop holding position so the recruit can move/fight; clear stale hold targets. */
    private static void releaseHold(AbstractRecruitEntity r) {
        // clearHoldPos runs only when the hold flag was set.
        if (r.getShouldHoldPos()) {
            r.setShouldHoldPos(false);
            r.clearHoldPos();
        }
    }

    // ── Army & leadership ─────────────────────────────────────────────────────

    private static List<AbstractRecruitEntity> liveArmy(ServerLevel level, FactionData faction) {
        List<AbstractRecruitEntity> army = new ArrayList<>();
        for (UUID id : MaterializationManager.spawnedEntities(faction.getId())) {
            // Ids that don't resolve in this level, resolve to a non-recruit, or fail m_6084_ are
            // skipped; the order follows spawnedEntities.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_()) army.add(r);
        }
        return army;
    }

    /**
     * Decides who leads. At war the current live leader is kept, or none when a deployment is under way
     * and the leader is not part of it. In peace the live leader is kept, otherwise the first recruit
     * of the army is promoted.
     */
    private static @Nullable AbstractRecruitEntity resolveLeader(ServerLevel level, FactionData faction,
                                                     List<AbstractRecruitEntity> army, boolean atWar,
                                                     boolean deploying, @Nullable Set<UUID> deploySet) {
        AbstractRecruitEntity current = null;
        UUID leaderEntity = MaterializationManager.entityIdForUnit(faction.getId(), faction.getLeaderRef());
        if (leaderEntity != null && level.m_8791_(leaderEntity) instanceof AbstractRecruitEntity r && r.m_6084_()) {
            current = r;
        }
        if (atWar) {
            // At war, no one is ever promoted, so a faction without a current leader stays
            // leaderless; during a deployment, a leader outside the committed set is also dropped.
            if (deploying && deploySet != null && current != null && !deploySet.contains(current.m_20148_())) return null;
            return current;
        }
        if (current != null) return current; // peace: keep the live leader
        // Index 0 exists because tickFaction returns early on an empty army.
        return promote(level, faction, army.get(0));
    }

    /** Make the given recruit the faction's leader, commissioning its unit if the leader changes. */
    private static AbstractRecruitEntity promote(ServerLevel level, FactionData faction, AbstractRecruitEntity entity) {
        UUID newLeader = MaterializationManager.unitIdForEntity(faction.getId(), entity.m_20148_());
        // If the entity has no unit mapping, or already is the leader reference, nothing is
        // changed or logged, but the entity is still titled.
        if (newLeader != null && !newLeader.equals(faction.getLeaderRef())) {
            faction.setLeaderRef(newLeader);
            commission(faction, newLeader, entity);
            // m_77762_ is called only when the leader reference actually changed.
            LivingVillagesSavedData.get(level).m_77762_();
            RecruitsVillages.LOGGER.info("LeaderAI promoted a new leader for faction '{}'", faction.getName());
        }
        dressLeader(entity, faction);
        return entity;
    }

    /** Commission a roster unit as leader and, if live, apply its gear to its body. */
    public static void commission(FactionData faction, @Nullable UUID unitId, @Nullable AbstractRecruitEntity entity) {
        // A null id, or one that is absent from the roster, does nothing; only the first matching
        // unit is commissioned.
        if (unitId == null) return;
        for (RecruitUnit unit : faction.getRoster()) {
            if (!unit.getId().equals(unitId)) continue;
            RecruitGear.commissionLeader(unit);
            if (entity != null) RecruitGear.apply(entity, unit);
            return;
        }
    }

    // ── Movement helpers ──────────────────────────────────────────────────────

    private static void leash(AbstractRecruitEntity r, BlockPos anchor, double radius) {
        double dist = horizontalDistance(r, anchor.m_123341_() + 0.5, anchor.m_123343_() + 0.5);
        // This uses the same band as siegeHold: with radius 30, the recruit moves back beyond 30,
        // stops under 18, and otherwise keeps its flag.
        if (dist > radius) {
            r.setMovePos(anchor);
            r.setShouldMovePos(true);
        } else if (dist < radius * 0.6) {
            r.setShouldMovePos(false);
        }
    }

    private static void followLeader(AbstractRecruitEntity r, AbstractRecruitEntity leader, double followRadius) {
        double dist = horizontalDistance(r, leader.m_20185_(), leader.m_20189_());
        if (dist > followRadius) {
            // The target is the leader's block position sampled now, so followers retarget each
            // tick as the head moves.
            r.setMovePos(leader.m_20183_());
            r.setShouldMovePos(true);
        } else if (dist < followRadius * 0.6) {
            r.setShouldMovePos(false);
        }
    }

    /**
     * Distance uses only the two given axes, so height difference never counts.
     */
    private static double horizontalDistance(AbstractRecruitEntity r, double x, double z) {
        double dx = r.m_20185_() - x;
        double dz = r.m_20189_() - z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    // ── Titles ────────────────────────────────────────────────────────────────

    public static void dressLeader(AbstractRecruitEntity leader, FactionData faction) {
        // Capital factions title their leader " King" and others " Leader", appended to the
        // faction name.
        String title = faction.isCapital() ? " King" : " Leader";
        Component name = Component.m_237113_(faction.getName() + title);
        // The name is replaced only when it differs, while m_20340_(true) is applied on every
        // call.
        if (!name.equals(leader.m_7770_())) leader.m_6593_(name);
        leader.m_20340_(true);
    }

    public static void dressGuard(AbstractRecruitEntity guard) {
        Component name = Component.m_237113_("Royal Guard");
        if (!name.equals(guard.m_7770_())) guard.m_6593_(name);
        guard.m_20340_(true);
    }

    private LeaderAI() {}
}
