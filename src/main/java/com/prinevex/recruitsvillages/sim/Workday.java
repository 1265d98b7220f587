package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.war.WarManager;

import net.minecraft.server.level.ServerLevel;

/**
 * Workday - decides when this faction's deferred work runs: during the day, and never while the
 * village is under threat. When fast-forwarding, the day/night split is approximated by the
 * configured duty cycle over the faction's sim steps.
 */
public final class Workday {

    /** Whether this faction's deferred work should run right now, on the level's clock. */
    public static boolean isWorking(ServerLevel level, FactionData faction) {
        return isWorking(level, faction, false);
    }

    /**
     * Whether this faction's deferred work should run. Never while under threat; otherwise by
     * daylight, or by the duty-cycle share of sim steps when {@code fastForward} is set.
     */
    public static boolean isWorking(ServerLevel level, FactionData faction, boolean fastForward) {
        // The threat check comes first, so it overrides both daylight and the fast-forward duty
        // cycle.
        if (underThreat(level, faction)) {
            return false;
        }
        return fastForward ? isDaylightStep(faction) : !level.m_46462_();
    }

    /** Counts the first {@code DEFERRED_DUTY_CYCLE} percent of every 100 sim steps as daylight. */
    private static boolean isDaylightStep(FactionData faction) {
        // Example: a duty cycle of 0.6 gives a share of 60, so sim steps whose value mod 100 is
        // 0..59 count as daylight. The clamps cover values at or beyond 0 and 1.
        int share = (int) Math.round(RecruitsVillagesConfig.DEFERRED_DUTY_CYCLE.get() * 100.0);
        if (share >= 100) {
            return true;
        }
        if (share <= 0) {
            return false;
        }
        return faction.getSimStep() % 100 < share;
    }

    /** True when the faction is besieged or a raid is under way at its centre. */
    public static boolean underThreat(ServerLevel level, FactionData faction) {
        return WarManager.isBesieged(faction.getId())
                || level.m_8843_(faction.getCenterPos());
    }

    private Workday() {}
}
