package com.prinevex.recruitsvillages.compat;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Soft-dependency bridge to <em>Musket Mod</em>. When Musket Mod is installed, the configured gunner
 * type is armed with the configured musket. Soft like the other compat bridges: nothing runs with it
 * absent, and an unreadable weapon id leaves the soldier unarmed rather than crashing. The musket is a
 * plain {@link Item}, so it is set directly in the main hand.
 */
public final class MusketCompat {

    public static final String MOD_ID = "musketmod";
    private static Boolean installed;

    private MusketCompat() {}

    public static boolean installed() {
        // Cached on the first call; the set of loaded mods does not change afterwards.
        if (installed == null) installed = ModList.get().isLoaded(MOD_ID);
        return installed;
    }

    /** The soldier type that carries muskets ({@code musket_troop_type}). */
    public static String gunnerType() { return RecruitsVillagesConfig.MUSKET_TROOP_TYPE.get(); }

    /** The gunner's musket, or {@code null} when Musket Mod isn't installed or the id doesn't resolve. */
    @Nullable
    public static Item musket() {
        if (!installed()) return null;
        // The id is read from config on every call; no item is kept between calls.
        ResourceLocation id = ResourceLocation.m_135820_(RecruitsVillagesConfig.MUSKET_WEAPON.get());
        // An id the registry doesn't hold would come back as air.
        return id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    /** Whether this soldier type should shoot muskets instead of bows. */
    public static boolean armsMuskets(String type) {
        // All three must hold: the mod is present, the type equals the configured gunner type
        // exactly, and the id resolves to an item.
        return installed() && gunnerType().equals(type) && musket() != null;
    }

    /** Put the musket in the main hand if this soldier type arms muskets. */
    public static void arm(AbstractRecruitEntity recruit, String type) {
        // For a non-gunner, or when the id doesn't resolve, the recruit's current main hand is
        // left untouched.
        Item musket = armsMuskets(type) ? musket() : null;
        if (musket == null) return;
        // A new single-item stack is created on each call.
        recruit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(musket));
        recruit.m_21409_(EquipmentSlot.MAINHAND, 0f);
    }
}
