package com.prinevex.recruitsvillages.data;

import com.prinevex.recruitsvillages.RecruitsVillages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The mod's server-wide save data: all factions keyed by id, the processed
 * regions, the battle log and the step counter, stored as {@link SavedData}
 * on the overworld.
 *
 * <p>Every mutation marks the data dirty so it gets written out.
 */
public class LivingVillagesSavedData extends SavedData {

    /** Name of this SavedData in the level's data storage. */
    public static final String DATA_NAME = "recruitsvillages_factions";

    /** Bump when adding a migration step. */
    public static final int CURRENT_DATA_VERSION = 2;

    /** Insertion-ordered: oldest faction first. */
    private final Map<UUID, FactionData> factions = new LinkedHashMap<>();

    /** Absolute step counter, persisted so it survives restarts. */
    private long elapsedSteps;

    /** Region keys (see {@link #regionKey}) that have already been processed. */
    private final Set<Long> processedRegions = new HashSet<>();

    /** Cap on the retained battle log (oldest dropped first). */
    private static final int BATTLE_LOG_MAX = 20;
    /** Cap on battles returned per faction. */
    private static final int BATTLE_LOG_PER_FACTION = 20;

    /** Persistent battle log. */
    private final List<BattleRecord> battleLog = new ArrayList<>();

    /**
     * One recorded battle: the two sides, the outcome and how many of each
     * side was lost, plus every village that fought on each side.
     */
    public static final class BattleRecord {
        public final long gameTime;
        public final UUID attackerFactionId;
        public final String attackerName;
        public final UUID defenderFactionId;
        public final String defenderName;
        public final boolean attackerWon;
        public final int attackerLost;
        public final int defenderLost;
        /** Attacking villages that fought, with their committed force. */
        public final List<Side> attackerVillages;
        /** Defending villages that fought, with each one's committed force. */
        public final List<Side> defenderVillages;

        /** One village's contribution to a battle (name + warriors fielded). */
        public static final class Side {
            public final String name;
            public final int committed;
            public Side(String name, int committed) {
                this.name = name;
                this.committed = committed;
            }
        }

        public BattleRecord(long gameTime, UUID attackerFactionId, String attackerName,
                            UUID defenderFactionId, String defenderName,
                            boolean attackerWon, int attackerLost, int defenderLost,
                            List<Side> attackerVillages, List<Side> defenderVillages) {
            this.gameTime = gameTime;
            this.attackerFactionId = attackerFactionId;
            this.attackerName = attackerName;
            this.defenderFactionId = defenderFactionId;
            this.defenderName = defenderName;
            this.attackerWon = attackerWon;
            this.attackerLost = attackerLost;
            this.defenderLost = defenderLost;
            // The lists are stored as given, not copied, so later changes by the caller show up in
            // the record and in what gets saved.
            this.attackerVillages = attackerVillages;
            this.defenderVillages = defenderVillages;
        }

        /** Whether either side is the given faction (attack or defence). */
        public boolean involves(UUID factionId) {
            return attackerFactionId.equals(factionId) || defenderFactionId.equals(factionId);
        }

        CompoundTag toNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Time", gameTime);
            tag.m_128362_("AtkId", attackerFactionId);
            tag.m_128359_("AtkName", attackerName);
            tag.m_128362_("DefId", defenderFactionId);
            tag.m_128359_("DefName", defenderName);
            tag.m_128379_("AtkWon", attackerWon);
            tag.m_128405_("AtkLost", attackerLost);
            tag.m_128405_("DefLost", defenderLost);
            tag.m_128365_("AtkVillages", sidesToNBT(attackerVillages));
            tag.m_128365_("DefVillages", sidesToNBT(defenderVillages));
            return tag;
        }

        private static ListTag sidesToNBT(List<Side> sides) {
            ListTag list = new ListTag();
            for (Side side : sides) {
                CompoundTag sideTag = new CompoundTag();
                sideTag.m_128359_("Name", side.name);
                sideTag.m_128405_("N", side.committed);
                list.add(sideTag);
            }
            return list;
        }

        private static List<Side> sidesFromNBT(CompoundTag tag, String key) {
            List<Side> out = new ArrayList<>();
            // A missing key gives an empty list, so records without village lists load with none.
            ListTag list = tag.m_128437_(key, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag sideTag = list.m_128728_(i);
                out.add(new Side(sideTag.m_128461_("Name"), sideTag.m_128451_("N")));
            }
            return out;
        }

        static BattleRecord fromNBT(CompoundTag tag) {
            return new BattleRecord(tag.m_128454_("Time"),
                    tag.m_128342_("AtkId"), tag.m_128461_("AtkName"),
                    tag.m_128342_("DefId"), tag.m_128461_("DefName"),
                    tag.m_128471_("AtkWon"), tag.m_128451_("AtkLost"),
                    tag.m_128451_("DefLost"),
                    sidesFromNBT(tag, "AtkVillages"), sidesFromNBT(tag, "DefVillages"));
        }
    }


    // ---------- factory ----------

    /** The overworld-level save data for the server. */
    public static LivingVillagesSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        // Stored only on the overworld, so every dimension shares one instance. load runs when the
        // data exists; the no-argument constructor runs when it does not.
        return overworld.m_8895_().m_164861_(
                LivingVillagesSavedData::load,
                LivingVillagesSavedData::new,
                DATA_NAME);
    }

    public static LivingVillagesSavedData get(ServerLevel level) {
        return get(level.m_7654_());
    }

    // ---------- queries ----------

    public Collection<FactionData> getFactions() { return factions.values(); }

    @Nullable
    public FactionData getFaction(UUID id) { return factions.get(id); }

    public void putFaction(FactionData faction) {
        // Replacing an existing id keeps that faction's original place in the insertion order.
        factions.put(faction.getId(), faction);
        m_77762_();
    }

    /** Remove a village's record; returns it, or null if it wasn't tracked. */
    @Nullable
    public FactionData removeFaction(UUID id) {
        FactionData removed = factions.remove(id);
        if (removed != null) m_77762_();
        return removed;
    }

    public int size() { return factions.size(); }

    // ---------- step counter ----------

    /** Absolute step counter. */
    public long getElapsedSteps() { return elapsedSteps; }

    /** Advance the step counter by one. */
    public void tickElapsed() { elapsedSteps++; m_77762_(); }

    // ---------- processed regions ----------

    /** Pack a region coordinate into one long key. */
    public static long regionKey(int regionX, int regionZ) {
        // X fills the high 32 bits and Z the low 32. The mask stops a negative Z from
        // sign-extending over X. For example, regionKey(1, -1) is 0x00000001FFFFFFFF; without the
        // mask, -1 would widen to all ones and the key would be -1 for every X.
        return ((long) regionX << 32) | (regionZ & 0xFFFFFFFFL);
    }

    public boolean isRegionProcessed(int regionX, int regionZ) {
        return processedRegions.contains(regionKey(regionX, regionZ));
    }

    public void markRegionProcessed(int regionX, int regionZ) {
        // add returns false for a region already present, so repeat marks leave the data clean.
        if (processedRegions.add(regionKey(regionX, regionZ))) m_77762_();
    }

    /** Record a finished battle, keeping only the most recent {@link #BATTLE_LOG_MAX}. */
    public void logBattle(BattleRecord record) {
        battleLog.add(record);
        while (battleLog.size() > BATTLE_LOG_MAX) battleLog.remove(0);
        m_77762_();
    }

    /**
     * The faction's recent battles (newest first, up to
     * {@link #BATTLE_LOG_PER_FACTION}) — every fight it took part in, win or lose.
     */
    public List<BattleRecord> battlesFor(UUID factionId) {
        List<BattleRecord> out = new ArrayList<>();
        // Walks from the newest entry backwards so results come out newest first, stopping once
        // BATTLE_LOG_PER_FACTION matches are found. With both caps at 20, the per-faction cap can
        // only bite when every retained battle involves the faction.
        for (int i = battleLog.size() - 1; i >= 0 && out.size() < BATTLE_LOG_PER_FACTION; i--) {
            if (battleLog.get(i).involves(factionId)) out.add(battleLog.get(i));
        }
        return out;
    }

    /** The capital a village belongs to — itself when it IS a capital, or when
     *  its capital record has gone missing. */
    public FactionData getCapital(FactionData v) {
        if (v.isCapital()) return v;
        // A missing capital record falls back to the village itself rather than to null.
        FactionData capital = factions.get(v.getCapitalId());
        return capital != null ? capital : v;
    }

    /** Every village whose faction is the given village's capital. */
    public List<FactionData> getFactionVillages(FactionData v) {
        UUID capitalId = getCapital(v).getId();
        List<FactionData> members = new ArrayList<>();
        for (FactionData f : factions.values()) {
            // Membership is decided by getFactionId matching the resolved capital's id. A village
            // whose capital record is missing therefore gathers only villages that point at its
            // own id.
            if (f.getFactionId().equals(capitalId)) members.add(f);
        }
        return members;
    }

    // ---------- NBT ----------

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("DataVersion", CURRENT_DATA_VERSION);

        ListTag list = new ListTag();
        for (FactionData f : factions.values()) list.add(f.toNBT());
        tag.m_128365_("Factions", list);
        // HashSet iteration order is unspecified; load puts the keys back into a set, so their
        // order on disk does not matter.
        long[] regions = new long[processedRegions.size()];
        int i = 0;
        for (long key : processedRegions) regions[i++] = key;
        tag.m_128388_("ProcessedRegions", regions);

        ListTag battles = new ListTag();
        for (BattleRecord r : battleLog) battles.add(r.toNBT());
        tag.m_128365_("BattleLog", battles);

        tag.m_128356_("ElapsedSteps", elapsedSteps);
        return tag;
    }

    /** Read from NBT, migrating older payloads in place before decode. */
    public static LivingVillagesSavedData load(CompoundTag tag) {
        // A save without DataVersion counts as version 0 and gets every step. Any other mismatch,
        // including a version above CURRENT_DATA_VERSION, also enters migrate, where a step runs
        // only when fromVersion is below its threshold.
        int version = tag.m_128441_("DataVersion") ? tag.m_128451_("DataVersion") : 0;
        if (version != CURRENT_DATA_VERSION) {
            tag = migrate(tag, version);
        }

        LivingVillagesSavedData data = new LivingVillagesSavedData();

        ListTag list = tag.m_128437_("Factions", 10);
        for (int i = 0; i < list.size(); i++) {
            FactionData f = FactionData.fromNBT(list.m_128728_(i));
            // Keyed by id: if two saved entries share an id, the later one replaces the earlier
            // but keeps the first one's position in the insertion order.
            data.factions.put(f.getId(), f);
        }
        for (long key : tag.m_128467_("ProcessedRegions")) data.processedRegions.add(key);
        // An absent BattleLog key yields an empty list, so such saves load with no battles.
        ListTag battles = tag.m_128437_("BattleLog", 10);
        for (int i = 0; i < battles.size(); i++) {
            data.battleLog.add(BattleRecord.fromNBT(battles.m_128728_(i)));
        }

        data.elapsedSteps = tag.m_128454_("ElapsedSteps");
        return data;
    }

    /**
     * Incrementally upgrade saved data so newer builds can read older saves.
     *
     * <p>Run oldest→newest:
     * <pre>
     *   if (fromVersion < N) { transformFoo(tag); }
     * </pre>
     */
    private static CompoundTag migrate(CompoundTag tag, int fromVersion) {
        RecruitsVillages.LOGGER.info("Migrating Living Villages data from version {} to {}",
                fromVersion, CURRENT_DATA_VERSION);
        // The shift edits the raw tag, so it must run before FactionData.fromNBT decodes the
        // rosters. New steps go below in ascending version order, each guarded by fromVersion < N.
        if (fromVersion < 2) {
            shiftWeaponTiersForGold(tag);
        }
        return tag;
    }

    /**
     * Gold joined the weapon-tier order, so every stored weapon tier of 2 or
     * more moves up one step to keep each soldier's weapon at the same grade.
     */
    private static void shiftWeaponTiersForGold(CompoundTag tag) {
        ListTag factions = tag.m_128437_("Factions", 10);
        int moved = 0;
        for (int i = 0; i < factions.size(); i++) {
            ListTag roster = factions.m_128728_(i).m_128437_("Roster", 10);
            for (int j = 0; j < roster.size(); j++) {
                CompoundTag unit = roster.m_128728_(j);
                // Units still stored with a single GearTier have no WeaponTier and are skipped;
                // RecruitUnit.fromNBT derives their tiers when they are decoded.
                if (!unit.m_128441_("WeaponTier")) continue;
                int tier = unit.m_128451_("WeaponTier");
                // Tiers 2 and up move one grade: 2 becomes 3 and 4 becomes 5. Tier 1 and below
                // stay put.
                if (tier >= 2) {
                    unit.m_128405_("WeaponTier", tier + 1);
                    moved++;
                }
            }
        }
        if (moved > 0) {
            RecruitsVillages.LOGGER.info(
                    "Re-graded {} soldier(s)' weapons for the new gold tier", moved);
        }
    }
}
