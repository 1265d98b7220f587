package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.compat.EpicKnightsCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.materialize.MineWorks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;

/**
 * The mine: each staffed mine brings up a rank-sized haul of materials and coin whenever the
 * shared mine timer fires, credited to the store; what the store has no room for is lost. Work
 * is gated by the same Workday check as the other jobs. In a materialized town the haul is also
 * shown by {@link MineWorks}.
 */
public final class MineProduction {

    /** Effective gather table for a mine level: total draws, then the currency/item chances. */
    private record Table(int total, Map<String, Integer> chances) {
    }

    /** Mine step without fast-forward. */
    public static void step(ServerLevel level, FactionData faction) {
        step(level, faction, false);
    }

    /** Mine step: gated by the workday, advances the shared mine timer while any mine is staffed. */
    public static void step(ServerLevel level, FactionData faction, boolean fastForward) {
        // On a non-working step the timer neither advances nor resets, so its progress carries
        // over.
        if (!Workday.isWorking(level, faction, fastForward)) {
            return;
        }
        if (!hasMine(faction)) {
            return;
        }
        // The single shared mine timer advances once per step; when it fires, every manned mine hauls.
        advanceTimer(level, faction);
    }

    /** One settlement step for a single mine slot: advances the shared timer if the slot is working. */
    static void settleStep(ServerLevel level, FactionData faction, StructureSlot slot) {
        // No workday check here. Each working mine slot settled in one pass advances the shared
        // timer once more.
        if (!isWorking(slot)) {
            return;
        }
        advanceTimer(level, faction);
    }

    private static void advanceTimer(ServerLevel level, FactionData faction) {
        // An interval of 1 or less makes every call fire, because progress 1 is then never below
        // it.
        int interval = Stores.scaledInterval(faction, RecruitsVillagesConfig.MINE_INTERVAL_STEPS.get());
        int progress = faction.getMineStepProgress() + 1;
        // With an interval of 4, progress is stored as 1, 2 and 3, and the fourth call resets it
        // and hauls: one haul per 4 advances.
        if (progress < interval) {
            faction.setMineStepProgress(progress);
            return;
        }
        faction.setMineStepProgress(0);
        haul(level, faction);
    }

    private static boolean hasMine(FactionData f) {
        for (StructureSlot s : f.getStructures()) {
            if (isWorking(s)) {
                return true;
            }
        }
        return false;
    }

    /** A mine slot that produces: built, placed, and with a worker assigned. */
    private static boolean isWorking(StructureSlot s) {
        return s.isBuilt() && s.isPlaced() && s.isWorkerAssigned() && Jobs.MINE.equals(s.getType());
    }

    private static void haul(ServerLevel level, FactionData faction) {
        boolean visible = MaterializationManager.isMaterialized(faction.getId());
        for (StructureSlot slot : faction.getStructures()) {
            if (!isWorking(slot)) {
                continue;
            }
            int rank = Jobs.levelOf(slot);
            Table table = tableFor(rank);
            // With no parsable config table, the mine yields nothing and its worker gains no xp.
            if (table == null) {
                continue;
            }
            Map<String, Integer> chances = new LinkedHashMap<>();
            // Zero and negative weights are dropped, so draw never returns them and an
            // all-nonpositive table is skipped.
            for (Map.Entry<String, Integer> e : table.chances().entrySet()) {
                if (e.getValue() > 0) {
                    chances.put(e.getKey(), e.getValue());
                }
            }
            if (chances.isEmpty()) {
                continue;
            }
            // Same faction, building count and worker xp give the same haul. A haul that stores
            // nothing leaves xp unchanged, so the next one repeats the same draws unless the
            // building count changed.
            Random random = new Random(
                    faction.getId().getLeastSignificantBits()
                            ^ faction.getConstructedBuildings() * 31L
                            ^ slot.getWorkerXp() * 131L);
            Map<String, Integer> found = new LinkedHashMap<>();
            int stored = 0;
            // Every draw is attempted even when the store rejects units, so a later draw of
            // another material may still fit.
            for (int i = 0; i < table.total(); i++) {
                String material = draw(chances, random);
                if (material == null) {
                    break;
                }
                // Currency goes through the coin credit and items through the item credit. A
                // return of 0 means there was no room for that unit.
                int taken = isCurrency(material)
                        ? Stores.credit(faction, 1)
                        : Stores.credit(faction, material, 1);
                if (taken > 0) {
                    found.merge(material, 1, Integer::sum);
                    stored++;
                }
            }
            if (stored <= 0) {
                RecruitsVillages.LOGGER.info("Faction '{}': the mine brought up nothing it has room to store",
                        faction.getName());
                continue;
            }
            // XP counts units actually stored, not draws. Five stored at 2 xp per unit adds 10 xp.
            slot.addWorkerXp(stored * RecruitsVillagesConfig.MINE_XP_PER_UNIT.get());
            if (visible) {
                // In a materialized town the mine's worker shows the haul.
                MineWorks.hauled(level, faction, slot);
            }
            RecruitsVillages.LOGGER.info("Faction '{}': the mine (rank {}) brought up {} [{} xp]",
                    faction.getName(), rank, describe(found), slot.getWorkerXp());
            // The haul used the rank from before this xp gain. The rank is only recomputed to log
            // a promotion.
            int newRank = Jobs.levelOf(slot);
            if (newRank != rank) {
                RecruitsVillages.LOGGER.info("Faction '{}': the miner reached rank {} ({} xp)",
                        faction.getName(), newRank, slot.getWorkerXp());
            }
        }
    }

    /** Is this output-config material the town's currency rather than an item? */
    static boolean isCurrency(String material) {
        return Currency.id().equals(material);
    }

    /** One weighted draw over the rank's chances; null only when the chances sum to 0 or less. */
    @Nullable
    private static String draw(Map<String, Integer> chances, Random random) {
        int total = 0;
        for (int c : chances.values()) {
            total += c;
        }
        if (total <= 0) {
            return null;
        }
        // With weights a=3 and b=1 the total is 4: rolls 0..2 give a and roll 3 gives b.
        int roll = random.nextInt(total);
        for (Map.Entry<String, Integer> e : chances.entrySet()) {
            roll -= e.getValue();
            if (roll < 0) {
                return e.getKey();
            }
        }
        // Not reached when total > 0, since roll is below total.
        return null;
    }

    /** The gather table for a job rank (1..5; ranks above the config saturate). */
    @Nullable
    private static Table tableFor(int rank) {
        List<Table> tables = tables();
        if (tables.isEmpty()) {
            return null;
        }
        // Tables follow config list order, rank 1 first, and ranks beyond the list use the last
        // table. With 3 tables, rank 5 uses index 2.
        return tables.get(Math.min(rank, tables.size()) - 1);
    }

    /**
     * Rebuilt from the config on every call. A skipped entry shifts every later entry down one
     * rank.
     */
    private static List<Table> tables() {
        List<Table> out = new ArrayList<>();
        // With the Epic Knights ore bias active, its own output table is used instead.
        List<? extends String> config = EpicKnightsCompat.biasesOre()
                ? RecruitsVillagesConfig.EK_ORE_OUTPUT.get()
                : RecruitsVillagesConfig.MINE_OUTPUT.get();
        for (String entry : config) {
            // The first part's text after '=' is the draw total, or the whole part if it has no
            // '='. The remaining parts are key=weight. "r1=8,minecraft:coal=5" gives 8 draws of
            // coal.
            String[] parts = entry.split(",");
            if (parts.length < 2) {
                continue;
            }
            int total;
            try {
                total = Integer.parseInt(parts[0].substring(parts[0].indexOf('=') + 1).trim());
            } catch (RuntimeException e) {
                RecruitsVillages.LOGGER.warn("Bad rank/total in mine output config: '{}'", entry);
                continue;
            }
            Map<String, Integer> chances = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                // Parts without '=' or with an empty key are ignored. The last '=' splits key from
                // weight.
                int eq = parts[i].lastIndexOf('=');
                if (eq <= 0) {
                    continue;
                }
                try {
                    chances.put(parts[i].substring(0, eq).trim(),
                            Integer.parseInt(parts[i].substring(eq + 1).trim()));
                } catch (NumberFormatException e) {
                    RecruitsVillages.LOGGER.warn("Bad chance in mine output config: '{}'", parts[i]);
                }
            }
            if (!chances.isEmpty()) {
                // A negative total clamps to 0, giving a table that makes no draws. A repeated key
                // keeps its last weight.
                out.add(new Table(Math.max(0, total), chances));
            }
        }
        return out;
    }

    /** How many draws a mine of the slot's worker rank makes per haul; 0 without a table. */
    public static int hauledPerLoad(StructureSlot slot) {
        Table table = tableFor(Jobs.levelOf(slot));
        return table == null ? 0 : table.total();
    }

    /**
     * The mine's signature material for a worker's rank: the heaviest weight in its rank's
     * chance table, or iron ingots when there is no table.
     */
    public static String signatureMaterial(StructureSlot slot) {
        Table table = tableFor(Jobs.levelOf(slot));
        if (table == null) {
            return "minecraft:iron_ingot";
        }
        String best = "minecraft:iron_ingot";
        int bestChance = -1;
        for (Map.Entry<String, Integer> e : table.chances().entrySet()) {
            // Strictly greater, so ties go to the earlier config entry. Unlike haul, a zero weight
            // can win here, but a weight of -1 or below never does.
            if (e.getValue() > bestChance) {
                bestChance = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    private static String describe(Map<String, Integer> found) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : found.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.getValue()).append("x ").append(e.getKey());
        }
        return sb.toString();
    }

    private MineProduction() {
    }
}
