/*
 * Holds one faction's state (identity, links to a capital and owner, positions, civilian count,
 * recruit roster, emeralds, food, per-material armour and weapon stock, pending items, structure
 * slots and step counters) and converts it to and from a CompoundTag. Callers change state through
 * setters that clamp some counters at zero, and through the live roster, structure and
 * pending-item collections. Material stock maps never keep an entry whose count is zero or less.
 * fromNBT reads the keys that toNBT writes, and treats a missing optional key as unset.
 */
package com.prinevex.recruitsvillages.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * One faction: its units, economy, recruits and build progress.
 */
public final class FactionData {

    /** Growth stage of a faction; defaults to EXPANDING. */
    public enum WarStage {
        /**
         * Starts as EXPANDING: a null passed to setWarStage and an unrecognised stored name both
         * fall back to that constant.
         */
        GROWING,
        EXPANDING
    }

    /** Fixed identity. */
    private final UUID id;
    /**
     * Mutable display name, unlike id, and written back on every save.
     */
    private String name;
    /** "" when unset. */
    private String stringID = "";
    /** Banner CompoundTag; null = no banner. */
    @Nullable
    private CompoundTag bannerData;
    /**
     * Id of a unit expected in roster; getLeaderUnit resolves it by scanning, so a ref with no
     * matching unit reads as no leader.
     */
    @Nullable private UUID leaderRef;
    /** Capital this faction belongs to; null if this faction is a capital. */
    @Nullable private UUID capitalId;
    /** Owner UUID when this faction is player-owned; null otherwise. */
    @Nullable private UUID ownerUuid;
    /**
     * Saved as three separate ints, and only when set.
     */
    @Nullable private BlockPos ledgerPos;
    private BlockPos centerPos = BlockPos.f_121853_;
    /**
     * Kept at zero or above by setCivilianCount and addCivilians.
     */
    private int civilianCount;
    /**
     * Returned live by getRoster, so outside edits change the faction directly and are saved by
     * toNBT.
     */
    private final List<RecruitUnit> roster = new ArrayList<>();
    private int emeralds;
    private int food;
    /** Owned armour keyed by material item id ("minecraft:iron"), so several tiers
     *  can be stocked at once. */
    private final Map<String, Integer> armourStock = new LinkedHashMap<>();
    /** Owned weapons (swords/axes) keyed by material item id. */
    private final Map<String, Integer> weaponStock = new LinkedHashMap<>();
    /** Per-material step counter for splitting between armour and weapons. Persisted. */
    private final Map<String, Integer> splitCycle = new LinkedHashMap<>();
    /** Items waiting to be stored, keyed by item id. */
    private final Map<String, Integer> pendingFood = new LinkedHashMap<String,Integer>();
    /**
     * Returned live by getStructures; saved in list order through StructureSlot.toNBT.
     */
    private final List<StructureSlot> structures = new ArrayList<>();
    private int civilianProgress;
    private int recruitProgress;
    private int structureProgress;
    private int foodStepProgress;
    private int taxStepProgress;
    private int mineStepProgress;
    /**
     * Wraps inside advanceSimStep instead of growing without limit.
     */
    private int simStep;
    private int populationStepProgress;
    /** Cap on built additions; -1 = not set yet. */
    private int houseLimit = -1;
    /** Buildings placed by this mod. */
    private int constructedBuildings;
    private int levelUpProgress;

    // Terrain-gate state.
    private boolean plotPrepared;
    private boolean terrainFit;
    private WarStage warStage = WarStage.EXPANDING;

    /**
     * Key for leather in armourStock; getLeather, setLeather and addLeather all go through it.
     */
    public static final String LEATHER = "minecraft:leather";

    /**
     * Takes the id as given, so fromNBT can rebuild a faction under its saved id.
     */
    public FactionData(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Fresh faction with a new uuid. */
    public static FactionData create(String name) {
        // Random id, so two factions made with the same name still differ.
        return new FactionData(UUID.randomUUID(), name);
    }

    // ---- Identity ----
    public UUID getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStringID() { return stringID; }
    /**
     * Null is stored as "", which keeps toNBT from writing a null string.
     */
    public void setStringID(String stringID) { this.stringID = stringID == null ? "" : stringID; }

    // ---- Banner ----
    @Nullable
    public CompoundTag getBannerData() { return bannerData; }
    public void setBannerData(@Nullable CompoundTag bannerData) { this.bannerData = bannerData; }

    // ---- Leader ----
    @Nullable
    public UUID getLeaderRef() { return leaderRef; }
    public void setLeaderRef(@Nullable UUID leaderRef) { this.leaderRef = leaderRef; }

    // ---- Capital link / colonies ----
    /** Capital this faction belongs to; null if this faction is a capital. */
    @Nullable public UUID getCapitalId() { return capitalId; }
    public void setCapitalId(@Nullable UUID capitalId) { this.capitalId = capitalId; }
    /**
     * A faction with no capital link counts as a capital itself.
     */
    public boolean isCapital() { return capitalId == null; }
    /** The capital's id, or this faction's own id if it is a capital. */
    public UUID getFactionId() { return capitalId != null ? capitalId : id; }

    // ---- Position ----
    public BlockPos getCenterPos() { return centerPos; }
    public void setCenterPos(BlockPos centerPos) { this.centerPos = centerPos; }

    // ---- Player nation ----
    /** Owner UUID if this faction is player-owned; null otherwise. */
    @Nullable public UUID getOwnerUuid() { return ownerUuid; }
    public void setOwnerUuid(@Nullable UUID ownerUuid) { this.ownerUuid = ownerUuid; }
    /**
     * Decided only by whether ownerUuid is set.
     */
    public boolean isPlayerFaction() { return ownerUuid != null; }

    // ---- Ledger ----
    @Nullable public BlockPos getLedgerPos() { return ledgerPos; }
    public void setLedgerPos(@Nullable BlockPos p) { this.ledgerPos = p; }

    // ---- Civilian pool ----
    public int getCivilianCount() { return civilianCount; }
    /**
     * Negative input becomes 0: a request for -3 stores 0.
     */
    public void setCivilianCount(int civilianCount) { this.civilianCount = Math.max(0, civilianCount); }
    /**
     * Goes through the clamp, so a count of 2 plus a delta of -5 gives 0, not -3.
     */
    public void addCivilians(int delta) { setCivilianCount(civilianCount + delta); }

    // ---- Roster ----
    public List<RecruitUnit> getRoster() { return roster; }
    public int getRecruitCount() { return roster.size(); }

    @Nullable
    public RecruitUnit getLeaderUnit() {
        // No leader ref means no lookup is tried.
        if (leaderRef == null) return null;
        // Linear scan by unit id; the first matching unit is returned.
        for (RecruitUnit u : roster) if (u.getId().equals(leaderRef)) return u;
        return null;
    }

    // ---- Economy ----
    public int getEmeralds() { return emeralds; }
    public void setEmeralds(int emeralds) { this.emeralds = emeralds; }
    public int getFood() { return food; }
    /**
     * Clamped like the civilian count; setting -10 stores 0.
     */
    public void setFood(int food) { this.food = Math.max(0, food); }

    /**
     * Leather has no field of its own; it is the armour stock under LEATHER.
     */
    public int getLeather() { return getArmourStock(LEATHER); }

    public void setLeather(int leather) { setArmourStock(LEATHER, leather); }
    /**
     * Goes through put, so 3 in stock plus a delta of -5 gives -2, and the entry is removed rather
     * than stored as negative.
     */
    public void addLeather(int delta) { setArmourStock(LEATHER, getLeather() + delta); }

    /** Owned armour of a given material; 0 if none. */
    public int getArmourStock(String material) { return armourStock.getOrDefault(material, 0); }
    /** Owned weapons of a given material; 0 if none. */
    public int getWeaponStock(String material) { return weaponStock.getOrDefault(material, 0); }
    /** All of a material held by the faction, armour and weapons combined. */
    public int getMaterial(String material) { return getArmourStock(material) + getWeaponStock(material); }
    /**
     * Both setters go through put, so an amount of 0 or less deletes the material's entry.
     */
    public void setArmourStock(String material, int amount) { put(armourStock, material, amount); }
    public void setWeaponStock(String material, int amount) { put(weaponStock, material, amount); }
    /** Every material the faction holds in armour or weapons. */
    public Set<String> materialsHeld() {
        // A new set, so changes to it leave the stock maps alone. Armour keys come first in
        // insertion order, then weapon-only keys, and a material held in both appears once.
        Set<String> all = new LinkedHashSet<>(armourStock.keySet());
        all.addAll(weaponStock.keySet());
        return all;
    }

    /** Raw split-step counter for a material (armour/weapon alternation). */
    public int getSplitCycle(String material) { return splitCycle.getOrDefault(material, 0); }
    /**
     * Same removal rule as stock: setting 0 drops the key, so getSplitCycle reads it back as 0
     * anyway.
     */
    public void setSplitCycle(String material, int v) { put(splitCycle, material, v); }

    /**
     * Keeps every map it is used on free of zero or negative counts, so a key being present means
     * a positive amount.
     */
    private static void put(Map<String, Integer> map, String material, int amount) {
        if (amount <= 0) map.remove(material);
        else map.put(material, amount);
    }

    /**
     * One compound per map entry with Item and Count keys, in the map's insertion order; toNBT
     * uses it for armour, weapon and split-cycle maps alike.
     */
    private static ListTag writeStock(Map<String, Integer> stock) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Integer> e : stock.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Item", e.getKey());
            entry.m_128405_("Count", e.getValue());
            list.add(entry);
        }
        return list;
    }

    /**
     * Adds to the given map without clearing it, and skips counts of 0 or less. If two entries
     * share an Item, the later one wins.
     */
    private static void readStock(CompoundTag tag, String key, Map<String, Integer> into) {
        ListTag list = tag.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int count = entry.m_128451_("Count");
            if (count > 0) into.put(entry.m_128461_("Item"), count);
        }
    }

    /** Items waiting to be stored, keyed by item id. */
    public Map<String, Integer> getPendingFood() { return pendingFood; }
    /**
     * Non-positive deltas are ignored. Repeated ids are summed, so adding 3 and then 2 of one item
     * gives 5. Entries are only removed through the live map that getPendingFood returns.
     */
    public void addPendingFood(String id, int delta) {
        if (delta > 0) pendingFood.merge(id, delta, Integer::sum);
    }

    // ---- Structures ----
    public List<StructureSlot> getStructures() { return structures; }

    // ---- Progress counters ----
    public int getCivilianProgress() { return civilianProgress; }
    public void setCivilianProgress(int v) { this.civilianProgress = v; }
    public int getRecruitProgress() { return recruitProgress; }
    public void setRecruitProgress(int v) { this.recruitProgress = v; }
    public int getStructureProgress() { return structureProgress; }
    public void setStructureProgress(int v) { this.structureProgress = v; }
    public int getLevelUpProgress() { return levelUpProgress; }
    public void setLevelUpProgress(int v) { this.levelUpProgress = v; }

    public boolean isPlotPrepared() { return plotPrepared; }
    public void setPlotPrepared(boolean plotPrepared) { this.plotPrepared = plotPrepared; }
    public boolean isTerrainFit() { return terrainFit; }
    public void setTerrainFit(boolean terrainFit) { this.terrainFit = terrainFit; }
    public int getFoodStepProgress() { return foodStepProgress; }
    /**
     * The food, tax, mine and population step setters all clamp at 0.
     */
    public void setFoodStepProgress(int foodStepProgress) { this.foodStepProgress = Math.max(0, foodStepProgress); }
    public int getTaxStepProgress() { return taxStepProgress; }
    public void setTaxStepProgress(int taxStepProgress) { this.taxStepProgress = Math.max(0, taxStepProgress); }
    public int getMineStepProgress() { return mineStepProgress; }
    public void setMineStepProgress(int mineStepProgress) { this.mineStepProgress = Math.max(0, mineStepProgress); }
    public int getSimStep() { return simStep; }
    /**
     * Counts up to 999_999 and then goes back to 0 on the next call.
     */
    public void advanceSimStep() { simStep = (simStep + 1) % 1_000_000; }
    public int getPopulationStepProgress() { return populationStepProgress; }
    public void setPopulationStepProgress(int v) { this.populationStepProgress = Math.max(0, v); }
    public int getHouseLimit() { return houseLimit; }
    /**
     * -1 means no limit has been chosen yet; fromNBT also falls back to -1.
     */
    public void setHouseLimit(int houseLimit) { this.houseLimit = houseLimit; }
    public int getConstructedBuildings() { return constructedBuildings; }
    /**
     * The setter clamps at 0, but addConstructedBuilding below just adds one.
     */
    public void setConstructedBuildings(int constructedBuildings) { this.constructedBuildings = Math.max(0, constructedBuildings); }
    /** Counts one more constructed building. */
    public void addConstructedBuilding() { this.constructedBuildings++; }
    public WarStage getWarStage() { return warStage; }
    /**
     * Null maps to EXPANDING, so getWarStage never returns null and toNBT can call name() on it.
     */
    public void setWarStage(WarStage warStage) { this.warStage = warStage == null ? WarStage.EXPANDING : warStage; }

    // ---- NBT ----
    public CompoundTag toNBT() {
        // Nullable fields are written only when set; fromNBT reads them only when their key is
        // found, so null comes back as null.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128359_("StringID", stringID);
        if (bannerData != null) tag.m_128365_("Banner", bannerData);
        if (leaderRef != null) tag.m_128362_("LeaderRef", leaderRef);
        if (capitalId != null) tag.m_128362_("CapitalId", capitalId);
        if (ownerUuid != null) tag.m_128362_("OwnerUuid", ownerUuid);
        // The ledger position is split into three int keys, and the position counts as present
        // when LedgerX is found.
        if (ledgerPos != null) {
            tag.m_128405_("LedgerX", ledgerPos.m_123341_());
            tag.m_128405_("LedgerY", ledgerPos.m_123342_());
            tag.m_128405_("LedgerZ", ledgerPos.m_123343_());
        }
        tag.m_128405_("CenterX", centerPos.m_123341_());
        tag.m_128405_("CenterY", centerPos.m_123342_());
        tag.m_128405_("CenterZ", centerPos.m_123343_());
        tag.m_128405_("Civilians", civilianCount);

        // Each unit writes itself, and list order is kept, so fromNBT rebuilds the roster in the
        // same order.
        ListTag rosterTag = new ListTag();
        for (RecruitUnit u : roster) rosterTag.add(u.toNBT());
        tag.m_128365_("Roster", rosterTag);

        tag.m_128405_("Emeralds", emeralds);
        tag.m_128405_("Food", food);
        tag.m_128365_("ArmourStock", writeStock(armourStock));
        tag.m_128365_("WeaponStock", writeStock(weaponStock));
        // splitCycle is not stock, but it is the same string-to-count map, so it uses the same
        // Item/Count list format.
        tag.m_128365_("SplitCycle", writeStock(splitCycle));

        // Written inline in the same Item/Count shape that writeStock produces.
        ListTag pendingTag = new ListTag();
        for (Map.Entry<String, Integer> e : pendingFood.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Item", e.getKey());
            entry.m_128405_("Count", e.getValue());
            pendingTag.add(entry);
        }
        tag.m_128365_("PendingFood", pendingTag);

        ListTag structTag = new ListTag();
        for (StructureSlot s : structures) structTag.add(s.toNBT());
        tag.m_128365_("Structures", structTag);

        tag.m_128405_("CivilianProgress", civilianProgress);
        tag.m_128405_("RecruitProgress", recruitProgress);
        tag.m_128405_("StructureProgress", structureProgress);
        tag.m_128405_("LevelUpProgress", levelUpProgress);
        tag.m_128379_("PlotPrepared", plotPrepared);
        tag.m_128379_("TerrainFit", terrainFit);
        tag.m_128405_("FoodStepProgress", foodStepProgress);
        tag.m_128405_("TaxStepProgress", taxStepProgress);
        tag.m_128405_("MineStepProgress", mineStepProgress);
        tag.m_128405_("SimStep", simStep);
        tag.m_128405_("PopulationStepProgress", populationStepProgress);
        tag.m_128405_("HouseLimit", houseLimit);
        tag.m_128405_("ConstructedBuildings", constructedBuildings);
        // Stored by constant name, so a renamed constant will not match on load and fromNBT falls
        // back to EXPANDING.
        tag.m_128359_("WarStage", warStage.name());
        return tag;
    }

    public static FactionData fromNBT(CompoundTag tag) {
        // Id and name go through the constructor; every other field keeps its default until it is
        // read below.
        FactionData f = new FactionData(tag.m_128342_("Id"), tag.m_128461_("Name"));
        f.stringID = tag.m_128461_("StringID");
        if (tag.m_128441_("Banner")) f.bannerData = tag.m_128469_("Banner");
        if (tag.m_128403_("LeaderRef")) f.leaderRef = tag.m_128342_("LeaderRef");
        if (tag.m_128403_("CapitalId")) f.capitalId = tag.m_128342_("CapitalId");
        if (tag.m_128403_("OwnerUuid")) f.ownerUuid = tag.m_128342_("OwnerUuid");
        // Only LedgerX is checked before all three ledger keys are read, matching toNBT, which
        // writes all three together.
        if (tag.m_128441_("LedgerX")) {
            f.ledgerPos = new BlockPos(tag.m_128451_("LedgerX"), tag.m_128451_("LedgerY"), tag.m_128451_("LedgerZ"));
        }
        f.centerPos = new BlockPos(tag.m_128451_("CenterX"), tag.m_128451_("CenterY"), tag.m_128451_("CenterZ"));
        f.civilianCount = tag.m_128451_("Civilians");
        f.foodStepProgress = tag.m_128451_("FoodStepProgress");
        f.taxStepProgress = tag.m_128451_("TaxStepProgress");
        f.mineStepProgress = tag.m_128451_("MineStepProgress");
        f.simStep = tag.m_128451_("SimStep");
        f.populationStepProgress = tag.m_128451_("PopulationStepProgress");

        // Units are rebuilt by RecruitUnit.fromNBT in stored order.
        ListTag rosterTag = tag.m_128437_("Roster", 10);
        for (int i = 0; i < rosterTag.size(); i++) {
            f.roster.add(RecruitUnit.fromNBT(rosterTag.m_128728_(i)));
        }

        f.emeralds = tag.m_128451_("Emeralds");
        f.food = tag.m_128451_("Food");
        readStock(tag, "ArmourStock", f.armourStock);
        readStock(tag, "WeaponStock", f.weaponStock);
        // ArmourStock is read before the legacy Leather fold below, so the fold adds to the loaded
        // leather count instead of being overwritten by it.
        readStock(tag, "SplitCycle", f.splitCycle);

        // Fold a legacy Leather balance into the armour stock.
        if (tag.m_128441_("Leather")) f.addLeather(tag.m_128451_("Leather"));

        // Goes through addPendingFood, so stored counts of zero or less are dropped and repeated
        // ids are summed.
        ListTag pendingTag = tag.m_128437_("PendingFood", 10);
        for (int i = 0; i < pendingTag.size(); i++) {
            CompoundTag entry = pendingTag.m_128728_(i);
            f.addPendingFood(entry.m_128461_("Item"), entry.m_128451_("Count"));
        }

        // Slots are rebuilt by StructureSlot.fromNBT in stored order.
        ListTag structTag = tag.m_128437_("Structures", 10);
        for (int i = 0; i < structTag.size(); i++) {
            f.structures.add(StructureSlot.fromNBT(structTag.m_128728_(i)));
        }
        // Without a HouseLimit key the limit is -1 (not set yet), because an absent int would
        // otherwise read as a real limit of 0.
        f.houseLimit = tag.m_128441_("HouseLimit") ? tag.m_128451_("HouseLimit") : -1;
        f.constructedBuildings = tag.m_128451_("ConstructedBuildings");
        // An unknown stored name throws in valueOf; the catch leaves the EXPANDING default from
        // the field initialiser.
        if (tag.m_128441_("WarStage")) {
            try {
                f.warStage = FactionData.WarStage.valueOf(tag.m_128461_("WarStage"));
            } catch (IllegalArgumentException ignored) { /* keep EXPANDING */ }
        }

        f.civilianProgress = tag.m_128451_("CivilianProgress");
        f.recruitProgress = tag.m_128451_("RecruitProgress");
        f.structureProgress = tag.m_128451_("StructureProgress");
        f.levelUpProgress = tag.m_128451_("LevelUpProgress");
        f.plotPrepared = tag.m_128471_("PlotPrepared");
        f.terrainFit = tag.m_128471_("TerrainFit");
        return f;
    }
}
