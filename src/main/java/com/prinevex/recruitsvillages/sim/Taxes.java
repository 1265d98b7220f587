package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.materialize.LiveEffects;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;

import net.minecraft.server.level.ServerLevel;

/**
 * Taxes — the emerald income that refills the treasury.
 *
 * <p>On a set number of sim steps a faction collects a tax, owed per recruit by bracket: jobless
 * recruits pay the unemployed rate, job workers pay the rate of their building's level.</p>
 *
 * <p>A collection only happens when the faction is not already at the treasury cap and the
 * interval of sim steps has elapsed. The emeralds are banked through {@link Stores#credit} so the
 * capped treasury absorbs what fits and drops the rest.</p>
 */
public final class Taxes {

    /**
     * Recruit count by tax bracket, where index 0 = jobless and 1..5 = the level of the job
     * building the worker is assigned to.
     */
    public static int[] countByTier(FactionData f) {
        // Index 0 is jobless and indices 1..5 are building levels, so the array has 6 slots.
        int[] counts = new int[6];
        counts[0] = Population.jobless(f);
        for (StructureSlot slot : f.getStructures()) {
            // Only built job buildings with a worker assigned add a taxpayer.
            if (!slot.isBuilt() || !slot.isWorkerAssigned() || !Jobs.isJobBuilding(slot.getType())) {
                continue;
            }
            int tier = Jobs.levelOf(slot);
            // A worker whose building level is outside 1..5 is counted in no bracket and pays
            // nothing.
            if (tier >= 1 && tier <= 5) {
                counts[tier]++;
            }
        }
        return counts;
    }

    /** Emeralds a recruit of this tax bracket yields per collection. */
    public static int rate(int tier) {
        return switch (tier) {
            case 1 -> RecruitsVillagesConfig.TAX_TIER1.get();
            case 2 -> RecruitsVillagesConfig.TAX_TIER2.get();
            case 3 -> RecruitsVillagesConfig.TAX_TIER3.get();
            case 4 -> RecruitsVillagesConfig.TAX_TIER4.get();
            case 5 -> RecruitsVillagesConfig.TAX_TIER5.get();
            // Bracket 0, and any bracket outside 1..5, pays the unemployed rate.
            default -> RecruitsVillagesConfig.TAX_UNEMPLOYED.get();
        };
    }

    /** The total one collection would yield right now, before the treasury cap. */
    public static int dueNextCollection(FactionData f) {
        int[] counts = countByTier(f);
        int total = 0;
        for (int tier = 0; tier <= 5; tier++) {
            total += counts[tier] * rate(tier);
        }
        return total;
    }

    /**
     * Pulse the tax levy for one faction on this step. Skips when the treasury is already full or
     * the collection interval hasn't elapsed.
     */
    public static void step(ServerLevel level, FactionData f) {
        // While the treasury is full, interval progress does not advance, so the countdown resumes
        // where it stopped once there is room.
        if (Stores.treasuryFull(f)) {
            return;
        }

        // With an interval of N, collection happens on the Nth call. An interval of 1 or less
        // collects on every step.
        int progress = f.getTaxStepProgress() + 1;
        if (progress < RecruitsVillagesConfig.TAX_INTERVAL_STEPS.get()) {
            f.setTaxStepProgress(progress);
            return;
        }
        // Progress is reset before collecting, so the interval restarts even when the collection
        // banks nothing.
        f.setTaxStepProgress(0);

        collect(level, f);
    }

    /** One collection: bank the levy on the whole roster, by job tier. */
    private static void collect(ServerLevel level, FactionData f) {
        // due is what the capped treasury actually took, not what was owed, so the effect and log
        // reflect the banked amount.
        int due = Stores.credit(f, dueNextCollection(f));
        if (due <= 0) {
            return;
        }

        if (MaterializationManager.isMaterialized(f.getId())) {
            LiveEffects.taxCollected(level, f.getCenterPos());
        }
        RecruitsVillages.LOGGER.info("Faction '{}' collected {} emeralds in tax (treasury {})",
                f.getName(), due, f.getEmeralds());
    }

    private Taxes() {}
}
