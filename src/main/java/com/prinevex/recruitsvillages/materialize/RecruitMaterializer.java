package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.ai.RestGoal;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Turns faction-roster entries into real recruit mobs and, on capture, writes their state back.
 * Level, inventory and hunger are carried over between materializations.
 */
public final class RecruitMaterializer {

    /**
     * Materializes up to {@code limit} units from the roster - leader first, then the
     * rest in roster order - and returns recruit-uuid to unit-uuid mappings so
     * {@link #capture} can write state back later.
     *
     * <p>The leader and his retinue (up to {@code LEADER_RETINUE} units after him) are
     * placed at the town hall slots; everyone else takes the next house slot, falling
     * back to a ring around the faction centre once those run out.
     *
     * @param limit how many units to spawn
     */
    public static Map<UUID, UUID> spawn(ServerLevel level, FactionData faction, int limit,
                                        List<Vec3> townHallSlots, Deque<Vec3> houseSlots) {
        Map<UUID, UUID> spawned = new LinkedHashMap<>();
        BlockPos center = faction.getCenterPos();

        List<RecruitUnit> toSpawn = unitsToSpawn(faction, limit);
        // The retinue is capped at the units left after the leader. With 5 units and
        // LEADER_RETINUE 3, guards is 3, so indices 0 to 3 muster at the town hall and index 4
        // takes a house slot. With one unit, guards is 0.
        int guards = Math.min(RecruitsVillagesConfig.LEADER_RETINUE.get(),
                Math.max(0, toSpawn.size() - 1));
        // Index 0 counts as a town-hall slot whether or not the faction has a leader. When there
        // are fewer town-hall slots than guards + 1, the extra units share the last slot. House
        // slots are polled, so the caller's deque shrinks by one per unit placed there.
        for (int i = 0; i < toSpawn.size(); i++) {
            RecruitUnit unit = toSpawn.get(i);
            // Leader and retinue muster at the seat of command; the rest go to beds.
            Vec3 pos = (i <= guards && !townHallSlots.isEmpty())
                    ? townHallSlots.get(Math.min(i, townHallSlots.size() - 1))
                    : !houseSlots.isEmpty() ? houseSlots.poll()
                            : ringPos(level, center, i, toSpawn.size());
            AbstractRecruitEntity recruit = spawnUnitAt(level, faction, unit, pos);
            // A unit whose entity could not be created is left out of the map, so capture never
            // touches it and the log reports fewer than requested.
            if (recruit != null) {
                spawned.put(recruit.m_20148_(), unit.getId());
            }
        }

        RecruitsVillages.LOGGER.info("Materialized {} of {} recruit(s) for faction '{}' (bed limit {})",
                spawned.size(), faction.getRoster().size(), faction.getName(), limit);
        return spawned;
    }

    /**
     * Which units of the faction should be physically spawned right now, in priority
     * order, capped to the limit. The leader, if any, always comes first; the limit
     * includes him.
     */
    public static List<RecruitUnit> unitsToSpawn(FactionData faction, int limit) {
        List<RecruitUnit> out = new ArrayList<>();
        // A non-positive limit spawns nobody, not even the leader.
        if (limit <= 0) return out;
        RecruitUnit leader = faction.getLeaderUnit();
        // The leader is added before the limit check, so a limit of 1 always yields just the
        // leader.
        if (leader != null) out.add(leader);
        for (RecruitUnit u : faction.getRoster()) {
            if (out.size() >= limit) break;
            // The leader is skipped in the roster so he is not listed twice. Example: limit 3,
            // leader L, roster [A, L, B, C] gives [L, A, B].
            if (leader != null && u.getId().equals(leader.getId())) continue;
            out.add(u);
        }
        return out;
    }

    /** A safe, ground-legal spawn spot in a ring around {@code center}. */
    public static Vec3 ringPos(ServerLevel level, BlockPos center, int index, int total) {
        // The total is clamped to at least 1, so an empty batch still gets a ring angle.
        return SafeSpawn.around(level, center, index, Math.max(1, total));
    }

    /**
     * Spawns one unit at a given position, fully configured: level, faction group,
     * saved inventory (or fresh per-type gear), leader or guard dressing, shield,
     * sleep suppression and assignment to the faction. Returns null if the entity
     * could not be created.
     */
    @Nullable
    public static AbstractRecruitEntity spawnUnitAt(ServerLevel level, FactionData faction,
                                                    RecruitUnit unit, Vec3 pos) {
        AbstractRecruitEntity recruit = createRecruit(level, unit.getType());
        if (recruit == null) return null;

        // Random facing from 0 to 360 degrees, level pitch.
        recruit.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, level.m_213780_().m_188501_() * 360f, 0f);
        recruit.initSpawn();
        recruit.setXpLevel(unit.getLevel());
        recruit.setGroupUUID(faction.getId());
        forbidSleep(recruit);

        // A unit with an inventory snapshot gets it restored, then its armour and
        // weapon re-applied from its type; a unit without one gets fresh per-type gear.
        CompoundTag saved = unit.getInventoryTag();
        if (saved != null) {
            restoreState(recruit, saved);
            RecruitGear.applyArmourOnly(recruit, unit);
            RecruitGear.applyWeaponOnly(recruit, unit);
        } else {
            RecruitGear.apply(recruit, unit);
        }
        // The leader is matched by the faction's leader reference, and the role-2 guard dressing
        // applies only to units that are not the leader. Commissioning runs before armour is
        // re-applied to the entity.
        if (unit.getId().equals(faction.getLeaderRef())) {
            // The faction's leader is commissioned, re-armoured and dressed as leader.
            RecruitGear.commissionLeader(unit);
            RecruitGear.applyArmourOnly(recruit, unit);
            LeaderAI.dressLeader(recruit, faction);
        } else if (unit.getRole() == RecruitUnit.ROLE_GUARD) {
            LeaderAI.dressGuard(recruit);   // the officer's personal guard
        }
        // Runs after inventory and gear, so a shield already in the offhand is painted instead of
        // a second one being added.
        Shields.apply(recruit, unit, faction);
        // The recruit is assigned to the faction only once it is in the level.
        level.m_7967_(recruit);
        RecruitsFactionBridge.assignRecruit(level, faction, recruit);
        return recruit;
    }

    /**
     * Writes live recruit state back to the model and discards the spawned entities
     * along with their mounts. Entries without a loaded, living entity are counted as
     * out of range and keep their last model state.
     */
    public static void capture(ServerLevel level, FactionData faction, Map<UUID, UUID> spawned) {
        // Units removed from the roster since spawning find no entry here. Their entities are
        // still discarded, but nothing is written back.
        Map<UUID, RecruitUnit> byUnit = new LinkedHashMap<>();
        for (RecruitUnit u : faction.getRoster()) byUnit.put(u.getId(), u);

        int resolved = 0;
        for (Map.Entry<UUID, UUID> e : spawned.entrySet()) {
            Entity entity = level.m_8791_(e.getKey());
            // Unloaded or dead recruits are neither discarded nor counted. Their unit keeps the
            // last state written to the model.
            if (!(entity instanceof AbstractRecruitEntity recruit) || !recruit.m_6084_()) continue;

            RecruitUnit unit = byUnit.get(e.getValue());
            if (unit != null) {
                unit.setLevel(recruit.getXpLevel());
                unit.setInventoryTag(saveState(recruit));
            }
            // Mounts are discarded before the recruit itself.
            Mounts.discard(level, recruit);
            recruit.m_146870_();
            resolved++;
        }

        // Counts every entry that had no loaded, living recruit.
        int unloaded = spawned.size() - resolved;
        RecruitsVillages.LOGGER.info("Captured faction '{}' back to model: {} recruit(s) stood down, {} already out of range (kept in the model), {} on the roster",
                faction.getName(), resolved, unloaded, faction.getRecruitCount());
    }

    /**
     * Reconcile snapshot: writes live state (level + inventory) back into the roster for
     * every surviving spawned recruit without despawning anyone.
     */
    public static void syncToModel(ServerLevel level, FactionData faction, Map<UUID, UUID> spawned) {
        if (spawned.isEmpty()) return;
        Map<UUID, RecruitUnit> byUnit = new LinkedHashMap<>();
        for (RecruitUnit u : faction.getRoster()) byUnit.put(u.getId(), u);
        for (Map.Entry<UUID, UUID> e : spawned.entrySet()) {
            RecruitUnit unit = byUnit.get(e.getValue());
            // Same write-back as capture, but the entity stays in the world and its mounts are
            // left alone.
            if (unit == null || !(level.m_8791_(e.getKey()) instanceof AbstractRecruitEntity r) || !r.m_6084_()) continue;
            unit.setLevel(r.getXpLevel());
            unit.setInventoryTag(saveState(r));
        }
    }

    // ---- inventory snapshot across sessions ----

    private static CompoundTag saveState(AbstractRecruitEntity recruit) {
        SimpleContainer inv = recruit.getInventory();
        ListTag items = new ListTag();
        // Empty stacks are not stored. The slot index is stored as a byte, so slot 200 is written
        // as -56 and read back through the 255 mask in restoreState.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag slot = new CompoundTag();
            slot.m_128344_("Slot", (byte) i);
            stack.m_41739_(slot);
            items.add(slot);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", items);
        // Hunger is kept too so it carries over between materializations.
        tag.m_128350_("Hunger", recruit.getHunger());
        return tag;
    }

    private static void restoreState(AbstractRecruitEntity recruit, CompoundTag tag) {
        SimpleContainer inv = recruit.getInventory();
        // The inventory is cleared first, so slots absent from the snapshot end up empty rather
        // than keeping items given by initSpawn.
        inv.m_6211_();
        ListTag items = tag.m_128437_("Items", 10);   // 10 = CompoundTag
        for (int i = 0; i < items.size(); i++) {
            CompoundTag slot = items.m_128728_(i);
            // Masking undoes the signed byte: -56 becomes 200.
            int idx = slot.m_128445_("Slot") & 255;
            // Snapshot slots beyond the current inventory size are dropped.
            if (idx < inv.m_6643_()) inv.m_6836_(idx, ItemStack.m_41712_(slot));
        }
        // Re-equip from the restored inventory slots.
        for (EquipmentSlot es : EquipmentSlot.values()) {
            // A negative index means that equipment slot has no inventory slot, and it is skipped.
            int idx = recruit.getInventorySlotIndex(es);
            if (idx >= 0 && idx < inv.m_6643_()) {
                recruit.m_8061_(es, inv.m_8020_(idx));
            }
        }
        recruit.onInventoryChanged();
        recruit.setHunger(tag.m_128457_("Hunger"));
    }

    /**
     * Keeps a spawned recruit from resting: clears its rest flag and removes any
     * {@code RestGoal} from its goal selector.
     */
    public static void forbidSleep(AbstractRecruitEntity recruit) {
        recruit.setShouldRest(false);
        // Clearing the flag alone leaves RestGoal instances in the selector, so they are removed
        // as well.
        recruit.f_21345_.m_262460_(goal -> goal instanceof RestGoal);
    }

    /**
     * Creates a recruit of the given entity type id, falling back to recruits:recruit
     * when the type is unknown or not a recruit.
     */
    @Nullable
    public static AbstractRecruitEntity createRecruit(ServerLevel level, String type) {
        EntityType<?> entityType = resolveType(type);
        // Creation may yield null or a non-recruit entity. Both cases go to the fallback below.
        Entity entity = entityType.m_20615_(level);
        if (entity instanceof AbstractRecruitEntity recruit) return recruit;

        // A created non-recruit is discarded before the fallback and is never added to the level.
        if (entity != null) entity.m_146870_();
        RecruitsVillages.LOGGER.warn("Type '{}' is not a recruit; falling back to recruits:recruit", type);
        Entity fallback = ModEntityTypes.RECRUIT.get().m_20615_(level);
        // Null only when the fallback type also fails to produce a recruit.
        return fallback instanceof AbstractRecruitEntity r ? r : null;
    }

    private static EntityType<?> resolveType(String type) {
        // An id that cannot be parsed, or is not found, resolves to recruits:recruit. A found type
        // is not checked here; createRecruit checks the created entity.
        ResourceLocation id = ResourceLocation.m_135820_(type);
        if (id != null) {
            EntityType<?> found = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (found != null) return found;
        }
        return ModEntityTypes.RECRUIT.get();
    }

    private RecruitMaterializer() {}
}
