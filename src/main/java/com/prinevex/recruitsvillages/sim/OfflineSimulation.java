package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.materialize.Smith;
import com.prinevex.recruitsvillages.war.WarManager;

import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;

/**
 * The economic simulation step for one faction. Called for every simulated faction
 * on each tick interval; it advances the village economy — emeralds in,
 * construction, population growth, recruit conversion, recruit levelling — through
 * plain bookkeeping on the faction's data.
 *
 * <p>A construction is a {@link StructureSlot} in an ordered list and a recruit is a
 * {@link RecruitUnit} record.
 */
public final class OfflineSimulation {

    /** Build-order entry for "upgrade an existing house" — not a building type. */
    private static final String UPGRADE_HOUSE = " upgrade_house";

    /**
     * Key passed to Economy.structureCost for the price of one house upgrade, charged once per
     * upgrade in progressUpgrade.
     */
    public static final String HOUSE_UPGRADE_COST_KEY = "house_upgrade";

    /** Simulates a single regular step. */
    public static void advance(ServerLevel level, FactionData f) {
        advance(level, f, false);
    }

    /**
     * @param fastForward whether this step stands in for skipped time; it is passed on
     *        to the production steps, and forces the smith step even while the faction
     *        is materialized. The periodic tick passes {@code false}.
     */
    public static void advance(ServerLevel level, FactionData f, boolean fastForward) {
        f.advanceSimStep();

        // Resources are credited first, so this step's income can already pay for conversions and
        // construction later in the same step.
        accrueResources(f);
        // Staffing runs on every step. growPopulation staffs only on its interval steps.
        staffJobBuildings(f);
        growPopulation(f);
        expandVillage(f);                        // queue the next village structure
        // Runs after expandVillage, so a slot queued this step can be paid for and gain progress
        // in the same step.
        boolean newBuilding = progressStructures(f);
        // Also true on the step a house upgrade completes. The count passed on grows when a slot
        // is paid, not when it finishes.
        if (newBuilding) {
            // a finished building grows the faction's claim
            RecruitsFactionBridge.growClaimForDevelopment(
                    level, f, f.getConstructedBuildings());
        }
        // Runs after growPopulation, so recruits converted this step can already be levelled.
        levelUpRecruits(f);
        // keep the roster organised in parties, with the war state deciding how
        Parties.assign(f, WarManager.isAtWar(f.getId()));
        // the smith step runs here only while the faction is not materialized,
        // unless this step fast-forwards time
        if (fastForward || !MaterializationManager.isMaterialized(f.getId())) {
            // One step covers SIM_INTERVAL_TICKS ticks, and that span is passed to the smith.
            Smith.advance(level, f,
                    RecruitsVillagesConfig.SIM_INTERVAL_TICKS.get(), false,
                    fastForward);
        }
        FoodProduction.step(level, f, fastForward);
        MineProduction.step(level, f, fastForward);
        Taxes.step(level, f);
        DeferredWork.accrue(f);
    }

    // ---------------------------------------------------------------- buildings

    /**
     * Assigns a jobless civilian to every finished job building that has no worker yet,
     * in slot order, until no jobless civilian remains.
     */
    private static void staffJobBuildings(FactionData f) {
        for (StructureSlot slot : f.getStructures()) {
            if (!slot.isBuilt() || slot.isWorkerAssigned()) continue;
            if (!Jobs.isJobBuilding(slot.getType())) continue;
            // Checked for each slot because every assignment raises workers() and so lowers
            // jobless() by one. With no jobless civilian, no slot is staffed.
            if (Population.jobless(f) <= 0) break;
            slot.setWorkerAssigned(true);
        }
    }

    /**
     * The village expands itself: once nothing is under construction or being
     * upgraded, the next building of the cycle is queued, or a house upgrade is
     * scheduled.
     */
    private static void expandVillage(FactionData f) {
        if (!RecruitsVillagesConfig.EXPANSION_ENABLED.get()) return;
        // Unbuilt slots and houses being upgraded both count as busy. Expansion therefore never
        // queues a second project beside one in progress.
        boolean busy = f.getStructures().stream()
                .anyMatch(s -> !s.isBuilt() || s.isUpgrading());
        if (busy) return; // one project at a time

        String next = nextBuilding(f);
        if (next == null) return;

        // The upgrade marker is never added as a slot. It only schedules an upgrade on an existing
        // house.
        if (UPGRADE_HOUSE.equals(next)) {
            StructureSlot house = firstUpgradableHouse(f);
            if (house != null) house.scheduleUpgrade();
            return;
        }
        // Every slot of any type counts toward MAX_STRUCTURES, whether built or not.
        if (f.getStructures().size() >= RecruitsVillagesConfig.MAX_STRUCTURES.get())
            return; // the structure limit is reached
        f.getStructures().add(StructureSlot.unbuilt(next));
    }

    /**
     * The expansion order: food buildings first, then armoursmith (once a master
     * butcher works), mine and weaponsmith, and finally houses or house upgrades once
     * the village is full. Returns null when nothing is to be built now.
     */
    @Nullable
    private static String nextBuilding(FactionData f) {
        // hasBuilding also counts queued, unbuilt slots, so a food building is never queued twice.
        boolean hasFarm = hasBuilding(f, "farm");
        boolean hasButcher = hasBuilding(f, "butcher");
        if (!hasFarm && !hasButcher) return firstFoodBuilding(f);
        // with only one food building and not enough food, build the other one
        if (!(hasFarm && hasButcher) && FoodJobs.dailyFoodCount(f) < f.getRecruitCount()) {
            if (hasFarm) return "butcher";
            return "farm";
        }
        if (hasFarm && hasButcher && !hasBuilding(f, "armoursmith") && hasMasterButcher(f))
            return "armoursmith";
        // The mine and the weaponsmith each wait for the previous building to be finished, not
        // merely queued.
        if (hasBuilt(f, "armoursmith") && !hasBuilding(f, "mine")) return "mine";
        if (hasBuilt(f, "mine") && !hasBuilding(f, "weaponsmith")) return "weaponsmith";
        // Until every bed is taken, nothing beyond the chain above is queued.
        if (!Population.isFull(f)) return null;

        int houses = Population.houses(f);
        int cap = RecruitsVillagesConfig.HOUSE_CAP.get();
        // a negative house limit means the terrain sets no limit
        boolean terrainFull = f.getHouseLimit() >= 0 && houses >= f.getHouseLimit();
        if (houses < cap && !terrainFull) return "house";
        // the houses are at their cap: upgrade an existing one before building more
        if (firstUpgradableHouse(f) != null) return UPGRADE_HOUSE;
        // Past HOUSE_CAP, a new house comes only when no tier-0 house is left to upgrade, up to
        // HOUSE_CAP_UPGRADED houses. A house added this way is itself an upgrade candidate while
        // it stays at tier 0.
        if (houses < RecruitsVillagesConfig.HOUSE_CAP_UPGRADED.get()
                && !terrainFull) return "house";
        return null;
    }

    /** A built tier-0 house that is not being upgraded, or null when there is none. */
    @Nullable
    private static StructureSlot firstUpgradableHouse(FactionData f) {
        // Returns the first match in list order.
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && s.getType().equals("house") && s.getTier() == 0
                    && !s.isUpgrading()) return s;
        return null;
    }

    /** First food building of the cycle — which one varies by faction. */
    private static String firstFoodBuilding(FactionData f) {
        // a stable per-faction coin flip, so villages differ without any state
        return new Random(f.getId().getMostSignificantBits()).nextBoolean() ? "farm" : "butcher";
    }

    /** Whether a built butcher has a worker of level 5 or higher. */
    private static boolean hasMasterButcher(FactionData f) {
        // Worker assignment is not checked here; the slot's stored worker XP alone decides.
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && "butcher".equals(s.getType())
                    && FoodJobs.levelFor(s.getWorkerXp()) >= 5) return true;
        return false;
    }

    /**
     * Counts slots whether built or not, unlike hasBuilt.
     */
    private static boolean hasBuilding(FactionData f, String type) {
        for (StructureSlot s : f.getStructures())
            if (s.getType().equals(type)) return true;
        return false;
    }

    /** Like {@link #hasBuilding}, but only finished buildings count. */
    private static boolean hasBuilt(FactionData f, String type) {
        for (StructureSlot s : f.getStructures())
            if (s.isBuilt() && s.getType().equals(type)) return true;
        return false;
    }

    // ------------------------------------------------------------- resources

    /** Credits the configured emeralds and food for one step. */
    private static void accrueResources(FactionData f) {
        Stores.credit(f, RecruitsVillagesConfig.EMERALDS_PER_STEP.get());
        f.setFood(f.getFood() + RecruitsVillagesConfig.FOOD_PER_STEP.get());
    }

    /**
     * Grows the population: every {@code VILLAGER_INTERVAL_STEPS} steps new civilians
     * are added while there is room, job buildings are staffed, and up to
     * {@code CONVERSIONS_PER_INTERVAL} jobless civilians are converted into recruits,
     * each paid for with emeralds.
     */
    private static void growPopulation(FactionData f) {
        int interval = RecruitsVillagesConfig.VILLAGER_INTERVAL_STEPS.get();
        // Example: with an interval of 3, steps one and two store 1 and 2, and step three resets
        // to 0 and grows. An interval of 1 or less grows on every step.
        int progress = f.getPopulationStepProgress() + 1;
        if (progress < interval) {
            f.setPopulationStepProgress(progress);
            return;
        }
        f.setPopulationStepProgress(0);
        // Civilians are added one at a time, so room is checked again before each one.
        for (int i = 0; i < RecruitsVillagesConfig.VILLAGERS_PER_INTERVAL.get()
                && hasRoomForCivilian(f); i++)
            f.addCivilians(1);

        // staff job buildings before counting who is left to convert
        staffJobBuildings(f);
        List<String> bag = Economy.recruitBag();
        if (bag.isEmpty()) return; // no recruit types available to convert into
        // Computed once. Conversions keep the total unchanged and do not alter capacity.
        int max = Population.recruitCap(f);
        for (int i = 0; i < RecruitsVillagesConfig.CONVERSIONS_PER_INTERVAL.get()
                && f.getRecruitCount() < max && Population.jobless(f) > 0; i++) {
            // The type cycles through the bag by roster size. Example: with 3 types and 7
            // recruits, the next conversion takes bag entry 1.
            String type = bag.get(f.getRoster().size() % bag.size());
            int cost = Economy.recruitCost(type);
            // Stops here, so no cheaper type later in the bag is tried this interval.
            if (f.getEmeralds() < cost) break; // cannot afford another conversion yet
            f.setEmeralds(f.getEmeralds() - cost);
            // One civilian becomes one recruit, so the total population stays the same.
            f.addCivilians(-1); // the recruit comes from the civilians
            f.getRoster().add(RecruitUnit.create(type, 1, 0, 1));
        }
    }

    /** Whether a new civilian fits: the village is not full and below its civilian cap. */
    private static boolean hasRoomForCivilian(FactionData f) {
        return !Population.isFull(f)
                && f.getCivilianCount() < Population.civilianCap(f);
    }

    // -------------------------------------------------------------- buildings

    /**
     * Progresses construction: pays for the first unbuilt slot, then advances its build progress.
     * A slot's cost is the structure price plus a land cost, waived for the first free
     * buildings. Progress accrues at {@code STRUCTURE_PROGRESS_PER_STEP}; when it reaches
     * {@code STRUCTURE_THRESHOLD} the structure is complete. With no unbuilt slot, a pending
     * house upgrade is worked on instead.
     *
     * @return true only on the step a structure or upgrade finishes
     */
    private static boolean progressStructures(FactionData f) {
        StructureSlot slot = firstUnbuilt(f);
        // Upgrades advance only when no slot is unbuilt, so construction and an upgrade never
        // progress in the same step.
        if (slot == null) return progressUpgrade(f);
        if (!slot.isConstructionPaid()) {
            // The count includes every paid slot. Example: with FIRST_FREE_BUILDINGS 2, the first
            // two paid slots cost no land and the third pays LAND_COST_ESTIMATE.
            boolean freeLand = f.getConstructedBuildings()
                    < RecruitsVillagesConfig.FIRST_FREE_BUILDINGS.get();
            int landCost = freeLand ? 0 : RecruitsVillagesConfig.LAND_COST_ESTIMATE.get();
            int cost = Economy.structureCost(slot.getType()) + landCost;
            // There is no partial payment. The slot waits, and every later slot and every upgrade
            // wait with it.
            if (f.getEmeralds() < cost) return false; // cannot start until funded
            f.setEmeralds(f.getEmeralds() - cost);
            slot.setConstructionPaid(true);
            // the land cost actually paid is stored with the slot
            slot.setLandCost(landCost);
            f.addConstructedBuilding();
        }

        int threshold = RecruitsVillagesConfig.STRUCTURE_THRESHOLD.get();
        // Progress starts on the payment step. Example: with a threshold of 100 and 30 per step,
        // the slot reads 30, 60, 90, then 120 clamped to 100, and is built on the fourth step.
        slot.addBuildProgress(RecruitsVillagesConfig.STRUCTURE_PROGRESS_PER_STEP.get());
        if (slot.getBuildProgress() >= threshold) {
            slot.setBuildProgress(threshold);
            slot.setBuilt(true);
            return true;
        }
        return false;
    }

    /**
     * Works on the first house being upgraded, if any. Same two-phase shape as
     * {@link #progressStructures}: pay the upgrade once, then accrue progress at the
     * structure rate until the upgrade completes.
     */
    private static boolean progressUpgrade(FactionData f) {
        StructureSlot house = null;
        // Only the first upgrading house in list order is worked on.
        for (StructureSlot s : f.getStructures())
            if (s.isUpgrading()) { house = s; break; }
        if (house == null) return false;
        if (!house.isUpgradePaid()) {
            int cost = Economy.structureCost(HOUSE_UPGRADE_COST_KEY);
            if (f.getEmeralds() < cost) return false; // cannot start until funded
            f.setEmeralds(f.getEmeralds() - cost);
            house.setUpgradePaid(true);
        }

        int threshold = RecruitsVillagesConfig.STRUCTURE_THRESHOLD.get();
        house.setUpgradeProgress(house.getUpgradeProgress()
                + RecruitsVillagesConfig.STRUCTURE_PROGRESS_PER_STEP.get());
        if (house.getUpgradeProgress() >= threshold) {
            house.completeUpgrade();
            return true;
        }
        return false;
    }

    // --------------------------------------------------------------- progress

    /**
     * Levels up recruits: accrues levelling progress, and for each full
     * {@code LEVELUP_THRESHOLD} raises the lowest-level recruit still below
     * {@code MAX_RECRUIT_LEVEL} by one level.
     */
    private static void levelUpRecruits(FactionData f) {
        int threshold = RecruitsVillagesConfig.LEVELUP_THRESHOLD.get();
        int maxLevel = RecruitsVillagesConfig.MAX_RECRUIT_LEVEL.get();
        int progress = f.getLevelUpProgress()
                + RecruitsVillagesConfig.LEVELUP_GROWTH_PER_STEP.get();
        // A large growth per step can raise several levels in one step.
        while (progress >= threshold) {
            RecruitUnit unit = lowestLevelBelow(f, maxLevel);
            if (unit == null) {
                break; // every recruit is already at the cap
            }
            // Progress is spent only when a level is actually granted.
            progress -= threshold;
            unit.setLevel(unit.getLevel() + 1);
        }
        // The clamp keeps at most one level-up in reserve while every recruit is capped. Example:
        // threshold 10, growth 4 gives 4, 8, then 12, which grants a level and leaves 2.
        f.setLevelUpProgress(Math.min(progress, threshold));
    }

    /** The first slot in list order that is not yet finished, or null if all are built. */
    @Nullable
    private static StructureSlot firstUnbuilt(FactionData f) {
        for (StructureSlot slot : f.getStructures()) {
            if (!slot.isBuilt()) return slot;
        }
        return null;
    }

    /** The lowest-level recruit still below the cap, or null when none remains. */
    @Nullable
    private static RecruitUnit lowestLevelBelow(FactionData f, int maxLevel) {
        RecruitUnit best = null;
        for (RecruitUnit u : f.getRoster()) {
            if (u.getLevel() >= maxLevel) continue;
            // Strict comparison, so among equal levels the earliest recruit in the roster wins.
            if (best == null || u.getLevel() < best.getLevel()) best = u;
        }
        return best;
    }

    private OfflineSimulation() {
    }
}
