package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.compat.MusketCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Recruit prices and structure costs, read from the config. Structure costs are a flat default
 * with per-type overrides.
 */
public final class Economy {

    /** The full recruit price board in file order: "modid:type=cost" -> cost. */
    public static Map<String, Integer> recruitPrices() {
        Map<String, Integer> prices = parse(RecruitsVillagesConfig.RECRUIT_COSTS.get());
        // When the gunner troop carries muskets, its price comes from the musket troop cost.
        String gunner = MusketCompat.gunnerType();
        if (MusketCompat.armsMuskets(gunner) && prices.containsKey(gunner)) {
            prices.put(gunner, RecruitsVillagesConfig.MUSKET_TROOP_COST.get());
        }
        return prices;
    }

    /** The priced recruit types, in file order. */
    public static List<String> recruitTypes() {
        return new ArrayList<>(recruitPrices().keySet());
    }

    /**
     * The recruit types weighted for random picks: every type appears once per point of its
     * configured weight (default 1; 0 leaves it out). A musket-armed gunner uses the musket troop
     * weight. When every weight is 0 the plain type list is returned.
     */
    public static List<String> recruitBag() {
        List<String> types = recruitTypes();
        Map<String, Integer> weights = parse(RecruitsVillagesConfig.RECRUIT_WEIGHTS.get());
        String gunner = MusketCompat.gunnerType();
        if (MusketCompat.armsMuskets(gunner)) {
            // This weight is set even when the gunner isn't priced; only types on the price board
            // are read below.
            weights.put(gunner, RecruitsVillagesConfig.MUSKET_TROOP_WEIGHT.get());
        }
        int[] w = new int[types.size()];
        int maxW = 1;
        for (int i = 0; i < types.size(); i++) {
            // Example: weights A=2, B=1, C=0 give rounds [A, B] then [A], so the bag is [A, B, A];
            // negative weights count as 0.
            w[i] = Math.max(0, weights.getOrDefault(types.get(i), 1));
            maxW = Math.max(maxW, w[i]);
        }
        List<String> bag = new ArrayList<>();
        for (int round = 0; round < maxW; round++) {
            for (int i = 0; i < types.size(); i++) {
                if (w[i] > round) bag.add(types.get(i));
            }
        }
        // With every weight 0 the bag is empty and the plain list is used, which is itself empty
        // when no price parsed.
        return bag.isEmpty() ? types : bag;
    }

    /** Short names for command suggestions; "recruits:footman" shows as "footman". */
    public static List<String> recruitShortNames() {
        List<String> names = new ArrayList<>();
        for (String id : recruitPrices().keySet()) {
            int colon = id.indexOf(':');
            names.add(colon < 0 ? id : id.substring(colon + 1));
        }
        return names;
    }

    /** Resolves "footman" or "recruits:footman" to its priced id, or null when off the board. */
    @Nullable
    public static String resolveRecruit(String name) {
        // A bare name is assumed to live in the "recruits" namespace.
        String full = name.contains(":") ? name : "recruits:" + name;
        return recruitPrices().containsKey(full) ? full : null;
    }

    /** Cost by full type id, or -1 when the type isn't on the board. */
    public static int recruitCost(String typeId) {
        return recruitPrices().getOrDefault(typeId, -1);
    }

    public static int structureCost(String type) {
        Integer cost = parse(RecruitsVillagesConfig.STRUCTURE_COSTS.get()).get(type);
        // The override list is parsed again on each call; types not listed take the flat default.
        return cost != null ? cost : RecruitsVillagesConfig.STRUCTURE_COST_DEFAULT.get();
    }

    private static Map<String, Integer> parse(List<? extends String> entries) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String entry : entries) {
            // Splitting on the last '=' keeps namespaced keys intact; entries with no '=' or an
            // empty key are skipped, and a later duplicate key replaces the earlier value.
            int eq = entry.lastIndexOf('=');
            if (eq <= 0) continue;
            try {
                out.put(entry.substring(0, eq).trim(), Integer.parseInt(entry.substring(eq + 1).trim()));
            } catch (NumberFormatException ex) {
                RecruitsVillages.LOGGER.warn("Bad price entry in config: '{}'", entry);
            }
        }
        return out;
    }

    private Economy() {}
}
