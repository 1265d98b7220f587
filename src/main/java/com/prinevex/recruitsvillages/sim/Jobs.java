package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.StructureSlot;

/**
 * The job dispatcher. A production slot's {@code type} names its job building; ranking and
 * levelling a worker goes through here, whatever the job underneath. The food jobs are handled
 * by {@link FoodJobs}.
 */
public final class Jobs {

    public static final String ARMOURSMITH = "armoursmith";
    public static final String WEAPONSMITH = "weaponsmith";
    public static final String MINE = "mine";

    /** A slot that puts its worker to work. */
    public static boolean isJobBuilding(String type) {
        // Null or unknown types are not job buildings. The constant-first equals tolerates a null
        // type.
        return FoodJobs.isFoodBuilding(type)
                || ARMOURSMITH.equals(type) || WEAPONSMITH.equals(type) || MINE.equals(type);
    }

    /** A smith; armour and weapon smiths share one XP track. */
    public static boolean isSmith(String type) {
        return ARMOURSMITH.equals(type) || WEAPONSMITH.equals(type);
    }

    /** The job rank of a slot's worker (1..5); the job decides which XP ladder rules. */
    public static int levelOf(StructureSlot slot) {
        String type = slot.getType();
        // Order matters: any type that is neither smith nor mine falls through to the food ladder,
        // even if it is not a job building at all.
        if (isSmith(type)) {
            return armourerLevel(slot.getWorkerXp());
        }
        if (MINE.equals(type)) {
            return minerLevel(slot.getWorkerXp());
        }
        return FoodJobs.levelFor(slot.getWorkerXp());
    }

    /** Cumulative XP needed for the rank after {@code level} on the slot's ladder, or -1 at the rank cap. */
    public static int xpForNextLevel(StructureSlot slot, int level) {
        String type = slot.getType();
        if (isSmith(type)) {
            return armourerNext(level);
        }
        if (MINE.equals(type)) {
            return minerNext(level);
        }
        return FoodJobs.xpForNextLevel(level);
    }

    private static int minerLevel(int xp) {
        // Thresholds are tested highest first, so a higher rank wins when the config values are
        // not ascending. With apprentice 100 and journeyman 300, 250 xp gives rank 2.
        if (xp >= RecruitsVillagesConfig.MINE_XP_MASTER.get()) {
            return 5;
        }
        if (xp >= RecruitsVillagesConfig.MINE_XP_EXPERT.get()) {
            return 4;
        }
        if (xp >= RecruitsVillagesConfig.MINE_XP_JOURNEYMAN.get()) {
            return 3;
        }
        if (xp >= RecruitsVillagesConfig.MINE_XP_APPRENTICE.get()) {
            return 2;
        }
        return 1;
    }

    private static int minerNext(int level) {
        // Levels other than 1..4, including 5, 0 or negatives, return -1. The value is the
        // threshold minerLevel compares against for the next rank.
        return switch (level) {
            case 1 -> RecruitsVillagesConfig.MINE_XP_APPRENTICE.get();
            case 2 -> RecruitsVillagesConfig.MINE_XP_JOURNEYMAN.get();
            case 3 -> RecruitsVillagesConfig.MINE_XP_EXPERT.get();
            case 4 -> RecruitsVillagesConfig.MINE_XP_MASTER.get();
            default -> -1;
        };
    }

    /**
     * Same highest-first rule as minerLevel. Armour and weapon smiths share this ladder.
     */
    private static int armourerLevel(int xp) {
        if (xp >= RecruitsVillagesConfig.ARMOUR_XP_MASTER.get()) {
            return 5;
        }
        if (xp >= RecruitsVillagesConfig.ARMOUR_XP_EXPERT.get()) {
            return 4;
        }
        if (xp >= RecruitsVillagesConfig.ARMOUR_XP_JOURNEYMAN.get()) {
            return 3;
        }
        if (xp >= RecruitsVillagesConfig.ARMOUR_XP_APPRENTICE.get()) {
            return 2;
        }
        return 1;
    }

    private static int armourerNext(int level) {
        // Mirrors minerNext: -1 for any level outside 1..4.
        return switch (level) {
            case 1 -> RecruitsVillagesConfig.ARMOUR_XP_APPRENTICE.get();
            case 2 -> RecruitsVillagesConfig.ARMOUR_XP_JOURNEYMAN.get();
            case 3 -> RecruitsVillagesConfig.ARMOUR_XP_EXPERT.get();
            case 4 -> RecruitsVillagesConfig.ARMOUR_XP_MASTER.get();
            default -> -1;
        };
    }

    private Jobs() {
    }
}
