package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Patrol routes through the village's standing buildings. {@link #tick} issues
 * a party's next stop and says whether it holds there or walks on.
 *
 * Pure heap state: routes rebuild from the faction's structures on demand.
 */
public final class Patrol {
    /** Horizontal radius a patrol needs to reach a building's standing point. */
    private static final double ARRIVE_RADIUS = 4.0;
    /** Ticks of no progress before a stop is skipped. */
    private static final int STALL_TICKS = 100;

    /** Per-party walk state: which stop, the dwell clock, and the stall meter. */
    private static final class Progress {
        /**
         * Index into the route's stops.
         */
        int stop;
        int dwell;
        /**
         * Best squared distance to the current stop so far; reset on every advance.
         */
        double best = Double.MAX_VALUE;
        int stalled;
    }

    /** A built list of stops, valid for one building count. */
    private record Route(int buildings, List<BlockPos> stops) {}

    /**
     * faction → cached route.
     */
    private static final Map<UUID, Route> ROUTES = new HashMap<>();
    /** faction → party → walk state. */
    private static final Map<UUID, Map<Integer, Progress>> PROGRESS = new HashMap<>();

    /** One tick's order: the stop to walk to, and whether the party holds there. */
    public record Order(BlockPos stop, boolean resting) {}

    /**
     * This party's orders for the tick, or null while the village has nothing
     * to walk to (no standing buildings).
     */
    @Nullable
    public static Order tick(ServerLevel level, FactionData faction, int party, AbstractRecruitEntity head) {
        // The route is rebuilt only when the number of standing buildings changes.
        List<BlockPos> stops = route(level, faction);
        if (stops.isEmpty()) {
            return null;
        }
        Map<Integer, Progress> village = PROGRESS.computeIfAbsent(faction.getId(), k -> new HashMap<>());
        Progress p = village.get(party);
        // A new party starts at the first stop no other party holds.
        if (p == null) {
            p = new Progress();
            p.stop = free(village, party, 0, stops.size());
            village.put(party, p);
        }
        // The route shrank under this party: move on to a free stop, scanning on from the old
        // index with wrap-around.
        if (p.stop >= stops.size()) {
            advance(village, party, p, p.stop, stops.size());
        }
        BlockPos stop = stops.get(p.stop);
        // Squared distance with the head's own height, so only horizontal distance counts.
        double d = head.m_20275_(stop.m_123341_() + 0.5, head.m_20186_(), stop.m_123343_() + 0.5);
        // A head that reports reaching its move target counts from further out.
        boolean arrived = d <= ARRIVE_RADIUS * ARRIVE_RADIUS
                || head.reachedMovePos && d <= 8.0 * 8.0;
        if (arrived) {
            // Cleared so the next stop needs a fresh report.
            head.reachedMovePos = false;
            // Dwell counts in AI intervals; e.g. interval 20 and dwell 100 give four resting
            // orders, then advances on the fifth call.
            p.dwell += RecruitsVillagesConfig.LEADER_AI_INTERVAL_TICKS.get();
            if (p.dwell < RecruitsVillagesConfig.PATROL_DWELL_TICKS.get()) {
                return new Order(stop, true);
            }
            advance(village, party, p, p.stop + 1, stops.size());
            return new Order(stops.get(p.stop), false);
        }
        // Leaving the stop's radius restarts the dwell.
        p.dwell = 0;
        // Stall: without getting closer for STALL_TICKS, the stop is skipped.
        int step = RecruitsVillagesConfig.LEADER_AI_INTERVAL_TICKS.get();
        // Progress must close more than 1.0 of squared distance; smaller gains count as stalled.
        if (d < p.best - 1.0) { // squared distance
            p.best = d;
            p.stalled = 0;
        } else {
            // With an interval of 20, five calls without progress skip the stop.
            p.stalled += step;
            if (p.stalled >= STALL_TICKS) {
                advance(village, party, p, p.stop + 1, stops.size());
                return new Order(stops.get(p.stop), false);
            }
        }
        return new Order(stop, false);
    }

    private static void advance(Map<Integer, Progress> village, int party, Progress p, int from, int stops) {
        p.stop = free(village, party, from, stops);
        p.dwell = 0;
        p.best = Double.MAX_VALUE;
        p.stalled = 0;
    }

    /** Drops both caches for a faction. */
    public static void forget(UUID factionId) {
        ROUTES.remove(factionId);
        PROGRESS.remove(factionId);
    }

    /** The first stop nobody else holds, scanning on from {@code from} (wrapping). */
    private static int free(Map<Integer, Progress> village, int party, int from, int stops) {
        for (int i = 0; i < stops; i++) {
            // floorMod wraps past the last stop back to 0.
            int candidate = Math.floorMod(from + i, stops);
            if (!claimed(village, party, candidate)) {
                return candidate;
            }
        }
        // Every stop taken: more parties than buildings. Share.
        return Math.floorMod(from, stops);
    }

    private static boolean claimed(Map<Integer, Progress> village, int party, int stop) {
        for (Map.Entry<Integer, Progress> e : village.entrySet()) {
            // The asking party's own stop does not count as claimed.
            if (e.getKey() != party && e.getValue().stop == stop) {
                return true;
            }
        }
        return false;
    }

    /** The doorsteps of the built and placed buildings, cached per building count. */
    private static List<BlockPos> route(ServerLevel level, FactionData faction) {
        List<StructureSlot> standing = new ArrayList<>();
        for (StructureSlot s : faction.getStructures()) {
            // Only buildings both built and placed become stops, in the faction's structure order.
            if (s.isBuilt() && s.isPlaced()) {
                standing.add(s);
            }
        }
        Route cached = ROUTES.get(faction.getId());
        if (cached != null && cached.buildings() == standing.size()) {
            return cached.stops();
        }
        List<BlockPos> stops = new ArrayList<>(standing.size());
        for (StructureSlot s : standing) {
            Vec3 door = StructurePlacer.doorstepOf(level, faction, s);
            stops.add(BlockPos.m_274446_(door));
        }
        ROUTES.put(faction.getId(), new Route(standing.size(), stops));
        return stops;
    }

    private Patrol() {}
}
