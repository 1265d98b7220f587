package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.materialize.RecruitGear;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The faction's parties. Roles: 1 = leader, 2 = royal guard, 0 = soldier.
 *
 * <p>One leader heads party {@value #LEADER_PARTY} with up to {@code LEADER_RETINUE}
 * soldiers; each royal guard heads his own party of up to {@code GUARD_RETINUE}
 * soldiers. Soldiers without a party have party {@value #NONE}.
 */
public final class Parties {

    public static final int NONE = -1;

    /** The leader's own party. */
    public static final int LEADER_PARTY = 0;

    private Parties() {
    }

    // ----------------------------------------------------------------- sizes

    /** How many soldiers the leader's party holds. */
    public static int leaderPartySize() {
        return RecruitsVillagesConfig.LEADER_RETINUE.get();
    }

    /** How many soldiers a royal guard's party holds. */
    public static int guardPartySize() {
        return RecruitsVillagesConfig.GUARD_RETINUE.get();
    }

    // ---------------------------------------------------------- the assignment

    /**
     * Re-forms the parties from the roster while keeping existing places: a soldier
     * already in a headed party with room keeps his place. At peace, headless parties
     * get a new guard, and soldiers without a place join the oldest party with a
     * vacancy, or are commissioned guard of a new party when none has room. At war,
     * no leader is elected and soldiers without a place stay unposted.
     */
    public static void assign(FactionData f, boolean atWar) {
        List<RecruitUnit> roster = f.getRoster();
        if (roster.isEmpty()) return;

        // The leader is fixed first, so heads() can exclude him from the guards.
        RecruitUnit leader = electLeader(f, roster, atWar);
        List<RecruitUnit> heads = heads(roster, leader);
        // At war, headless parties stay headless and their members become unposted below.
        if (!atWar) promoteHeadlessParties(f, roster, heads);

        Map<Integer, RecruitUnit> byParty = new HashMap<>();
        // Heads later in the list replace earlier ones with the same party number. Only the mapped
        // head keeps his role in the loop below.
        for (RecruitUnit h : heads) byParty.put(h.getParty(), h);

        Map<Integer, Integer> filled = new HashMap<>();
        List<RecruitUnit> unposted = new ArrayList<>();
        // Roster order decides who keeps a place in an overfull party: earlier entries stay, later
        // ones are unposted.
        for (RecruitUnit u : roster) {
            // Identity comparison, so only the mapped head itself is skipped.
            if (byParty.get(u.getParty()) == u) continue; // a head of his own party
            // everyone who is not a head is a soldier
            u.setRole(RecruitUnit.ROLE_SOLDIER);
            int p = u.getParty();
            RecruitUnit head = byParty.get(p);
            if (head != null && filled.getOrDefault(p, 0) < capacity(head, leader)) {
                filled.merge(p, 1, Integer::sum); // keeps his party
            } else {
                u.setParty(NONE);
                unposted.add(u);
            }
        }
        if (unposted.isEmpty()) return;

        // At war, unposted soldiers keep party NONE.
        if (atWar) return;
        // the strongest unposted soldiers are placed first; a soldier finding no
        // vacancy becomes the guard of a new party
        unposted.sort(Comparator.comparingInt(RecruitUnit::getLevel).reversed());
        for (RecruitUnit u : unposted) {
            Integer target = oldestVacancy(byParty, filled, leader);
            if (target != null) {
                u.setParty(target);
                filled.merge(target, 1, Integer::sum);
            } else {
                // The new guard becomes a head, so later unposted soldiers can fill his party.
                commissionGuard(f, u, nextPartyNumber(byParty));
                byParty.put(u.getParty(), u);
            }
        }
    }

    // ---------------------------------------------------------------- queries

    /** The head of the party a unit belongs to, or null when he is partyless. */
    @Nullable
    public static RecruitUnit headOf(FactionData f, RecruitUnit unit) {
        if (!unit.hasParty()) return null;
        for (RecruitUnit u : f.getRoster())
            if (u.isPartyHead() && u.getParty() == unit.getParty()) return u;
        return null;
    }

    /** The party heads, sorted by party number. */
    public static List<RecruitUnit> partyHeads(FactionData f) {
        List<RecruitUnit> heads = new ArrayList<>();
        for (RecruitUnit u : f.getRoster()) if (u.isPartyHead()) heads.add(u);
        heads.sort(Comparator.comparingInt(RecruitUnit::getParty));
        return heads;
    }

    /** The whole roster in standing order — leader, guards, then the rest by level. */
    public static List<RecruitUnit> byMerit(FactionData f) {
        List<RecruitUnit> out = new ArrayList<>(f.getRoster());
        // The leader comes first, then guards by party number. The party key is 0 for everyone
        // else, so only level orders them.
        out.sort(Comparator
                .<RecruitUnit>comparingInt(u -> u.getRole() == RecruitUnit.ROLE_LEADER ? 0
                        : u.getRole() == RecruitUnit.ROLE_GUARD ? 1 : 2)
                .thenComparingInt(u -> u.isPartyHead() ? u.getParty() : 0)
                .thenComparing(Comparator.comparingInt(RecruitUnit::getLevel).reversed()));
        return out;
    }

    // ---------------------------------------------------------------- internals

    /**
     * The leader: the faction's current leader unit, else — only at peace — the
     * highest-level recruit, who is then commissioned as leader.
     */
    @Nullable
    private static RecruitUnit electLeader(FactionData f, List<RecruitUnit> roster, boolean atWar) {
        RecruitUnit leader = f.getLeaderUnit();
        if (leader == null) {
            // At war, a missing leader is not replaced.
            if (atWar) return null;
            leader = strongest(roster);
            if (leader == null) return null;
            f.setLeaderRef(leader.getId());
            RecruitGear.commissionLeader(leader);
            RecruitsVillages.LOGGER.info(
                    "Faction '{}': a new leader takes command", f.getName());
        }
        // Set on every pass, so an existing leader's role and party are restored as well.
        leader.setRole(RecruitUnit.ROLE_LEADER);
        leader.setParty(LEADER_PARTY);
        return leader;
    }

    /** The leader, if any, followed by every guard that has a party, by party number. */
    private static List<RecruitUnit> heads(List<RecruitUnit> roster, @Nullable RecruitUnit leader) {
        List<RecruitUnit> heads = new ArrayList<>();
        if (leader != null) heads.add(leader);
        List<RecruitUnit> guards = new ArrayList<>();
        for (RecruitUnit u : roster)
            if (u != leader && u.getRole() == RecruitUnit.ROLE_GUARD && u.hasParty()) guards.add(u);
        guards.sort(Comparator.comparingInt(RecruitUnit::getParty));
        heads.addAll(guards);
        return heads;
    }

    /**
     * For every party without a head, commissions its highest-level member as the
     * party's guard and adds him to the heads.
     */
    private static void promoteHeadlessParties(FactionData f, List<RecruitUnit> roster,
                                               List<RecruitUnit> heads) {
        Set<Integer> headed = new HashSet<>();
        for (RecruitUnit h : heads) headed.add(h.getParty());
        Map<Integer, RecruitUnit> orphans = new HashMap<>();
        for (RecruitUnit u : roster) {
            if (!u.hasParty() || headed.contains(u.getParty()) || u.isPartyHead()) continue;
            RecruitUnit best = orphans.get(u.getParty());
            // Strict comparison, so ties go to the first member in the roster.
            if (best == null || u.getLevel() > best.getLevel()) orphans.put(u.getParty(), u);
        }
        for (Map.Entry<Integer, RecruitUnit> e : orphans.entrySet()) {
            commissionGuard(f, e.getValue(), e.getKey());
            heads.add(e.getValue());
        }
        // Re-sorted because the map's iteration order is unspecified.
        heads.sort(Comparator.comparingInt(RecruitUnit::getParty));
    }

    private static void commissionGuard(FactionData f, RecruitUnit unit, int party) {
        unit.setRole(RecruitUnit.ROLE_GUARD);
        unit.setParty(party);
        // a guard starts at least at the configured level
        int minLevel = RecruitsVillagesConfig.GUARD_START_LEVEL.get();
        // The level is raised to GUARD_START_LEVEL, never lowered.
        if (unit.getLevel() < minLevel) unit.setLevel(minLevel);
        RecruitsVillages.LOGGER.info(
                "Faction '{}': a soldier is commissioned Royal Guard of party {}",
                f.getName(), party);
    }

    /** The lowest party number whose head has free places, or null when all are full. */
    @Nullable
    private static Integer oldestVacancy(Map<Integer, RecruitUnit> byParty,
                                         Map<Integer, Integer> filled,
                                         @Nullable RecruitUnit leader) {
        List<Integer> parties = new ArrayList<>(byParty.keySet());
        parties.sort(Comparator.naturalOrder());
        for (int p : parties) {
            if (filled.getOrDefault(p, 0) < capacity(byParty.get(p), leader)) return p;
        }
        return null;
    }

    private static int capacity(RecruitUnit head, @Nullable RecruitUnit leader) {
        // With no leader, every head gets the guard capacity.
        return head == leader ? leaderPartySize() : guardPartySize();
    }

    /** The next free party number above every existing one. */
    private static int nextPartyNumber(Map<Integer, RecruitUnit> byParty) {
        // Numbering starts at 1 even without a leader, so party 0 stays reserved. Example: parties
        // {0, 1, 4} give 5.
        int next = LEADER_PARTY + 1;
        for (int p : byParty.keySet()) next = Math.max(next, p + 1);
        return next;
    }

    @Nullable
    private static RecruitUnit strongest(List<RecruitUnit> roster) {
        // Ties go to the first recruit in the roster. Returns null for an empty roster.
        RecruitUnit best = null;
        for (RecruitUnit u : roster)
            if (best == null || u.getLevel() > best.getLevel()) best = u;
        return best;
    }
}
