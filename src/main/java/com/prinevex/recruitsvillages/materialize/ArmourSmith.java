package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.GearTiers;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.sim.Jobs;
import com.prinevex.recruitsvillages.sim.Parties;
import com.prinevex.recruitsvillages.sim.Workday;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/**
 * The armourer pipeline. One smithy turns leather into a complete set of leather
 * armour, four pieces per set, each piece worked in four beats:
 *
 * <ol>
 *   <li><b>Fetch</b> - the leather barrel opens, then the forge furnaces light.</li>
 *   <li><b>Shape</b> - the leather is hammered on the anvil (pounds, sparks).</li>
 *   <li><b>Dye</b> - the piece is dipped in the cauldron, which drops a layer.</li>
 *   <li><b>Fit</b> - the piece appears on the smithy's armour stand: helm, then
 *       chest, leggings, boots.</li>
 * </ol>
 *
 * After the last piece the set is issued to the first warrior on the merit list
 * who has no armour yet, and the stand is cleared.
 */
public final class ArmourSmith {

    private static final int PIECES = 4;
    /** Beats per piece: fetch, shape, dye, fit. */
    private static final int STAGES = 4;
    /** Extra time after the last piece before the set is carried to the warrior. */
    private static final int HANDOVER_TICKS = 5 * 20;
    /** Block-update mask for prop changes: notify clients, don't cascade. */
    private static final int FLAGS = 2;
    /**
     * The index here is the piece number, so pieces are fitted head first and feet last.
     */
    private static final EquipmentSlot[] ORDER = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private static final Predicate<BlockState> FURNACE = s -> s.m_60713_(Blocks.f_50620_);
    private static final Predicate<BlockState> BARREL = s -> s.m_60713_(Blocks.f_50618_);
    private static final Predicate<BlockState> ANVIL = s -> s.m_60713_(Blocks.f_50322_)
            || s.m_60713_(Blocks.f_50323_) || s.m_60713_(Blocks.f_50324_);
    /**
     * Accepts both the layered and the plain block, so the cauldron is still found after
     * lowerCauldron drains it.
     */
    private static final Predicate<BlockState> CAULDRON = s -> s.m_60713_(Blocks.f_152476_)
            || s.m_60713_(Blocks.f_50256_);

    /** Marks smithy armour stands with the owning faction's id. */
    private static final String STAND_TAG = "RVSmithStand";

    /** Resolved forge props for one smith. */
    private record Stations(@Nullable BlockPos barrel, @Nullable BlockPos anvil,
                            @Nullable BlockPos cauldron, List<BlockPos> furnaces,
                            @Nullable UUID stand) {}

    /**
     * Static and keyed by slot id. Within this class only restore removes an entry, so blocks or
     * stands added after the first scan are not seen until then.
     */
    private static final Map<UUID, Stations> STATIONS = new HashMap<>();

    /** How far ahead of the current beat the smith walks, so arrival is timed. */
    private static final int WALK_LOOKAHEAD = 60;

    private ArmourSmith() {}

    /**
     * Run the armourer for one faction over {@code delta} elapsed ticks: start a set
     * when leather and a needy warrior allow, advance the beats of an active set,
     * and hand the finished set to the warrior who stands first in line.
     *
     * @param visible whether {@code delta} corresponds to real game ticks rather
     *                than a faster-than-real catch-up - only real ticks play
     *                sounds, particles and prop changes.
     */
    public static void advance(ServerLevel level, FactionData faction, int delta, boolean visible) {
        // Outside working hours nothing runs.
        if (!Workday.isWorking(level, faction)) return;

        for (StructureSlot slot : faction.getStructures()) {
            // Every qualifying smithy runs, each with its own cached stations.
            if (!slot.isBuilt() || !slot.isPlaced() || !slot.isWorkerAssigned()
                    || !"armoursmith".equals(slot.getType())) {
                continue;
            }
            advanceOne(level, faction, slot, delta, visible);
        }
    }

    private static void advanceOne(ServerLevel level, FactionData faction, StructureSlot slot,
                                   int delta, boolean visible) {
        if (!slot.isSmithActive()) {
            // In visible mode a new set is tried only when m_46467_() is a multiple of 20.
            // Catch-up calls try on every call.
            if (visible && level.m_46467_() % 20 != 0) return;
            // If the set starts here, this same delta already counts toward it, starting from tick
            // 0.
            if (!begin(level, faction, slot, visible)) return;
        }

        // The step length is fixed when the set begins.
        int step = Math.max(1, slot.getSmithStepTicks());
        // A set is 16 beats of step ticks. With step 60 that is 960 ticks, and delivery waits
        // HANDOVER_TICKS beyond that.
        int total = STAGES * PIECES * step;
        int from = slot.getSmithTicks();
        int to = from + delta;
        slot.setSmithTicks(to);

        // Beats and props play only on real ticks. A catch-up still advances the counter, pays
        // experience and can deliver, but the beats it skips are never replayed later.
        if (visible) {
            // Beat b fires once the tick count reaches b * step, so beats run from 1 to 16 and
            // beat 16 is the last fit. Example with step 100: going from 250 to 420 plays beats 3
            // and 4.
            int firstBeat = from / step + 1;
            // Capped at 16 so the handover ticks after the set never replay beats.
            int lastBeat = Math.min(to / step, STAGES * PIECES);
            for (int beat = firstBeat; beat <= lastBeat; beat++) {
                beat(level, faction, slot, beat);
            }
            updateProps(level, faction, slot, to, step);
        }

        // Capped at PIECES so handover ticks earn nothing, and one large delta that crosses
        // several pieces pays for each. Example with step 20: going from 70 to 170 moves from 0 to
        // 2 pieces and pays twice.
        int piecesFrom = Math.min(PIECES, from / (STAGES * step));
        int piecesTo = Math.min(PIECES, to / (STAGES * step));
        if (piecesTo > piecesFrom) {
            // Each finished piece earns the smith experience.
            slot.addWorkerXp((double) (piecesTo - piecesFrom)
                    * RecruitsVillagesConfig.ARMOUR_XP_PER_PIECE.get());
        }

        if (to >= total + HANDOVER_TICKS) {
            deliver(level, faction, slot, visible);
        }
    }

    /** Cut leather out and start a set - if stock allows and someone waits for it. */
    private static boolean begin(ServerLevel level, FactionData faction, StructureSlot slot,
                                 boolean visible) {
        int cost = RecruitsVillagesConfig.LEATHER_PER_SET.get();
        if (faction.getLeather() < cost) return false;
        // Checked before leather is taken, so none is spent while nobody needs a set.
        if (nextInLine(faction) == null) return false; // everyone in line is already suited up

        faction.setLeather(faction.getLeather() - cost);
        slot.setSmithActive(true);
        slot.setSmithTicks(0);
        // The step is fixed here from the worker's current level and kept for the whole set.
        slot.setSmithStepTicks(stepTicks(slot));
        if (visible) {
            // The leather is cut out on the spot: the anvil meets it.
            var anvil = stations(level, faction, slot).anvil();
            if (anvil != null) {
                level.m_5594_(null, anvil, SoundEvents.f_11668_,
                        SoundSource.BLOCKS, 0.5F, 1.4F);
            }
            refillCauldron(level, faction, slot);
        }
        RecruitsVillages.LOGGER.info("Faction '{}': the armourer takes {} leather and begins a set",
                faction.getName(), cost);
        return true;
    }

    /** Play one beat: fetch the leather, hammer it out, dye it, or fit the piece. */
    private static void beat(ServerLevel level, FactionData faction, StructureSlot slot, int beat) {
        switch (beat % STAGES) {
            case 1 -> {} // fetch: the props show it
            case 2 -> {
                // Shape: the hammer rings on the anvil, sparks flying.
                var anvil = stations(level, faction, slot).anvil();
                if (anvil != null) {
                    level.m_5594_(null, anvil, SoundEvents.f_11671_,
                            SoundSource.BLOCKS, 0.8F, 1.0F);
                    double ax = anvil.m_123341_() + 0.5, ay = anvil.m_123342_() + 1.0, az = anvil.m_123343_() + 0.5;
                    level.m_8767_(ParticleTypes.f_123797_, ax, ay, az,
                            14, 0.25, 0.15, 0.25, 0.35);
                    level.m_8767_(ParticleTypes.f_175834_, ax, ay, az,
                            4, 0.15, 0.1, 0.15, 0.02);
                    level.m_8767_(ParticleTypes.f_123762_, ax, ay + 0.2, az,
                            3, 0.1, 0.05, 0.1, 0.01);
                }
            }
            case 3 -> {
                // Dye: a splash in the cauldron, one layer clearing.
                var caul = stations(level, faction, slot).cauldron();
                if (caul != null) {
                    level.m_5594_(null, caul, SoundEvents.f_11937_,
                            SoundSource.BLOCKS, 0.7F, 1.0F);
                    level.m_8767_(ParticleTypes.f_123796_, caul.m_123341_() + 0.5, caul.m_123342_() + 1.0,
                            caul.m_123343_() + 0.5, 12, 0.2, 0.1, 0.2, 0.01);
                    // Beat / STAGES is the zero-based piece, so only the third piece (index 2)
                    // skips the drop. Of the three layers poured at the start, pieces 0, 1 and 3
                    // each take one (3, 2, 1, then empty), and the fit of piece 3 refills the
                    // cauldron.
                    if (beat / STAGES != PIECES - 2) { // the third piece leaves the level unchanged
                        lowerCauldron(level, caul);
                    }
                }
            }
            default -> {
                // Fit: the finished piece mounts on the stand.
                int piece = Math.min(PIECES, beat / STAGES) - 1;
                showPiece(level, faction, slot, piece);
                var stand = stand(level, faction, slot);
                if (stand != null) {
                    level.m_5594_(null, stand.m_20183_(),
                            SoundEvents.f_11678_, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                if (piece == PIECES - 1) refillCauldron(level, faction, slot);
            }
        }
    }

    /**
     * Keep the forge props in step with the beat - continuously, not just at beat
     * changes. During the fetch beat the barrel is open for its first third, after
     * which the furnaces are lit for the rest of the beat; at any other time both
     * stay closed and dark.
     */
    private static void updateProps(ServerLevel level, FactionData faction, StructureSlot slot,
                                    int ticks, int step) {
        // Ticks past the set (the handover wait, or a held set) stay at its end, so the props
        // stay closed and dark rather than wrapping to early beats.
        int withinSet = Math.min(ticks, STAGES * PIECES * step);
        int beat = withinSet / step;
        int intoBeat = withinSet % step;
        // The index is the last fired beat, so index 1 covers ticks step to 2 * step, right after
        // fetch beat 1 fires. Example with step 90: ticks 90 to 119 open the barrel, and ticks 120
        // to 179 light the furnaces.
        boolean fetching = beat % STAGES == 1; // fetch beat: leather moves to the forge
        boolean atForge = fetching && intoBeat >= step / 3;
        // Both setters change only blocks whose state differs, so calling them on every visible
        // tick causes no repeated updates or sounds.
        setBarrel(level, faction, slot, fetching && !atForge); // closes as the smith moves to the forge
        setFurnaces(level, faction, slot, atForge);            // lit only for the rest of the fetch
    }

    /** The last piece is done: hand the whole set to the first waiting warrior. */
    private static void deliver(ServerLevel level, FactionData faction, StructureSlot slot,
                                boolean visible) {
        // Looked up again rather than remembered from begin, so the set goes to whoever is first
        // in line at handover.
        RecruitUnit recipient = nextInLine(faction);
        if (recipient == null) {
            // Nobody needs it right now: hold the finished set and try again later.
            slot.setSmithTicks(setTicks(slot) + HANDOVER_TICKS);
            return;
        }
        // The live body, if loaded, is passed along with the unit.
        AbstractRecruitEntity live = liveEntity(level, faction, recipient);
        // Tier 1 matches the pieces shown on the stand, which come from GearTiers.armour(1, ...).
        RecruitGear.grantArmour(recipient, live, 1);

        // The forge goes quiet and the worked pieces are cleared as the set is carried off.
        clearStand(level, faction, slot);
        slot.setSmithActive(false);
        slot.setSmithTicks(0);
        setFurnaces(level, faction, slot, false);
        setBarrel(level, faction, slot, false);

        if (visible) {
            var stand = stand(level, faction, slot);
            if (stand != null) {
                level.m_8767_(ParticleTypes.f_123810_, stand.m_20185_(), stand.m_20186_() + 1.0,
                        stand.m_20189_(), 30, 0.3, 0.5, 0.3, 0.02);
                level.m_5594_(null, stand.m_20183_(),
                        SoundEvents.f_11678_, SoundSource.BLOCKS, 1.0F, 0.8F);
            }
            // And the recipient, if their body is loaded.
            if (live != null) {
                level.m_8767_(ParticleTypes.f_123810_, live.m_20185_(), live.m_20186_() + 1.0,
                        live.m_20189_(), 20, 0.3, 0.5, 0.3, 0.02);
                level.m_5594_(null, live.m_20183_(),
                        SoundEvents.f_12275_, SoundSource.NEUTRAL, 0.6F, 1.4F);
            }
        }
        RecruitsVillages.LOGGER.info("Faction '{}': a set of leather armour is issued to a {}",
                faction.getName(), recipient.getRole() == RecruitUnit.ROLE_LEADER ? "leader"
                : recipient.getRole() == RecruitUnit.ROLE_GUARD ? "royal guard" : "soldier");
    }

    /**
     * The warrior first in line for a set: the first unit on the merit list not
     * yet in armour.
     */
    @Nullable
    private static RecruitUnit nextInLine(FactionData faction) {
        for (RecruitUnit unit : Parties.byMerit(faction)) {
            // An armour tier below 1 means no armour. Merit order decides who is first.
            if (unit.getArmourTier() < 1) return unit;
        }
        return null;
    }

    /** The faction's built and manned smithy, if any. */
    @Nullable
    public static StructureSlot smithOf(FactionData faction) {
        for (StructureSlot slot : faction.getStructures()) {
            // Unlike advance, this does not require isPlaced, and it returns only the first match.
            // restore and claimStand check isPlaced themselves.
            if (slot.isBuilt() && slot.isWorkerAssigned() && "armoursmith".equals(slot.getType())) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Length of one beat, in ticks: the configured seconds, one second shorter
     * per worker level above the first, never under one second.
     */
    public static int stepTicks(StructureSlot slot) {
        int seconds = RecruitsVillagesConfig.SMITH_STEP_SECONDS.get();
        // Example with 5 configured seconds: level 1 gives 100 ticks, level 3 gives 60, and any
        // level of 5 or more gives the one-second floor of 20 ticks.
        seconds = Math.max(1, seconds + 1 - Jobs.levelOf(slot));
        return seconds * 20;
    }

    /** Length of a full set: sixteen beats at the set's step (or the current step if none is stored). */
    public static int setTicks(StructureSlot slot) {
        // Prefers the step stored at begin. Before any set it falls back to the step the worker's
        // current level would give.
        return STAGES * PIECES * Math.max(1, slot.getSmithStepTicks() > 0
                ? slot.getSmithStepTicks() : stepTicks(slot));
    }

    /** Pieces of the active set finished so far (0-4). */
    public static int currentPiece(StructureSlot slot) {
        if (!slot.isSmithActive()) return 0;
        int step = Math.max(1, slot.getSmithStepTicks());
        // Piece p is fitted at tick (4p + 4) * step, so this count equals the pieces the stand
        // shows.
        return Math.min(PIECES, slot.getSmithTicks() / (STAGES * step));
    }

    /** The leather piece at the given position in the 4-piece cycle. */
    public static Item pieceItem(int piece) {
        Item item = GearTiers.armour(1,
                ORDER[Math.max(0, Math.min(ORDER.length - 1, piece))]);
        // Clamps any piece into 0 to 3, and falls back to Items.f_42454_ when GearTiers gives no
        // item.
        return item == null ? Items.f_42454_ : item;
    }

    public static int piecesPerSet() {
        return PIECES;
    }

    /**
     * Restore the forge on world load: clears the station cache and re-shows
     * the pieces forged so far for an active set.
     */
    public static void restore(ServerLevel level, FactionData faction) {
        var slot = smithOf(faction);
        if (slot == null || !slot.isPlaced()) return;
        // Drops the cached scan so the stations and the stand are found again in the loaded world.
        STATIONS.remove(slot.getId());
        clearStand(level, faction, slot);
        // An inactive smith is left with an empty stand. Otherwise only the pieces whose fit beat
        // has passed are shown again.
        int done = slot.isSmithActive() ? currentPiece(slot) : 0;
        for (int piece = 0; piece < done; piece++) {
            showPiece(level, faction, slot, piece);
        }
        // Props restore fully dark - the next visible tick sets them to the beat.
        setFurnaces(level, faction, slot, false);
        setBarrel(level, faction, slot, false);
    }

    /** Claim the armour stand in the faction's smithy footprint. */
    public static void claimStand(ServerLevel level, FactionData faction) {
        var slot = smithOf(faction);
        if (slot == null || !slot.isPlaced()) return;
        // Has an effect only when nothing is cached for the slot yet. If a result is cached, it is
        // returned and no stand is tagged.
        stations(level, faction, slot); // scanning claims the first stand found
    }

    /** Whether a stand carries the smith-stand marker. */
    public static boolean isSmithStand(Entity entity) {
        // Matches any stand tagged by claimStand, whichever faction's id the tag holds.
        return entity instanceof ArmorStand
                && entity.getPersistentData().m_128403_(STAND_TAG);
    }

    /** Put a piece on the armour stand. */
    private static void showPiece(ServerLevel level, FactionData faction, StructureSlot slot, int piece) {
        var stand = stand(level, faction, slot);
        // Out-of-range pieces and a missing stand are ignored. A null item from GearTiers leaves
        // that slot as it is.
        if (stand == null || piece < 0 || piece >= ORDER.length) return;
        var item = GearTiers.armour(1, ORDER[piece]);
        if (item != null) {
            stand.m_8061_(ORDER[piece], new ItemStack(item));
        }
    }

    private static void clearStand(ServerLevel level, FactionData faction, StructureSlot slot) {
        var stand = stand(level, faction, slot);
        if (stand == null) return;
        for (EquipmentSlot s : ORDER) stand.m_8061_(s, ItemStack.f_41583_);
    }

    /**
     * Light or cool the forge furnaces. Furnaces show their fire in their own
     * block state, so the visibility is a property flip; the flag mask skips the
     * neighbour cascade since nothing is being placed or removed.
     */
    private static void setFurnaces(ServerLevel level, FactionData faction, StructureSlot slot,
                                    boolean lit) {
        boolean sound = false;
        for (BlockPos pos : stations(level, faction, slot).furnaces()) {
            BlockState s = level.m_8055_(pos);
            // Skips positions that no longer carry the lit property, since cached positions are
            // not rescanned when blocks change. Also skips furnaces that are already in the wanted
            // state.
            if (s.m_61138_(BlockStateProperties.f_61443_) && s.m_61143_(BlockStateProperties.f_61443_) != lit) {
                level.m_7731_(pos, s.m_61124_(BlockStateProperties.f_61443_, lit), FLAGS);
                if (lit && !sound) { // the forge catches with one sound
                    level.m_5594_(null, pos, SoundEvents.f_11715_, SoundSource.BLOCKS, 0.9F, 1.0F);
                    sound = true;
                }
            }
        }
    }

    /** Open or close the leather barrel. */
    private static void setBarrel(ServerLevel level, FactionData faction, StructureSlot slot, boolean open) {
        BlockPos pos = stations(level, faction, slot).barrel();
        if (pos == null) return;
        BlockState s = level.m_8055_(pos);
        // The sound plays only on an actual change, so repeated calls with the same state stay
        // silent.
        if (s.m_61138_(BarrelBlock.f_49043_) && s.m_61143_(BarrelBlock.f_49043_) != open) {
            level.m_7731_(pos, s.m_61124_(BarrelBlock.f_49043_, open), FLAGS);
            level.m_5594_(null, pos, open ? SoundEvents.f_11725_ : SoundEvents.f_11724_,
                    SoundSource.BLOCKS, 0.8F, 1.0F);
        }
    }

    /** Lower the dye cauldron by one layer; at the last layer it empties until refilled. */
    private static void lowerCauldron(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Acts only on the layered block. Once drained to the plain block it stays empty until
        // refillCauldron.
        if (!s.m_60713_(Blocks.f_152476_)) return; // already dry until the next refill
        int layer = s.m_61143_(LayeredCauldronBlock.f_153514_);
        // At one layer the next drop swaps in the plain block, which CAULDRON still matches, so
        // the cached position stays valid.
        BlockState to = layer <= 1 ? Blocks.f_50256_.m_49966_()
                : s.m_61124_(LayeredCauldronBlock.f_153514_, layer - 1);
        level.m_7731_(pos, to, FLAGS);
    }

    /** Fill the dye cauldron at the start of a set (and again after the 4th piece). */
    private static void refillCauldron(ServerLevel level, FactionData faction, StructureSlot slot) {
        BlockPos pos = stations(level, faction, slot).cauldron();
        if (pos == null) return;
        // Always sets three layers, whatever the current level is.
        level.m_7731_(pos, Blocks.f_152476_.m_49966_()
                .m_61124_(LayeredCauldronBlock.f_153514_, 3), FLAGS);
        level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 0.6F, 1.0F);
    }

    /**
     * Where the smith should stand for the upcoming beat - barrel or furnace for
     * the fetch, anvil to shape, cauldron to dye, armour stand to fit
     * ({@code null} when no set runs or the station is missing).
     */
    @Nullable
    public static BlockPos stationFor(ServerLevel level, FactionData faction, StructureSlot slot) {
        if (!slot.isSmithActive()) return null;
        int step = Math.max(1, slot.getSmithStepTicks());
        // Look past the current beat so the smith is already walking to the
        // next station before its beat starts.
        int ahead = slot.getSmithTicks() + WALK_LOOKAHEAD;
        // Wraps into the 16 beats of a set. Example with step 100 at tick 150: looking 60 ahead
        // gives 210, beat index 2, so the smith heads for the anvil while the fetch still runs.
        int withinSet = ahead % (STAGES * PIECES * step);
        int beat = withinSet / step;
        int intoBeat = withinSet % step;
        var stations = stations(level, faction, slot);
        BlockPos spot = switch (beat % STAGES) {
            // Fetch: the barrel first, then the furnace for the rest of the beat.
            case 1 -> intoBeat < step / 3 ? stations.barrel() : firstFurnace(stations);
            case 2 -> stations.anvil();
            case 3 -> stations.cauldron();
            default -> {
                var stand = stand(level, faction, slot);
                // Falls back to the anvil when there is no stand. Index 0, which also covers the
                // start of a set, lands here.
                yield stand != null ? stand.m_20183_() : stations.anvil();
            }
        };
        // Stand on the floor beside the tool, not in it.
        return spot == null ? null : besideTool(level, spot);
    }

    /** An open floor tile next to a tool, or the tool's own position if none is free. */
    private static BlockPos besideTool(ServerLevel level, BlockPos tool) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos side = tool.m_121945_(dir);
            if (standable(level, side)) return side;
        }
        // Returns the tool's own position when no neighbour is standable.
        return tool;
    }

    private static boolean standable(ServerLevel level, BlockPos pos) {
        // The block below must pass m_60804_, and the blocks at feet and head height must not.
        return level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())
                && !level.m_8055_(pos).m_60804_(level, pos)
                && !level.m_8055_(pos.m_7494_()).m_60804_(level, pos.m_7494_());
    }

    @Nullable
    private static BlockPos firstFurnace(Stations stations) {
        return stations.furnaces().isEmpty() ? null : stations.furnaces().get(0);
    }

    /** The unit's live body, if it is loaded and alive. */
    @Nullable
    private static AbstractRecruitEntity liveEntity(
            ServerLevel level, FactionData faction, RecruitUnit unit) {
        UUID uuid = MaterializationManager.entityIdForUnit(faction.getId(), unit.getId());
        // Null when no entity is mapped to the unit, it isn't loaded, it isn't a recruit, or
        // m_6084_() is false.
        if (uuid != null && level.m_8791_(uuid)
                instanceof AbstractRecruitEntity recruit
                && recruit.m_6084_()) {
            return recruit;
        }
        return null;
    }

    // ---- station scanning -------------------------------------------------------

    /** Barrel, anvil, cauldron and furnaces near the smith's placed footprint, scanned once and cached. */
    private static Stations stations(ServerLevel level, FactionData faction, StructureSlot slot) {
        Stations cached = STATIONS.get(slot.getId());
        if (cached != null) return cached;
        AABB box = footprintBox(level, faction, slot);
        // Several stands in the footprint would be ambiguous, so the first one found wins.
        List<ArmorStand> stands = box == null ? List.of()
                : level.m_45976_(ArmorStand.class, box);
        if (!stands.isEmpty()) {
            // Only the first stand is tagged and recorded. Any others in the box are left
            // untouched.
            claimStand(stands.get(0), faction);
        }
        Stations found = new Stations(
                find(level, faction, slot, BARREL), find(level, faction, slot, ANVIL),
                find(level, faction, slot, CAULDRON), findAll(level, faction, slot, FURNACE),
                stands.isEmpty() ? null : stands.get(0).m_20148_());
        // Cached even when props are missing, so a null position stays null until restore clears
        // the entry.
        STATIONS.put(slot.getId(), found);
        return found;
    }

    /** Mark a stand as this faction's smith stand (and pin it in place). */
    private static void claimStand(ArmorStand stand, FactionData faction) {
        stand.getPersistentData().m_128362_(STAND_TAG, faction.getId());
        stand.m_20331_(true); // props don't break under interaction
        stand.m_20242_(true); // no gravity: the stand stays where it is
    }

    @Nullable
    private static ArmorStand stand(
            ServerLevel level, FactionData faction, StructureSlot slot) {
        // The stand is held by UUID and looked up on each call, so an unloaded or removed stand
        // yields null and its effects are skipped.
        UUID uuid = stations(level, faction, slot).stand();
        return uuid != null && level.m_8791_(uuid)
                instanceof ArmorStand stand ? stand : null;
    }

    @Nullable
    private static BlockPos find(ServerLevel level, FactionData faction, StructureSlot slot,
                                 Predicate<BlockState> match) {
        List<BlockPos> found = scan(level, faction, slot, match, true);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<BlockPos> findAll(ServerLevel level, FactionData faction,
                                          StructureSlot slot, Predicate<BlockState> match) {
        return scan(level, faction, slot, match, false);
    }

    /** Scan the smith's footprint plus a ring of surroundings. */
    private static List<BlockPos> scan(ServerLevel level, FactionData faction, StructureSlot slot,
                                       Predicate<BlockState> match, boolean first) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos origin = StructurePlacer.positionOf(faction, slot);
        if (origin == null) return found;
        Vec3i size = StructurePlacer.footprintOf(level, slot.getType());
        // Half the larger horizontal size plus one, centred on origin. Example: a footprint 7 wide
        // and 9 deep gives pad 5, an 11 by 11 column area.
        int pad = Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans from one layer below the origin to one above the height. Y is the outer loop, then
        // x, then z, so find returns the lowest match first.
        for (int y = -1; y <= size.m_123342_() + 1; y++) {
            for (int x = -pad; x <= pad; x++) {
                for (int z = -pad; z <= pad; z++) {
                    cursor.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
                    if (match.test(level.m_8055_(cursor))) {
                        found.add(cursor.m_7949_());
                        if (first) return found;
                    }
                }
            }
        }
        return found;
    }

    @Nullable
    private static AABB footprintBox(ServerLevel level, FactionData faction, StructureSlot slot) {
        BlockPos origin = StructurePlacer.positionOf(faction, slot);
        if (origin == null) return null;
        Vec3i size = StructurePlacer.footprintOf(level, slot.getType());
        int pad = Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1;
        // Uses the same extents as scan, so stands are looked for in the same area as the blocks.
        return new AABB(origin.m_123341_() - pad, origin.m_123342_() - 1, origin.m_123343_() - pad,
                origin.m_123341_() + pad, origin.m_123342_() + size.m_123342_() + 1, origin.m_123343_() + pad);
    }
}
