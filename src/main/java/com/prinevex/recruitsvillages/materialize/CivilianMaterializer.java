package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Spawns and despawns a faction's world civilians.
 */
public final class CivilianMaterializer {

    private CivilianMaterializer() {}

    /**
     * Spawn {@code count} civilians for the faction, taking positions from the house queue first,
     * then from scatter points around the faction centre.
     *
     * @param houseQueue queue of house spawn points; may be empty.
     * @return UUIDs of the spawned civilians.
     */
    public static List<UUID> spawn(ServerLevel level, FactionData faction, int count,
                                   Deque<Vec3> houseQueue) {
        List<UUID> spawned = new ArrayList<>();
        BlockPos center = faction.getCenterPos();

        for (int i = 0; i < count; i++) {
            // House points are polled, so each one is removed from the caller's deque and is never
            // reused. Scatter points keep the running index: with 2 house points and count 5,
            // SafeSpawn gets i = 2, 3 and 4 out of 5.
            Vec3 pos = !houseQueue.isEmpty() ? houseQueue.poll()
                    : SafeSpawn.around(level, center, i, Math.max(1, count));

            Mob civilian = spawnAt(level, pos);
            // spawnAt returns null when the configured type is not a mob, so the result list and
            // the logged count can be shorter than count.
            if (civilian != null) {
                MaterializationManager.tagVillager(civilian, faction.getId());
                spawned.add(civilian.m_20148_());
            }
        }

        RecruitsVillages.LOGGER.info("Materialized {} civilian(s) for faction '{}'",
                spawned.size(), faction.getName());
        return spawned;
    }

    /** Spawn one civilian of the configured type at an exact point, with proper natural init. */
    @Nullable
    public static Mob spawnAt(ServerLevel level, Vec3 pos) {
        EntityType<?> type = resolveType();
        Entity entity = type.m_20615_(level);
        // An entity that was created but is not a Mob is discarded before returning, so nothing
        // half-made stays in the world. The warning repeats on every call while the config stays
        // wrong.
        if (!(entity instanceof Mob civilian)) {
            if (entity != null) entity.m_146870_();
            RecruitsVillages.LOGGER.warn(
                    "Configured civilianEntityType '{}' is not a mob; no civilian spawned",
                    RecruitsVillagesConfig.CIVILIAN_ENTITY_TYPE.get());
            return null;
        }
        // The yaw is random so a group of civilians does not all face the same way.
        civilian.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, level.m_213780_().m_188501_() * 360.0f, 0.0f);
        civilian.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)),
                MobSpawnType.MOB_SUMMONED, null, null);
        civilian.m_21530_();
        civilian.m_21553_(false);
        level.m_7967_(civilian);
        return civilian;
    }

    /** The entity type used for civilians (also the one to register a renderer for). */
    public static EntityType<?> civilianType() {
        return resolveType();
    }

    /** Remove the given civilians from the world. */
    public static void discard(ServerLevel level, List<UUID> villagers) {
        for (UUID id : villagers) {
            // Ids whose entity is not currently loaded are skipped without error.
            Entity entity = level.m_8791_(id);
            if (entity != null) entity.m_146870_();
        }
    }

    /**
     * Stand down the given live civilians; the faction's aggregate civilian count is unchanged.
     */
    public static void capture(ServerLevel level, FactionData faction, List<UUID> villagers) {
        int removed = 0;
        for (UUID id : villagers) {
            Entity entity = level.m_8791_(id);
            // Only loaded, live entities are counted as stood down. The rest are reported as out
            // of range, and the faction's civilian count is never changed here.
            if (entity != null && entity.m_6084_()) {
                removed++;
                entity.m_146870_();
            }
        }
        RecruitsVillages.LOGGER.info(
                "Captured faction '{}' civilians: {} stood down, {} already out of range (model keeps {})",
                faction.getName(), removed, villagers.size() - removed, faction.getCivilianCount());
    }

    private static EntityType<?> resolveType() {
        ResourceLocation id = ResourceLocation.m_135820_(RecruitsVillagesConfig.CIVILIAN_ENTITY_TYPE.get());
        // An unparseable id gives null, and a null lookup falls back to the fixed default, so this
        // never returns null.
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        return type != null ? type : EntityType.f_20492_;
    }
}
