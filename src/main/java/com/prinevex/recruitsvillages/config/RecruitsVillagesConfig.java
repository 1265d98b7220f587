/*
 * Declares every tunable of the mod as a static handle into one Forge config specification, and
 * builds that specification once in the static initializer. The initializer walks a single
 * ForgeConfigSpec.Builder through nested sections with push and pop. Each comment call attaches
 * text to the next define or push, and each define registers a key under the current section path
 * and returns the handle stored in the matching field. Field names and file keys often differ, and
 * several keys repeat under different sections, so the section path is what tells them apart.
 * Other code reads live values through these handles once the file has loaded.
 */
package com.prinevex.recruitsvillages.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds static handles only, and nothing here reads a value. Every field is static final, so each
 * must be assigned exactly once inside the static block or the class will not compile. A new
 * setting therefore always needs both a field and a define call below.
 */
public final class RecruitsVillagesConfig {

    /**
     * Assigned last, from b.build(), after every section has been popped. Building any earlier
     * would produce a specification without the keys defined after that point. Calling get() on a
     * handle before Forge has loaded a config file for this spec throws instead of returning the
     * default.
     */
    public static final ForgeConfigSpec SPEC;

    // --- simulation / activation ---------------------------------------------------------
    public static final ForgeConfigSpec.IntValue SIM_INTERVAL_TICKS;

    // --- world generation ----------------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue NATURAL_GEN_ENABLED;
    /**
     * Key worldgen.villageSpacingChunks. At the default of 10 each grid square is 160 blocks on a
     * side, and at the minimum of 4 it is 64.
     */
    public static final ForgeConfigSpec.IntValue VILLAGE_SPACING_CHUNKS;
    public static final ForgeConfigSpec.DoubleValue GEN_MIN_VILLAGE_DISTANCE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GEN_BIOME_TAGS;
    public static final ForgeConfigSpec.IntValue GEN_MAX_HEIGHT_VARIANCE;
    public static final ForgeConfigSpec.IntValue GEN_PLOT_CHECK_RADIUS;
    /**
     * Its range is checked on its own, not against VILLAGE_SPACING_CHUNKS, so keeping it smaller
     * is left to whoever edits the file. With the defaults of 10 and 4, a site can only fall in
     * the first 6 chunks of its square.
     */
    public static final ForgeConfigSpec.IntValue VILLAGE_SEPARATION_CHUNKS;
    public static final ForgeConfigSpec.IntValue CREATE_RENDER_RADIUS_CHUNKS;
    public static final ForgeConfigSpec.IntValue GEN_SCAN_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue GEN_SCAN_RADIUS_CHUNKS;
    /**
     * Key worldgen.villageSalt. The range runs from 0 to Integer.MAX_VALUE, so negative salts fall
     * outside it.
     */
    public static final ForgeConfigSpec.IntValue VILLAGE_SALT;

    // --- start-up catch-up (born at the world's age so they can hold their own) ------------
    public static final ForgeConfigSpec.BooleanValue NEW_VILLAGE_CATCHUP;
    /**
     * Together with CATCHUP_MAX_MULT, this brackets the random multiplier on the world's step
     * count. Both are ranged only against 0..100, so nothing in the spec keeps the minimum below
     * the maximum.
     */
    public static final ForgeConfigSpec.DoubleValue CATCHUP_MIN_MULT;
    public static final ForgeConfigSpec.DoubleValue CATCHUP_MAX_MULT;
    /**
     * Caps the product of world age and multiplier. Example: a world 4000 steps old with a roll of
     * 1.3 asks for 5200 steps, which this trims to 5000.
     */
    public static final ForgeConfigSpec.IntValue CATCHUP_MAX_STEPS;

    // --- founding ------------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue FOUNDING_EMERALDS;
    /**
     * The minimum of 1 follows from the count including the leader, so the range never allows a
     * leaderless founding.
     */
    public static final ForgeConfigSpec.IntValue STARTING_RECRUITS;
    public static final ForgeConfigSpec.IntValue STARTING_CIVILIANS;
    public static final ForgeConfigSpec.IntValue STARTING_HOUSES;

    // --- population ----------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue BEDS_PER_HOUSE;
    /**
     * With the defaults, seven ordinary houses sleep 7 × 4 = 28, and ten improved houses at this
     * value sleep 10 × 8 = 80.
     */
    public static final ForgeConfigSpec.IntValue BEDS_PER_UPGRADED_HOUSE;
    /**
     * A fraction of all beds. With 28 beds and 0.5, civilians settle near 14 and soldiers near 14;
     * at 0.25 it would be 7 and 21.
     */
    public static final ForgeConfigSpec.DoubleValue CIVILIAN_SHARE;
    public static final ForgeConfigSpec.IntValue VILLAGER_INTERVAL_STEPS;
    public static final ForgeConfigSpec.IntValue VILLAGERS_PER_INTERVAL;
    public static final ForgeConfigSpec.IntValue CONVERSIONS_PER_INTERVAL;
    /**
     * A plain string define with no validator, unlike the list keys, so any text is accepted into
     * the file. Turning it into an entity type happens wherever it is read.
     */
    public static final ForgeConfigSpec.ConfigValue<String> CIVILIAN_ENTITY_TYPE;

    // --- expansion -----------------------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue EXPANSION_ENABLED;
    /** Houses built before the village starts IMPROVING the houses it has instead. */
    public static final ForgeConfigSpec.IntValue HOUSE_CAP;
    /**
     * Ranged independently of HOUSE_CAP (1..1000 each). The defaults of 7 and 10 allow three more
     * houses once all seven have been improved.
     */
    public static final ForgeConfigSpec.IntValue HOUSE_CAP_UPGRADED;
    public static final ForgeConfigSpec.IntValue MAX_STRUCTURES;

    // --- structure building ---------------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_COSTS;
    /**
     * Build time in steps is STRUCTURE_THRESHOLD divided by this: 100 / 5 = 20 steps, or 200
     * seconds at the default step. Doubling it to 10 halves that to 10 steps.
     */
    public static final ForgeConfigSpec.IntValue STRUCTURE_PROGRESS_PER_STEP;
    public static final ForgeConfigSpec.IntValue STRUCTURE_THRESHOLD;
    public static final ForgeConfigSpec.IntValue STRUCTURE_COST_DEFAULT;

    // --- recruit training ------------------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RECRUIT_COSTS;
    /** Relative frequency per troop type, as {@code "type=weight"} pairs. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RECRUIT_WEIGHTS;
    /** Whether trained troops are forbidden from sleeping in beds. */
    public static final ForgeConfigSpec.BooleanValue RECRUITS_NEVER_SLEEP;
    /** Troop types given an arms-painted shield. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SHIELD_TROOPS;

    /** Optional integration with Ewewukek's Musket Mod. */
    public static final ForgeConfigSpec.ConfigValue<String> MUSKET_TROOP_TYPE;
    /**
     * Key recruits.muskets.cost. It is nested under recruits because the muskets section is pushed
     * before recruits is popped.
     */
    public static final ForgeConfigSpec.IntValue MUSKET_TROOP_COST;
    public static final ForgeConfigSpec.IntValue MUSKET_TROOP_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> MUSKET_WEAPON;

    // --- recruit progression -----------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue LEVELUP_GROWTH_PER_STEP;
    public static final ForgeConfigSpec.IntValue LEVELUP_THRESHOLD;
    public static final ForgeConfigSpec.IntValue MAX_RECRUIT_LEVEL;
    /** Troop types that come with their own ranged weapon, married to their class. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RANGED_WEAPONS;

    // --- economy -------------------------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<String> CURRENCY_ITEM;
    /**
     * Key economy.maxTreasury, 1..1000000, counted in whatever item CURRENCY_ITEM names.
     */
    public static final ForgeConfigSpec.IntValue MAX_TREASURY;
    public static final ForgeConfigSpec.IntValue MAX_MATERIALS;
    /**
     * Ranged 1.0..5.0, so it can only speed work up. 1.2 turns a 200-second harvest interval into
     * roughly 167 seconds of equivalent work.
     */
    public static final ForgeConfigSpec.DoubleValue TAX_FREE_WORK_BONUS;
    public static final ForgeConfigSpec.IntValue EMERALDS_PER_STEP;
    public static final ForgeConfigSpec.IntValue FOOD_PER_STEP;

    // --- taxation ------------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue TAX_INTERVAL_STEPS;
    /**
     * Per-villager amounts for one collection. With the defaults, four jobless villagers pay 4 × 3
     * = 12, while four Masters pay 4 × 35 = 140.
     */
    public static final ForgeConfigSpec.IntValue TAX_UNEMPLOYED;
    public static final ForgeConfigSpec.IntValue TAX_TIER1;
    public static final ForgeConfigSpec.IntValue TAX_TIER2;
    public static final ForgeConfigSpec.IntValue TAX_TIER3;
    public static final ForgeConfigSpec.IntValue TAX_TIER4;
    public static final ForgeConfigSpec.IntValue TAX_TIER5;

    // --- food economy --------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue FOOD_INTERVAL_STEPS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FARM_OUTPUT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BUTCHER_OUTPUT;
    public static final ForgeConfigSpec.IntValue BUTCHER_LEATHER_OUTPUT;
    /**
     * The four food-rank thresholds live under food.xp. Each is ranged only to a minimum of 1, so
     * the spec does not force them into ascending order.
     */
    public static final ForgeConfigSpec.IntValue XP_APPRENTICE;
    public static final ForgeConfigSpec.IntValue XP_JOURNEYMAN;
    public static final ForgeConfigSpec.IntValue XP_EXPERT;
    public static final ForgeConfigSpec.IntValue XP_MASTER;
    /**
     * A string list whose numbers are written as decimals ("minecraft:bread=0.6"), even though the
     * handle type is String.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FOOD_XP_WEIGHTS;

    // --- mining ---------------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue MINE_INTERVAL_STEPS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MINE_OUTPUT;

    /** How far down a worker's ladder shaft is sunk per rank of his (0 = no shaft). */
    public static final ForgeConfigSpec.IntValue MINE_SHAFT_DEPTH_PER_LEVEL;

    /** One {@code .nbt} per worker rank — the mine is rebuilt to match its worker's rank. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MINE_VARIANTS;
    /**
     * Key mine.xpPerUnit, a fraction of a point per piece drawn.
     */
    public static final ForgeConfigSpec.DoubleValue MINE_XP_PER_UNIT;
    /**
     * Mine rank thresholds under mine.xp, a different section from food.xp. The same short keys
     * ("apprentice" and so on) do not collide.
     */
    public static final ForgeConfigSpec.IntValue MINE_XP_APPRENTICE;
    public static final ForgeConfigSpec.IntValue MINE_XP_JOURNEYMAN;
    public static final ForgeConfigSpec.IntValue MINE_XP_EXPERT;
    public static final ForgeConfigSpec.IntValue MINE_XP_MASTER;

    // --- armour smithery -----------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue LEATHER_PER_SET;
    /**
     * Key armour.stepSeconds. The weapon section defines no step length of its own and reads as
     * sharing this one.
     */
    public static final ForgeConfigSpec.IntValue SMITH_STEP_SECONDS;
    public static final ForgeConfigSpec.IntValue ARMOUR_SECONDS_PER_RANK;
    public static final ForgeConfigSpec.IntValue ARMOUR_XP_PER_PIECE;
    public static final ForgeConfigSpec.IntValue ARMOUR_XP_APPRENTICE;
    public static final ForgeConfigSpec.IntValue ARMOUR_XP_JOURNEYMAN;
    public static final ForgeConfigSpec.IntValue ARMOUR_XP_EXPERT;
    public static final ForgeConfigSpec.IntValue ARMOUR_XP_MASTER;

    // --- weapon smithery --------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue WEAPON_SWORD_COST;
    public static final ForgeConfigSpec.IntValue WEAPON_AXE_COST;
    public static final ForgeConfigSpec.IntValue WEAPON_SECONDS_PER_RANK;

    // --- epic knights integration ------------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_ARMOUR_SETS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_ROYAL_TYPES;
    public static final ForgeConfigSpec.ConfigValue<String> EK_ROYAL_EXTRA_MATERIAL;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_WEAPONS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_WEAPON_COSTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_WEAPON_METALS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_SHIELDS;
    public static final ForgeConfigSpec.ConfigValue<String> EK_CROWN;
    public static final ForgeConfigSpec.ConfigValue<String> EK_MINICROWN;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_CROWN_LIGHT_TYPES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_DECORATIONS;
    public static final ForgeConfigSpec.ConfigValue<String> EK_PRIORITY_MATERIAL;
    /**
     * A multiplier on MAX_MATERIALS for the priority material only: 200 × 3 = 600 iron, while
     * other materials stay at 200.
     */
    public static final ForgeConfigSpec.IntValue EK_PRIORITY_STORE_MULT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EK_ORE_OUTPUT;

    // --- deferred industry --------------------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue DEFERRED_ENABLED;
    /**
     * Ranged 0.0..1.0. A building owed 1000 steps works through 1000 × 0.55 = 550 of them.
     */
    public static final ForgeConfigSpec.DoubleValue DEFERRED_DUTY_CYCLE;
    public static final ForgeConfigSpec.IntValue DEFERRED_MAX_STEPS;

    // --- faction war (AI decision + coordination) -------------------------------------------
    public static final ForgeConfigSpec.BooleanValue AI_WAR_ENABLED;
    public static final ForgeConfigSpec.IntValue AI_WAR_INTERVAL_STEPS;
    public static final ForgeConfigSpec.DoubleValue AI_WAR_RANGE;
    public static final ForgeConfigSpec.IntValue AI_WAR_MAX_PER_CHECK;
    public static final ForgeConfigSpec.DoubleValue AI_WAR_STRENGTH_RATIO;
    public static final ForgeConfigSpec.IntValue WAR_MIN_RECRUITS;
    public static final ForgeConfigSpec.IntValue WAR_RETREAT_RECRUITS;
    public static final ForgeConfigSpec.IntValue WAR_DECLARE_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue PLAYER_WAR_RESPECTS_COOLDOWN;
    /**
     * A share of a village's soldiers: 20 soldiers at 0.5 send 10 and keep 10 home.
     */
    public static final ForgeConfigSpec.DoubleValue COMMITTED_FRACTION;
    public static final ForgeConfigSpec.IntValue ACCEPT_WINDOW_SECONDS;
    public static final ForgeConfigSpec.IntValue WAR_TIMEOUT_SECONDS;
    public static final ForgeConfigSpec.DoubleValue WAR_LOOT_FRACTION;

    // --- conquest (elimination + garrison) --------------------------------------------------
    public static final ForgeConfigSpec.DoubleValue CONQUEST_GARRISON_FRACTION;
    /** Fraction of a conquered village's resources sent home to the capital. */
    public static final ForgeConfigSpec.DoubleValue CONQUEST_CAPITAL_RESOURCE_CUT;

    // --- background (abstract) combat ---------------------------------------------------------
    public static final ForgeConfigSpec.IntValue ABSTRACT_SIEGE_CASUALTIES_PER_STEP;

    // --- siege spawning ---------------------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue SIEGE_SPAWN_AT_CLAIM_EDGE;
    /** How far OUTSIDE the claim they muster before advancing, in blocks. */
    public static final ForgeConfigSpec.IntValue SIEGE_SPAWN_OUTSET_BLOCKS;
    /** How far ABOVE the defender's town hall a spawn spot may be, stepping inward until ground is found. */
    public static final ForgeConfigSpec.IntValue SIEGE_SPAWN_MAX_RISE;
    /**
     * Key war.siegeDamageMultiplier, ranged from 1.0, so it can only speed Recruits' siege damage
     * up, never slow it.
     */
    public static final ForgeConfigSpec.DoubleValue SIEGE_DAMAGE_MULTIPLIER;
    /** Recruits' {@code SiegeClaimsRecruitsAmount} is set from this on server start. */
    public static final ForgeConfigSpec.IntValue SIEGE_TRIGGER_RECRUITS;
    /**
     * An AI faction has no owner, so with Recruits' default an AI-vs-AI siege can never drain
     * a claim and never conquer.
     */
    public static final ForgeConfigSpec.BooleanValue SIEGE_ALLOW_NO_OWNER;
    /**
     * Recruits will siege ANY claim a player simply walks enemy soldiers into. When set, such an
     * undeclared siege is adopted into a real war: relief, a log entry, and a proper takeover.
     */
    public static final ForgeConfigSpec.BooleanValue ADOPT_UNDECLARED_SIEGES;

    /**
     * Key war.disableNobleSpawning. The field name and the key differ, and it sits in the war
     * section.
     */
    public static final ForgeConfigSpec.BooleanValue DISABLE_NOBLES;

    // --- faction leader ----------------------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue PATROL_ENABLED;
    /**
     * Key leader.patrolDwellTicks. The default of 60 ticks is 3 seconds at 20 ticks per second,
     * and 0 is within range.
     */
    public static final ForgeConfigSpec.IntValue PATROL_DWELL_TICKS;

    /**
     * Key leader.retinueSize. It counts the King's own party; GUARD_RETINUE sizes each later
     * party.
     */
    public static final ForgeConfigSpec.IntValue LEADER_RETINUE;
    /** Soldiers in each Royal Guard's party. */
    public static final ForgeConfigSpec.IntValue GUARD_RETINUE;
    public static final ForgeConfigSpec.IntValue GUARD_START_LEVEL;
    /**
     * Key leader.armourTier, 0..4, the same tier numbering as the armour tiers counted in combat
     * power.
     */
    public static final ForgeConfigSpec.IntValue LEADER_ARMOUR_TIER;

    /**
     * A distance in blocks as a double, 4.0..256.0. LEADER_DEFENCE_RANGE is an int, so the two are
     * read through different handle types.
     */
    public static final ForgeConfigSpec.DoubleValue LEADER_LEASH_RADIUS;
    public static final ForgeConfigSpec.IntValue LEADER_DEFENCE_RANGE;

    /** How close a following soldier tries to stay to his leader. */
    public static final ForgeConfigSpec.DoubleValue FOLLOW_RADIUS;
    public static final ForgeConfigSpec.DoubleValue SIEGE_HOLD_RADIUS;
    /**
     * Key leader.aiIntervalTicks. The default of 10 ticks means two leader updates per second.
     */
    public static final ForgeConfigSpec.IntValue LEADER_AI_INTERVAL_TICKS;

    // --- player integration ---------------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<String> JOIN_PHRASE;
    /**
     * Key player.joinRange, a block distance from a village's centre. It is shared by the chat
     * phrase and the join command.
     */
    public static final ForgeConfigSpec.DoubleValue JOIN_RANGE;

    /**
     * Key player.hireMaxPerCommand, 1..1000. Prices for each troop come from RECRUIT_COSTS.
     */
    public static final ForgeConfigSpec.IntValue HIRE_MAX_PER_COMMAND;

    public static final ForgeConfigSpec.BooleanValue TOWNHALL_LECTERN_ENABLED;

    public static final ForgeConfigSpec.BooleanValue FACTION_LEDGER_ENABLED;

    public static final ForgeConfigSpec.BooleanValue TUTORIAL_BOOK_ENABLED;

    // --- materialization -----------------------------------------------------------------
    public static final ForgeConfigSpec.DoubleValue MATERIALIZE_RADIUS;
    /**
     * Added on top of MATERIALIZE_RADIUS: with the defaults, a village becomes real at 192 blocks
     * and folds away only beyond 192 + 32 = 224.
     */
    public static final ForgeConfigSpec.DoubleValue DEMATERIALIZE_BUFFER;
    /**
     * Key materialization.liveSyncIntervalTicks. The default of 40 ticks is 2 seconds, five times
     * the default step rate.
     */
    public static final ForgeConfigSpec.IntValue LIVE_SYNC_INTERVAL_TICKS;
    public static final ForgeConfigSpec.BooleanValue LIVE_EFFECTS;
    public static final ForgeConfigSpec.IntValue PROXIMITY_INTERVAL_TICKS;

    // --- manual-founding layout (fixed grid) --------------------------------------------------
    /** Spacing, centre to centre, of the fixed MANUAL layout. */
    public static final ForgeConfigSpec.IntValue STRUCTURE_SPACING;
    /**
     * Key village.plotFlattenRadius, used only for manually founded villages.
     */
    public static final ForgeConfigSpec.IntValue PLOT_FLATTEN_RADIUS;
    public static final ForgeConfigSpec.IntValue PLOT_CLEAR_HEIGHT;

    // --- natural-village fitting (organic) -----------------------------------------------------
    /** How far from the town hall a naturally generated village's buildings may stand. */
    public static final ForgeConfigSpec.IntValue VILLAGE_BUILD_RADIUS;
    /** Clear ground kept between two buildings, edge to edge. */
    public static final ForgeConfigSpec.IntValue BUILDING_GAP;
    /** The most a building's own footprint may vary in height for its spot to be accepted. */
    public static final ForgeConfigSpec.IntValue BUILD_MAX_VARIANCE;
    /** The longest earth ramp laid from a building's pad down to the ground beside it. */
    public static final ForgeConfigSpec.IntValue TERRAIN_RAMP_MAX;
    /** Aim building doors at the nearest road (on), or at the town hall (off). */
    public static final ForgeConfigSpec.BooleanValue NATURAL_ORIENTATION;

    // --- building designs ----------------------------------------------------------------------
    /** The interchangeable designs a house may be built from. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> HOUSE_VARIANTS;
    /** The improved design for each {@link #HOUSE_VARIANTS} entry, matched by position. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> HOUSE_UPGRADE_VARIANTS;

    // --- streets (paths between the town hall and the buildings) --------------------------------
    /** Which way each template's front points, because they are authored every which way. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TEMPLATE_FACING;
    /**
     * Key village.roads.villagePaths. The roads section is pushed inside the village section, so
     * its keys carry both names.
     */
    public static final ForgeConfigSpec.BooleanValue VILLAGE_PATHS;
    /** Deepest a road is allowed to dig to grade out a step (0 = roads never grade a difference). */
    public static final ForgeConfigSpec.IntValue PATH_RAMP_MAX;
    /** WHERE each building's door is, so a road arrives at the doorway. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BUILDING_ENTRANCES;
    /** Per-rotation fine-tuning of where a lane meets a doorway. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTRANCE_FACING_SHIFT;
    /**
     * Key village.roads.pathEndOffset, -2..4. It is the fallback REACH for any type whose
     * BUILDING_ENTRANCES entry is missing.
     */
    public static final ForgeConfigSpec.IntValue PATH_END_OFFSET;

    // --- lamp posts (street lighting) -----------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue VILLAGE_LAMP_POSTS;
    /**
     * Key village.lamps.lampPostSpacing, 4..128 blocks.
     */
    public static final ForgeConfigSpec.IntValue LAMP_SPACING;
    public static final ForgeConfigSpec.IntValue LAMP_BUILDING_GAP;

    // --- land ownership & claim progression -------------------------------------------------
    public static final ForgeConfigSpec.IntValue CLAIM_RADIUS_CHUNKS;
    public static final ForgeConfigSpec.IntValue MAX_CLAIM_CHUNKS;
    /**
     * Key claim.landCostEstimate, added to a building's price when it is started.
     */
    public static final ForgeConfigSpec.IntValue LAND_COST_ESTIMATE;
    public static final ForgeConfigSpec.IntValue FIRST_FREE_BUILDINGS;
    /**
     * Key claim.buildingsPerClaimRing. The first ring around a 3x3 claim is 25 − 9 = 16 chunks, so
     * at 5 buildings per ring each building adds about 3 chunks.
     */
    public static final ForgeConfigSpec.IntValue BUILDINGS_PER_CLAIM_RING;

    // --- corpse integration (loot fallen comrades; clear dead after a war) ---------------------
    public static final ForgeConfigSpec.BooleanValue CORPSE_LOOT_ENABLED;
    /**
     * Key corpse.lootIntervalTicks. The default of 40 ticks is a sweep every 2 seconds.
     */
    public static final ForgeConfigSpec.IntValue CORPSE_LOOT_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue CORPSE_LOOT_RANGE;
    /**
     * Key corpse.cleanupSeconds. 0 hands cleanup back to the Corpse mod's own rules.
     */
    public static final ForgeConfigSpec.IntValue CORPSE_CLEANUP_SECONDS;

    // --- combat power (abstract war) --------------------------------------------------------
    public static final ForgeConfigSpec.DoubleValue BASE_POWER_DEFAULT;
    /**
     * Key abstract_combat.basePowerOverrides. A type missing here takes BASE_POWER_DEFAULT.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BASE_POWER_OVERRIDES;
    public static final ForgeConfigSpec.DoubleValue LEVEL_COEFF;
    /**
     * With LEVEL_COEFF, this sets the per-soldier multipliers. A level-10 horseman with armour and
     * weapon tier 4 is 1.6 × (1 + 10 × 0.15) × (1 + 4 × 0.25) = 1.6 × 2.5 × 2 = 8.0.
     */
    public static final ForgeConfigSpec.DoubleValue GEAR_MULT_PER_TIER;

    /**
     * Multiplies the defender's whole strength: a side scoring 100 defends at 120.
     */
    public static final ForgeConfigSpec.DoubleValue DEFENDER_BONUS;
    public static final ForgeConfigSpec.DoubleValue COMBAT_VARIANCE;
    public static final ForgeConfigSpec.DoubleValue MAX_WINNER_CASUALTY;
    /**
     * Ranged 0.0..1.0, as a fraction of the loser's committed force.
     */
    public static final ForgeConfigSpec.DoubleValue LOSER_CASUALTY;

    static {
        // One builder carries the whole tree. push opens a nested section and pop closes it, and
        // each pop must match a push, or every later key lands under the wrong path.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Text given before a push becomes the heading of that section rather than the comment of
        // any value.
        b.comment("The clock every other timer in this file is measured against.",
                        "Villages advance in discrete simulation STEPS, and a step happens whether or not anyone is",
                        "there to see it — which is the whole point of this mod. Anything below counted in 'steps'",
                        "therefore runs at the same rate for a village across the world as for the one you're standing in.")
                .push("simulation");
        // The 1..24000 range is stored in ticks. 24000 ticks is one full Minecraft day, so the
        // slowest allowed pace is one step per day.
        SIM_INTERVAL_TICKS = b.comment("Server ticks between simulation steps (20 ticks = 1 second). Default 200 = one step every 10s.",
                        "Lower makes every village in the world grow, earn, build and fight faster; it is the single",
                        "dial for the pace of the whole mod.")
                .defineInRange("simIntervalTicks", 200, 1, 24000);
        // Closes [simulation], so the next push starts a top-level section.
        b.pop();

        // Opens [worldgen]. The keys down to the pop sit under this path in the file.
        b.comment("Where villages appear. As players explore, villages are scattered on a deterministic per-seed",
                        "grid and founded the moment a site's chunks load nearby. A founded village exists only as data at",
                        "first — no terrain is touched until somebody comes within materializeRadius — so generation is",
                        "cheap and a village is already growing long before you ever see it.")
                .push("worldgen");
        // A boolean define takes only a default, with no range to validate.
        NATURAL_GEN_ENABLED = b.comment("Master switch for scattering Living Villages through the world as it is explored.",
                        "Off leaves only the villages you found yourself with /rvfaction found.")
                .define("naturalGenEnabled", true);
        // Example: at 10 chunks a square is 160 blocks; halving it to 5 gives 80-block squares and
        // about four times as many candidate sites over the same area.
        VILLAGE_SPACING_CHUNKS = b.comment("HOW COMMON VILLAGES ARE. The world is divided into squares this many chunks on a side and one",
                        "candidate site is rolled per square, so smaller = more villages. 10 = roughly one per 160",
                        "blocks (vanilla villages use 34). Unsuitable biomes and terrain are rejected, so the villages",
                        "you actually find are somewhat further apart than this.")
                .defineInRange("villageSpacingChunks", 10, 4, 256);
        // The default of 120 blocks is below the 160-block square at the default spacing.
        // Grid-placed neighbours are usually already further apart, so it mostly decides against
        // villages placed outside the grid.
        GEN_MIN_VILLAGE_DISTANCE = b.comment("No village is founded within this many blocks of an existing one. Belt-and-braces on top of the",
                        "grid, covering the villages the grid knows nothing about: the ones players founded and the",
                        "ones conquest has moved around.")
                .defineInRange("minVillageDistance", 120.0, 0.0, 8192.0);
        // The validator only requires a colon, so "minecraft:forest" and a tag path like
        // "minecraft:has_structure/village_plains" both pass, while a bare "forest" fails. Whether
        // the entry names a real biome or tag is not checked here, and defineListAllowEmpty lets
        // the list be empty.
        GEN_BIOME_TAGS = b.comment("WHERE VILLAGES ARE ALLOWED. A site is only used if its biome matches one of these. Accepts either",
                        "a biome tag or a plain biome id. The defaults are the five vanilla village biome tags plus",
                        "forest and birch forest (which have no village tag of their own), so villages turn up where",
                        "vanilla ones could and never in an ocean, a jungle or the badlands.")
                .defineListAllowEmpty("biomeTags", List.of(
                        "minecraft:has_structure/village_plains",
                        "minecraft:has_structure/village_desert",
                        "minecraft:has_structure/village_savanna",
                        "minecraft:has_structure/village_snowy",
                        "minecraft:has_structure/village_taiga",
                        "minecraft:forest",
                        "minecraft:birch_forest"
                ), o -> o instanceof String s && s.contains(":"));
        // Measured in blocks across the sampled plot. It passes sites up to 10 blocks uneven,
        // while buildMaxVariance in [village] allows 4 per building, so a site can pass here and
        // still refuse some building spots.
        GEN_MAX_HEIGHT_VARIANCE = b.comment("Reject a site whose ground height varies by more than this across the sampled plot — it keeps",
                        "villages off cliffs. Deliberately loose, because each building enforces its own stricter",
                        "buildMaxVariance when it is placed, so a village still drapes over gentle rolling ground.")
                .defineInRange("maxHeightVariance", 10, 0, 128);
        // A half-width of 18 samples a 37-block square around the centre. The upper bound of 20 is
        // enforced by the range itself, so no file value can widen the sampling.
        GEN_PLOT_CHECK_RADIUS = b.comment("Half-width (blocks) of the area sampled when judging a site for water and flatness. Covers the",
                        "starting hamlet's footprint, so a village is never founded straddling a lake edge. Capped at",
                        "20 so sampling stays inside already-loaded chunks and never forces world generation.")
                .defineInRange("plotCheckRadius", 18, 4, 20);
        VILLAGE_SEPARATION_CHUNKS = b.comment("Chunks kept clear at the far edge of each grid square, so two villages in neighbouring squares",
                        "can't end up back to back. Must be less than villageSpacingChunks.")
                .defineInRange("villageSeparationChunks", 4, 0, 255);
        // The area is (2r+1) squared chunks: 2 gives 25 chunks, and the maximum of 16 gives 33 ×
        // 33 = 1089.
        CREATE_RENDER_RADIUS_CHUNKS = b.comment("How much of a site must be rendered before its village is created (faction registered, claim",
                        "placed). A chunk RADIUS around the town-hall chunk, so 2 = a 5x5 area. A site whose area isn't",
                        "loaded yet waits and is created later, which stops villages being founded on a barely-loaded fringe.")
                .defineInRange("createRenderRadiusChunks", 2, 1, 16);
        // 60 ticks at 20 per second is 3 seconds; the maximum of 12000 is ten minutes.
        GEN_SCAN_INTERVAL_TICKS = b.comment("Server ticks between generation sweeps around each online player. 60 = every 3s.")
                .defineInRange("scanIntervalTicks", 60, 1, 12000);
        // 12 chunks is 192 blocks, the same distance as the default materializeRadius.
        GEN_SCAN_RADIUS_CHUNKS = b.comment("How far (chunks) from each player to look for un-evaluated grid squares. Only needs to reach a",
                        "little beyond view distance, since a square is evaluated once its chunks are loaded.")
                .defineInRange("scanRadiusChunks", 12, 1, 64);
        // Mixed into the placement RNG alongside the world seed, so the same seed and salt always
        // give the same sites.
        VILLAGE_SALT = b.comment("Salt for the placement RNG. Change it to move every village site somewhere else on the same world",
                        "seed. Has no effect on regions the world has already evaluated.")
                .defineInRange("villageSalt", 792461, 0, Integer.MAX_VALUE);
        b.pop();

        // Opens [catchup]. Its three numbers only matter while newVillageCatchupProgress is true.
        b.comment("A newly discovered village is born already developed, so it can hold its own against factions that",
                        "have been growing since the world began instead of appearing as a defenceless hamlet next door to an",
                        "empire. The world remembers how many steps have passed since the first faction was created, and a new",
                        "village is fast-forwarded that many — exactly as /rvfaction step does. Natural generation only;",
                        "/rvfaction found always starts from scratch.")
                .push("catchup");
        NEW_VILLAGE_CATCHUP = b.comment("Whether newly generated villages are born with catch-up progress.")
                .define("newVillageCatchupProgress", true);
        // A roll of 0.6 on a world 1000 steps old gives 600 steps of catch-up.
        CATCHUP_MIN_MULT = b.comment("Low end of the random multiplier on the world's age. 0.6 = a village may be born up to 40% behind",
                        "the established factions.")
                .defineInRange("minMultiplier", 0.60, 0.0, 100.0);
        // A roll of 1.3 on the same 1000-step world gives 1300.
        CATCHUP_MAX_MULT = b.comment("High end of the same. 1.3 = a village may be born up to 30% ahead. Keep it above minMultiplier.")
                .defineInRange("maxMultiplier", 1.30, 0.0, 100.0);
        // 5000 steps at the default 10-second step is 50,000 seconds of simulated growth. The
        // maximum of 1000000 is accepted by the range.
        CATCHUP_MAX_STEPS = b.comment("Hard cap on the steps given to any one village, so a very old world can't pour tens of thousands",
                        "into a single creation. Default 5000 (~14 in-game hours of growth at the default cadence).")
                .defineInRange("maxSteps", 5000, 0, 1000000);
        b.pop();

        // Opens [founding]. The order of definitions here differs from the field declarations,
        // which is harmless, because only these assignments tie each field to its key.
        b.comment("What a village owns on the day it is founded.").push("founding");
        // Two houses at 4 beds give 8 beds, exactly the 4 recruits plus 4 civilians below. A new
        // village therefore has no free bed until it builds.
        STARTING_HOUSES = b.comment("Houses a new village starts with, already built. With bedsPerHouse=4 this is also its starting",
                        "population cap: the default 2 houses bed exactly the 4 recruits and 4 civilians below, so the",
                        "village's very first act is to raise a third.")
                .defineInRange("startingHouses", 2, 0, 100);
        // The minimum of 1 keeps a leader in every founding.
        STARTING_RECRUITS = b.comment("Soldiers a new village starts with, INCLUDING its leader (4 = a King and three men).")
                .defineInRange("startingRecruits", 4, 1, 1000);
        STARTING_CIVILIANS = b.comment("Villagers a new village starts with.")
                .defineInRange("startingCivilians", 4, 0, 1000);
        // Stored under the key startingEmeralds; FOUNDING_EMERALDS is only the Java-side name.
        FOUNDING_EMERALDS = b.comment("Starting treasury. Enough to get the first buildings up before taxes begin to flow.")
                .defineInRange("startingEmeralds", 128, 0, 100000);
        b.pop();

        // Opens [population].
        b.comment("How many people a village holds, and how fast they arrive. Housing is the hard limit on all of it:",
                        "a village holds exactly as many souls as it has beds, so building houses is the only way to grow.")
                .push("population");
        // Example: with the default of 4, three houses hold 12 people and seven hold 28.
        BEDS_PER_HOUSE = b.comment("Beds in one house. Total population (civilians + soldiers) is capped at the beds across every",
                        "house standing, so 3 houses hold 12 people.")
                .defineInRange("bedsPerHouse", 4, 1, 1000);
        // Example: once all 7 houses are improved at the default of 8, the village sleeps 56.
        BEDS_PER_UPGRADED_HOUSE = b.comment("Beds in a house that has been rebuilt larger. Once a village has all the houses its ground allows",
                        "(houseCap, in [expansion]) it improves them instead of spreading, and each improved house sleeps",
                        "this many.")
                .defineInRange("bedsPerUpgradedHouse", 8, 1, 1000);
        // The remainder 1 − share goes to soldiers. At 0.3, a 20-bed village settles near 6
        // civilians and 14 soldiers.
        CIVILIAN_SHARE = b.comment("The share of the beds held by civilians; the rest are soldiers. 0.5 = an even split, so a village",
                        "of 12 settles near 6 and 6. Civilians pay the taxes, so a higher share is a richer, softer",
                        "village and a lower one a poorer, more dangerous one.")
                .defineInRange("civilianShare", 0.5, 0.0, 1.0);
        // 15 steps × 10 seconds = 150 seconds between population ticks at the default step.
        VILLAGER_INTERVAL_STEPS = b.comment("Steps between population ticks: how often new villagers arrive and civilians are trained into",
                        "soldiers. Default 15 = 2m30s at the default step. A faster tick fills a village sooner but",
                        "never past its beds.")
                .defineInRange("villagerIntervalSteps", 15, 1, 100000);
        // A ceiling per tick, not a guaranteed arrival. With 2 and a single free bed, at most one
        // can move in.
        VILLAGERS_PER_INTERVAL = b.comment("Villagers who move in at each population tick, limited by the free beds and the civilian share.")
                .defineInRange("villagersPerInterval", 2, 0, 1000);
        // With the default of 3, a village needs at least three population ticks (450 seconds) to
        // train nine civilians.
        CONVERSIONS_PER_INTERVAL = b.comment("Most civilians trained into soldiers at each tick — only ones with no job, only when the treasury",
                        "can pay for them, and only while soldiers sit below their share of the beds.")
                .defineInRange("conversionsPerInterval", 3, 0, 1000);
        // The default is the vanilla villager id. It is validated only as a string.
        CIVILIAN_ENTITY_TYPE = b.comment("The entity spawned for each civilian in a materialized village.")
                .define("civilianEntityType", "minecraft:villager");
        b.pop();

        // Opens [expansion]. Its "enabled" key is distinct from deferred.enabled.
        b.comment("How far a village is allowed to grow. It spreads outward to houseCap houses, then — having run out",
                        "of sensible room — starts rebuilding those houses larger instead, and only once they are all improved",
                        "does it take more ground again.")
                .push("expansion");
        EXPANSION_ENABLED = b.comment("Whether villages build anything beyond what they were founded with. Off freezes every village at",
                        "its starting size.")
                .define("enabled", true);
        // Example: at 7 houses × 4 beds, spreading stops at 28 beds, and improvement then begins.
        HOUSE_CAP = b.comment("Houses a village builds before it stops spreading and starts improving what it has.")
                .defineInRange("houseCap", 7, 1, 1000);
        // At the defaults, 10 improved houses × 8 beds = 80 beds is the most any village can hold.
        HOUSE_CAP_UPGRADED = b.comment("The hard ceiling on houses, reachable only after every one of them has been improved.")
                .defineInRange("houseCapUpgraded", 10, 1, 1000);
        // At the default of 20, the seven listed non-house kinds of building plus 10 houses leave
        // three slots spare.
        MAX_STRUCTURES = b.comment("Hard cap on buildings of every kind in one village. A fully developed village wants a town hall,",
                        "a farm, a butcher, both smiths, a mine and its houses, so this leaves a little headroom above",
                        "that. Improving a house doesn't count against it.")
                .defineInRange("maxStructures", 20, 1, 1000);
        b.pop();

        // Opens [structures].
        b.comment("Building work. A village builds one thing at a time: it saves up, pays for the building AND the land",
                        "it will stand on up front, then works through the timer, then raises it the next time anybody is",
                        "there to watch. Paying first is what keeps the model honest — a village never starts something it",
                        "can't finish and put on the ground.")
                .push("structures");
        // The validator only looks for an '='. Prices are parsed wherever the list is read. With
        // landCostEstimate 30, a house beyond the free buildings ties up 32 + 30 = 62 emeralds
        // when started.
        STRUCTURE_COSTS = b.comment("What each building costs to put up, as \"type=emeralds\". This is also the order of ambition: a",
                        "village raises houses and food buildings long before it can dream of a smith.")
                .defineListAllowEmpty("costs", List.of(
                        "house=32", "farm=40", "butcher=48", "armoursmith=196",
                        "mine=160", "weaponsmith=196", "house_upgrade=128"
                ), o -> o instanceof String s && s.contains("="));
        // Example: raising this to 10 against the threshold of 100 gives 10 steps, or 100 seconds
        // per building.
        STRUCTURE_PROGRESS_PER_STEP = b.comment("Building progress made each step. With the default threshold of 100, 5 per step = 20 steps",
                        "(about 3m20s) of work per building. Raise it for faster construction.")
                .defineInRange("progressPerStep", 5, 0, 100000);
        // Example: 200 at 5 progress per step is 40 steps, or 400 seconds.
        STRUCTURE_THRESHOLD = b.comment("Progress needed to finish a building. Together with progressPerStep this sets how long one takes.")
                .defineInRange("threshold", 100, 1, 1000000);
        // Applies to any building type missing from structures.costs.
        STRUCTURE_COST_DEFAULT = b.comment("What a building type not named in costs above is charged.")
                .defineInRange("costDefault", 32, 0, 100000);
        b.pop();

        // Opens [recruits], which stays open through the nested muskets section until the two pops
        // below.
        b.comment("The troops a village trains and a player hires. The costs list below is the WHOLE catalogue —",
                        "nothing outside it can be produced or bought — and both sides read the same prices.")
                .push("recruits");
        // Each entry pairs a registry id with a price in CURRENCY_ITEM. The validator checks only
        // for '='.
        RECRUIT_COSTS = b.comment("Every buyable troop and what it costs, as \"type=emeralds\". Adding a Recruits troop type here is",
                        "all it takes to put it in a village's barracks and on the Hiring tab.")
                .defineListAllowEmpty("costs", List.of(
                        "recruits:recruit=7",
                        "recruits:recruit_shieldman=11",
                        "recruits:bowman=9",
                        "recruits:crossbowman=9",
                        "recruits:nomad=15",
                        "recruits:horseman=17"
                ), o -> o instanceof String s && s.contains("="));
        // Weights are relative, so doubling every entry changes nothing. Setting shieldman to 0
        // takes him out of village training and leaves 12 in the total, making recruit 4/12 ≈ 33%.
        RECRUIT_WEIGHTS = b.comment("How often a VILLAGE trains each type relative to the others, as \"type=weight\" (players still hire",
                        "whatever they like). A type not listed counts as 1; a type at 0 is never produced, only hired.",
                        "The defaults make a village field a rank and file of swords and shields, a mixed missile line,",
                        "and cavalry as the rarity: recruit and shieldman 4 each (25% apiece), bowman and crossbowman 2",
                        "each (12.5%), nomad and horseman 2 each (12.5%).")
                .defineListAllowEmpty("weights", List.of(
                        "recruits:recruit=4",
                        "recruits:recruit_shieldman=4",
                        "recruits:bowman=2",
                        "recruits:crossbowman=2",
                        "recruits:nomad=2",
                        "recruits:horseman=2"
                ), o -> o instanceof String s && s.contains("="));
        // A boolean with no range, defaulting to true.
        RECRUITS_NEVER_SLEEP = b.comment("Forbid soldiers from sleeping in beds. Recruits' own rest behaviour puts a wounded or dispirited",
                        "soldier to bed after dark, which takes beds meant for the populace and empties the streets of",
                        "the guard you are paying for. True removes that behaviour from every recruit; false gives",
                        "Recruits its handling back.")
                .define("recruitsNeverSleep", true);
        // The validator rejects only blank strings, so any non-empty text is kept as a troop id.
        SHIELD_TROOPS = b.comment("Troop types issued a shield of their own, painted with the faction's banner. Every faction already",
                        "has arms — they fly on the map and over the town hall — and this is what puts them where they",
                        "can be seen, so two armies meeting in a field are told apart at a glance. Any soldier who ends",
                        "up holding a shield some other way (Recruits' own kit, one scavenged off a corpse) gets the",
                        "arms painted on it too, and a village repaints every shield in the place when it changes hands.")
                .defineListAllowEmpty("shieldTroops",
                        List.of("recruits:recruit_shieldman", "recruits:horseman"),
                        o -> o instanceof String s && !s.isBlank());

        // Opens recruits.muskets, nested one level deeper.
        b.comment("Ewewukek's Musket Mod. All of this does nothing unless that mod is installed; with it, one troop",
                        "type puts down its bow and picks up a firearm. Recruits already knows how to fight with muskets and",
                        "supplies its own cartridges, so nothing here concerns the shooting — only who carries one, at what",
                        "price, and how rarely. A gunner costs roughly double an archer and turns up about as often as cavalry.")
                .push("muskets");
        // A single type id, not a list, so at most one troop type is re-armed.
        MUSKET_TROOP_TYPE = b.comment("The troop type re-armed with a firearm where the mod is installed. The crossbowman by default:",
                        "he is the closest thing to a musketeer a village already has.")
                .define("troopType", "recruits:crossbowman");
        // The default of 18 against the bowman's 9 makes a gunner exactly double an archer.
        MUSKET_TROOP_COST = b.comment("What that troop costs while it is carrying a firearm, replacing its price in [recruits] costs —",
                        "so the one catalogue above stays correct whether or not the mod is loaded.")
                .defineInRange("cost", 18, 0, 100000);
        // It replaces the crossbowman's default weight of 2, so the total falls from 16 to 15, and
        // a gunner is 1/15 ≈ 6.7% of village training.
        MUSKET_TROOP_WEIGHT = b.comment("How often a village trains one, replacing its entry in [recruits] weights. 1 against the default",
                        "weights makes a gunner rarer than anything else in the army.")
                .defineInRange("weight", 1, 0, 1000);
        // A plain string define; it is not checked against registered items here.
        MUSKET_WEAPON = b.comment("The item put in his hands. Any firearm the mod registers works here.")
                .define("weapon", "musketmod:musket");
        // Closes recruits.muskets.
        b.pop();
        // Closes [recruits]. Without this second pop, [leveling] would be filed inside it.
        b.pop();

        // Opens [leveling].
        b.comment("How soldiers improve with time. Level alone rises on its own and is what drives combat power;",
                        "armour and weapons never improve by themselves — those come off a smith's anvil (see [armour] and",
                        "[weapon]) or off a battlefield.")
                .push("leveling");
        // The 4 points per step go to one soldier at a time. Against the threshold of 100, the
        // village earns one promotion every 25 steps, shared round its least experienced men.
        LEVELUP_GROWTH_PER_STEP = b.comment("Experience a village earns towards its next promotion each step. It always goes to the least",
                        "experienced soldier, so an army levels up evenly rather than growing one hero.")
                .defineInRange("growthPerStep", 4, 0, 100000);
        LEVELUP_THRESHOLD = b.comment("Experience needed for one promotion.")
                .defineInRange("threshold", 100, 1, 1000000);
        // The ceiling of 10 bounds the level term of combat power: 1 + 10 × 0.15 = 2.5.
        MAX_RECRUIT_LEVEL = b.comment("The highest level a soldier may reach.")
                .defineInRange("maxLevel", 10, 1, 100000);
        // Each entry is "type=item". The default gives bowman a bow and crossbowman a crossbow.
        RANGED_WEAPONS = b.comment("Troop types that carry their own ranged weapon instead of a smith's sword or axe, as \"type=item\".",
                        "Their hands are left alone, and the item named is what the roster screen shows them holding.")
                .defineListAllowEmpty("rangedWeapons", List.of(
                        "recruits:bowman=minecraft:bow",
                        "recruits:crossbowman=minecraft:crossbow"
                ), o -> o instanceof String s && s.contains("="));
        b.pop();

        // Opens [economy].
        b.comment("Money: what it is made of, and how much of it a village may hold. Ceilings matter more than they",
                        "look — a village left alone for a long time used to pile up tens of thousands of coins and more ore",
                        "than both smiths could ever work, and nothing is a choice when everything is affordable.")
                .push("economy");
        // A plain string define with no validator. Every price in the file is counted in this
        // item.
        CURRENCY_ITEM = b.comment("THE COIN OF THE REALM. A village's treasury is a number rather than a chest, so this only becomes a",
                        "real item where a player touches it — buying troops out of their own pocket, and being paid",
                        "their share of a conquered treasury. Every price in this file is then read in that coin.",
                        "The default is the emerald, which is what Recruits itself trades in.",
                        "Examples: minecraft:gold_ingot for a gold standard; minecraft:iron_nugget for a copper-penny",
                        "feel where everything is cheap and plentiful; minecraft:diamond to make a soldier a serious",
                        "investment. Any item works — a modded coin included. If it is also something the mine digs up,",
                        "digging it fills the treasury instead of the smiths' piles.")
                .define("currencyItem", "minecraft:emerald");
        // The range minimum of 1 keeps the ceiling positive.
        MAX_TREASURY = b.comment("The most emeralds a village may hold. At the ceiling the taxman stops calling and the populace",
                        "puts that time into their trades instead (see taxFreeWorkBonus), so a village with nothing left",
                        "to buy turns its surplus into output rather than a number that only ever climbs.")
                .defineInRange("maxTreasury", 1000, 1, 1000000);
        // A per-material ceiling: 200 leather and 200 iron can both be held at once.
        MAX_MATERIALS = b.comment("The most of any ONE material (leather, gold, iron, lapis, diamond) a village may hold, counting",
                        "both smiths' piles together. Ore drawn up when its store is full is left in the ground.")
                .defineInRange("maxMaterials", 200, 1, 100000);
        // 1.0 is both the minimum and the value that disables the bonus.
        TAX_FREE_WORK_BONUS = b.comment("How much faster employed villagers work while the treasury is full and no tax is being collected.",
                        "1.2 = 20% quicker harvests, mining and smithing. 1.0 turns the bonus off.")
                .defineInRange("taxFreeWorkBonus", 1.2, 1.0, 5.0);
        // Added every step regardless of population. At 1 it would add 6 per minute at the default
        // step.
        EMERALDS_PER_STEP = b.comment("Fine tuning: free emeralds every step, owing to nothing. Default 0, because a village's income is",
                        "meant to be its people (see [taxes]).")
                .defineInRange("emeraldsPerStep", 0, 0, 100000);
        // Added every step in the same way as emeraldsPerStep.
        FOOD_PER_STEP = b.comment("Fine tuning: free food every step, owing to no farm. Default 0, for the same reason (see [food]).")
                .defineInRange("foodPerStep", 0, 0, 100000);
        b.pop();

        // Opens [taxes].
        b.comment("Where the money comes from. Emeralds are the only currency in the mod, so this income is what pays",
                        "for every soldier trained and every building raised. A villager pays by what he does: an idler pays",
                        "the least and a Master of his trade the most, which is why a village that trains its workers gets rich.")
                .push("taxes");
        // 60 steps × 10 seconds = 600 seconds between collections.
        TAX_INTERVAL_STEPS = b.comment("Steps between collections. 60 = one collection every 10 minutes at the default step.")
                .defineInRange("intervalSteps", 60, 1, 100000);
        // The lowest rate: 10 idlers pay 30 per collection.
        TAX_UNEMPLOYED = b.comment("Paid by a villager with no job.")
                .defineInRange("unemployed", 3, 0, 100000);
        // Tier keys run tier1..tier5 and map to the trade ranks Novice through Master.
        TAX_TIER1 = b.comment("Paid by a Novice worker (tier 1).")
                .defineInRange("tier1", 6, 0, 100000);
        TAX_TIER2 = b.comment("Apprentice (tier 2).")
                .defineInRange("tier2", 10, 0, 100000);
        TAX_TIER3 = b.comment("Journeyman (tier 3).")
                .defineInRange("tier3", 16, 0, 100000);
        TAX_TIER4 = b.comment("Expert (tier 4).")
                .defineInRange("tier4", 25, 0, 100000);
        // Example: at the default rates, one Master pays as much as about twelve idlers (35
        // against 3 each).
        TAX_TIER5 = b.comment("Master (tier 5).")
                .defineInRange("tier5", 35, 0, 100000);
        b.pop();

        // Opens [food].
        b.comment("The farm and the butcher. Each employs a villager who works a fixed round and hands what he produces",
                        "straight to the soldiers, which is how an army heals. A worker earns his rank by feeding people, and",
                        "his rank is worth watching: only a MASTER butcher tans leather, and leather is the first material an",
                        "armour smith can work — so seeing one villager through his whole career is what arms the village.")
                .push("food");
        // 20 steps × 10 seconds = 200 seconds between harvests.
        FOOD_INTERVAL_STEPS = b.comment("Steps between harvests. 20 = one every 3m20s at the default step.")
                .defineInRange("intervalSteps", 20, 1, 100000);
        // Five entries, one per rank in order. A Novice farm yields 5 bread and a Master yields 35
        // golden carrots.
        FARM_OUTPUT = b.comment("What a FARM produces per harvest, one \"item=count\" per rank in order: Novice, Apprentice,",
                        "Journeyman, Expert, Master.")
                .defineListAllowEmpty("farmOutput", List.of(
                        "minecraft:bread=5", "minecraft:bread=9", "minecraft:bread=15", "minecraft:bread=25",
                        "minecraft:golden_carrot=35"
                ), o -> o instanceof String s && s.contains("="));
        // The same rank order as farmOutput: 3 mutton at Novice, rising to 21 cooked beef at
        // Master.
        BUTCHER_OUTPUT = b.comment("What a BUTCHER produces per harvest, by rank, in the same order.")
                .defineListAllowEmpty("butcherOutput", List.of(
                        "minecraft:cooked_mutton=3", "minecraft:cooked_mutton=5", "minecraft:cooked_mutton=9",
                        "minecraft:cooked_mutton=15", "minecraft:cooked_beef=21"
                ), o -> o instanceof String s && s.contains("="));
        // Only the Master butcher's harvest includes this. At 12 leather per harvest and 24 per
        // set, one set needs two Master harvests, or 400 seconds.
        BUTCHER_LEATHER_OUTPUT = b.comment("Leather tanned per harvest by a MASTER butcher, on top of his meat — no lesser rank produces any.",
                        "This is the village's only source of leather, and leather is what an armour smith starts on,",
                        "so this single number is the gate on the whole armoury. 0 closes it.")
                .defineInRange("butcherLeatherOutput", 12, 0, 1000);
        // Opens food.xp, nested inside [food].
        b.comment("Experience a food worker needs for each rank. He earns it by feeding soldiers — trading with him",
                        "deliberately awards none, so a player can't buy him a promotion.")
                .push("xp");
        // The four define calls here carry no comment of their own; the section heading above
        // covers them.
        XP_APPRENTICE = b.defineInRange("apprentice", 10, 1, 1000000);
        XP_JOURNEYMAN = b.defineInRange("journeyman", 30, 1, 1000000);
        XP_EXPERT = b.defineInRange("expert", 60, 1, 1000000);
        XP_MASTER = b.defineInRange("master", 100, 1, 1000000);
        // Worked example: 5 loaves × 0.6 = 3 points, equal to 3 mutton at the unlisted default of
        // 1.
        FOOD_XP_WEIGHTS = b.comment("What one serving of a given food is worth in experience, as \"item=weight\"; anything unlisted is 1.",
                        "This exists to keep the two trades level: a farmer hands out many loaves while a butcher hands",
                        "out fewer, richer joints, so without it the farmer would always out-rank the butcher. Bread at",
                        "0.6 makes 5 loaves and 3 mutton advance their workers equally.")
                .defineListAllowEmpty("xpPerItem", List.of("minecraft:bread=0.6"),
                        o -> o instanceof String s && s.contains("="));
        // Closes food.xp.
        b.pop();

        // Closes [food].
        b.pop();

        // Opens [mine].
        b.comment("The mine, built once an armour smith is standing — ore is only worth digging when there is somebody",
                        "to work it. WHAT COMES UP DEPENDS ENTIRELY ON THE MAN SWINGING THE PICK: a novice finds mostly gold,",
                        "pretty and useless for arming anyone, and as he learns his trade iron takes over and the rare things",
                        "begin to appear, until at Master he brings up diamond. The mine is not a tap that scales; it is a",
                        "career, and the diamond end of the armoury is gated behind seeing one villager all the way through it.")
                .push("mine");
        // 20 steps × 10 seconds = 200 seconds between hauls.
        MINE_INTERVAL_STEPS = b.comment("Steps between hauls. 20 = one every 3m20s at the default step.")
                .defineInRange("intervalSteps", 20, 1, 100000);
        // Format "rank=total,item=chance,...". Rank 1 draws 16 pieces at 80/20, so about 12.8 gold
        // and 3.2 iron on average. Each default rank's chances add to exactly 100.
        MINE_OUTPUT = b.comment("What one haul brings up at each rank, as \"rank=total,item=chance,item=chance,...\". Chances are",
                        "percentages and should add up to 100 for a rank; the total is how many pieces are drawn. The",
                        "draw never bends: a piece of something the village is already full of is left in the ground",
                        "rather than turning into something else, so a rank digs the same mix wherever it is dug.")
                .defineListAllowEmpty("output", List.of(
                        "1=16,minecraft:gold_ingot=80,minecraft:iron_ingot=20",
                        "2=24,minecraft:gold_ingot=60,minecraft:iron_ingot=40",
                        "3=32,minecraft:gold_ingot=30,minecraft:iron_ingot=65,minecraft:lapis_lazuli=5",
                        "4=32,minecraft:gold_ingot=20,minecraft:iron_ingot=65,minecraft:lapis_lazuli=9,minecraft:emerald=6",
                        "5=40,minecraft:gold_ingot=15,minecraft:iron_ingot=65,minecraft:lapis_lazuli=9,minecraft:emerald=6,minecraft:diamond=5"
                ), o -> o instanceof String s && s.contains("="));
        // A Master (rank 5) shaft at the default is 5 × 12 = 60 blocks. The range cap of 64 per
        // rank bounds it at 320.
        MINE_SHAFT_DEPTH_PER_LEVEL = b.comment("How far the ladder shaft under a mine is sunk PER RANK of its miner, so a novice's workings barely",
                        "leave the topsoil and a Master's reach the depths his diamond comes from. The shaft drops from",
                        "the stair-ringed hole in the mine's floor and is walled off the whole way down, so it never opens",
                        "into a cave. Re-cut whenever the mine is rebuilt for a promotion. 0 leaves the hole floorless.")
                .defineInRange("shaftDepthPerLevel", 12, 0, 64);
        // Five names for five ranks. The validator only rejects blank entries.
        MINE_VARIANTS = b.comment("The .nbt the mine is raised from at each of its miner's five ranks, in order. The workings grow with",
                        "the man who works them: earn a rank and the mine is dug out and rebuilt to match, on its own spot",
                        "and facing the same way, costing nothing. Every design must share a footprint (heights may differ)",
                        "and keep a stonecutter, which is the block the miner is tethered to. A short list reuses its last",
                        "entry for the ranks above it.")
                .defineListAllowEmpty("mineVariants",
                        List.of("mine", "minelvl2", "minelvl3", "minelvl4", "minelvl5"),
                        o -> o instanceof String s && !s.isBlank());
        // A 16-piece Novice haul is worth 16 × 0.25 = 4 points if every piece counts, so the 24
        // needed for apprentice takes six such hauls.
        MINE_XP_PER_UNIT = b.comment("Experience the miner earns per piece of ore. Deliberately a fraction of a point.")
                .defineInRange("xpPerUnit", 0.25, 0.0, 100.0);
        // Opens mine.xp, separate from food.xp.
        b.comment("Experience the miner needs for each rank — the longest ladder of any trade in the village, because",
                        "the top of it hands the whole army diamond.")
                .push("xp");
        // 24, 70, 140 and 240 are each checked only against a minimum of 1.
        MINE_XP_APPRENTICE = b.defineInRange("apprentice", 24, 1, 1000000);
        MINE_XP_JOURNEYMAN = b.defineInRange("journeyman", 70, 1, 1000000);
        MINE_XP_EXPERT = b.defineInRange("expert", 140, 1, 1000000);
        MINE_XP_MASTER = b.defineInRange("master", 240, 1, 1000000);
        // Closes mine.xp.
        b.pop();
        // Closes [mine].
        b.pop();

        // Opens [armour].
        b.comment("The armour smith, built once a village has a farm, a butcher, and that butcher trained to Master —",
                        "the first source of material. The Armourer works the best thing he has enough of (diamond, then iron,",
                        "then gold, then leather) and only ever starts a set when there is a soldier the result would actually",
                        "improve, so nothing is burnt re-equipping a man who is already well armoured. The set goes to whoever",
                        "most deserves it: the King, then his oldest guard, then by rank.")
                .push("armour");
        // At 24 per set and the default 200-unit ceiling, a full store holds 8 sets' worth of one
        // material.
        LEATHER_PER_SET = b.comment("Material taken from the stores at the start of each set, whichever material he is working — 24",
                        "leather, or 24 iron, buys one four-piece set.")
                .defineInRange("leatherPerSet", 24, 1, 10000);
        // 12 seconds × 4 stages = 48 seconds per piece, and × 4 pieces = 192 seconds per set at
        // Novice.
        SMITH_STEP_SECONDS = b.comment("Seconds per stage of work at NOVICE. Four stages make a piece and four pieces make a set, so 12 is",
                        "a 48-second piece and a three-minute set. Every rank he earns takes secondsPerRank off it.",
                        "Note that a village only works by DAYLIGHT and stops entirely while it is under attack, so a",
                        "figure here buys about half as much wall-clock time as it looks like it should.")
                .defineInRange("stepSeconds", 12, 1, 600);
        // A Master works at 12 − 4 × 2 = 4 seconds a stage, which is 16 seconds a piece and 64
        // seconds a set.
        ARMOUR_SECONDS_PER_RANK = b.comment("Seconds shaved off each stage per rank the Armourer holds, so a Master works at stepSeconds minus",
                        "four times this. With the defaults that is a three-minute set as a Novice and a one-minute set",
                        "as a Master — the difference between a village that has trained its smith and one that hasn't.")
                .defineInRange("secondsPerRank", 2, 0, 100);
        // 15 × 4 pieces = 60 points per set, so 1200 for Master is 20 sets.
        ARMOUR_XP_PER_PIECE = b.comment("Experience the Armourer earns for each finished piece.")
                .defineInRange("xpPerPiece", 15, 0, 100000);
        // Opens armour.xp.
        b.comment("Experience the Armourer needs for each rank — far longer than a food worker's on purpose. A farm",
                        "hand earns his several times a harvest; a smith earns his only when a piece comes off the anvil. The",
                        "defaults are about twenty sets of armour to reach Master.")
                .push("xp");
        // Thresholds 120, 360, 720 and 1200 are 2, 6, 12 and 20 sets at 60 points a set.
        ARMOUR_XP_APPRENTICE = b.defineInRange("apprentice", 120, 1, 1000000);
        ARMOUR_XP_JOURNEYMAN = b.defineInRange("journeyman", 360, 1, 1000000);
        ARMOUR_XP_EXPERT = b.defineInRange("expert", 720, 1, 1000000);
        ARMOUR_XP_MASTER = b.defineInRange("master", 1200, 1, 1000000);
        // Closes armour.xp.
        b.pop();
        // Closes [armour].
        b.pop();

        // Opens [weapon]. It defines no stepSeconds of its own.
        b.comment("The weapon smith, who grinds the mine's metal into swords and axes. He keeps the armour smith's hours,",
                        "clock and rhythm, and shares its ranks — only what he takes, what he makes and how it looks differ.",
                        "He gets one part in nine of the ore, the armourer eight, because a set is four pieces and a blade is one.")
                .push("weapon");
        // With the 2 the sword costs, a pile of 24 iron makes 12 swords.
        WEAPON_SWORD_COST = b.comment("Metal a sword costs.")
                .defineInRange("swordCost", 2, 1, 10000);
        // With the 3 the axe costs, the same 24 iron makes 8 axes.
        WEAPON_AXE_COST = b.comment("Metal an axe costs. Which of the two a soldier carries is fixed by who he is, so this also decides",
                        "whether an order can be started for him at all.")
                .defineInRange("axeCost", 3, 1, 10000);
        // At the default of 2 with a 12-second stage, a Master cuts each stage to 4 seconds,
        // matching the armourer.
        WEAPON_SECONDS_PER_RANK = b.comment("Seconds shaved off each stage per rank he holds. A whole order here is one weapon rather than a",
                        "four-piece set, so he gains more per rank than the armourer does.")
                .defineInRange("secondsPerRank", 2, 0, 100);
        // Closes [weapon].
        b.pop();

        // Opens [epic_knights]. Its values have no effect unless that mod is present.
        b.comment("Optional integration with Epic Knights: Shields, Armor and Weapons (magistuarmory). All of this",
                        "does nothing unless that mod is installed. With it, a village stops issuing 'tier 3 armour' and",
                        "starts issuing THE KIT THAT BELONGS TO THE SOLDIER: chainmail for an archer, a knight's plate for a",
                        "shieldman, jousting armour for a rider, a ceremonial harness for a King. The prices are steep and",
                        "they are all in iron — a rider's armour costs nine archers' — so arming a village properly becomes a",
                        "long campaign of its own, and which man gets the next set genuinely matters. The mine is re-biased",
                        "towards iron to match (oreOutput below), because gold and lapis now buy nothing.",
                        "The item ids below are the mod's own. If it renames one, the village quietly stops making that set",
                        "and the log names the id it couldn't find.")
                .push("epic_knights");
        // Format "type=head|chest|legs|feet,ironCost,goldCost,tier". The king entry asks 54 iron
        // and 4 gold for tier 4, and the validator checks only for '='.
        EK_ARMOUR_SETS = b.comment("WHAT EVERY SOLDIER WEARS AND WHAT IT COSTS. This one list decides both: change an item id to",
                        "dress a troop type differently, change its cost to make that kit dearer or cheaper. Format:",
                        "  type=head|chest|legs|feet,ironCost,goldCost,tier",
                        "PIECES are item ids, in head/chest/legs/feet order; leave one blank to leave that slot bare —",
                        "an archer wears no helm, which is also why his King is known by a bare crown. Any armour item",
                        "works, this mod's or another's, so a set may mix Epic Knights plate with a vanilla helm.",
                        "IRONCOST is taken from the armourer's pile (in priorityMaterial, iron by default) when the set",
                        "goes on the anvil, and is the real pace of a village's armoury: at the default rates a village",
                        "raises roughly 65 iron a haul, so a 102-iron rider's harness is about a haul and a half of work.",
                        "GOLDCOST is a second material asked for on top (royalExtraMaterial) — only the King's uses it.",
                        "TIER is what the model records once he has it: it decides what he is worth in an abstract battle,",
                        "and a soldier is only given a set when it is better than what he already has. Two types may",
                        "share a tier; a type whose tier is higher is simply armoured later, being worth more metal.",
                        "'king' is a special entry, and deliberately narrow — the ceremonial harness only fits a man who",
                        "would have worn plate anyway (royalTypes below).",
                        "See 'decorations' for the crest that goes on top of the helm.")
                .defineListAllowEmpty("armourSets", List.of(
                        "recruits:bowman=magistuarmory:chainmail_helmet|magistuarmory:chainmail_chestplate|magistuarmory:chainmail_leggings|magistuarmory:chainmail_boots,11,0,2",
                        "recruits:crossbowman=magistuarmory:kettlehat|magistuarmory:platemail_chestplate|magistuarmory:platemail_leggings|magistuarmory:platemail_boots,35,0,3",
                        "recruits:recruit_shieldman=magistuarmory:armet|magistuarmory:knight_chestplate|magistuarmory:knight_leggings|magistuarmory:knight_boots,54,0,4",
                        "recruits:recruit=magistuarmory:sallet|magistuarmory:gothic_chestplate|magistuarmory:gothic_leggings|magistuarmory:gothic_boots,54,0,4",
                        "recruits:horseman=magistuarmory:stechhelm|magistuarmory:jousting_chestplate|magistuarmory:jousting_leggings|magistuarmory:jousting_boots,102,0,4",
                        "recruits:nomad=magistuarmory:stechhelm|magistuarmory:jousting_chestplate|magistuarmory:jousting_leggings|magistuarmory:jousting_boots,102,0,4",
                        "king=magistuarmory:ceremonialarmet|magistuarmory:ceremonial_chestplate|magistuarmory:knight_leggings|magistuarmory:ceremonial_boots,54,4,4"
                ), o -> o instanceof String s && s.contains("="));
        // Entries are troop ids, and only blank strings are rejected.
        EK_ROYAL_TYPES = b.comment("The troop types a King may wear the ceremonial harness as. A King who came up through the archers",
                        "keeps his own kit and is known by his crown instead.")
                .defineListAllowEmpty("royalTypes",
                        List.of("recruits:recruit_shieldman", "recruits:recruit"),
                        o -> o instanceof String s && !s.isBlank());
        // A plain item id string, not validated here.
        EK_ROYAL_EXTRA_MATERIAL = b.comment("The second material a set may ask for on top of iron — the gold on the King's harness. His set",
                        "simply waits until the village has some.")
                .define("royalExtraMaterial", "minecraft:gold_ingot");
        // {metal} is replaced by the weaponMetals name for the smith's tier. At tier 4,
        // "recruits:recruit" becomes "magistuarmory:iron_zweihander".
        EK_WEAPONS = b.comment("What each type carries, as \"type=item\", where {metal} is filled in from the weapon tier the",
                        "smith has reached (see weaponMetals). Types not listed keep their vanilla sword or axe, and",
                        "archers are never touched at all.")
                .defineListAllowEmpty("weapons", List.of(
                        "recruits:horseman=magistuarmory:{metal}_chivalrylance",
                        "recruits:nomad=magistuarmory:{metal}_chivalrylance",
                        "recruits:recruit_shieldman=magistuarmory:{metal}_bastardsword",
                        "recruits:recruit=magistuarmory:{metal}_zweihander"
                ), o -> o instanceof String s && s.contains("="));
        // Costs are in whatever metal the smith works. A zweihander at 4 takes one more unit than
        // a lance or bastard sword at 3.
        EK_WEAPON_COSTS = b.comment("What one of those weapons costs the smith, in whatever metal he is working.")
                .defineListAllowEmpty("weaponCosts", List.of(
                        "recruits:horseman=3",
                        "recruits:nomad=3",
                        "recruits:recruit_shieldman=3",
                        "recruits:recruit=4"
                ), o -> o instanceof String s && s.contains("="));
        // Format "tier=metal" for tiers 1 to 5.
        EK_WEAPON_METALS = b.comment("The metal each weapon tier is forged in, as \"tier=metal\". Tier 1 is wood on purpose: a fresh",
                        "conscript is handed a practice weapon and earns his steel at the smith.")
                .defineListAllowEmpty("weaponMetals", List.of("1=wood", "2=gold", "3=stone", "4=iron", "5=diamond"),
                        o -> o instanceof String s && s.contains("="));
        // One shape per faction, chosen from the faction's id, so the same faction always carries
        // the same shape.
        EK_SHIELDS = b.comment("The shapes of shield a village may carry. ONE is chosen per faction from its own id and every",
                        "shield-bearer in it carries that shape, so an army looks like an army and two neighbours are",
                        "told apart by the shape of their line as well as its colours. All of them take the faction's",
                        "banner exactly as a vanilla shield does.")
                .defineListAllowEmpty("shields", List.of(
                        "magistuarmory:iron_heatershield",
                        "magistuarmory:iron_kiteshield",
                        "magistuarmory:iron_roundshield",
                        "magistuarmory:iron_ellipticalshield"
                ), o -> o instanceof String s && !s.isBlank());
        // Both crown items are plain strings without validation.
        EK_CROWN = b.comment("The crown worked into a King's helm — or worn alone if his sort goes bare-headed.")
                .define("crown", "magistuarmory:crown_decoration");
        EK_MINICROWN = b.comment("The plain circlet for a King in a closed helm, where a full crown would not sit.")
                .define("minicrown", "magistuarmory:minicrown_decoration");
        // The two light-headgear types; any other type gets the minicrown.
        EK_CROWN_LIGHT_TYPES = b.comment("The types whose headgear is light enough to carry the full crown. Everyone else gets the circlet.")
                .defineListAllowEmpty("crownTypes",
                        List.of("recruits:bowman", "recruits:crossbowman"),
                        o -> o instanceof String s && !s.isBlank());
        // Format "type=decoration". The default dresses only the shieldman.
        EK_DECORATIONS = b.comment("THE CREST ON A TROOP TYPE'S HELM, as \"type=decoration\". Epic Knights hangs a decoration off a",
                        "helmet's own NBT and renames it — so a shieldman listed here wears a Decorated Armet rather",
                        "than a plain one, and his King a Decorated Ceremonial Armet, without either being a different",
                        "item. It is worn by every man of that type, so a line reads as a unit's colours rather than",
                        "one soldier's vanity. A type with no line here goes bare-headed above the helm, and a type",
                        "whose set leaves the head empty is skipped — a crest needs something to sit on.",
                        "A King wears his type's crest AND his crown, both at once.",
                        "Available: crown, minicrown, plume_left, plume_middle, plume_right, two_plumes, big_plume,",
                        "feathers, torse, torse_and_mantle, hood, rondel, spike, ecranche, antlers, bear, bullhorns,",
                        "demon_horns, dragon, duck, flowercrown, gazelle_horns, griffin, horse, lily, lion, unicorn,",
                        "viking_horns — each as magistuarmory:<name>_decoration.")
                .defineListAllowEmpty("decorations", List.of(
                        "recruits:recruit_shieldman=magistuarmory:plume_middle_decoration"
                ), o -> o instanceof String s && s.contains("="));
        // Both the material EK sets are paid in and the one EK_PRIORITY_STORE_MULT deepens.
        EK_PRIORITY_MATERIAL = b.comment("The material everything above is paid in, and the one the mine is told to favour.")
                .define("priorityMaterial", "minecraft:iron_ingot");
        // 200 × 3 = 600 for the priority material, while every other material stays at 200.
        EK_PRIORITY_STORE_MULT = b.comment("How much deeper a village may stockpile that material while this mod is installed, against the",
                        "ordinary [economy] maxMaterials ceiling. 3 with the default 200 means 600 iron and 200 of",
                        "everything else — a bias towards iron rather than simply a higher roof.")
                .defineInRange("priorityStoreMultiplier", 3, 1, 100);
        // Rank 1 draws 40 pieces at 70% iron, about 28 iron. Rank 5 draws 96 at 82%, about 78.7.
        // Each rank's chances still add to 100, and an empty list keeps [mine] output.
        EK_ORE_OUTPUT = b.comment("What the mine digs while this mod is installed, replacing [mine] output and in exactly the same",
                        "format. Same ranks, same rhythm, but weighted hard towards iron and away from the metals that",
                        "now buy nothing. Leave the list empty to keep the ordinary table.",
                        "THE TOTALS ARE DOUBLE the ordinary table's, and deliberately: a village arming forty men out of",
                        "this mod needs some 2,300 iron against the 960 a vanilla armoury takes, so at the ordinary rate",
                        "the forge stood idle half its life waiting for metal. At these totals the mine roughly keeps up",
                        "with the anvil, and a full company is armoured in three to four hours rather than seven.")
                .defineListAllowEmpty("oreOutput", List.of(
                        "1=40,minecraft:iron_ingot=70,minecraft:gold_ingot=30",
                        "2=56,minecraft:iron_ingot=80,minecraft:gold_ingot=20",
                        "3=72,minecraft:iron_ingot=85,minecraft:gold_ingot=10,minecraft:lapis_lazuli=5",
                        "4=80,minecraft:iron_ingot=85,minecraft:gold_ingot=8,minecraft:lapis_lazuli=4,minecraft:emerald=3",
                        "5=96,minecraft:iron_ingot=82,minecraft:gold_ingot=6,minecraft:lapis_lazuli=4,minecraft:emerald=3,minecraft:diamond=5"
                ), o -> o instanceof String s && s.contains("="));
        // Closes [epic_knights].
        b.pop();

        // Opens [deferred].
        b.comment("What a village owes itself for the years it spent on paper. A mine and a forge only work once they",
                        "are STANDING, which is right — a shop the ground turned out not to take never made anything. But a",
                        "naturally generated village is caught up through hundreds of steps before anyone has been to see",
                        "whether its site will take a smithy at all, so it used to arrive with its buildings finished, its",
                        "stores empty and its soldiers in rags, next door to neighbours who had been forging all along.",
                        "Now the wait is remembered. A mine or a forge that is finished and staffed but has never been",
                        "raised counts the steps it stands idle, and the moment it is finally built those steps are worked",
                        "through in one go: the mine brings up everything it would have brought up, the smiths spend it",
                        "exactly as they would have, and the armour comes out on the men who would have been given it.",
                        "A building that can never be raised still gets nothing, which is the whole point of the rule.")
                .push("deferred");
        // Under the key "enabled", distinct from expansion.enabled.
        DEFERRED_ENABLED = b.comment("Whether that debt is paid at all. False makes a new village start its industry from scratch on the",
                        "day you first walk into it.")
                .define("enabled", true);
        // 0.0 counts none of the owed time and 1.0 counts all of it.
        DEFERRED_DUTY_CYCLE = b.comment("How much of the owed time counts as WORKING time. A village keeps daylight hours, and the sun is",
                        "up for about 55% of a Minecraft day, so a shop owed 1000 steps is worked through 550 of them.",
                        "1.0 would pay the debt as though the smith had never slept.")
                .defineInRange("dutyCycle", 0.55, 0.0, 1.0);
        // Applied per building. 5000 steps at the 0.55 duty cycle is 2750 worked steps.
        DEFERRED_MAX_STEPS = b.comment("The most any one building may be owed, so a village dug out of a very old world doesn't settle a",
                        "century of work in a single tick. 5000 is well past a fully armoured company either way.")
                .defineInRange("maxSteps", 5000, 0, 1000000);
        // Closes [deferred].
        b.pop();

        // Opens [war], which also holds the conquest, abstract-siege and siege-spawn keys down to
        // its pop.
        b.comment("War. A village declares on a neighbour, marches a share of its army to the enemy's claim edge and",
                        "fights its way in. If a player is anywhere near, the battle is fought for real; if nobody is, it plays",
                        "out death by death on the simulation clock — and a player who turns up mid-siege escalates it to a",
                        "real one. Winning takes the village: its ground, its people and a share of its treasury.")
                .push("war");
        AI_WAR_ENABLED = b.comment("Whether AI factions declare war on their neighbours at all. Off makes the world entirely peaceful",
                        "unless a player starts something.")
                .define("aiWarEnabled", true);
        // 15 steps × 10 seconds = 150 seconds between AI decisions.
        AI_WAR_INTERVAL_STEPS = b.comment("Steps between AI war decisions. Lower = a more warlike world.")
                .defineInRange("aiWarIntervalSteps", 15, 1, 100000);
        // 512 blocks is 32 chunks; the range allows 16..4096.
        AI_WAR_RANGE = b.comment("How far (blocks) an AI faction will look for somebody to attack. 512 = 32 chunks.")
                .defineInRange("aiWarRange", 512.0, 16.0, 4096.0);
        AI_WAR_MAX_PER_CHECK = b.comment("Most new wars that may be declared in one decision.")
                .defineInRange("aiWarMaxPerCheck", 3, 1, 100);
        // The ratio compares attacker to target strength: at 1.5, an attacker of 150 may go after
        // a target of up to 100.
        AI_WAR_STRENGTH_RATIO = b.comment("How much stronger an attacker must be than its target. 0 (default) removes the requirement, so even",
                        "a weaker village will chance it; 1.5 would mean half again as strong before it dares.")
                .defineInRange("aiWarStrengthRatio", 0.0, 0.0, 100.0);
        // The default of 8 sits above retreatRecruits (4), so a village can declare with 8 and
        // break off once below 4.
        WAR_MIN_RECRUITS = b.comment("Soldiers a village needs before it may act offensively — declare, join an attack, or reinforce a",
                        "faction-mate. A village below this can still be attacked; it just can't start anything.")
                .defineInRange("minWarRecruits", 8, 0, 1000);
        WAR_RETREAT_RECRUITS = b.comment("When an attack's surviving soldiers fall below this the assault breaks off and the survivors are",
                        "teleported home.")
                .defineInRange("retreatRecruits", 4, 0, 1000);
        // 300 seconds is 6000 ticks. 0 is within range.
        WAR_DECLARE_COOLDOWN_SECONDS = b.comment("After a war ends, how long before that faction may declare a NEW one — a breather so factions",
                        "rebuild instead of chaining wars back to back, and so they don't all march at once. Default 300",
                        "(5 minutes); 0 disables it.")
                .defineInRange("warDeclareCooldownSeconds", 300, 0, 100000);
        PLAYER_WAR_RESPECTS_COOLDOWN = b.comment("Whether a player-declared war waits for that cooldown too. Off lets players declare freely.")
                .define("playerWarRespectsCooldown", true);
        COMMITTED_FRACTION = b.comment("The share of a village's army that marches out, the rest staying home to hold it.")
                .defineInRange("committedFraction", 0.5, 0.0, 1.0);
        // The 60-second window comes out of the same war, whose default timeout is 300 seconds.
        ACCEPT_WINDOW_SECONDS = b.comment("How long the join window stays open after a war is declared. Deployment happens when it closes.")
                .defineInRange("acceptWindowSeconds", 60, 5, 3600);
        WAR_TIMEOUT_SECONDS = b.comment("Safety net: a war that has reached no conclusion is force-ended after this.")
                .defineInRange("warTimeoutSeconds", 300, 30, 36000);
        // A conquered treasury of 500 at 0.2 pays the leading player 100, minted separately.
        WAR_LOOT_FRACTION = b.comment("The share of a conquered village's treasury paid to the player who led the conquest (minted as a",
                        "reward, not taken from the village). 0.2 = 20%.")
                .defineInRange("warLootFraction", 0.20, 0.0, 1.0);
        // Example: 6 survivors at 0.5 leave 3 to garrison and send 3 home.
        CONQUEST_GARRISON_FRACTION = b.comment("The share of each attacking village's survivors who STAY to hold the conquered village; the rest",
                        "march home with their leader.")
                .defineInRange("garrisonFraction", 0.50, 0.0, 1.0);
        // A conquered treasury of 400 at 0.25 sends 100 to the capital and keeps 300.
        CONQUEST_CAPITAL_RESOURCE_CUT = b.comment("The share of a conquered village's resources sent home to the conqueror's capital. The rest stays",
                        "to fund the new possession.")
                .defineInRange("capitalResourceCut", 0.25, 0.0, 1.0);
        // Minimum 1, so a watched-by-nobody war always loses at least one soldier per step.
        ABSTRACT_SIEGE_CASUALTIES_PER_STEP = b.comment("Soldiers who fall PER STEP in a war nobody is watching, split between the sides by their relative",
                        "strength — so a big battle takes longer than a small one instead of resolving in an instant.")
                .defineInRange("abstractSiegeCasualtiesPerStep", 2, 1, 100);
        // A boolean with no range.
        SIEGE_SPAWN_AT_CLAIM_EDGE = b.comment("Land attackers on the EDGE of the defender's claim and let them advance on the town hall, rather",
                        "than dropping the assault on top of it. Gives a siege the shape of a raid — the attackers work",
                        "their way in, the defenders rally at the hall — and makes a big claim harder to storm.")
                .define("siegeSpawnAtClaimEdge", true);
        // In blocks beyond the claim edge; 0 musters right on it.
        SIEGE_SPAWN_OUTSET_BLOCKS = b.comment("How far OUTSIDE the claim they muster before advancing, so they have room to form up.")
                .defineInRange("siegeSpawnOutsetBlocks", 40, 0, 256);
        // In blocks above the defender's town hall; 0 permits no rise at all.
        SIEGE_SPAWN_MAX_RISE = b.comment("Reject a muster spot more than this many blocks ABOVE the defender's town hall, stepping inward",
                        "until the ground is walkable — so an army never lands stranded on a cliff it can't climb down.")
                .defineInRange("siegeSpawnMaxRise", 8, 0, 64);
        // The minimum of 1.0 is Recruits' own siege speed.
        SIEGE_DAMAGE_MULTIPLIER = b.comment("Multiplier on Recruits' claim-siege damage. Higher = shorter sieges, which matters because a siege",
                        "has to finish before warTimeoutSeconds. 1.0 is Recruits' own speed.")
                .defineInRange("siegeDamageMultiplier", 4.0, 1.0, 100.0);
        // The value is pushed into Recruits' own setting, so editing it there has no lasting
        // effect.
        SIEGE_TRIGGER_RECRUITS = b.comment("Soldiers who must be inside a claim to start a siege at all. This drives Recruits' own",
                        "SiegeClaimsRecruitsAmount, which is set from here on server start — Recruits' own default of 10",
                        "is far too high for early-game villages, so you do not need to edit Recruits' config.")
                .defineInRange("siegeTriggerRecruits", 4, 0, 1453);
        // A boolean with no range.
        SIEGE_ALLOW_NO_OWNER = b.comment("Let a siege proceed without the attacking faction's owner online. AI factions have no owner, so",
                        "with Recruits' default an AI-vs-AI siege can never drain a claim and never conquer.")
                .define("siegeAllowNoOwner", true);
        // A boolean with no range.
        ADOPT_UNDECLARED_SIEGES = b.comment("Treat a siege nobody declared — a player who walks up and simply starts fighting — as a real war:",
                        "the defender's other villages send relief, the battle is written into the log, and a takeover",
                        "properly hands the village over instead of leaving it independent and hostile.")
                .define("adoptUndeclaredSieges", true);
        // Stored under the key disableNobleSpawning, inside [war].
        DISABLE_NOBLES = b.comment("Stop Recruits' Noble villagers spawning (set on Recruits' own config at server start).")
                .define("disableNobleSpawning", true);
        // Closes [war].
        b.pop();

        // Opens [leader].
        b.comment("The chain of command in a materialized village. Every soldier is posted to a party: the King's own,",
                        "and one under each Royal Guard commissioned as the army outgrows it. A lower party number is an older",
                        "command and has first claim on replacements, so a new guard never draws men away from the King.",
                        "Parties walk a circuit of the village's doorsteps, which is where the roads end, so they patrol the",
                        "streets — and break off together to run down anything hostile one of them sees.")
                .push("leader");
        // A boolean with no range.
        PATROL_ENABLED = b.comment("Whether parties patrol the village's buildings day and night. Off leaves them wandering the claim.")
                .define("patrolEnabled", true);
        PATROL_DWELL_TICKS = b.comment("How long a party pauses at each building before moving on. 60 = 3s.")
                .defineInRange("patrolDwellTicks", 60, 0, 6000);
        // With a King's party of 5 and guard parties of 3, a 14-man army forms the King's party
        // plus three guard parties.
        LEADER_RETINUE = b.comment("Soldiers in the King's own party, the first and largest command. Once it is full the next soldier",
                        "trained is commissioned a Royal Guard and starts a party of his own. Ignored at war, where the",
                        "whole contingent fights as one.")
                .defineInRange("retinueSize", 5, 0, 1000);
        // Each guard's party is sized by this value.
        GUARD_RETINUE = b.comment("Soldiers in each Royal Guard's party.")
                .defineInRange("guardRetinueSize", 3, 0, 1000);
        // Minimum 1; a soldier already above it keeps his own level.
        GUARD_START_LEVEL = b.comment("The standing a soldier is raised to when given a command — a man put in charge is not a raw",
                        "recruit. Anyone already above it keeps his own level.")
                .defineInRange("guardStartLevel", 3, 1, 100);
        // 0 none, 1 leather, 2 gold, 3 iron, 4 diamond; the default of 2 is gold.
        LEADER_ARMOUR_TIER = b.comment("Armour a leader is commissioned in (0 none, 1 leather, 2 gold, 3 iron, 4 diamond). Gold reads as",
                        "'in command' at a glance across a battlefield.")
                .defineInRange("armourTier", 2, 0, 4);

        // 30 blocks, against defenceRange 40, leaves a 10-block margin for chasing past the patrol
        // line.
        LEADER_LEASH_RADIUS = b.comment("How far troops roam from the town hall before being pulled back. Set near the claim's reach so they",
                        "patrol out to the boundary instead of huddling in the middle while something shoots them from it.")
                .defineInRange("leashRadius", 30.0, 4.0, 256.0);
        LEADER_DEFENCE_RANGE = b.comment("How far a soldier may chase a threat from the town hall. Larger than the patrol radius, so he can",
                        "reach something at the very edge — or a few blocks past it — and finish it.")
                .defineInRange("defenceRange", 40, 8, 512);
        // 1.0..64.0 blocks.
        FOLLOW_RADIUS = b.comment("How close a following soldier tries to stay to his leader.")
                .defineInRange("followRadius", 5.0, 1.0, 64.0);
        // 12 blocks from the enemy hall; a claim of radius 1 spans 48 blocks, so this is well
        // inside it.
        SIEGE_HOLD_RADIUS = b.comment("How close attackers hold to the ENEMY town hall, well inside the claim, so the siege keeps draining.")
                .defineInRange("siegeHoldRadius", 12.0, 2.0, 128.0);
        // 10 ticks = 0.5 seconds. The range allows 1..200.
        LEADER_AI_INTERVAL_TICKS = b.comment("Ticks between leader-AI updates (10 = 0.5s). Lower is tighter; combat always overrides movement.")
                .defineInRange("aiIntervalTicks", 10, 1, 200);
        // Closes [leader].
        b.pop();

        // Opens [player].
        b.comment("How a player takes part: joining a village, buying troops of their own, and the two books that",
                        "explain the rest.")
                .push("player");
        // A plain string define; its text is matched case-insensitively.
        JOIN_PHRASE = b.comment("Say this in chat inside a village to join it (case-insensitive).")
                .define("joinPhrase", "i would like to join your army");
        // 16.0 blocks is one chunk's width.
        JOIN_RANGE = b.comment("How close to a village's centre you must be for that phrase, or /rvjoin, to work.")
                .defineInRange("joinRange", 16.0, 1.0, 128.0);
        // 8 at the default cap; the hire price per troop comes from recruits.costs.
        HIRE_MAX_PER_COMMAND = b.comment("Most troops hireable in one command. What is for sale, and for how much, is the shared catalogue",
                        "in [recruits] costs — a player and a village buy from the same list at the same prices.")
                .defineInRange("hireMaxPerCommand", 8, 1, 1000);
        // Stored under lecternOpensScreen, which differs from the field name.
        TOWNHALL_LECTERN_ENABLED = b.comment("Make the lectern at the centre of every town hall a village terminal: right-click to open that",
                        "village's screen, no command needed. While on, that lectern can't be broken, blown up, or have",
                        "its book taken, so the way in can never be lost.")
                .define("lecternOpensScreen", true);
        // A boolean with no range.
        FACTION_LEDGER_ENABLED = b.comment("When a player creates a faction in Recruits' own menu, hand them a '(Faction) Ledger' — a lectern",
                        "that may only be placed inside their claim, opens the faction screen, survives explosions, and",
                        "can be broken only by its owner, who gets it back.")
                .define("factionLedgerEnabled", true);
        // Stored under giveTutorialBook.
        TUTORIAL_BOOK_ENABLED = b.comment("Give each player a guide the first time they ever join: a settler's guide in survival, a full",
                        "command codex in creative.")
                .define("giveTutorialBook", true);
        // Closes [player].
        b.pop();

        // Opens [materialization].
        b.comment("When the model becomes a real village. A faction materializes as a player approaches — buildings",
                        "raised, soldiers and villagers spawned — and folds back into data once everybody leaves. Nothing is",
                        "lost either way: what the village did while it was only data is standing there when you arrive.")
                .push("materialization");
        // 192 blocks is 12 chunks. The range allows 8..512.
        MATERIALIZE_RADIUS = b.comment("How close a player must be for a village to become real. 192 = 12 chunks, so it builds and fills",
                        "while you are still a good way out. Treated as a floor: if the server's render distance reaches",
                        "further, that is used instead, so no village within sight is ever left as an empty field.")
                .defineInRange("materializeRadius", 192.0, 8.0, 512.0);
        // The buffer is added on top of the materialize radius: 192 + 32 = 224 before
        // dematerialization.
        DEMATERIALIZE_BUFFER = b.comment("Extra distance beyond that before it folds away again, so walking the boundary doesn't thrash it.")
                .defineInRange("dematerializeBuffer", 32.0, 0.0, 512.0);
        // 40 ticks is 2 seconds.
        LIVE_SYNC_INTERVAL_TICKS = b.comment("How often a village you are standing in catches up with its own model: soldiers it has trained and",
                        "buildings it has finished appear while you watch, instead of waiting for you to leave and return.",
                        "40 = every 2 seconds.")
                .defineInRange("liveSyncIntervalTicks", 40, 1, 1200);
        // A boolean with no range.
        LIVE_EFFECTS = b.comment("Play the sounds and particles that mark a soldier arriving, a building going up, the tax being",
                        "collected, and the smith at work.")
                .define("liveEffects", true);
        // 20 ticks is once per second.
        PROXIMITY_INTERVAL_TICKS = b.comment("Ticks between proximity checks. 20 = once a second.")
                .defineInRange("proximityIntervalTicks", 20, 1, 1200);
        // Closes [materialization].
        b.pop();

        // Opens [village], which stays open through designs, roads and lamps until the pop before
        // [claim].
        b.comment("How a village is laid out on the ground. A naturally-generated village fits itself to the terrain:",
                        "each building is searched onto its own patch of level ground, graded a pad, and given a staircase down",
                        "to the land, rather than the whole site being flattened into a plateau. The handful of settings for",
                        "MANUALLY founded villages (/rvfaction found), which do flatten one shared plot, are at the end.")
                .push("village");
        // A radius in blocks from the town hall; 60 blocks spans just under four chunks.
        VILLAGE_BUILD_RADIUS = b.comment("How far from the town hall a building may be placed. Larger gives a sprawling village with room to",
                        "fit everything on broken ground; smaller a tight one that may run out of space and cap itself.")
                .defineInRange("villageBuildRadius", 60, 8, 256);
        // 0..64 blocks, measured edge to edge.
        BUILDING_GAP = b.comment("The clear ground kept between any two buildings, edge to edge. 8 is a comfortable street's width.")
                .defineInRange("buildingGap", 8, 0, 64);
        // 4 here against 10 for the whole-site check in [worldgen].
        BUILD_MAX_VARIANCE = b.comment("The most a building's own footprint may vary in height for its spot to be accepted, which keeps each",
                        "building on genuinely level ground rather than perched on a slope.")
                .defineInRange("buildMaxVariance", 4, 0, 64);
        // 0..32 blocks of ramp length.
        TERRAIN_RAMP_MAX = b.comment("The longest grass staircase laid from a building's pad down to the surrounding ground, so a pad",
                        "raised above the terrain is never a cliff its own villagers can't climb. 0 removes the ramps.")
                .defineInRange("terrainRampMax", 6, 0, 32);
        // A boolean with no range.
        NATURAL_ORIENTATION = b.comment("Turn each building to face the nearest of the four roads out of the town hall, so its door opens",
                        "onto the side its lane arrives from. False turns them all to face the town hall itself, which",
                        "makes a village look like it is staring at its own centre.")
                .define("naturalOrientation", true);
        // Manual villages only. 18 blocks centre to centre.
        STRUCTURE_SPACING = b.comment("MANUAL villages only: grid spacing, centre to centre, of the fixed layout used by /rvfaction found.")
                .defineInRange("structureSpacing", 18, 3, 64);
        // A half-width of 24 gives a 49-block square, a little over the 48 blocks of a 3x3-chunk
        // claim.
        PLOT_FLATTEN_RADIUS = b.comment("MANUAL villages only: half-width of the plot flattened at founding. 24 covers a 3x3-chunk claim.")
                .defineInRange("plotFlattenRadius", 24, 0, 128);
        // 0..128 blocks of air cleared.
        PLOT_CLEAR_HEIGHT = b.comment("MANUAL villages only: how much air is cleared above that plot.")
                .defineInRange("plotClearHeight", 12, 0, 128);

        // Opens village.designs.
        b.comment("Which .nbt design each building is raised from. Anything you put here must live in the mod's",
                        "structures folder.")
                .push("designs");
        // The validator only rejects blank names. One entry gives every house the same design.
        HOUSE_VARIANTS = b.comment("The interchangeable designs a house may be built from, picked evenly as each one goes up so a",
                        "village isn't a row of identical boxes. They must be genuinely interchangeable — same footprint,",
                        "same beds, door in the same wall — because the village only ever knows them all as 'a house'.",
                        "A design is chosen once and remembered, so a standing house is never re-skinned. One entry means",
                        "one design for every house.")
                .defineListAllowEmpty("houseVariants", List.of("house", "house2"),
                        o -> o instanceof String s && !s.isBlank());
        // Paired by index with houseVariants: house with houselvl2, house2 with house2lvl2. The
        // spec does not compare the two lists' lengths.
        HOUSE_UPGRADE_VARIANTS = b.comment("The larger design each house is rebuilt from when it is improved, in the SAME ORDER as houseVariants",
                        "above, so a house keeps its own character rather than turning into its neighbour. Same footprint",
                        "as what it replaces (it may be taller), since it goes back on its own plot with the roads already",
                        "laid to its door.")
                .defineListAllowEmpty("houseUpgradeVariants", List.of("houselvl2", "house2lvl2"),
                        o -> o instanceof String s && !s.isBlank());
        // Format "type=direction". The default names only the butcher.
        TEMPLATE_FACING = b.comment("Which way each template's front points AS AUTHORED, \"type=direction\". Every rotation is measured",
                        "from this, so a building that comes out back-to-front just needs its real facing named here.",
                        "Anything unlisted is assumed to face north.")
                .defineListAllowEmpty("templateFacing", List.of("butcher=south"),
                        o -> o instanceof String s && s.contains("="));
        // Closes village.designs.
        b.pop();

        // Opens village.roads.
        b.comment("The streets. Roads run from the town hall's four ways out to every building as a shared network of",
                        "straight runs and right-angle turns — no diagonals — 3 blocks wide, narrowing to 2 only for the last",
                        "lane off to a house door. They drape over the terrain, cut a staircase through anything too steep to",
                        "walk, and stop square-on at each doorway. Re-laid from scratch every time a village is loaded, so a",
                        "building raised across an old lane heals it.")
                .push("roads");
        // A boolean with no range.
        VILLAGE_PATHS = b.comment("Whether villages have roads at all.")
                .define("villagePaths", true);
        // 0..32 blocks of digging per column.
        PATH_RAMP_MAX = b.comment("How deep a road may dig to grade out a step. Where a road meets a 2+ block face it is cut back into",
                        "single-block steps until it is walkable. Roads only ever dig, never bank up — an embankment needs",
                        "clear ground either side that a village hasn't got, and raising a run to meet one high column",
                        "throws up a mound between the houses. This caps how far any one column is cut, so a genuine cliff",
                        "is graded this far and no further. 0 drapes roads raw over the ground.")
                .defineInRange("pathRampMax", 8, 0, 32);
        // Example: "armoursmith=front,1,2,1" puts the door in the front wall one block right, the
        // worker 2 blocks out, and the lane end 1 block from the footprint.
        BUILDING_ENTRANCES = b.comment("Where each building's door is, so a road arrives at the doorway instead of at whichever wall it",
                        "happens to reach first: \"type=side,along,out,reach\".",
                        "  SIDE  the wall the door is in, relative to the way the template faces - front/back/left/right,",
                        "        so it follows the building however it is turned. Use 'nearest' for a building with a way",
                        "        in on every side (a farmyard): it takes the side facing the town hall.",
                        "  ALONG shifts the door sideways along that wall, positive being to your right as you walk out.",
                        "        This is the dial to nudge until a lane lines up with the real doorway.",
                        "  OUT   how far in front of the wall the building's worker stands.",
                        "  REACH where the lane stops, in blocks out from the footprint's edge. Raise it if a lane is",
                        "        cutting into steps or walls.",
                        "Anything unlisted is assumed to have its door in the middle of the front wall.")
                .defineListAllowEmpty("buildingEntrances", List.of(
                        "house=front,0,2,0", "farm=nearest,0,2,1", "butcher=front,0,2,0", "town_hall=front,0,2,1",
                        "armoursmith=front,1,2,1", "weaponsmith=front,1,2,1", "mine=front,0,2,1"
                ), o -> o instanceof String s && s.contains("="));
        // An unscoped "north=-1" applies to every type. "farm:north=0" overrides it for the farm
        // alone, so a north-facing farm gets no shift.
        ENTRANCE_FACING_SHIFT = b.comment("Fine correction to where a door sits, per facing: \"direction=blocks\" or \"type:direction=blocks\",",
                        "positive to your right walking out. A template is laid from a corner, so a footprint with an even",
                        "span doesn't straddle its centre evenly and the odd column falls to whichever side the rotation",
                        "puts it — which is why the same building can line up at one facing and sit a block off at another.",
                        "An unscoped entry is the default for every type; a scoped one overrides it.")
                .defineListAllowEmpty("entranceFacingShift", List.of(
                        "north=-1", "east=-1",
                        "farm:north=0", "farm:east=0", "butcher:north=0", "butcher:east=0"
                ), o -> o instanceof String s && s.contains("="));
        // -2..4 blocks; used only when a type has no entry in buildingEntrances.
        PATH_END_OFFSET = b.comment("The REACH used for any building type that doesn't name its own above.")
                .defineInRange("pathEndOffset", 0, -2, 4);
        // Closes village.roads.
        b.pop();

        // Opens village.lamps.
        b.comment("Street lighting. Lamp posts are pure decoration — no road runs to one and nobody works there — so",
                        "they cost nothing and are simply raised beside a long straight run wherever there is level ground.")
                .push("lamps");
        // A boolean with no range.
        VILLAGE_LAMP_POSTS = b.comment("Whether lamp posts are raised along the streets.")
                .define("villageLampPosts", true);
        // 16 blocks between posts; the range allows 4..128.
        LAMP_SPACING = b.comment("How far apart lamp posts stand, and how far one keeps from any lantern already burning. Larger",
                        "makes for a sparser, darker village.")
                .defineInRange("lampPostSpacing", 16, 4, 128);
        // 0..64 blocks kept from any building.
        LAMP_BUILDING_GAP = b.comment("The clear ground a lamp post keeps from every building, so it lights the street rather than",
                        "crowding somebody's doorway.")
                .defineInRange("lampPostBuildingGap", 6, 0, 64);
        // Closes village.lamps.
        b.pop();

        // Closes [village], so [claim] starts at the top level.
        b.pop();

        // Opens [claim].
        b.comment("Territory. A village builds only inside its Recruits claim, and buys the chunks it needs to build",
                        "further out — which is what makes ground worth having: a bigger claim is more room AND more siege",
                        "health, so a well-established village is genuinely harder to take.")
                .push("claim");
        // 1 gives a 3x3 claim (9 chunks); 0 gives the single centre chunk.
        CLAIM_RADIUS_CHUNKS = b.comment("The claim a village is founded with, as a chunk radius (1 = 3x3 chunks).")
                .defineInRange("claimRadiusChunks", 1, 0, 16);
        // 50 chunks; the range allows up to 4096.
        MAX_CLAIM_CHUNKS = b.comment("The most chunks one village's claim may ever hold (mirrors Recruits' own MaxClaimChunks). A village",
                        "whose claim is full simply stops taking ground.")
                .defineInRange("maxClaimChunks", 50, 1, 4096);
        // 30 emeralds on top of the building price, refunded if the ground is unusable.
        LAND_COST_ESTIMATE = b.comment("Emeralds set aside for land when a building is started, on TOP of the building's own price. Paid up",
                        "front so placement never stalls for want of money, and refunded if the ground turns out unusable.",
                        "An estimate: a building near the centre may need no new chunks, one on the edge several.")
                .defineInRange("landCostEstimate", 30, 0, 100000);
        // 3 free buildings; 0 charges land on every building.
        FIRST_FREE_BUILDINGS = b.comment("How many of a village's first buildings pay no land cost at all, to help a young faction spread past",
                        "its starter claim before its treasury could ever cover ground. Counts buildings raised after",
                        "founding. 0 always charges.")
                .defineInRange("firstFreeBuildings", 3, 0, 1000);
        // 5 buildings per ring. 0 freezes the claim at its founding size.
        BUILDINGS_PER_CLAIM_RING = b.comment("How the claim grows on the map as a village develops, even while unloaded: this many buildings fill",
                        "one ring of chunks around the claim, each taking its share, and then the next ring begins. So a",
                        "distant faction's territory visibly spreads with every building it raises. 0 freezes claims at",
                        "their founding size.")
                .defineInRange("buildingsPerClaimRing", 5, 0, 1000);
        // Closes [claim].
        b.pop();

        // Opens [corpse], which has no effect without the Corpse mod.
        b.comment("Optional integration with henkelmax's Corpse. Does nothing unless that mod is installed. With it, a",
                        "battlefield is strewn with lootable corpses: soldiers standing near one take food when hungry and any",
                        "armour or weapon better than what they have, and what is left is cleared once the war is over.")
                .push("corpse");
        // A boolean with no range.
        CORPSE_LOOT_ENABLED = b.comment("Whether soldiers scavenge food and gear from nearby corpses.")
                .define("lootEnabled", true);
        CORPSE_LOOT_INTERVAL_TICKS = b.comment("Ticks between scavenge sweeps. 40 = every 2s.")
                .defineInRange("lootIntervalTicks", 40, 1, 1200);
        // 8 blocks; the range allows 1..64.
        CORPSE_LOOT_RANGE = b.comment("How close a soldier must already be to loot a corpse. They never path to one, so they never abandon",
                        "a fight to go looting.")
                .defineInRange("lootRange", 8.0, 1.0, 64.0);
        // 300 seconds; 0 leaves cleanup to the Corpse mod.
        CORPSE_CLEANUP_SECONDS = b.comment("Seconds after a war ends before corpses left inside the involved claims are cleared away. 0 leaves",
                        "them to the Corpse mod's own despawn rules.")
                .defineInRange("cleanupSeconds", 300, 0, 100000);
        // Closes [corpse].
        b.pop();

        // Opens [abstract_combat].
        b.comment("How a war nobody is watching is decided. Each side's strength is the sum of its committed soldiers,",
                        "counting what each one is worth, how experienced he is and how well equipped — so quality beats numbers",
                        "here exactly as it does in a real fight. The rest is a little luck and the defender's home advantage.")
                .push("abstract_combat");
        // 1.0 for any type missing from basePowerOverrides.
        BASE_POWER_DEFAULT = b.comment("What a soldier is worth before level and gear, if his type isn't listed below.")
                .defineInRange("basePowerDefault", 1.0, 0.0, 10000.0);
        // Format "type=value". Values are written as decimals and stored as strings.
        BASE_POWER_OVERRIDES = b.comment("What each type is worth, as \"type=value\".")
                .defineListAllowEmpty("basePowerOverrides", List.of(
                        "recruits:recruit=1.0",
                        "recruits:bowman=1.1",
                        "recruits:crossbowman=1.2",
                        "recruits:recruit_shieldman=1.2",
                        "recruits:horseman=1.6",
                        "recruits:nomad=1.3",
                        "recruits:assassin=1.4"
                ), o -> o instanceof String s && s.contains("="));
        // Example: level 4 at 0.15 gives 1 + 0.6 = 1.6 times base power.
        LEVEL_COEFF = b.comment("How much each level is worth: power *= (1 + level * this).")
                .defineInRange("levelCoeff", 0.15, 0.0, 100.0);
        // Example: armour tier 4 and weapon tier 2 average 3, giving 1 + 3 × 0.25 = 1.75.
        GEAR_MULT_PER_TIER = b.comment("How much gear is worth, using the mean of a soldier's armour and weapon tiers:",
                        "power *= (1 + (armour + weapon)/2 * this).")
                .defineInRange("gearMultPerTier", 0.25, 0.0, 100.0);
        // 1.2 multiplies the defender's whole strength.
        DEFENDER_BONUS = b.comment("The defender's home advantage, applied to their whole strength.")
                .defineInRange("defenderBonus", 1.2, 0.0, 100.0);
        // At 0.10 each side's score is scaled by a random figure between 0.9 and 1.1.
        COMBAT_VARIANCE = b.comment("The luck of the day: each side's score is multiplied by a random figure in [1-v, 1+v].")
                .defineInRange("variance", 0.10, 0.0, 1.0);
        // 0.50 caps the winner's losses at half his committed force.
        MAX_WINNER_CASUALTY = b.comment("The most of his own force the winner can lose, in the closest possible fight.")
                .defineInRange("maxWinnerCasualty", 0.50, 0.0, 1.0);
        // 0.60 is the loser's share lost in a rout.
        LOSER_CASUALTY = b.comment("What the loser loses in a rout; a close fight costs him more.")
                .defineInRange("loserCasualty", 0.60, 0.0, 1.0);
        b.pop();

        // Runs only after every push has been matched by a pop, so the finished spec contains all
        // the sections above.
        SPEC = b.build();
    }

    /**
     * The private constructor stops instances being made; the class is only a holder for static
     * handles.
     */
    private RecruitsVillagesConfig() {}
}
