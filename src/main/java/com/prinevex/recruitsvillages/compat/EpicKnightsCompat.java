package com.prinevex.recruitsvillages.compat;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Soft-dependency bridge to <em>Magistu's Armory</em> (Epic Knights). When installed, recruits may
 * wear named plate kits and carry named arms chosen per soldier type. Every reference is data-driven
 * from the config and resolved lazily, so a missing or renamed item degrades to "leave that slot alone"
 * rather than a crash; with the mod absent, nothing here ever runs.
 *
 * <p>A helmet is additionally <em>decorated</em> with a cosmetic accessory through the mod's own
 * {@code decorate} method, called reflectively so the helmet stays undecorated if the API shifts,
 * and a king is given a crown.
 */
public final class EpicKnightsCompat {

    public static final String MOD_ID = "magistuarmory";
    /**
     * Cached on the first call; the set of loaded mods is fixed once loading has finished.
     */
    private static Boolean installed;

    private EpicKnightsCompat() {}

    public static boolean installed() {
        if (installed == null) installed = ModList.get().isLoaded(MOD_ID);
        return installed;
    }

    /** Key of the royal kit in {@code ek_armour_sets}. */
    public static final String KING = "king";

    // -------- plate kits --------

    /** One soldier type's kit: its named pieces (helmet/chest/legs/feet), costs and tier. */
    public record Kit(List<String> pieces, int cost, int goldCost, int tier) {
        /** The item for an equipment slot, or {@code null} if this kit leaves the slot empty. */
        @Nullable
        public Item piece(EquipmentSlot slot) {
            // Kit pieces are ordered helmet, chest, legs, feet. Hands and every other slot never
            // take a kit piece.
            int index = switch (slot) {
                case HEAD -> 0;
                case CHEST -> 1;
                case LEGS -> 2;
                case FEET -> 3;
                default -> -1;
            };
            // A kit with fewer than four pieces leaves the missing slots empty. A blank piece does
            // too, because resolve returns null for it.
            if (index < 0 || index >= pieces.size()) return null;
            return resolve(pieces.get(index));
        }
    }

    /**
     * The Epic Knights kit for this soldier, or {@code null} to use the vanilla-tier armour.
     * A coalition leader (role 1) takes the {@code king} kit when their {@code type} is
     * listed in {@code ek_royal_types}.
     */
    @Nullable
    public static Kit kitFor(RecruitUnit unit) {
        if (!installed()) return null;
        Map<String, Kit> kits = kits();
        // The leader gets the king kit only if that kit is configured and the leader's type is
        // listed; otherwise the kit for its own type is used.
        if (unit.getRole() == RecruitUnit.ROLE_LEADER) {
            Kit royal = kits.get(KING);
            if (royal != null && royalTypes().contains(unit.getType())) return royal;
        }
        return kits.get(unit.getType());
    }

    /** The soldier types that wear the king's kit (config-driven; empty disables the override). */
    private static List<String> royalTypes() {
        return new ArrayList<>(RecruitsVillagesConfig.EK_ROYAL_TYPES.get());
    }

    /** Parsed {@code ek_armour_sets} → soldier type → kit. Unreadable entries are skipped. */
    private static Map<String, Kit> kits() {
        // Parsed afresh on every call rather than cached.
        Map<String, Kit> out = new LinkedHashMap<>();
        for (String entry : RecruitsVillagesConfig.EK_ARMOUR_SETS.get()) {
            // Entry format: "knight=ns:helm|ns:chest|ns:legs|ns:boots,40,5,3" gives type knight,
            // four pieces, cost 40, goldCost 5, tier 3.
            int eq = entry.indexOf('=');
            // eq <= 0 also rejects an entry with an empty type, such as "=...".
            if (eq <= 0) continue;
            String type = entry.substring(0, eq).trim();
            String[] parts = entry.substring(eq + 1).split(",");
            // Fewer than four comma fields means the cost, goldCost or tier is missing. Extra
            // fields are ignored.
            if (parts.length < 4) continue;
            List<String> pieces = new ArrayList<>();
            // The -1 limit keeps empty trailing fields, so "a||c|" yields four pieces with blanks
            // at chest and feet, keeping each piece aligned to its slot.
            for (String piece : parts[0].split("\\|", -1)) pieces.add(piece.trim());
            try {
                // If a type appears twice, the later entry replaces the earlier one.
                out.put(type, new Kit(pieces,
                        Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()),
                        Integer.parseInt(parts[3].trim())));
            } catch (NumberFormatException e) {
                RecruitsVillages.LOGGER.warn("Bad Epic Knights armour set in config: '{}'", entry);
            }
        }
        return out;
    }

    // -------- weapons --------

    /** The Epic Knights arm this soldier type wields at this metal tier, or {@code null} for vanilla. */
    @Nullable
    public static Item weaponFor(RecruitUnit unit, int tier) {
        if (!installed()) return null;
        String pattern = weapons().get(unit.getType());
        if (pattern == null) return null;                // this type arms vanilla (e.g. bows)
        String metal = metalName(tier);
        // For example, pattern "ns:{metal}_sword" with tier 2 mapped to "iron" gives
        // "ns:iron_sword". A tier with no mapped metal gives null.
        return metal == null ? null : resolve(pattern.replace("{metal}", metal));
    }

    /**
     * Cost of this soldier type's Epic Knights weapon from {@code ek_weapon_costs}, or
     * {@code -1} when none is configured or the mod isn't installed.
     */
    public static int weaponCost(RecruitUnit unit) {
        if (!installed()) return -1;
        Integer cost = weaponCosts().get(unit.getType());
        return cost == null ? -1 : cost;
    }

    /** Whether this soldier type carries an Epic Knights weapon. */
    public static boolean armsWeapon(RecruitUnit unit) {
        return installed() && weapons().containsKey(unit.getType());
    }

    /** Parsed {@code ek_weapon_costs} → soldier type → cost. Unreadable entries are skipped. */
    private static Map<String, Integer> weaponCosts() {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String entry : RecruitsVillagesConfig.EK_WEAPON_COSTS.get()) {
            // The entry is split at the last '=', so only the text after it must be a number.
            int eq = entry.lastIndexOf('=');
            if (eq <= 0) continue;
            try {
                out.put(entry.substring(0, eq).trim(), Integer.parseInt(entry.substring(eq + 1).trim()));
            } catch (NumberFormatException e) {
                RecruitsVillages.LOGGER.warn("Bad Epic Knights weapon cost in config: '{}'", entry);
            }
        }
        return out;
    }

    /** Parsed {@code ek_weapons}: soldier type → weapon id, {@code {metal}} left as a token. */
    private static Map<String, String> weapons() {
        Map<String, String> out = new LinkedHashMap<>();
        for (String entry : RecruitsVillagesConfig.EK_WEAPONS.get()) {
            int eq = entry.indexOf('=');
            // Entries with no '=' or an empty type are skipped without a warning; a later
            // duplicate wins.
            if (eq > 0) out.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
        }
        return out;
    }

    /** The metal name {@code ek_weapon_metals} gives this tier, or {@code null} if none does. */
    @Nullable
    private static String metalName(int tier) {
        for (String entry : RecruitsVillagesConfig.EK_WEAPON_METALS.get()) {
            int eq = entry.lastIndexOf('=');
            if (eq <= 0) continue;
            try {
                // The first entry whose tier matches wins. Entries with a non-numeric tier are
                // passed over silently.
                if (Integer.parseInt(entry.substring(0, eq).trim()) != tier) continue;
                return entry.substring(eq + 1).trim();
            } catch (NumberFormatException e) { /* try next */ }
        }
        return null;
    }

    // -------- shields --------

    /** The Epic Knights shield this faction bears, or {@code null} to leave a vanilla shield/empty slot. */
    @Nullable
    public static Item shieldFor(FactionData faction) {
        if (!installed()) return null;
        List<? extends String> shapes = RecruitsVillagesConfig.EK_SHIELDS.get();
        if (shapes.isEmpty()) return null;
        // Stable per faction across restarts, so the same lord always bears the same shield.
        Random rng = new Random(faction.getId().getMostSignificantBits() ^ 0x5D1E1DL);
        // The pick depends on the list size and order, so adding or reordering shapes can change
        // every faction's shield.
        return resolve(shapes.get(rng.nextInt(shapes.size())));
    }

    // -------- helmet adornment --------

    /**
     * Decorate a helmet with this soldier type's trinket from {@code ek_decorations}, and crown a
     * king. Method-call reflection means a missing/renamed build degrades to the plain helmet rather
     * than a crash. Returns the helmet to wear (the same stack mutated, unless a crown is put on
     * an empty head).
     */
    public static ItemStack dressHead(ItemStack helmet, RecruitUnit unit) {
        if (!installed()) return helmet;
        // Only a real helmet is decorated; an empty head can still receive a crown below.
        if (!helmet.m_41619_()) {
            helmet = decorate(helmet, resolve(decorationFor(unit.getType())));
        }
        // Decoration is applied first and the crown second, so a king's helmet can carry both.
        if (unit.getRole() == RecruitUnit.ROLE_LEADER) helmet = crown(helmet, unit);
        return helmet;
    }

    /** This soldier-type's decoration item id from {@code ek_decorations} (blank = undecorated). */
    private static String decorationFor(String type) {
        for (String entry : RecruitsVillagesConfig.EK_DECORATIONS.get()) {
            int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equals(type)) return entry.substring(eq + 1).trim();
        }
        return "";
    }

    /**
     * Set a king's head: a crown over his helmet, or a crown straight onto his head when worn
     * unprotected. Which crown is data-driven — a type in {@code ek_crown_light_types} wears
     * {@code ek_crown}; any other wears {@code ek_minicrown}. Degrades to the plain helmet if
     * the chosen id doesn't resolve.
     */
    public static ItemStack crown(ItemStack helmet, RecruitUnit unit) {
        if (!installed()) return helmet;
        boolean light = RecruitsVillagesConfig.EK_CROWN_LIGHT_TYPES.get().contains(unit.getType());
        Item decoration = resolve(light ? RecruitsVillagesConfig.EK_CROWN.get()
                : RecruitsVillagesConfig.EK_MINICROWN.get());
        if (decoration == null) return helmet;   // no crown item: keep the helmet as it is
        // A king with no helmet wears the crown item itself on his head.
        if (helmet.m_41619_()) return new ItemStack(decoration);
        return decorate(helmet, decoration);
    }

    /**
     * Clip a decoration onto a helmet via the mod's own {@code decorate}, reflectively: the first
     * two-parameter {@code decorate} method on the decoration item's class is invoked with the
     * helmet and a fresh stack of that decoration. A null decoration or absent API returns the
     * plain helmet.
     */
    private static ItemStack decorate(ItemStack helmet, @Nullable Item decoration) {
        if (decoration == null || helmet.m_41619_()) return helmet;
        try {
            for (Method m : decoration.getClass().getMethods()) {
                // Only the name and parameter count are matched. A method with other parameter
                // types throws when invoked and is caught below.
                if (m.getName().equals("decorate") && m.getParameterCount() == 2) {
                    // The helmet stack is changed in place, and whatever decorate returns is
                    // ignored.
                    m.invoke(decoration, helmet, new ItemStack(decoration));
                    return helmet;
                }
            }
            // No matching method means the helmet is returned undecorated.
            return helmet;
        } catch (ReflectiveOperationException | RuntimeException e) {
            RecruitsVillages.LOGGER.warn("Epic Knights: could not decorate a helmet ({})", e.toString());
            return helmet;
        }
    }

    // -------- ore bias --------

    /** Whether Epic Knights ore is preferred, i.e. the mod is installed and {@code ek_ore_output} lists any. */
    public static boolean biasesOre() {
        return installed() && !RecruitsVillagesConfig.EK_ORE_OUTPUT.get().isEmpty();
    }

    /** Stockpile multiplier for this material: {@code ek_priority_store_mult} for {@code ek_priority_material}, otherwise 1. */
    public static int storeMultiplier(String material) {
        if (!installed()) return 1;
        // Only the one configured priority material gets the multiplier. Every other material gets
        // 1, and so does every material when the mod is absent.
        return RecruitsVillagesConfig.EK_PRIORITY_MATERIAL.get().equals(material)
                ? RecruitsVillagesConfig.EK_PRIORITY_STORE_MULT.get() : 1;
    }

    // -------- helpers --------

    /** Resolve an item id, warning once per id if it doesn't exist; {@code null} for a blank id. */
    @Nullable
    public static Item resolve(String id) {
        if (id == null || id.isBlank()) return null;
        ResourceLocation key = ResourceLocation.m_135820_(id);
        // A null key is treated the same as an id with no registered item. The registry answers
        // such an id with air, so it is asked whether it holds the id first.
        Item item = key == null || !ForgeRegistries.ITEMS.containsKey(key)
                ? null : ForgeRegistries.ITEMS.getValue(key);
        // add is true only the first time an id is seen, so each bad id warns once rather than on
        // every lookup.
        if (item == null && MISSING.add(id)) {
            RecruitsVillages.LOGGER.warn("Epic Knights: no such item '{}' — check the id in the config", id);
        }
        return item;
    }

    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();
}
