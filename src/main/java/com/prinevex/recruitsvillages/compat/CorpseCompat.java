package com.prinevex.recruitsvillages.compat;

import com.prinevex.recruitsvillages.RecruitsVillages;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

/**
 * Soft-dependency bridge to the <em>Corpse</em> mod: finds corpse entities near a
 * village and reads their stored inventories. Every reference is resolved reflectively at class
 * load so this compiles and runs whether or not Corpse is installed — and degrades to a no-op if
 * its API ever shifts. All access is server-side.
 */
public final class CorpseCompat {

    private static final String CORPSE_MODID = "corpse";
    private static final String CORPSE_ENTITY = "de.maxhenkel.corpse.entities.CorpseEntity";
    private static final String DEATH = "de.maxhenkel.corpse.corelib.death.Death";

    private static final boolean AVAILABLE;
    private static Class<?> corpseClass;
    /** {@code CorpseEntity#getDeath()} and the four inventory lists on {@code Death}. */
    private static Method mGetDeath, mMainInv, mArmorInv, mOffhandInv, mAdditional;

    static {
        // Every lookup happens once, in this initialiser. If any lookup fails, AVAILABLE stays
        // false and every method below returns empty, null or 0.
        boolean ok = false;
        try {
            if (ModList.get().isLoaded(CORPSE_MODID)) {
                corpseClass = Class.forName(CORPSE_ENTITY);
                Class<?> deathClass = Class.forName(DEATH);
                mGetDeath = corpseClass.getMethod("getDeath");
                mMainInv = deathClass.getMethod("getMainInventory");
                mArmorInv = deathClass.getMethod("getArmorInventory");
                mOffhandInv = deathClass.getMethod("getOffHandInventory");
                mAdditional = deathClass.getMethod("getAdditionalItems");
                ok = true;
                RecruitsVillages.LOGGER.info("Corpse mod detected — recruits will scavenge corpses.");
            }
        } catch (Throwable t) {
            RecruitsVillages.LOGGER.warn("Corpse mod is present but its API didn't match; integration disabled.", t);
            ok = false;
        }
        AVAILABLE = ok;
    }

    public static boolean isAvailable() { return AVAILABLE; }

    /**
     * AVAILABLE is checked first because corpseClass is still null when Corpse is absent.
     */
    public static boolean isCorpse(Entity e) { return AVAILABLE && corpseClass.isInstance(e); }

    /** Corpse entities within {@code box}. */
    public static List<Entity> corpsesIn(ServerLevel level, AABB box) {
        if (!AVAILABLE) return List.of();
        // Returns every entity in the box that passes isCorpse, whatever its actual class.
        return level.m_6443_(Entity.class, box, CorpseCompat::isCorpse);
    }

    /** Remove every corpse in {@code box}. Returns the count. */
    public static int clearCorpsesIn(ServerLevel level, AABB box) {
        int n = 0;
        for (Entity corpse : corpsesIn(level, box)) {
            corpse.m_146870_();
            n++;
        }
        return n;
    }

    /**
     * The four item lists stored in a corpse's {@code Death} (main, armour, offhand, additional).
     * The lists are Corpse's own — mutating them (shrinking their stacks) is what removes an item, since
     * {@code Death} holds them directly. Returns {@code null} if this isn't a readable corpse.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static List<List<ItemStack>> lootLists(Entity corpse) {
        // Returns null rather than an empty list, so callers can tell "not a corpse" from "corpse
        // with nothing in it".
        if (!AVAILABLE || !corpseClass.isInstance(corpse)) return null;
        try {
            Object death = mGetDeath.invoke(corpse);
            if (death == null) return null;
            // The order is main, armour, offhand, additional. Looting walks the lists in this
            // order, so main-inventory items are taken first.
            List<List<ItemStack>> lists = new ArrayList<>(4);
            lists.add((List<ItemStack>) mMainInv.invoke(death));
            lists.add((List<ItemStack>) mArmorInv.invoke(death));
            lists.add((List<ItemStack>) mOffhandInv.invoke(death));
            lists.add((List<ItemStack>) mAdditional.invoke(death));
            return lists;
        } catch (Throwable t) {
            // Logged at debug level because this can repeat for the same corpse on every
            // scavenging pass.
            RecruitsVillages.LOGGER.debug("Failed to read a corpse's inventory", t);
            return null;
        }
    }
}
