package com.prinevex.recruitsvillages.faction;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.sim.Population;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Founds a new faction-village: registers its {@link FactionData}, stocks the starting
 * treasury, food, roster (one leader + rank-and-file), civilians and buildings, and gives it a
 * Recruits faction.
 *
 * <p>The founding population should fit the founding housing: {@code STARTING_CIVILIANS +
 * STARTING_RECRUITS} must fit the beds of {@code STARTING_HOUSES}; a warning is logged otherwise.
 */
public final class VillageFounder {

    public static FactionData found(ServerLevel level, String name, BlockPos site) {
        return found(level, name, site, false);
    }

    /**
     * Founds a village at {@code site}, recording whether its spot came from a terrain-fitted
     * placement ({@code terrainFit}).
     */
    public static FactionData found(ServerLevel level, String name, BlockPos site, boolean terrainFit) {
        // A repeated name gets a numeral suffix before the faction is created.
        FactionData faction = FactionData.create(uniqueName(level, name));
        faction.setCenterPos(site);
        faction.setTerrainFit(terrainFit);
        faction.setEmeralds(RecruitsVillagesConfig.FOUNDING_EMERALDS.get());
        // Starting food stock.
        faction.setFood(40);
        // The leader: rank 3 at the configured armour tier.
        RecruitUnit leader = RecruitUnit
                .create("recruits:recruit", 3, RecruitsVillagesConfig.LEADER_ARMOUR_TIER.get(), 2);
        faction.getRoster().add(leader);
        faction.setLeaderRef(leader.getId());
        // The rest of the starting recruits; the leader counts as one of them.
        int rankAndFile = RecruitsVillagesConfig.STARTING_RECRUITS.get() - 1;
        for (int i = 0; i < rankAndFile; i++) {
            faction.getRoster().add(
                    RecruitUnit.create("recruits:recruit", 1, 0, 1));
        }
        faction.setCivilianCount(RecruitsVillagesConfig.STARTING_CIVILIANS.get());
        // The town hall and the starting houses start out built and paid for.
        faction.getStructures().add(built("town_hall"));
        int houses = RecruitsVillagesConfig.STARTING_HOUSES.get();
        for (int i = 0; i < houses; i++) faction.getStructures().add(built("house"));

        // Guard the housing budget (see the class doc).
        int startingPop = Population.total(faction);
        int beds = Population.capacity(faction);
        if (startingPop > beds) {
            // Only logged; the village is still founded over capacity.
            RecruitsVillages.LOGGER.warn(
                    "Village '{}' founded over capacity ({} people, {} beds): check the founding config "
                            + "— startingCivilians + startingRecruits must fit startingHouses * bedsPerHouse.",
                    name, startingPop, beds);
        }

        // Stored before ensureFaction, which reads the saved data to look up the capital.
        LivingVillagesSavedData.get(level).putFaction(faction);
        // The result is ignored. When Recruits is absent the village exists without a team.
        RecruitsFactionBridge.ensureFaction(level, faction);
        return faction;
    }

    /** A name may repeat; a later namesake is distinguished by a Roman-numeral suffix
     *  ("Willowgate II", "… III"). */
    private static String uniqueName(ServerLevel level, String base) {
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        // Names compare case-insensitively, so "oakford" clashes with "Oakford".
        if (!nameExists(data, base)) return base;
        // Starts at II. The third "Willowgate" becomes "Willowgate III"; after MMMCMXCIX a
        // four-character random suffix is used.
        for (int i = 2; i < 4000; i++) {
            String candidate = base + " " + toRoman(i);
            if (!nameExists(data, candidate)) return candidate;
        }
        return base + " " + UUID.randomUUID().toString().substring(0, 4);
    }

    private static boolean nameExists(LivingVillagesSavedData data, String name) {
        for (FactionData f : data.getFactions()) if (f.getName().equalsIgnoreCase(name)) return true;
        return false;
    }

    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * Greedy over the subtractive pairs. Example: 14 gives X, then IV, so "XIV".
     */
    private static String toRoman(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ROMAN_VALUES.length && n > 0; i++) {
            while (n >= ROMAN_VALUES[i]) {
                sb.append(ROMAN_SYMBOLS[i]);
                n -= ROMAN_VALUES[i];
            }
        }
        return sb.toString();
    }

    private static StructureSlot built(String type) {
        StructureSlot slot = StructureSlot.unbuilt(type);
        slot.setBuilt(true);
        slot.setConstructionPaid(true);
        return slot;
    }

    private VillageFounder() {}
}
