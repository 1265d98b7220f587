package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.compat.EpicKnightsCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;

/**
 * Stores — the faction's bounded stores.
 *
 * <ul>
 *   <li><b>Treasury</b> — an emerald bank, filled up to its cap (see {@link Taxes}).</li>
 *   <li><b>Material store</b> — a bank per material, split into armour and weapon stock as it
 *       is credited.</li>
 * </ul>
 */
public final class Stores {

    // Split of credited material: 8 armour pieces, then 1 weapon.
    private static final int ARMOUR_PARTS = 8;
    /**
     * Positions 0..7 of the per-material cycle go to armour and position 8 goes to weapon, so the
     * cycle has 9 positions.
     */
    private static final int CYCLE = ARMOUR_PARTS + 1;

    /** Treasury capacity, in emeralds. */
    public static int maxTreasury() {
        return RecruitsVillagesConfig.MAX_TREASURY.get();
    }

    /** Base per-material capacity, in raw items. */
    public static int maxMaterial() {
        return RecruitsVillagesConfig.MAX_MATERIALS.get();
    }

    public static boolean treasuryFull(FactionData f) {
        return f.getEmeralds() >= maxTreasury();
    }

    /** Whether the store for this material has reached its per-material capacity. */
    public static boolean materialFull(FactionData f, String material) {
        return f.getMaterial(material) >= maxMaterial(material);
    }

    /**
     * Capacity for a given material: the configured base scaled by the material's provider-mod
     * multiplier (at least 1).
     */
    public static int maxMaterial(String material) {
        // A multiplier of 0 or below counts as 1, so a material's capacity is never below the
        // configured base.
        return maxMaterial() * Math.max(1, EpicKnightsCompat.storeMultiplier(material));
    }

    // ---------------------------------------------------------------------
    // Deposits
    // ---------------------------------------------------------------------

    /** Deposit emeralds into the treasury, up to its cap. Returns the amount actually stored. */
    public static int credit(FactionData f, int emeralds) {
        if (emeralds <= 0) {
            return 0;
        }
        // Clamped at 0 so a treasury already above the cap, for example after the cap was lowered,
        // gains nothing instead of a negative amount.
        int room = Math.max(0, maxTreasury() - f.getEmeralds());
        int taken = Math.min(room, emeralds);
        if (taken > 0) {
            f.setEmeralds(f.getEmeralds() + taken);
        }
        return taken;
    }

    /**
     * Credit newly-produced (raw) material up to its cap. Returns how much was actually stored —
     * anything over the cap is dropped.
     *
     * <p>Leather goes straight into {@link FactionData#getArmourStock}. Everything else goes
     * through the 8-armour : 1-weapon cycle into armour/weapon stocks.</p>
     */
    public static int credit(FactionData f, String material, int count) {
        if (count <= 0) {
            return 0;
        }
        // Per-material cap (see maxMaterial(String)).
        int room = Math.max(0, maxMaterial(material) - f.getMaterial(material));
        int stored = Math.min(room, count);
        if (stored <= 0) {
            return 0;
        }
        // Leather skips the split and leaves its split cycle untouched.
        if ("minecraft:leather".equals(material)) {
            f.setArmourStock(material, f.getArmourStock(material) + stored);
            return stored;
        }

        // The cycle position is saved per material, so the 8:1 split continues across separate
        // credits. Example: starting at 6 with 4 stored gives armour, armour, weapon, armour,
        // which is 3 armour and 1 weapon, and the cycle ends at 1.
        int cycle = f.getSplitCycle(material);
        int toArmour = 0;
        int toWeapon = 0;
        for (int i = 0; i < stored; i++) {
            if (cycle < ARMOUR_PARTS) {
                toArmour++;
            } else {
                toWeapon++;
            }
            cycle = (cycle + 1) % CYCLE;
        }
        if (toArmour > 0) {
            f.setArmourStock(material, f.getArmourStock(material) + toArmour);
        }
        if (toWeapon > 0) {
            f.setWeaponStock(material, f.getWeaponStock(material) + toWeapon);
        }
        // Saved even when nothing went to weapon, so the next credit resumes at the right
        // position.
        f.setSplitCycle(material, cycle);
        return stored;
    }

    // ---------------------------------------------------------------------
    // Treasury efficiency
    // ---------------------------------------------------------------------

    /**
     * The labour-efficiency multiplier for this faction's job buildings: the configured
     * {@code TAX_FREE_WORK_BONUS} when the treasury is full, otherwise 1.0.
     */
    public static double workSpeed(FactionData f) {
        return treasuryFull(f) ? RecruitsVillagesConfig.TAX_FREE_WORK_BONUS.get() : 1.0;
    }

    /**
     * A job's per-unit interval after the treasury-efficiency bonus has shortened it. A speed of
     * 1 or less returns the base interval unchanged; floors at 1 so a unit can't resolve in zero
     * steps.
     */
    public static int scaledInterval(FactionData f, int steps) {
        double speed = workSpeed(f);
        // Bonuses of 1.0 or less never lengthen the interval.
        if (speed <= 1.0) {
            return steps;
        }
        // Example: 10 steps at speed 1.5 gives round(6.67) = 7. 1 step at speed 3 rounds to 0 and
        // is floored to 1.
        return Math.max(1, (int) Math.round(steps / speed));
    }

    private Stores() {}
}
