package com.prinevex.recruitsvillages.data;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * One army unit: a soldier's id, type, level, gear tiers, saved inventory,
 * squad role and party.
 */
public final class RecruitUnit {

    // ---- squad roles ----
    /** Plain soldier. */
    public static final int ROLE_SOLDIER = 0;
    /** Party leader. */
    public static final int ROLE_LEADER = 1;
    /** Guard; also heads a party. */
    public static final int ROLE_GUARD = 2;

    private final UUID id;
    private String type;
    private int level;
    /** Armour tier, 0–4. */
    private int armourTier;
    /** Weapon tier, 1–5. */
    private int weaponTier;
    /** Serialised inventory snapshot, or null if none. */
    @Nullable private CompoundTag inventoryTag;
    /** Squad role — one of {@link #ROLE_SOLDIER}/{@link #ROLE_LEADER}/{@link #ROLE_GUARD}. */
    private int role = ROLE_SOLDIER;
    /** Party id within its village, or {@code -1} for none. */
    private int party = -1;

    /**
     * Tiers are stored as given; only the setters clamp them to their ranges.
     */
    public RecruitUnit(UUID id, String type, int level, int armourTier, int weaponTier) {
        this.id = id;
        this.type = type;
        this.level = level;
        this.armourTier = armourTier;
        this.weaponTier = weaponTier;
    }

    public static RecruitUnit create(String type, int level, int armourTier, int weaponTier) {
        return new RecruitUnit(UUID.randomUUID(), type, level, armourTier, weaponTier);
    }

    public UUID getId() { return id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getArmourTier() { return armourTier; }
    /**
     * Out-of-range values are pinned: 7 becomes 4 and -1 becomes 0.
     */
    public void setArmourTier(int armourTier) { this.armourTier = Math.max(0, Math.min(GearTiers.MAX_ARMOUR, armourTier)); }
    public int getWeaponTier() { return weaponTier; }
    public void setWeaponTier(int weaponTier) { this.weaponTier = Math.max(1, Math.min(GearTiers.MAX_WEAPON, weaponTier)); }

    /** Serialised inventory state, or null if none. */
    @Nullable public CompoundTag getInventoryTag() { return inventoryTag; }
    public void setInventoryTag(@Nullable CompoundTag inventoryTag) { this.inventoryTag = inventoryTag; }

    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    /** Whether the soldier heads a party (leader or guard). */
    public boolean isPartyHead() { return role == ROLE_LEADER || role == ROLE_GUARD; }
    public int getParty() { return party; }
    public void setParty(int party) { this.party = party; }
    public boolean hasParty() { return party >= 0; }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Type", type);
        tag.m_128405_("Level", level);
        tag.m_128405_("ArmourTier", armourTier);
        tag.m_128405_("WeaponTier", weaponTier);
        // Written only when present; fromNBT leaves the field null when the key is absent.
        if (inventoryTag != null) tag.m_128365_("Inventory", inventoryTag);
        tag.m_128405_("Role", role);
        tag.m_128405_("Party", party);
        return tag;
    }

    public static RecruitUnit fromNBT(CompoundTag tag) {
        // A unit saved without an Id gets a fresh random one on load.
        UUID id = tag.m_128403_("Id") ? tag.m_128342_("Id") : UUID.randomUUID();
        String type = tag.m_128461_("Type");
        int level = tag.m_128451_("Level");
        RecruitUnit unit;
        if (!tag.m_128441_("ArmourTier")) {
            // Older saves stored a single GearTier — derive both tiers from it,
            // clamped to each tier's range.
            int old = tag.m_128451_("GearTier");
            // Both tiers come from the one old value: armour is capped at 4, and weapon is clamped
            // to 1–5. GearTier 5 gives armour 4 and weapon 5; a missing GearTier reads 0 and gives
            // armour 0 and weapon 1.
            unit = new RecruitUnit(id, type, level, Math.min(GearTiers.MAX_ARMOUR, old), Math.max(1, Math.min(GearTiers.MAX_WEAPON, old)));
        } else {
            unit = new RecruitUnit(id, type, level, tag.m_128451_("ArmourTier"),
                    tag.m_128451_("WeaponTier"));
        }
        if (tag.m_128441_("Inventory")) unit.inventoryTag = tag.m_128469_("Inventory");
        // A missing Role reads 0, which is ROLE_SOLDIER.
        unit.role = tag.m_128451_("Role");
        // A missing Party means none (-1), since 0 is a valid party id.
        unit.party = tag.m_128441_("Party") ? tag.m_128451_("Party") : -1;
        return unit;
    }
}
