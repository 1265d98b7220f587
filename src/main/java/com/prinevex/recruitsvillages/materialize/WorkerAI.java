package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.sim.Jobs;
import com.prinevex.recruitsvillages.sim.Workday;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.phys.Vec3;

/**
 * The worker's shift: during the workday each materialized worker is walked to its post,
 * after hours it is let go, and under threat workers and villagers are sent to the houses.
 *
 * <p>HOW "issued" is tracked: {@code ISSUED} records which post we last gave each villager,
 * so a release only clears a walk target that we set ourselves.</p>
 */
public final class WorkerAI {

    private static final float SPEED = 0.5f; // a purposeful walk, not a dash

    /** Last post we issued per villager. */
    private static final Map<UUID, BlockPos> ISSUED = new HashMap<>();

    private WorkerAI() {}

    public static void tick(MinecraftServer server) {
        if (MaterializationManager.activeCount() == 0) {
            ISSUED.clear();               // nothing materialized, nothing to remember
            return;
        }

        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        for (UUID factionId : MaterializationManager.activeFactionIds()) {
            ServerLevel level = MaterializationManager.levelOf(factionId);
            FactionData faction = data.getFaction(factionId);
            // A faction whose level or record is missing is skipped for this tick only.
            if (level == null || faction == null) continue;
            try {
                tickFaction(level, faction);
            } catch (Exception e) { // one faction must not starve the others of their turn
                RecruitsVillages.LOGGER.error("WorkerAI failed for faction '{}'",
                    faction.getName(), e);
            }
        }
    }

    private static void tickFaction(ServerLevel level, FactionData faction) {
        Map<UUID, UUID> workers = MaterializationManager.trackedWorkers(faction.getId());
        // With nothing tracked, the threat and workday checks are skipped entirely.
        if (workers.isEmpty() && MaterializationManager.trackedVillagers(faction.getId()).isEmpty())
            return;

        // Under threat everyone shelters; outside working hours workers are let go.
        boolean threatened = Workday.underThreat(level, faction);
        boolean workday = Workday.isWorking(level, faction);
        // Houses are looked up only under threat, since only shelter uses them.
        List<Vec3> houses = threatened ? ResidencePlanner.houseSlots(level, faction) : List.of();

        for (Map.Entry<UUID, UUID> entry : workers.entrySet()) {
            if (!(level.m_8791_(entry.getKey()) instanceof Mob worker) || !worker.m_6084_())
                continue;
            StructureSlot slot = slotOf(faction, entry.getValue());
            if (slot == null) continue; // building gone

            // Threat outranks working hours, so a worker shelters even in the middle of the
            // workday.
            if (threatened) shelter(faction, houses, worker);
            else if (!workday) release(worker);   // hand back to the villager's own day
            else post(level, faction, slot, worker);
        }

        // Under threat the plain villagers are sheltered too.
        if (threatened) {
            for (UUID vid : MaterializationManager.trackedVillagers(faction.getId())) {
                if (!(level.m_8791_(vid) instanceof Mob villager) || !villager.m_6084_()) continue;
                shelter(faction, houses, villager);
            }
        }
    }

    /** Leash the worker to the workstation of its building type. */
    private static void post(ServerLevel level, FactionData faction, StructureSlot slot, Mob worker) {
        String type = slot.getType();
        // Tether radius per job: 2.5 at the smoker, 4 on the farm, 1 at a smith station, 2 at a
        // stonecutter. Types with no branch are never posted.
        if ("butcher".equals(type)) {
            BlockPos smoker = FoodVisuals.smokerOf(level, faction, slot);
            if (smoker != null) leash(worker, smoker, 2.5);
        } else if ("farm".equals(type)) {
            BlockPos field = StructurePlacer.positionOf(faction, slot);
            if (field != null) leash(worker, field, 4.0);
        } else if (Jobs.isSmith(type)) {
            BlockPos station = Smith.stationFor(level, faction, slot);
            // When no station block is found, the building's placed position is used instead.
            if (station == null) station = StructurePlacer.positionOf(faction, slot);
            if (station != null) leash(worker, station, 1.0);
        } else if ("mine".equals(type)) {
            BlockPos cutter = MineWorks.stonecutterOf(level, faction, slot);
            if (cutter == null) cutter = StructurePlacer.positionOf(faction, slot);
            if (cutter != null) leash(worker, cutter, 2.0);
        }
    }

    /** Each villager shelters at a house picked from its UUID, which spreads them over the
     *  houses; with no houses everyone goes to the centre instead. */
    private static void shelter(FactionData faction, List<Vec3> houses, Mob villager) {
        if (houses.isEmpty()) {
            leash(villager, faction.getCenterPos(), 3.0);
            return;
        }
        // floorMod keeps the index in 0..size-1 even for a negative hash. For example, hash -7
        // with 3 houses picks house 2.
        Vec3 home = houses.get(Math.floorMod(villager.m_20148_().hashCode(), houses.size()));
        leash(villager, BlockPos.m_274446_(home), 3.0);
    }

    private static void leash(Mob villager, BlockPos post, double tether) {
        // Distance is measured to the block centre and only horizontally, so height never stops a
        // villager counting as arrived.
        double dx = villager.m_20185_() - (post.m_123341_() + 0.5);
        double dz = villager.m_20189_() - (post.m_123343_() + 0.5);
        // Inside the tether the villager is let go, and its own AI runs until it strays out again.
        if (dx * dx + dz * dz <= tether * tether) {
            release(villager);            // arrived - let go
            return;
        }

        Brain<?> brain = villager.m_6274_();
        Optional<WalkTarget> current = brain.m_21952_(MemoryModuleType.f_26370_);
        // The target is claimed even if something else set this same post, so a later release can
        // clear it.
        if (current.isPresent() && post.equals(current.get().m_26420_().m_6675_())) {
            ISSUED.put(villager.m_20148_(), post);
            return;                       // already walking there - renewing churns the path
        }

        // The reach distance is 0, so the villager walks right up to the post; the tether check
        // above decides arrival.
        brain.m_21879_(MemoryModuleType.f_26370_, new WalkTarget(post, SPEED, 0));
        ISSUED.put(villager.m_20148_(), post);
    }

    private static void release(Mob villager) {
        // The entry is removed first, so each issued post is released at most once.
        BlockPos ours = ISSUED.remove(villager.m_20148_());
        if (ours == null) return;
        Brain<?> brain = villager.m_6274_();
        Optional<WalkTarget> current = brain.m_21952_(MemoryModuleType.f_26370_);
        // If something else has replaced the walk target since, it is left untouched.
        if (current.isPresent() && ours.equals(current.get().m_26420_().m_6675_())) {
            brain.m_21936_(MemoryModuleType.f_26370_); // only ever cancel OUR leash
        }
    }

    @Nullable
    private static StructureSlot slotOf(FactionData faction, UUID slotId) {
        for (StructureSlot s : faction.getStructures()) if (s.getId().equals(slotId)) return s;
        return null;
    }
}
