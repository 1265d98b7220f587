package com.prinevex.recruitsvillages.data;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Shared armour/weapon tiering for faction units. Tier 0 = none; armour tiers
 *  1-4 are leather, gold, iron, diamond; weapon tiers 1-5 are wood, gold, stone,
 *  iron, diamond. */
public final class GearTiers {

    /**
     * Must equal the highest case in armour(); raising it without adding cases makes the new tier
     * return null.
     */
    public static final int MAX_ARMOUR = 4;
    /**
     * Must equal the highest case in weapon().
     */
    public static final int MAX_WEAPON = 5;

    /** Armour piece by tier and slot; unknown tiers or slots return null. */
    @Nullable
    public static Item armour(int tier, EquipmentSlot slot) {
        // Only the four armour slots map to items; hand slots return null for every tier.
        return switch (slot) {
            case HEAD -> switch (tier) {
                case 1 -> Items.f_42407_;
                case 2 -> Items.f_42476_;
                case 3 -> Items.f_42468_;
                case 4 -> Items.f_42472_;
                default -> null;
            };
            case CHEST -> switch (tier) {
                case 1 -> Items.f_42408_;
                case 2 -> Items.f_42477_;
                case 3 -> Items.f_42469_;
                case 4 -> Items.f_42473_;
                default -> null;
            };
            case LEGS -> switch (tier) {
                case 1 -> Items.f_42462_;
                case 2 -> Items.f_42478_;
                case 3 -> Items.f_42470_;
                case 4 -> Items.f_42474_;
                default -> null;
            };
            case FEET -> switch (tier) {
                case 1 -> Items.f_42463_;
                case 2 -> Items.f_42479_;
                case 3 -> Items.f_42471_;
                case 4 -> Items.f_42475_;
                default -> null;
            };
            default -> null;
        };
    }

    /** Sword or axe by tier; unknown tiers return null. */
    @Nullable
    public static Item weapon(int tier, boolean preferAxe) {
        if (preferAxe) {
            return switch (tier) {
                case 1 -> Items.f_42423_;
                case 2 -> Items.f_42433_;
                case 3 -> Items.f_42428_;
                case 4 -> Items.f_42386_;
                case 5 -> Items.f_42391_;
                default -> null;
            };
        }
        return switch (tier) {
            case 1 -> Items.f_42420_;
            case 2 -> Items.f_42430_;
            case 3 -> Items.f_42425_;
            case 4 -> Items.f_42383_;
            case 5 -> Items.f_42388_;
            default -> null;
        };
    }

    /** Armour item to tier, 0 if not a tiered armour piece. */
    public static int armourTierOf(Item item) {
        // Scans from the top tier down and compares items by reference, using up to 4×4 lookups.
        // Returns 0 for any item not in the table.
        for (int t = MAX_ARMOUR; t >= 1; t--) {
            for (EquipmentSlot slot : armourSlots()) {
                if (armour(t, slot) == item) return t;
            }
        }
        return 0;
    }

    /** Weapon item to tier (sword or axe), 0 if not a tiered weapon. */
    public static int weaponTierOf(Item item) {
        // Checks both the axe and sword at each tier, so either kind maps to the same tier number.
        for (int t = MAX_WEAPON; t >= 1; t--) {
            if (weapon(t, true) == item || weapon(t, false) == item) return t;
        }
        return 0;
    }

    /**
     * Tier 0 and any out-of-range value, including negatives, read as "None".
     */
    public static String weaponName(int tier) {
        return switch (tier) {
            case 1 -> "Wood";
            case 2 -> "Gold";
            case 3 -> "Stone";
            case 4 -> "Iron";
            case 5 -> "Diamond";
            default -> "None";
        };
    }

    public static String armourName(int tier) {
        return switch (tier) {
            case 1 -> "Leather";
            case 2 -> "Gold";
            case 3 -> "Iron";
            case 4 -> "Diamond";
            default -> "None";
        };
    }

    /**
     * A new array on every call, so callers may modify it without affecting others.
     */
    public static EquipmentSlot[] armourSlots() {
        return new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    }

    /** Stable sword/axe preference derived from the unit's id hash. */
    public static boolean prefersAxe(RecruitUnit unit) {
        // Uses the low bit of the UUID hash: an even hash picks the axe and an odd hash the sword
        // (e.g. 6 gives axe, 7 gives sword). The same id always gives the same choice across
        // saves.
        return (unit.getId().hashCode() & 1) == 0;
    }

    private GearTiers() {
    }
}
