package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.materialize.Smith;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * Work owed to buildings that are built and manned but not placed in the world.
 *
 * <p>While such a smith or mine stands unplaced, each sim step books pending steps on it. Once the
 * building is placed, {@link #settle} replays a fraction of those steps ({@code DEFERRED_DUTY_CYCLE})
 * through {@link Smith#settleStep} and {@link MineProduction#settleStep}.
 */
public final class DeferredWork {

    /** Smiths and the mine are the producers that accrue deferred work. */
    private static boolean owable(StructureSlot s) {
        return Jobs.isSmith(s.getType()) || "mine".equals(s.getType());
    }

    /** Books pending steps for every owable, unplaced, built and manned slot. */
    public static void accrue(FactionData f) {
        if (!RecruitsVillagesConfig.DEFERRED_ENABLED.get()) return;
        int cap = RecruitsVillagesConfig.DEFERRED_MAX_STEPS.get();
        // A non-positive cap stops new debt from being booked; settle still pays whatever is
        // already owed.
        if (cap <= 0) return;
        for (StructureSlot s : f.getStructures()) {
            // A slot with a placed position counts as placed here even if its placed flag is still
            // false.
            if (s.isPlaced() || s.hasPlacedPos()) continue;
            if (!s.isBuilt() || !s.isWorkerAssigned() || !owable(s)) continue;
            s.addPendingStep(cap);
        }
    }

    /**
     * Pays the recorded debt of every slot on the faction that is <em>now</em> placed, at the
     * configured duty cycle; a no-op when nothing is owed.
     *
     * @return true when any work was owed and replayed.
     */
    public static boolean settle(ServerLevel level, FactionData f) {
        if (!RecruitsVillagesConfig.DEFERRED_ENABLED.get()) return false;
        Map<StructureSlot, Integer> owed = new LinkedHashMap<>();
        int longest = 0;
        for (StructureSlot s : f.getStructures()) {
            if (s.getPendingSteps() <= 0) continue;
            if (!s.isPlaced() || !s.isBuilt() || !s.isWorkerAssigned()) continue;
            if (!owable(s)) continue;
            // For example, 10 pending steps at a duty cycle of 0.5 replay 5; 1 pending at 0.5
            // rounds up to 1, while 3 at 0.1 rounds to 0.
            int steps = (int) Math.round(
                    s.getPendingSteps() * RecruitsVillagesConfig.DEFERRED_DUTY_CYCLE.get());
            // Debt is cleared before the rounding check, so a remainder that rounds to 0 is
            // dropped rather than carried to the next settle.
            s.clearPendingSteps();
            if (steps <= 0) continue;
            owed.put(s, steps);
            longest = Math.max(longest, steps);
        }
        if (owed.isEmpty()) return false;

        // Replay step by step: smiths first, then only the mine owing the most steps.
        List<StructureSlot> smiths = new ArrayList<>();
        StructureSlot mine = null;
        int mineSteps = 0;
        for (Map.Entry<StructureSlot, Integer> e : owed.entrySet()) {
            if ("mine".equals(e.getKey().getType())) {
                // Strict greater-than means that on a tie the first mine in structure order wins;
                // other owing mines have already had their debt cleared and replay nothing.
                if (e.getValue() > mineSteps) {
                    mine = e.getKey();
                    mineSteps = e.getValue();
                }
            } else {
                smiths.add(e.getKey());
            }
        }
        // Each replayed smith step is handed one full sim interval of ticks.
        int delta = RecruitsVillagesConfig.SIM_INTERVAL_TICKS.get();
        // Rounds interleave producers: in each round every smith still owing steps once, then the
        // mine, so none finishes far ahead of the others.
        for (int step = 0; step < longest; step++) {
            for (StructureSlot s : smiths) {
                if (owed.get(s) > step) Smith.settleStep(level, f, s, delta);
            }
            if (mine != null && step < mineSteps) MineProduction.settleStep(level, f, mine);
        }
        StringBuilder what = new StringBuilder();
        for (Map.Entry<StructureSlot, Integer> e : owed.entrySet()) {
            if (what.length() > 0) what.append(", ");
            what.append(e.getKey().getType()).append(' ').append(e.getValue());
        }
        RecruitsVillages.LOGGER.info(
                "Faction '{}': settled the work its buildings were owed while they stood unraised ({} step(s))",
                f.getName(), what);
        return true;
    }

    private DeferredWork() {}

}
