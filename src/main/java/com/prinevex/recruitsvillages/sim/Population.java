package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Housing and population counts of a faction. Capacity follows the built houses;
 * the "live" counts split the beds of the placed houses between recruits and
 * jobless civilians in proportion to their numbers.
 */
public final class Population {

    /** Built houses among the structures. */
    public static int houses(FactionData f) {
        int n = 0;
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && s.getType().equals("house")) n++;
        return n;
    }

    /** Beds across all built houses. */
    public static int capacity(FactionData f) {
        int beds = 0;
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && s.getType().equals("house")) beds += bedsIn(s);
        return beds;
    }

    /** One house's bed count: upgraded houses (tier above 0) use the upgraded count. */
    public static int bedsIn(StructureSlot house) {
        return house.getTier() > 0 ? RecruitsVillagesConfig.BEDS_PER_UPGRADED_HOUSE.get()
                : RecruitsVillagesConfig.BEDS_PER_HOUSE.get();
    }

    /** Houses that are both built and placed. */
    public static int placedHouses(FactionData f) {
        int n = 0;
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && s.isPlaced() && s.getType().equals("house")) n++;
        return n;
    }

    /** Beds across the placed houses — see {@link #placedHouses}. */
    public static int placedBeds(FactionData f) {
        int beds = 0;
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && s.isPlaced() && s.getType().equals("house"))
                beds += bedsIn(s);
        return beds;
    }

    /** Recruits that fit into the placed beds left over after the workers. */
    public static int recruitsLive(FactionData f) {
        // Beds taken by workers are not available. The result is never negative.
        int avail = Math.max(0, placedBeds(f) - workers(f));
        int r = f.getRecruitCount();
        int cj = jobless(f);
        if (r + cj <= avail) return r;                // everybody fits
        if (r == 0) return 0;
        // recruits get their proportional share of the available beds, at least one
        int live = Math.round((float) avail * r / (r + cj));
        // With any recruit, at least one is live, even when no bed is available.
        return Math.max(1, Math.min(r, live));
    }

    /** Jobless civilians that fit into the beds the recruits leave free. */
    public static int joblessLive(FactionData f) {
        int avail = Math.max(0, placedBeds(f) - workers(f));
        int cj = jobless(f);
        if (f.getRecruitCount() + cj <= avail) return cj; // everybody fits
        // recruits take their share first; the jobless get what remains
        return Math.max(0, Math.min(cj, avail - recruitsLive(f)));
    }

    /** Total village members — civilians and recruits. */
    public static int total(FactionData f) {
        return f.getCivilianCount() + f.getRecruitCount();
    }

    /** Built job buildings with an assigned worker. */
    public static int workers(FactionData f) {
        int n = 0;
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && s.isWorkerAssigned() && Jobs.isJobBuilding(s.getType())) n++;
        return n;
    }

    /** Civilians without a job building. */
    public static int jobless(FactionData f) {
        return Math.max(0, f.getCivilianCount() - workers(f));
    }

    /** Whether the population has reached the bed capacity. */
    public static boolean isFull(FactionData f) {
        // With no beds at all this is true even for an empty village.
        return total(f) >= capacity(f);
    }

    /** Target civilian headcount: the configured share of the bed capacity. */
    public static int civilianCap(FactionData f) {
        // Example: 10 beds at a share of 0.35 give round(3.5) = 4 civilians, leaving recruitCap 6.
        return (int) Math.round(capacity(f) * RecruitsVillagesConfig.CIVILIAN_SHARE.get());
    }

    /** Target recruit headcount — the rest of the beds. */
    public static int recruitCap(FactionData f) {
        return capacity(f) - civilianCap(f);
    }

    /**
     * Removes villagers until the population fits the capacity. Jobless civilians go
     * first; then the lowest-level recruits, never the leader and never the last
     * recruit.
     */
    public static void trimToCapacity(FactionData f) {
        int cap = capacity(f);
        while (total(f) > cap && jobless(f) > 0) f.addCivilians(-1);
        if (total(f) <= cap) return;
        List<RecruitUnit> roster = f.getRoster();
        // Sorts the faction's roster in place, which changes the roster order Parties uses for
        // ties.
        roster.sort(Comparator.comparingInt(RecruitUnit::getLevel));
        Iterator<RecruitUnit> it = roster.iterator();
        // The leader is skipped and one recruit always remains, so the population can still exceed
        // capacity when the loop ends.
        while (total(f) > cap && roster.size() > 1 && it.hasNext()) {
            RecruitUnit u = it.next();
            if (u.getId().equals(f.getLeaderRef())) continue;
            it.remove();
        }
    }

    private Population() {
    }
}
