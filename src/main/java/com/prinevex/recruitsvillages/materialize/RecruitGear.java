package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.compat.EpicKnightsCompat;
import com.prinevex.recruitsvillages.compat.MusketCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.GearTiers;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Equipment assembly: dressing a recruit from his unit's armour and weapon
 * tiers.
 * <p>
 * Drop chance is pinned to zero on every piece handed out.
 */
public final class RecruitGear {
    /**
     * Every armour slot is overwritten; a slot with no piece is cleared with an empty stack.
     */
    public static void apply(AbstractRecruitEntity recruit, RecruitUnit unit) {
        for (EquipmentSlot slot : GearTiers.armourSlots()) {
            Item piece = armourPiece(unit, slot);
            ItemStack worn = piece == null ? ItemStack.f_41583_ : new ItemStack(piece);
            if (slot == EquipmentSlot.HEAD) {
                worn = headOf(unit, worn);
            }
            recruit.m_8061_(slot, worn);
            // Drop chance 0 so gear handed out is never dropped.
            recruit.m_21409_(slot, 0f);
        }
        // Kit roles take their weapon from the kit.
        Item medieval = EpicKnightsCompat.weaponFor(unit, unit.getWeaponTier());
        // Weapon order here: kit weapon first, then ranged, then the tier ladder.
        if (medieval != null) {
            recruit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(medieval));
            recruit.m_21409_(EquipmentSlot.MAINHAND, 0f);
            return;
        }
        // Ranged roles are armed by the musket compat.
        if (rangedWeapon(unit.getType()) != null) {
            // Returns so the tier ladder weapon is never put in a ranged role's hand.
            MusketCompat.arm(recruit, unit.getType());
            return;
        }
        Item weapon = GearTiers.weapon(unit.getWeaponTier(), GearTiers.prefersAxe(unit));
        if (weapon != null) {
            recruit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(weapon));
            recruit.m_21409_(EquipmentSlot.MAINHAND, 0f);
        }
    }

    /**
     * Refreshes only the armour from the unit's tier; {@link #apply} also
     * re-arms the weapon.
     */
    public static void applyArmourOnly(AbstractRecruitEntity recruit, RecruitUnit unit) {
        for (EquipmentSlot slot : GearTiers.armourSlots()) {
            Item piece = armourPiece(unit, slot);
            // No piece for this slot leaves whatever is worn, unlike apply, which clears it.
            if (piece == null) {
                continue;
            }
            // Upgrade only: worn armour of a better tier stays. A kitted unit
            // also replaces armour of the same tier with its kit.
            ItemStack worn = recruit.m_6844_(slot);
            // Already wearing the exact piece: nothing to do.
            if (worn.m_41720_() != piece) {
                if (!worn.m_41619_()) {
                    int wornTier = GearTiers.armourTierOf(worn.m_41720_());
                    boolean byKit = kitted(unit);
                    // E.g. unit tier 3: worn tier 3 stays, unless kitted; worn tier 4 always
                    // stays.
                    if (byKit ? wornTier > unit.getArmourTier() : wornTier >= unit.getArmourTier()) {
                        continue;
                    }
                }
                ItemStack fresh = new ItemStack(piece);
                if (slot == EquipmentSlot.HEAD) {
                    fresh = headOf(unit, fresh);
                }
                recruit.m_8061_(slot, fresh);
                recruit.m_21409_(slot, 0f);
            }
        }
        // A leader with a bare head still gets his head dressing.
        if (unit.getRole() == RecruitUnit.ROLE_LEADER && recruit.m_6844_(EquipmentSlot.HEAD).m_41619_()) {
            ItemStack crown = headOf(unit, ItemStack.f_41583_);
            // An empty dressing leaves the head bare.
            if (!crown.m_41619_()) {
                recruit.m_8061_(EquipmentSlot.HEAD, crown);
                recruit.m_21409_(EquipmentSlot.HEAD, 0f);
            }
        }
    }

    /** The unit's piece of the given slot, from its kit if kitted, else its tier. */
    @Nullable
    private static Item armourPiece(RecruitUnit unit, EquipmentSlot slot) {
        if (kitted(unit)) {
            // Kit pieces replace the tier ladder in every slot.
            return EpicKnightsCompat.kitFor(unit).piece(slot);
        }
        return GearTiers.armour(unit.getArmourTier(), slot);
    }

    /** Does this unit wear the full kit? Only at or above the kit's tier. */
    private static boolean kitted(RecruitUnit unit) {
        EpicKnightsCompat.Kit kit = EpicKnightsCompat.kitFor(unit);
        // Below the kit's tier the unit takes tier ladder armour.
        return kit != null && unit.getArmourTier() >= kit.tier();
    }

    /** The head slot's final dressing for the unit, applied over the given helmet. */
    private static ItemStack headOf(RecruitUnit unit, ItemStack helmet) {
        return EpicKnightsCompat.dressHead(helmet, unit);
    }

    /**
     * Arms the recruit from his unit's weapon tier. Ranged roles keep their
     * weapon.
     */
    public static void applyWeaponOnly(AbstractRecruitEntity recruit, RecruitUnit unit) {
        // Ranged roles are never re-armed here.
        if (usesRangedWeapon(unit.getType())) {
            return;
        }
        Item weapon = weaponOf(unit);
        if (weapon == null) {
            return;
        }
        ItemStack held = recruit.m_21205_();
        if (held.m_41720_() == weapon) {
            return; // already in hand
        }
        // Upgrade only: a held weapon of a better tier stays. Units armed by
        // the kit also replace a weapon of the same tier.
        if (!held.m_41619_()) {
            int heldTier = GearTiers.weaponTierOf(held.m_41720_());
            boolean byType = EpicKnightsCompat.armsWeapon(unit);
            // E.g. weapon tier 2: a held tier 2 weapon stays, unless the kit arms the unit; held
            // tier 3 always stays.
            if (byType ? heldTier > unit.getWeaponTier() : heldTier >= unit.getWeaponTier()) {
                return;
            }
        }
        recruit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        recruit.m_21409_(EquipmentSlot.MAINHAND, 0f);
    }

    /**
     * The weapon a unit's tier arms him with: the ranged weapon for ranged
     * roles, the kit's weapon for kit roles, the tier ladder otherwise.
     */
    @Nullable
    public static Item weaponOf(RecruitUnit unit) {
        Item ranged = rangedWeapon(unit.getType());
        if (ranged != null) {
            return ranged;
        }
        Item medieval = EpicKnightsCompat.weaponFor(unit, unit.getWeaponTier());
        if (medieval != null) {
            return medieval;
        }
        return GearTiers.weapon(unit.getWeaponTier(), GearTiers.prefersAxe(unit));
    }

    /**
     * Raises the unit's armour tier to {@code tier} and, if a recruit of the
     * unit is in the world, refits it. Returns whether anything changed;
     * already at or above the tier means false.
     */
    public static boolean grantArmour(RecruitUnit unit, @Nullable AbstractRecruitEntity entity, int tier) {
        // Never lowers a tier; an equal tier returns false without refitting.
        if (unit.getArmourTier() >= tier) {
            return false;
        }
        unit.setArmourTier(tier);
        if (entity != null) {
            for (EquipmentSlot slot : GearTiers.armourSlots()) {
                // Raising the tier can reach the kit's tier and switch every slot to kit pieces.
                Item piece = armourPiece(unit, slot); // from the new tier (or the kit)
                // A slot with no piece keeps its current item.
                if (piece != null) {
                    ItemStack fresh = new ItemStack(piece);
                    if (slot == EquipmentSlot.HEAD) {
                        fresh = headOf(unit, fresh);
                    }
                    // Unlike applyArmourOnly, the new piece replaces whatever is worn, of any
                    // tier.
                    entity.m_8061_(slot, fresh);
                    entity.m_21409_(slot, 0f);
                }
            }
        }
        return true;
    }

    /**
     * Raises the unit's weapon tier to {@code tier} and re-arms the recruit if
     * present. Ranged roles are refused (false) and keep their weapon.
     */
    public static boolean grantWeapon(RecruitUnit unit, @Nullable AbstractRecruitEntity entity, int tier) {
        if (unit.getWeaponTier() >= tier) {
            return false;
        }
        // Refused after the tier check, so a ranged unit's tier is never raised.
        if (usesRangedWeapon(unit.getType())) {
            return false;
        }
        unit.setWeaponTier(tier);
        if (entity != null) {
            Item weapon = weaponOf(unit);
            if (weapon != null) {
                // Replaces whatever is held, of any tier.
                entity.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(weapon));
                entity.m_21409_(EquipmentSlot.MAINHAND, 0f);
            }
        }
        return true;
    }

    /** Does this role arm with a ranged weapon rather than the tier ladder? */
    public static boolean usesRangedWeapon(String type) {
        return rangedWeapon(type) != null;
    }

    /** Raises a leader's armour tier to the configured leader tier, if below it. */
    public static void commissionLeader(RecruitUnit unit) {
        // Only the stored tier is raised; a recruit already in the world is not refitted here.
        int tier = RecruitsVillagesConfig.LEADER_ARMOUR_TIER.get();
        if (unit.getArmourTier() < tier) {
            unit.setArmourTier(tier);
        }
    }

    /** The role's ranged weapon: the musket, or a {@code type=item} entry from the config. */
    @Nullable
    private static Item rangedWeapon(String type) {
        // The musket takes precedence over any config entry.
        if (MusketCompat.armsMuskets(type)) {
            return MusketCompat.musket();
        }
        // Entries read "type=item"; the first whose trimmed key matches the type exactly wins.
        for (String entry : RecruitsVillagesConfig.RANGED_WEAPONS.get()) {
            int eq = entry.indexOf('=');
            // An entry without '=' or with nothing before it is skipped.
            if (eq > 0 && entry.substring(0, eq).trim().equals(type)) {
                ResourceLocation id = ResourceLocation.m_135820_(entry.substring(eq + 1).trim());
                // A null id gives no weapon for this type; later entries are not tried.
                return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            }
        }
        return null;
    }

    private RecruitGear() {}
}
