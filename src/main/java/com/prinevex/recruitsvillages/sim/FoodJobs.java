package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Knows which buildings make food, what they make, and how a worker earns its levels. Level is
 * derived from the worker's XP rather than stored separately.
 *
 * <p>Farm and butcher outputs come from per-level config tables. A master (level 5) butcher also
 * tans leather ({@link #materialOutput}).
 */
public final class FoodJobs {

    public static final String FARM = "farm";
    public static final String BUTCHER = "butcher";

    /** The building types that produce food. */
    public static final List<String> FOOD_BUILDINGS = List.of(FARM, BUTCHER);

    /** An item and how much of it. */
    public record Output(Item item, int count) {}

    public static boolean isFoodBuilding(String buildingType) {
        return FOOD_BUILDINGS.contains(buildingType);
    }

    /** The level (1..5) a worker with this much XP stands at. */
    public static int levelFor(int xp) {
        // Gates are tested from the top down, so with out-of-order config the highest gate met
        // wins, and xp at or above a gate of 0 is never level 1.
        if (xp >= RecruitsVillagesConfig.XP_MASTER.get()) return 5;
        if (xp >= RecruitsVillagesConfig.XP_EXPERT.get()) return 4;
        if (xp >= RecruitsVillagesConfig.XP_JOURNEYMAN.get()) return 3;
        if (xp >= RecruitsVillagesConfig.XP_APPRENTICE.get()) return 2;
        return 1;
    }

    /**
     * The cumulative XP that promotes a worker out of {@code level} (1..4): the next rung's gate.
     * -1 when {@code level} is already the ceiling — no rung above to climb.
     */
    public static int xpForNextLevel(int level) {
        return switch (level) {
            case 1 -> RecruitsVillagesConfig.XP_APPRENTICE.get();
            case 2 -> RecruitsVillagesConfig.XP_JOURNEYMAN.get();
            case 3 -> RecruitsVillagesConfig.XP_EXPERT.get();
            case 4 -> RecruitsVillagesConfig.XP_MASTER.get();
            default -> -1; // level 5 (or any out-of-range value) is already maxed
        };
    }

    /** This building's output per harvest at this worker level, or null when it makes nothing. */
    @Nullable
    public static Output output(String buildingType, int level) {
        List<? extends String> table = switch (buildingType) {
            case FARM -> RecruitsVillagesConfig.FARM_OUTPUT.get();
            case BUTCHER -> RecruitsVillagesConfig.BUTCHER_OUTPUT.get();
            default -> null;
        };
        if (table == null || table.isEmpty()) return null;
        // Index 0 is level 1; levels past the end clamp to the last rung.
        String entry = table.get(Math.min(level, table.size()) - 1);
        return parse(entry, buildingType);
    }

    /**
     * The leather a master (level 5) butcher tans besides its food. Null for other buildings,
     * lower levels, or when the configured count isn't positive.
     */
    @Nullable
    public static Output materialOutput(String buildingType, int level) {
        // Only a butcher at level 5 or above yields material; the leather count comes straight
        // from config.
        if (!BUTCHER.equals(buildingType) || level < 5) return null;
        int yield = RecruitsVillagesConfig.BUTCHER_LEATHER_OUTPUT.get();
        return yield <= 0 ? null : new Output(Items.f_42454_, yield);
    }

    /** Each built, manned food building's output per harvest, at its worker's level. */
    public static List<Output> dailyOutputs(FactionData f) {
        List<Output> outputs = new ArrayList<>();
        for (StructureSlot s : f.getStructures()) {
            if (!s.isBuilt() || !s.isWorkerAssigned() || !isFoodBuilding(s.getType())) continue;
            // Level is recomputed from current XP, so a promotion shows up in the next call with
            // no stored level to update.
            Output out = output(s.getType(), levelFor(s.getWorkerXp()));
            if (out != null) outputs.add(out);
        }
        return outputs;
    }

    /** The material outputs of every built, manned building (a level-5 butcher's tanned leather). */
    public static List<Output> materialOutputs(FactionData f) {
        List<Output> outputs = new ArrayList<>();
        for (StructureSlot s : f.getStructures()) {
            // No food-building filter is needed here because materialOutput rejects everything
            // except a butcher.
            if (!s.isBuilt() || !s.isWorkerAssigned()) continue;
            Output out = materialOutput(s.getType(), levelFor(s.getWorkerXp()));
            if (out != null) outputs.add(out);
        }
        return outputs;
    }

    /** The total food (by count) the faction's food buildings produce per harvest. */
    public static int dailyFoodCount(FactionData f) {
        int total = 0;
        for (Output out : dailyOutputs(f)) total += out.count();
        return total;
    }

    @Nullable
    private static Output parse(String entry, String buildingType) {
        // Same "id=count" form as the price lists, split on the last '='; unknown items are
        // logged, while a non-positive count is ignored without a warning.
        int eq = entry.lastIndexOf('=');
        if (eq <= 0) return null;
        ResourceLocation id = ResourceLocation.m_135820_(entry.substring(0, eq).trim());
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) {
            RecruitsVillages.LOGGER.warn("Unknown item in {} output config: '{}'", buildingType, entry);
            return null;
        }
        try {
            int count = Integer.parseInt(entry.substring(eq + 1).trim());
            return count <= 0 ? null : new Output(item, count);
        } catch (NumberFormatException ex) {
            RecruitsVillages.LOGGER.warn("Bad count in {} output config: '{}'", buildingType, entry);
            return null;
        }
    }

    /**
     * The XP a worker earns per serving of an item. Unlisted foods count 1x; a config entry
     * overrides that per item.
     */
    public static double xpWeight(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key != null) {
            for (String entry : RecruitsVillagesConfig.FOOD_XP_WEIGHTS.get()) {
                int eq = entry.lastIndexOf('=');
                // The first entry whose key equals the full item id wins; a bad number there
                // returns 1.0 without checking later entries, and parsed weights are not
                // range-checked.
                if (eq > 0 && key.toString().equals(entry.substring(0, eq).trim())) {
                    try {
                        return Double.parseDouble(entry.substring(eq + 1).trim());
                    } catch (NumberFormatException ex) {
                        RecruitsVillages.LOGGER.warn("Bad weight in food xpPerItem config: '{}'", entry);
                        return 1.0;
                    }
                }
            }
        }
        return 1.0;
    }

    private FoodJobs() {}
}
