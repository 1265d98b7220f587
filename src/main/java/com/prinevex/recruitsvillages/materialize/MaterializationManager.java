package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.sim.DeferredWork;
import com.prinevex.recruitsvillages.sim.FoodProduction;
import com.prinevex.recruitsvillages.sim.Jobs;
import com.prinevex.recruitsvillages.sim.Parties;
import com.prinevex.recruitsvillages.sim.Population;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks which factions are currently spawned into the world as real recruits,
 * and owns the materialize/dematerialize lifecycle plus death reporting.
 *
 * Tracking is in-memory only.
 */
public final class MaterializationManager {

    /** Per-faction materialization state. */
    private record Active(ServerLevel level,
                          Map<UUID, UUID> spawned,          // entity -> unit
                          List<UUID> villagers,             // jobless human villager shells
                          Map<UUID, UUID> workers) {}       // entity -> slot id (staffed posts)

    /**
     * Keyed by faction id. An entry exists only between materialize and dematerialize/absorb, and
     * every death handler and reconcile step returns early without one.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();
    /** entity -> faction (global, for cheap death / on-grounds lookups) */
    private static final Map<UUID, UUID> ENTITY_TO_FACTION = new HashMap<>();
    /** jobless human-villager shell -> faction */
    private static final Map<UUID, UUID> VILLAGER_TO_FACTION = new HashMap<>();
    /** worker-villager shell -> faction */
    private static final Map<UUID, UUID> WORKER_TO_FACTION = new HashMap<>();

    /**
     * Persistent-data tags on OUR villager shells, so every scan/cleanup can recognise
     * them even when the in-memory {@code ACTIVE} map is empty. Any untracked tagged
     * shell in the zone is removed by {@link #reconcileVillagers}.
     */
    private static final String VILLAGER_FACTION_TAG = "RVVillagerFaction";
    /**
     * A shell carrying this tag as well as the faction tag counts as a worker for that slot; one
     * with only the faction tag counts as jobless.
     */
    private static final String WORKER_SLOT_TAG = "RVWorkerSlot";

    /** Tags a spawned villager shell with its owning faction. */
    public static void tagVillager(Entity entity, UUID factionId) {
        entity.getPersistentData().m_128362_(VILLAGER_FACTION_TAG, factionId);
    }

    /** Tags a spawned worker shell with its owning faction and staffed building slot. */
    public static void tagWorker(Entity entity, UUID factionId, UUID slotId) {
        // Workers also carry the faction tag, so faction-wide scans find them together with the
        // jobless shells.
        tagVillager(entity, factionId);
        entity.getPersistentData().m_128362_(WORKER_SLOT_TAG, slotId);
    }

    /** True when this entity is one of OUR villager shells belonging to the given faction. */
    private static boolean isTaggedVillagerOf(Entity entity, UUID factionId) {
        CompoundTag tag = entity.getPersistentData();
        return tag.m_128403_(VILLAGER_FACTION_TAG) && factionId.equals(tag.m_128342_(VILLAGER_FACTION_TAG));
    }

    /** The building slot a tagged worker shell is staffing, or null if it's a civilian. */
    @Nullable
    private static UUID workerSlotOf(Entity entity) {
        CompoundTag tag = entity.getPersistentData();
        return tag.m_128403_(WORKER_SLOT_TAG) ? tag.m_128342_(WORKER_SLOT_TAG) : null;
    }

    /**
     * The working footprint of a village: a cube around the centre that covers the
     * whole claim plus the plot / build / leader-defence zones, plus a margin. All the
     * scans of materialized entities use it.
     */
    private static AABB villageBox(FactionData faction) {
        // Half the claim width in blocks: a radius of R chunks spans 2R+1 chunks of 16 blocks, so
        // half is (2R+1)*8. For R = 2 that is 40.
        int claimBlocks = (RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get() * 2 + 1) * 8;
        int halfExtent = Math.max(claimBlocks, RecruitsVillagesConfig.PLOT_FLATTEN_RADIUS.get());
        halfExtent = Math.max(halfExtent, RecruitsVillagesConfig.VILLAGE_BUILD_RADIUS.get());
        // The margin is added after taking the largest of the four radii. With claim 40, plot 32,
        // build 48 and defence 24 the half extent is 48 + 16 = 64, a cube 128 blocks wide that
        // also extends 64 blocks up and down.
        halfExtent = Math.max(halfExtent, RecruitsVillagesConfig.LEADER_DEFENCE_RANGE.get()) + 16;
        BlockPos c = faction.getCenterPos();
        return new AABB(c.m_123341_() - halfExtent, c.m_123342_() - halfExtent, c.m_123343_() - halfExtent,
                c.m_123341_() + halfExtent, c.m_123342_() + halfExtent, c.m_123343_() + halfExtent);
    }

    /** The faction's tagged worker shells grouped by the post they staff, plus the jobless shells. */
    private record Census(Map<UUID, List<Mob>> workers, List<Mob> jobless) {}

    /**
     * Finds every one of OUR living villager shells of this faction currently in the area,
     * split into staffed workers (grouped by building slot) and the jobless. Being
     * tag-based, it also sees shells the in-memory tracking maps don't know about.
     */
    private static Census census(ServerLevel level, FactionData faction) {
        // Insertion order keeps the slot groups in the order the scan met them. The lists stay
        // mutable because syncWorkers and consumeJobless edit them in place.
        Map<UUID, List<Mob>> workers = new LinkedHashMap<>();
        List<Mob> jobless = new ArrayList<>();
        UUID fid = faction.getId();
        // Only living mobs count, so dead shells drop out of tracking at the next adopt.
        for (Mob mob : level.m_6443_(Mob.class, villageBox(faction),
                e -> e.m_6084_() && isTaggedVillagerOf(e, fid))) {
            UUID slot = workerSlotOf(mob);
            if (slot != null) {
                workers.computeIfAbsent(slot, k -> new ArrayList<>()).add(mob);
            } else {
                jobless.add(mob);
            }
        }
        return new Census(workers, jobless);
    }

    /**
     * Re-points every tracking map at the shells in the census (dropping vanished ones),
     * so later deaths decrement the right counts.
     */
    private static void adopt(FactionData faction, Active active, Census census) {
        // Old ids leave the global lookup maps before the per-faction lists are cleared. Otherwise
        // a vanished shell would stay mapped to this faction and a later death event would still
        // decrement its counts.
        for (UUID old : active.villagers()) {
            VILLAGER_TO_FACTION.remove(old);
        }
        for (UUID old : active.workers().keySet()) {
            WORKER_TO_FACTION.remove(old);
        }
        active.villagers().clear();
        active.workers().clear();
        UUID fid = faction.getId();
        for (Mob mob : census.jobless()) {
            active.villagers().add(mob.m_20148_());
            VILLAGER_TO_FACTION.put(mob.m_20148_(), fid);
        }
        for (Map.Entry<UUID, List<Mob>> e : census.workers().entrySet()) {
            for (Mob w : e.getValue()) {
                active.workers().put(w.m_20148_(), e.getKey());
                WORKER_TO_FACTION.put(w.m_20148_(), fid);
            }
        }
    }

    private MaterializationManager() {}

    public static boolean isMaterialized(UUID factionId) {
        return ACTIVE.containsKey(factionId);
    }

    public static int activeCount() {
        return ACTIVE.size();
    }

    public static Collection<UUID> spawnedEntities(UUID factionId) {
        Active a = ACTIVE.get(factionId);
        // Callers get copies, so changing the result never changes the tracking state.
        return a == null ? List.of() : new ArrayList<>(a.spawned().keySet());
    }

    public static Map<UUID, UUID> trackedWorkers(UUID factionId) {
        Active a = ACTIVE.get(factionId);
        return a == null ? Map.of() : new HashMap<>(a.workers());
    }

    public static List<UUID> trackedVillagers(UUID factionId) {
        Active a = ACTIVE.get(factionId);
        return a == null ? List.of() : new ArrayList<>(a.villagers());
    }

    /** The faction ids currently spawned into the world. */
    public static Set<UUID> activeFactionIds() {
        return new HashSet<>(ACTIVE.keySet());
    }

    /** The level a faction is spawned in, or null if it isn't materialized. */
    @Nullable
    public static ServerLevel levelOf(UUID factionId) {
        Active a = ACTIVE.get(factionId);
        return a == null ? null : a.level();
    }

    /** Reverse lookup: the live entity for a recruit unit id, or null. */
    @Nullable
    public static UUID entityIdForUnit(UUID factionId, @Nullable UUID unitId) {
        Active a = ACTIVE.get(factionId);
        if (a == null || unitId == null) return null;
        // Linear scan over the faction's spawned recruits; the map is keyed by entity, not by
        // unit.
        for (Map.Entry<UUID, UUID> e : a.spawned().entrySet()) {
            if (e.getValue().equals(unitId)) return e.getKey();
        }
        return null;
    }

    /** The unit id behind a spawned recruit entity, or null if untracked. */
    @Nullable
    public static UUID unitIdForEntity(UUID factionId, UUID entityId) {
        Active a = ACTIVE.get(factionId);
        return a == null ? null : a.spawned().get(entityId);
    }

    /**
     * Moves a recruit entity's bookkeeping from one materialized faction to another,
     * so a later death is reported against the receiving faction. Returns the unit id.
     */
    @Nullable
    public static UUID transferEntity(UUID entityId, UUID fromFactionId, UUID toFactionId) {
        Active from = ACTIVE.get(fromFactionId);
        Active to = ACTIVE.get(toFactionId);
        // Both factions must be materialized. Otherwise nothing moves and null is returned.
        if (from == null || to == null) return null;
        UUID unitId = from.spawned().remove(entityId);
        if (unitId == null) return null;
        to.spawned().put(entityId, unitId);
        ENTITY_TO_FACTION.put(entityId, toFactionId);
        return unitId;
    }

    /**
     * Despawns a faction's whole spawned garrison without de-materialising it.
     * Discards recruits + their mounts and empties the roster.
     */
    public static void clearGarrison(FactionData faction) {
        Active active = ACTIVE.get(faction.getId());
        if (active != null) {
            // Iterates a copy of the keys. The reverse-lookup entry is dropped before the entity
            // is discarded.
            for (UUID entityId : new ArrayList<>(active.spawned().keySet())) {
                ENTITY_TO_FACTION.remove(entityId);
                Entity e = active.level().m_8791_(entityId);
                if (e instanceof AbstractRecruitEntity r) {
                    Mounts.discard(active.level(), r);
                }
                if (e != null) e.m_146870_();
            }
            active.spawned().clear();
        }
        // The roster is emptied even when the faction isn't materialized.
        faction.getRoster().clear();
    }

    // ------------------------------------------------------------------
    // Materialize
    // ------------------------------------------------------------------

    /** Spawns the presence for a faction if it isn't already spawned. */
    public static void materialize(ServerLevel level, FactionData faction) {
        // A second call while spawned is a no-op, so spawning never happens twice for one faction.
        if (ACTIVE.containsKey(faction.getId())) return;
        if (faction.isPlayerFaction()) return; // no auto-spawned garrison for player villages
        RecruitsFactionBridge.ensureFaction(level, faction);

        StructurePlacer.syncStructures(level, faction);
        // Settle deferred work, and sync again if that changed anything.
        if (DeferredWork.settle(level, faction)) {
            StructurePlacer.syncStructures(level, faction);
        }
        TownHallLectern.ensureBook(level, faction);

        // Remove leftover untracked villager shells before spawning.
        reconcileVillagers(level, faction);

        // Trim over-population.
        Population.trimToCapacity(faction);

        // Split the combatants into parties, depending on whether the faction is at war.
        Parties.assign(faction, WarManager.isAtWar(faction.getId()));

        // Allocate residence once, reused for spawning. The leader and their retinue
        // share the town-hall slots.
        int live = Population.recruitsLive(faction);
        // The retinue never exceeds the other live recruits. With 1 live recruit it is 0, so only
        // the leader's slot is asked for; with 5 live and a config of 3 it is 3, so 4 town-hall
        // slots.
        int retinue = Math.min(RecruitsVillagesConfig.LEADER_RETINUE.get(), Math.max(0, live - 1));
        List<Vec3> thSlots = ResidencePlanner.townHallSlots(level, faction, 1 + retinue);
        // One queue is shared: recruits take house slots first and civilians get whatever is left.
        Deque<Vec3> houseQueue = new ArrayDeque<>(ResidencePlanner.houseSlots(level, faction));

        Map<UUID, UUID> spawned = RecruitMaterializer.spawn(level, faction, live, thSlots, houseQueue);
        CivilianMaterializer.spawn(level, faction, Population.joblessLive(faction), houseQueue);

        Active active = new Active(level, spawned, new ArrayList<>(), new HashMap<>());
        // Registered before the census and the reconcile steps, because reconcileGarrison returns
        // early for factions not in ACTIVE.
        ACTIVE.put(faction.getId(), active);
        for (UUID e : spawned.keySet()) ENTITY_TO_FACTION.put(e, faction.getId());

        // Sort the staff out at the posts, then adopt every shell into the tracking maps.
        Census census = census(level, faction);
        // Non-live mode: missing workers are spawned without consuming a jobless shell and without
        // visible cues.
        syncWorkers(level, faction, census, false);
        // Runs after syncWorkers so workers it spawned (added to the census lists) are tracked
        // too.
        adopt(faction, active, census);

        FoodProduction.deliverPending(level, faction);
        FoodVisuals.stockPaddocks(level, faction);

        // Put the smithies' finished pieces back on display and reset their props.
        Smith.restore(level, faction);
        Shields.refresh(level, faction);

        // Remove untracked stray recruits from the village.
        reconcileGarrison(level, faction);
    }

    /**
     * Runs the upkeep for a faction that stays spawned: resyncs the structures, then
     * balances workers, recruits and jobless villagers against the model.
     * No-op when the faction isn't materialized or is at war.
     */
    public static void liveSync(FactionData faction) {
        Active active = ACTIVE.get(faction.getId());
        if (active == null) return;
        if (WarManager.isAtWar(faction.getId())) return;
        ServerLevel level = active.level();

        StructurePlacer.syncStructures(level, faction, true);
        // Settle deferred work, and sync again if that changed anything.
        if (DeferredWork.settle(level, faction)) {
            StructurePlacer.syncStructures(level, faction, true);
        }
        // ONE scan of the faction's tagged shells, reused for the worker, recruit and civilian
        // balancing below.
        Census census = census(level, faction);
        // The order matters. Workers take jobless shells first, recruits then convert only the
        // surplus that remains, and syncCivilians trues up whatever is left. All three edit the
        // same census lists.
        syncWorkers(level, faction, census, true);
        syncRecruits(level, faction, active, census);
        syncCivilians(level, faction, census);
        // Re-point the tracking maps at every shell found.
        adopt(faction, active, census);

        RecruitMaterializer.syncToModel(level, faction, active.spawned());
        Smith.claimDisplay(level, faction);
    }

    /**
     * Makes the worker villagers match the model: every built, assigned job building gets
     * exactly one worker, duplicates are discarded, a worker whose shown level differs
     * from the model is respawned, and workers whose post is no longer staffed are discarded.
     *
     * @param live true when called from the periodic sync, which also consumes a jobless
     *             villager per hire and shows visible cues.
     */
    private static void syncWorkers(ServerLevel level, FactionData faction, Census census, boolean live) {
        Set<UUID> staffed = new HashSet<>();
        for (StructureSlot slot : faction.getStructures()) {
            if (!slot.isBuilt() || !slot.isWorkerAssigned()) continue;
            if (!Jobs.isJobBuilding(slot.getType())) continue;
            VillagerProfession profession = WorkerMaterializer.professionFor(slot.getType());
            if (profession == null) continue;
            staffed.add(slot.getId());
            // computeIfAbsent puts the list into the census, so a worker spawned here is adopted
            // at the end.
            List<Mob> have = census.workers().computeIfAbsent(slot.getId(), k -> new ArrayList<>());

            // Never double up a post: one worker per structure.
            while (have.size() > 1) {
                // Keeps the first worker found and discards the rest.
                Mob extra = have.remove(have.size() - 1);
                extra.m_146870_();
                RecruitsVillages.LOGGER.info("Faction '{}': removed a duplicate {} worker",
                        faction.getName(), slot.getType());
            }

            if (!have.isEmpty() && have.get(0) instanceof Villager existing) {
                promoteIfNeeded(level, faction, slot, existing, profession, live, have);
            } else {
                // No worker standing at this post — take a jobless villager (live only)
                // and hire a fresh one.
                if (live) consumeJobless(census);
                Villager worker = WorkerMaterializer.spawn(level, faction, slot);
                if (worker == null) continue;
                have.add(worker);
                if (live) {
                    LiveEffects.workerHired(level, worker.m_20182_(),
                            profession == VillagerProfession.f_35590_);
                    RecruitsVillages.LOGGER.info("Faction '{}': a villager took the {} job (level {})",
                            faction.getName(), slot.getType(), Jobs.levelOf(slot));
                }
            }
        }

        // Discard workers whose post is no longer staffed.
        census.workers().entrySet().removeIf(e -> {
            if (staffed.contains(e.getKey())) return false;
            for (Mob w : e.getValue()) w.m_146870_();
            return true;
        });
    }

    /**
     * Replaces a post's worker with a freshly spawned one when its shown level differs
     * from the model's. The old worker is discarded first; if the new spawn fails the
     * post is left without a worker. When the level already matches, only the rank is
     * re-applied.
     */
    private static void promoteIfNeeded(ServerLevel level, FactionData faction, StructureSlot slot,
                                        Villager existing, VillagerProfession profession, boolean live,
                                        List<Mob> have) {
        // Matching level: only the rank is re-applied and the worker stays where it is.
        int want = Jobs.levelOf(slot);
        if (WorkerMaterializer.shownLevel(existing) == want) {
            WorkerMaterializer.applyRank(existing, profession, slot);
            return;
        }
        // The position is read before the discard so the level-up effect plays where the old
        // worker stood.
        Vec3 at = existing.m_20182_();
        // Cleared first so the census never holds the discarded worker, even if the respawn fails.
        have.clear();
        existing.m_146870_();
        Villager upgraded = WorkerMaterializer.spawn(level, faction, slot);
        if (upgraded == null) return;
        have.add(upgraded);
        if (live) LiveEffects.workerLevelUp(level, at);
        RecruitsVillages.LOGGER.info("Faction '{}': {} worker is now level {}",
                faction.getName(), slot.getType(), want);
    }

    /**
     * Spawns recruits the faction model has that aren't in the world yet — the live twin
     * of {@link RecruitMaterializer#spawn}. Each new unit takes the place of a surplus
     * jobless villager when there is one, else spawns at a house slot or on a ring
     * around the village centre.
     */
    private static void syncRecruits(ServerLevel level, FactionData faction, Active active, Census census) {
        // Unit ids already in the world. Equal or more than the model's live count means nothing
        // to spawn.
        Set<UUID> tracked = new HashSet<>(active.spawned().values());
        int live = Population.recruitsLive(faction);
        if (tracked.size() >= live) return;
        List<RecruitUnit> units = RecruitMaterializer.unitsToSpawn(faction, live);

        // Jobless shells beyond what the model counts as civilian may be converted.
        int convertible = census.jobless().size() - Population.joblessLive(faction);
        int i = 0;
        int spawned = 0;
        for (RecruitUnit unit : units) {
            // The index advances for already-tracked units too, so each unit's house slot or ring
            // position depends on its place in the list, not on how many were skipped.
            int idx = i++;
            if (tracked.contains(unit.getId())) continue;
            Vec3 at = null;
            if (convertible > 0) {
                at = consumeJobless(census);
                if (at != null) convertible--;
            }
            boolean converted = at != null;
            if (!converted) {
                // No house slot? use a ring position around the claim centre.
                Vec3 home = ResidencePlanner.houseSlot(level, faction, idx);
                at = home != null ? home
                        : RecruitMaterializer.ringPos(level, faction.getCenterPos(), idx, units.size());
            }
            AbstractRecruitEntity recruit = RecruitMaterializer.spawnUnitAt(level, faction, unit, at);
            // A failed spawn leaves the unit untracked, so a later sync tries again.
            if (recruit == null) continue;
            active.spawned().put(recruit.m_20148_(), unit.getId());
            ENTITY_TO_FACTION.put(recruit.m_20148_(), faction.getId());
            spawned++;
            if (converted) LiveEffects.civilianConverted(level, at);
            else LiveEffects.recruitSpawned(level, at);
        }
        if (spawned > 0) {
            RecruitsVillages.LOGGER.info("Live-spawned {} new recruit(s) for faction '{}'", spawned, faction.getName());
        }
    }

    /** Discards the first jobless shell and returns where it stood, or null if there is none. */
    @Nullable
    private static Vec3 consumeJobless(Census census) {
        List<Mob> jobless = census.jobless();
        if (jobless.isEmpty()) return null;
        // Removing it from the census list means later steps in the same pass see the lower
        // jobless count.
        Mob villager = jobless.remove(0);
        Vec3 pos = villager.m_20182_();
        villager.m_146870_();
        return pos;
    }

    /**
     * Trues the jobless-villager shells up to what the faction model counts: spawn any
     * shortfall and discard any excess. Jobless shells are fungible, so adjusting the
     * count is enough.
     */
    private static void syncCivilians(ServerLevel level, FactionData faction, Census census) {
        List<Mob> have = census.jobless();
        // Every jobless shell wears no profession.
        for (Mob mob : have) {
            if (!(mob instanceof Villager v)) continue;
            if (v.m_7141_().m_35571_() != VillagerProfession.f_35585_) {
                v.m_34375_(v.m_7141_().m_35565_(VillagerProfession.f_35585_));
            }
            // Drop the job site memory too.
            v.m_6274_().m_21936_(MemoryModuleType.f_26360_);
        }
        int goal = Population.joblessLive(faction);
        // Zero or negative excess skips the loop. Shells are removed from the end of the list.
        int excess = have.size() - goal;
        for (int i = 0; i < excess; i++) {
            have.remove(have.size() - 1).m_146870_();
        }
        if (excess > 0) {
            RecruitsVillages.LOGGER.info("Faction '{}': removed {} surplus villager(s) the model doesn't have",
                    faction.getName(), excess);
        }
        // Fills from the current count up to the model's goal; the index also chooses the house
        // slot or ring position.
        for (int i = have.size(); i < goal; i++) {
            Vec3 home = ResidencePlanner.houseSlot(level, faction, i);
            // No free house slot: stand on a ring around the claim centre.
            Vec3 at = home != null ? home : RecruitMaterializer.ringPos(level, faction.getCenterPos(), i, Math.max(1, goal));
            Mob villager = CivilianMaterializer.spawnAt(level, at);
            // Stops at the first failed spawn; the shortfall is retried on the next sync.
            if (villager == null) break;
            // Tagged so the next census and reconcile recognise it; adding it to the census list
            // gets it adopted at the end of liveSync.
            tagVillager(villager, faction.getId());
            have.add(villager);
            LiveEffects.civilianSpawned(level, at);
        }
    }

    // ------------------------------------------------------------------
    // Queries for gameplay hooks (kept cheap: gate through these first)
    // ------------------------------------------------------------------

    public static boolean isTrackedVillager(UUID entityId) {
        return VILLAGER_TO_FACTION.containsKey(entityId);
    }

    public static boolean isTrackedRecruit(UUID entityId) {
        return ENTITY_TO_FACTION.containsKey(entityId);
    }

    /** A faction's living, tracked recruits currently standing in its village. */
    public static List<AbstractRecruitEntity> liveRecruits(ServerLevel level, FactionData faction) {
        return level.m_6443_(AbstractRecruitEntity.class, villageBox(faction),
                e -> e.m_6084_() && faction.getId().equals(ENTITY_TO_FACTION.get(e.m_20148_())));
    }

    /** True if the position is within a materialized village's plot footprint. */
    public static boolean isOnVillageGrounds(LevelAccessor level, BlockPos pos) {
        if (ACTIVE.isEmpty()) return false;
        // Uses only the plot radius, measured from the centre and compared squared, not the larger
        // scan box. For r = 32 a block counts when its squared distance is at most 1024.
        double r = RecruitsVillagesConfig.PLOT_FLATTEN_RADIUS.get();
        double rSq = r * r;
        for (Map.Entry<UUID, Active> e : ACTIVE.entrySet()) {
            // Identity comparison: only villages spawned in this exact level count.
            if (e.getValue().level() != level) continue;
            FactionData f = LivingVillagesSavedData.get(e.getValue().level()).getFaction(e.getKey());
            if (f != null && f.getCenterPos().m_123331_(pos) <= rSq) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Deaths
    // ------------------------------------------------------------------

    /** Called when a spawned worker shell dies: frees the slot + population. */
    public static void onWorkerDeath(UUID entityId) {
        // The entry is removed first, so a repeated death report for the same entity does nothing.
        UUID factionId = WORKER_TO_FACTION.remove(entityId);
        if (factionId == null) return;
        Active active = ACTIVE.get(factionId);
        if (active == null) return;

        UUID slotId = active.workers().remove(entityId);
        FactionData faction = LivingVillagesSavedData.get(active.level()).getFaction(factionId);
        if (faction != null) {
            faction.addCivilians(-1);
            // A slot id not found in the worker map matches no slot. Clearing the assignment keeps
            // syncWorkers from hiring a replacement for this post.
            for (StructureSlot slot : faction.getStructures()) {
                if (slot.getId().equals(slotId)) {
                    slot.setWorkerAssigned(false);
                    RecruitsVillages.LOGGER.info("Faction '{}': the {} worker died; the post is vacant",
                            faction.getName(), slot.getType());
                    break;
                }
            }
            LivingVillagesSavedData.get(active.level()).m_77762_();
        }
    }

    /** Called when a spawned (plain) villager shell dies. */
    public static void onVillagerDeath(UUID entityId) {
        UUID factionId = VILLAGER_TO_FACTION.remove(entityId);
        if (factionId == null) return;
        Active active = ACTIVE.get(factionId);
        if (active == null) return;

        active.villagers().remove(entityId);
        FactionData faction = LivingVillagesSavedData.get(active.level()).getFaction(factionId);
        if (faction != null) {
            faction.addCivilians(-1);
            LivingVillagesSavedData.get(active.level()).m_77762_();
        }
    }

    /**
     * Removes unowned recruits in the village that wear the faction's team (or no team)
     * but aren't tracked by any materialized faction, together with their mounts.
     */
    public static void reconcileGarrison(ServerLevel level, FactionData faction) {
        Active active = ACTIVE.get(faction.getId());
        if (active == null) return;
        String team = faction.getStringID();
        // Without a team id no stray can be attributed to this faction, so nothing is removed.
        if (team == null || team.isEmpty()) return;

        AABB box = villageBox(faction);
        Set<UUID> tracked = active.spawned().keySet();
        int removed = 0;

        for (AbstractRecruitEntity r : level.m_6443_(AbstractRecruitEntity.class, box,
                e -> !e.getIsOwned() && (e.m_5647_() == null || team.equals(e.m_5647_().m_5758_())))) {
            UUID id = r.m_20148_();
            // The global map is also checked, so a recruit tracked by another materialized
            // faction, for example after transferEntity, is kept.
            if (tracked.contains(id) || ENTITY_TO_FACTION.containsKey(id)) continue;
            Mounts.discard(level, r);
            r.m_146870_();
            removed++;
        }
        if (removed > 0) {
            RecruitsVillages.LOGGER.info("Reconcile: removed {} untracked stray recruit(s) from '{}'",
                    removed, faction.getName());
        }
    }

    /** Discards every tagged villager/worker shell of the faction in the village that isn't tracked. */
    public static void reconcileVillagers(ServerLevel level, FactionData faction) {
        Active active = ACTIVE.get(faction.getId());
        Set<UUID> tracked = new HashSet<>();
        if (active != null) {
            tracked.addAll(active.villagers());
            tracked.addAll(active.workers().keySet());
        }
        UUID fid = faction.getId();
        int removed = 0;
        // No alive filter here, unlike census. When the faction isn't materialized every tagged
        // shell of it in the box is removed.
        for (Mob mob : level.m_6443_(Mob.class, villageBox(faction), e -> isTaggedVillagerOf(e, fid))) {
            if (tracked.contains(mob.m_20148_())) continue;
            mob.m_146870_();
            removed++;
        }
        if (removed > 0) {
            RecruitsVillages.LOGGER.info("Reconcile: removed {} orphaned villager(s)/worker(s) from '{}'",
                    removed, faction.getName());
        }
    }

    /**
     * Hands the spawned recruits and villagers back to the model, drops all tracking
     * for the faction and discards its workers.
     */
    public static void dematerialize(FactionData faction) {
        // Removed from ACTIVE first, so death reports during teardown find no active entry and
        // change no counts.
        Active active = ACTIVE.remove(faction.getId());
        if (active == null) return;
        Patrol.forget(faction.getId());
        // Recruits and jobless villagers are handed back to the model before their lookup entries
        // are dropped; workers are only discarded.
        RecruitMaterializer.capture(active.level(), faction, active.spawned());
        CivilianMaterializer.capture(active.level(), faction, active.villagers());
        for (UUID entityId : active.spawned().keySet()) {
            ENTITY_TO_FACTION.remove(entityId);
        }
        for (UUID villagerId : active.villagers()) {
            VILLAGER_TO_FACTION.remove(villagerId);
        }
        for (UUID workerId : active.workers().keySet()) {
            WORKER_TO_FACTION.remove(workerId);
            Entity worker = active.level().m_8791_(workerId);
            if (worker != null) worker.m_146870_();
        }
        LivingVillagesSavedData.get(active.level()).m_77762_();
    }

    /**
     * Called when a spawned recruit dies: removes its unit from the roster and, if it was
     * the leader, clears the leader at war or promotes a new one otherwise.
     */
    public static void onRecruitDeath(UUID entityId) {
        UUID factionId = ENTITY_TO_FACTION.remove(entityId);
        if (factionId == null) return;
        Active active = ACTIVE.get(factionId);
        if (active == null) return;

        UUID unitId = active.spawned().remove(entityId);
        if (unitId == null) return;
        FactionData faction = LivingVillagesSavedData.get(active.level()).getFaction(factionId);
        if (faction != null) {
            // The dead unit leaves the roster before any promotion, so it can never be picked as
            // the new leader.
            faction.getRoster().removeIf(u -> u.getId().equals(unitId));
            if (unitId.equals(faction.getLeaderRef())) {
                // At war the leader slot is left empty and nobody is promoted.
                if (WarManager.isAtWar(factionId)) {
                    faction.setLeaderRef(null);
                } else {
                    promoteNewLeader(active, faction);
                }
            }
            LivingVillagesSavedData.get(active.level()).m_77762_();
        }
    }

    /** Makes the first roster unit the leader and commissions / dresses its entity if it's loaded. */
    private static void promoteNewLeader(Active active, FactionData faction) {
        // An empty roster leaves the faction with no leader.
        UUID newLeaderUnit = faction.getRoster().isEmpty() ? null : faction.getRoster().get(0).getId();
        faction.setLeaderRef(newLeaderUnit);
        if (newLeaderUnit == null) return;
        UUID entityId = entityIdForUnit(faction.getId(), newLeaderUnit);
        AbstractRecruitEntity r = entityId != null
                && active.level().m_8791_(entityId) instanceof AbstractRecruitEntity e ? e : null;
        // Called even when the unit has no loaded entity; dressing needs the entity and is skipped
        // then.
        LeaderAI.commission(faction, newLeaderUnit, r);
        if (r != null) LeaderAI.dressLeader(r, faction);
    }

    /**
     * Drops a faction's presence without handing it back to the model: discards its
     * recruits (with their mounts), villagers and workers and clears the tracking.
     */
    public static void absorb(FactionData faction) {
        // Unlike dematerialize, nothing is handed back to the model and the saved data is not
        // touched.
        Active active = ACTIVE.remove(faction.getId());
        if (active == null) return;
        Patrol.forget(faction.getId());
        for (UUID entityId : active.spawned().keySet()) {
            ENTITY_TO_FACTION.remove(entityId);
            Entity e = active.level().m_8791_(entityId);
            if (e instanceof AbstractRecruitEntity r) {
                Mounts.discard(active.level(), r);
            }
            if (e != null) e.m_146870_();
        }
        CivilianMaterializer.discard(active.level(), active.villagers());
        for (UUID villagerId : active.villagers()) {
            VILLAGER_TO_FACTION.remove(villagerId);
        }
        CivilianMaterializer.discard(active.level(), new ArrayList<>(active.workers().keySet()));
        for (UUID workerId : active.workers().keySet()) {
            WORKER_TO_FACTION.remove(workerId);
        }
    }

    /** Dematerializes every active faction; the presence of a faction that no longer exists is discarded. */
    public static void dematerializeAll() {
        // Iterates a copy because dematerialize removes entries from ACTIVE.
        for (UUID factionId : new ArrayList<>(ACTIVE.keySet())) {
            Active active = ACTIVE.get(factionId);
            if (active == null) continue;
            FactionData faction = LivingVillagesSavedData.get(active.level()).getFaction(factionId);
            if (faction != null) {
                dematerialize(faction);
                continue;
            }
            // The faction is gone, so nothing is handed back: its presence is discarded and its
            // lookup entries dropped, as absorb does (which reads only the id).
            absorb(new FactionData(factionId, ""));
        }
    }

}
