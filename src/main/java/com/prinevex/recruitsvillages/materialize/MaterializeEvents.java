/*
 * Drives the materialization system from Forge events. At the end of each server tick it plays
 * queued effects, advances smiths in active villages, and then runs three interval jobs: leader
 * and worker AI, garrison reconciliation with live sync, and the proximity pass. The proximity
 * pass materializes or dematerializes non-player villages by their distance to the nearest
 * overworld player. Three static counters carry interval state between ticks. The other handlers
 * report deaths to MaterializationManager, cancel interaction with tracked recruits and smith
 * displays, stop civilian babies from joining on village grounds, and dematerialize everything
 * when the server stops.
 */
package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Event bridge + the nearest-player proximity tick for the materialization system. */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class MaterializeEvents {
    /**
     * Each counter grows by one per handled tick and resets to zero on reaching its configured
     * interval, so an interval of 20 runs the job on every 20th tick.
     */
    private static int proximityCounter;
    private static int leaderCounter;
    private static int liveSyncCounter;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires the tick event in both START and END phases, so filtering on END makes every
        // step below run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        LiveEffects.tickSounds();   // play queued notes and tasks
        // Smiths advance every tick, independent of the interval counters below.
        tickSmiths(event.getServer());

        //drive leader + worker AI on their own interval
        MinecraftServer running = event.getServer();
        // The counter only grows while a server exists, and it resets even when no village is
        // active. In that case the AI call is simply skipped.
        if (running != null && ++leaderCounter >= RecruitsVillagesConfig.LEADER_AI_INTERVAL_TICKS.get()) {
            leaderCounter = 0;
            if (MaterializationManager.activeCount() > 0) {
                LeaderAI.tick(running);
                WorkerAI.tick(running);
            }
        }

        //periodically reconcile garrisons and push live rosters of materialized villages.
        if (running != null && ++liveSyncCounter >= RecruitsVillagesConfig.LIVE_SYNC_INTERVAL_TICKS.get()) {
            liveSyncCounter = 0;
            liveSyncActive(running);
        }

        proximityCounter++;
        // Until the interval is reached, the method returns here and the costly proximity scan is
        // skipped.
        if (proximityCounter < RecruitsVillagesConfig.PROXIMITY_INTERVAL_TICKS.get()) return;
        proximityCounter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) return;
        // Proximity is measured in the overworld only, and materialization happens there.
        ServerLevel overworld = server.m_129783_();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        if (data.size() == 0) return;

        //materialize at least as far as the view distance; dematerialize only a buffer beyond that.
        double renderRadius = server.m_6846_().m_11312_() * 16.0;
        // For example, a view distance of 10 chunks gives 160 blocks. With a configured radius of
        // 96, the radius becomes 160, and a buffer of 32 makes the dematerialize distance 192.
        double radius = Math.max(RecruitsVillagesConfig.MATERIALIZE_RADIUS.get(), renderRadius);
        double demat = radius + RecruitsVillagesConfig.DEMATERIALIZE_BUFFER.get();
        double radiusSqr = radius * radius;
        // Squared thresholds are compared directly against squared player distances, so no square
        // roots are needed.
        double dematSqr = demat * demat;

        // The loop runs over a copy, so changes to the faction list made while materializing
        // cannot disturb iteration.
        for (FactionData faction : new ArrayList<>(data.getFactions())) {
            if (faction.isPlayerFaction()) continue;
            //distance to the NEAREST player: a village materializes as soon as any player crosses its radius.
            double nearestSqr = nearestPlayerDistSqr(overworld, faction.getCenterPos());
            boolean active = MaterializationManager.isMaterialized(faction.getId());
            // Between radius and demat nothing changes, which stops villages from flickering at
            // the edge. With no players, the distance is MAX_VALUE, so active villages head toward
            // dematerialization and inactive ones stay as they are.
            if (!active && nearestSqr <= radiusSqr) {
                MaterializationManager.materialize(overworld, faction);
            } else if (active && nearestSqr > dematSqr) {
                //a village at war settles its siege first; if it is still at war it stays materialized.
                if (WarManager.isAtWar(faction.getId())) {
                    WarManager.settleDematerializedSiege(overworld, faction.getId());
                    if (WarManager.isAtWar(faction.getId())) continue;
                }
                // The materialized state is checked again after the war branch, right before
                // dematerializing.
                if (MaterializationManager.isMaterialized(faction.getId())) {
                    MaterializationManager.dematerialize(faction);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof AbstractRecruitEntity) {
            // Recruit deaths go only to the recruit handler.
            MaterializationManager.onRecruitDeath(event.getEntity().m_20148_());
        } else {
            // Every other entity's UUID is passed to both the worker and the villager handlers.
            MaterializationManager.onWorkerDeath(event.getEntity().m_20148_());
            MaterializationManager.onVillagerDeath(event.getEntity().m_20148_());
        }
    }

    //Cancel right-clicks on tracked materialized recruits.
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Both interaction event variants route through the same check, so neither one can bypass
        // it.
        blockRecruitInteraction(event, event.getTarget());
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        blockRecruitInteraction(event, event.getTarget());
    }

    private static void blockRecruitInteraction(PlayerInteractEvent event, Entity target) {
        // Only recruits tracked by the manager are blocked. Other recruits keep their normal
        // interaction.
        if (target instanceof AbstractRecruitEntity && MaterializationManager.isTrackedRecruit(target.m_20148_())) {
            event.setCanceled(true);
            // A FAIL result is set alongside the cancellation, so the interaction reports failure.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    //recruits may be kept from sleeping; babies of the civilian type are not allowed to join on village grounds
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        if (event.getEntity() instanceof AbstractRecruitEntity recruit) {
            if (RecruitsVillagesConfig.RECRUITS_NEVER_SLEEP.get()) {
                RecruitMaterializer.forbidSleep(recruit);
            }
            // Recruits return here, so they never reach the civilian baby check below.
            return;
        }

        // Only mobs for which m_6162_ is true and whose type equals the civilian type are tested.
        // Joining is cancelled when their block position lies on village grounds.
        if (event.getEntity() instanceof Mob mob && mob.m_6162_()) {
            if (mob.m_6095_() != CivilianMaterializer.civilianType()) return;
            if (MaterializationManager.isOnVillageGrounds(event.getLevel(), mob.m_20183_())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Stopping the server dematerializes every active village.
        MaterializationManager.dematerializeAll();
    }

    //Advance the smith of every active village by one tick.
    private static void tickSmiths(@Nullable MinecraftServer server) {
        // This is skipped while no village is materialized.
        if (server == null || MaterializationManager.activeCount() == 0) return;
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        for (UUID factionId : MaterializationManager.activeFactionIds()) {
            ServerLevel level = MaterializationManager.levelOf(factionId);
            FactionData faction = data.getFaction(factionId);
            // An active id with no level or no saved faction is skipped rather than failing.
            if (level == null || faction == null) continue;
            Smith.advance(level, faction, 1, true);
        }
    }

    //smith display stands can't be interacted with, attacked or hurt.
    @SubscribeEvent
    public static void onArmourStandInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        // Smith display stands are guarded through both interaction events, player attacks, and
        // any living attack, so none of these can change them.
        if (Smith.isSmithDisplay(event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }
    @SubscribeEvent
    public static void onArmourStandInteractPlain(PlayerInteractEvent.EntityInteract event) {
        if (Smith.isSmithDisplay(event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }
    @SubscribeEvent
    public static void onArmourStandAttack(AttackEntityEvent event) {
        // Cancelling the player attack event stops melee hits on the display.
        if (Smith.isSmithDisplay(event.getTarget())) event.setCanceled(true);
    }
    @SubscribeEvent
    public static void onArmourStandHurt(LivingAttackEvent event) {
        // LivingAttackEvent also covers damage that does not come from a player's melee attack.
        if (Smith.isSmithDisplay(event.getEntity())) event.setCanceled(true);
    }


    /**
     * For every actively-materialized village: reconcile its garrison in the live world, then push its live
     * roster to the faction.
     */
    private static void liveSyncActive(MinecraftServer server) {
        if (MaterializationManager.activeCount() == 0) return;
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        for (UUID factionId : MaterializationManager.activeFactionIds()) {
            FactionData faction = data.getFaction(factionId);
            // Ids whose faction is no longer saved are skipped.
            if (faction == null) continue;
            ServerLevel level = MaterializationManager.levelOf(factionId);
            // The garrison is reconciled only when the village's level is known, but the roster is
            // pushed either way.
            if (level != null) MaterializationManager.reconcileGarrison(level, faction);
            MaterializationManager.liveSync(faction);
        }
    }

    /** Distance² from the centre of {@code center} to the nearest player in {@code level} (MAX_VALUE if none). */
    private static double nearestPlayerDistSqr(ServerLevel level, BlockPos center) {
        Vec3 c = center.m_252807_();
        // This starts at MAX_VALUE, so a level with no players yields MAX_VALUE and never passes
        // the materialize threshold.
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.m_6907_()) {
            double d = player.m_20275_(c.f_82479_, c.f_82480_, c.f_82481_);
            // The smallest squared distance is kept, so a single nearby player is enough.
            if (d < best) best = d;
        }
        return best;
    }

    /**
     * The private constructor keeps this holder of static handlers from being instantiated.
     */
    private MaterializeEvents() {}
}
