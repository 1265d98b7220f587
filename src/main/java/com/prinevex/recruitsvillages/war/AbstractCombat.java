package com.prinevex.recruitsvillages.war;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * AbstractCombat — the abstract battle model. Power derives from each committed recruit's type,
 * level and fitted armour + weapon tier.
 */
public final class AbstractCombat {

    /** Recruits you can commit to war: ceil(roster × committed_fraction). */
    public static int committedCount(FactionData f) {
        // Example: a roster of 7 with fraction 0.5 gives ceil(3.5) = 4. Any positive fraction
        // commits at least one recruit from a non-empty roster.
        return (int) Math.ceil(f.getRecruitCount() * RecruitsVillagesConfig.COMMITTED_FRACTION.get());
    }

    /**
     * Current battle power of a faction's committed forces. Each recruit contributes
     * {@code basePower(type) × (1 + level × levelCoeff) × (1 + avgGear × gearPerTier)}.
     */
    public static double effectivePower(FactionData f) {
        // The override list is parsed again on every call.
        Map<String, Double> overrides = parseOverrides();
        double base = RecruitsVillagesConfig.BASE_POWER_DEFAULT.get();
        double levelCoeff = RecruitsVillagesConfig.LEVEL_COEFF.get();
        double gearPerTier = RecruitsVillagesConfig.GEAR_MULT_PER_TIER.get();

        int committed = committedCount(f);
        double power = 0;
        int i = 0;
        // Only the first `committed` recruits of the roster count.
        for (RecruitUnit u : f.getRoster()) {
            // Roster order decides which recruits are committed.
            if (i++ >= committed) {
                break;
            }
            double basePower = overrides.getOrDefault(u.getType(), base);   // per-type override beats the default
            // Average of the two tiers. Example: armour 2 and weapon 3 gives 2.5.
            double gear = (u.getArmourTier() + u.getWeaponTier()) / 2.0;
            // Example: base 10, level 2, levelCoeff 0.1, gear 2.5, gearPerTier 0.2 gives 10 × 1.2
            // × 1.5 = 18.
            power += basePower * (1 + u.getLevel() * levelCoeff) * (1 + gear * gearPerTier);
        }
        return power;
    }

    /** Parse the {@code type=power} override list into a map (ignores malformed entries). */
    private static Map<String, Double> parseOverrides() {
        Map<String, Double> map = new HashMap<>();
        for (String entry : RecruitsVillagesConfig.BASE_POWER_OVERRIDES.get()) {
            int eq = entry.indexOf('=');
            // eq > 0 rejects entries with no '=' or an empty type. A later entry for the same type
            // overwrites an earlier one.
            if (eq > 0) {
                try {
                    map.put(entry.substring(0, eq).trim(), Double.parseDouble(entry.substring(eq + 1).trim()));
                } catch (NumberFormatException ignored) {
                    // malformed - skip
                }
            }
        }
        return map;
    }

    private AbstractCombat() {}
}
