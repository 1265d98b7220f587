package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.sim.Economy;
import com.prinevex.recruitsvillages.sim.Jobs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

/**
 * Stamps faction buildings into the world as <b>real</b> block structures.
 *
 * <p>Each type is a structure template {@code recruitsvillages:<type>}. When the template
 * is present it is stamped in ({@code StructureTemplate}); when it is absent a small
 * <b>placeholder</b> of coloured blocks is placed instead, so the mod still functions
 * with no structures installed at all.</p>
 *
 * <p>Placement is idempotent: a slot built but not yet {@link StructureSlot#isPlaced()}
 * is stamped into the world and marked placed once. A slot re-raised at a recorded spot
 * has its old mass wiped first by {@link #clearOldBuilding} so it doesn't get trapped
 * around the new footprint.</p>
 */
public final class StructurePlacer {

    /** Block-update flags for our stamps: notify clients, but no neighbour-change cascades. */
    private static final int PLACE_FLAGS = 2;
    /** Placeholder footprint (5×4×5). */
    private static final Vec3i PLACEHOLDER_SIZE = new Vec3i(5, 4, 5);
    /** Width of a main street. */
    private static final int ROAD_WIDTH = 3;
    /** Width of the spur that leads up to a house door. */
    private static final int HOUSE_SPUR_WIDTH = 2;
    /** How far each gate stub runs out from the town hall before streets branch off it. */
    private static final int HALL_STUB = 4;
    /** Minimum distance a road joins in front of a door. */
    private static final int DOOR_STANDOFF = 3;
    /** Trailing steps of a road that are left ungraded. */
    private static final int DOOR_UNGRADED = 3;
    /** Clearance a detour keeps from the wall it routes around. */
    private static final int DETOUR_GAP = 3;
    /** Margin added around every building footprint that roads keep clear of. */
    private static final int PATH_CLEARANCE = 1;
    /** Air blocks of headroom cleared above a paved path. */
    private static final int PATH_HEADROOM = 3;
    /**
     * The template name of the lamp post, which also gives its footprint.
     */
    private static final String LAMPPOST = "lamppost";
    /**
     * The deepest fill under a lamp post below its top layer.
     */
    private static final int LAMP_FOUNDATION_MAX = 4;
    /**
     * Cap on how far hasLampNear looks for a lantern already standing.
     */
    private static final int LAMP_SCAN_RADIUS = 10;
    /**
     * Road lines shorter than this get no lamps.
     */
    private static final int LAMP_MIN_RUN = 8;
    /**
     * Steps between lamp candidates along a line.
     */
    private static final int LAMP_STRIDE = 3;
    /**
     * Most a lamp footprint's ground may differ from its centre.
     */
    private static final int LAMP_MAX_VARIANCE = 2;
    /** How far down a road looks through overhanging cover for real ground. */
    private static final int OVERHANG_MAX = 24;
    /** Deepest fill under a path that crosses liquid. */
    private static final int EMBANKMENT_MAX = 16;
    /** Deepest fill under a path on dry ground. */
    private static final int DRY_FILL_MAX = 3;
    /** Cap on logs collected from a single tree. */
    private static final int TREE_LOG_MAX = 4096;
    /** How far leaves reach from the log that owns them. */
    private static final int LEAF_MAX_DIST = 7;

    /** Colour of the placeholder block for each type (only shown while no template exists). */
    private static BlockState placeholderBlock(String type) {
        // An unknown type gets the default colour.
        return switch (type) {
            case "town_hall" -> Blocks.f_50074_.m_49966_();
            case "house" -> Blocks.f_50705_.m_49966_();
            case "farm" -> Blocks.f_50335_.m_49966_();
            case "barracks" -> Blocks.f_50222_.m_49966_();
            case "market" -> Blocks.f_50268_.m_49966_();
            default -> Blocks.f_50076_.m_49966_();
        };
    }

    /**
     * Place every not-yet-placed, paid-for building in the faction. Dispatches by
     * {@link FactionData#isTerrainFit()}: the terrain-fit placement, or the flat grid
     * ({@link #syncFlatGrid}).
     */
    public static void syncStructures(ServerLevel level, FactionData faction) {
        // A pass without effects also always redraws the paths.
        syncStructures(level, faction, false);
    }

    /** @param withEffects whether newly raised buildings play the rise effect. */
    public static void syncStructures(ServerLevel level, FactionData faction, boolean withEffects) {
        // This must run before placement, so a mine reset to unplaced is rebuilt in this same
        // pass.
        markOutgrownBuildings(faction);
        boolean dirty = faction.isTerrainFit() ? syncTerrainFit(level, faction, withEffects) : syncFlatGrid(level, faction, withEffects);
        // Paths are redrawn whenever something was placed, and always on a pass without
        // effects, so existing villages show their streets.
        if (dirty || !withEffects) drawPaths(level, faction);
        // Placed positions must be persisted, or a building re-hunts its spot every session.
        if (dirty) LivingVillagesSavedData.get(level).m_77762_();
    }

    /**
     * Grow the mine to match the level its work has reached. The first level (0 → 1)
     * only records the new tier; every later level marks the mine unplaced, so it is
     * rebuilt at the larger design and dug out again by {@link MineShaft}.
     */
    private static void markOutgrownBuildings(FactionData faction) {
        for (StructureSlot slot : faction.getStructures()) {
            if (!slot.isBuilt() || !slot.isPlaced() || !"mine".equals(slot.getType())) continue;
            int level = Jobs.levelOf(slot);
            if (slot.getTier() == level) continue;

            // Going from tier 0 to level 1 only records the tier. Every later change of level
            // rebuilds the mine.
            if (slot.getTier() == 0 && level == 1) {
                // The finished mine already is the level-1 design: nothing is rebuilt.
                slot.setTier(1);
                continue;
            }

            slot.setTier(level);
            slot.setPlaced(false);
            RecruitsVillages.LOGGER.info("Faction '{}': the mine is being dug out to level {}",
                    faction.getName(), level);
        }
    }

    /**
     * Flat-world placement: one building per grid cell around the centre, in slot order
     * (town hall at the centre), on a plot flattened once.
     */
    private static boolean syncFlatGrid(ServerLevel level, FactionData faction, boolean withEffects) {
        BlockPos center = faction.getCenterPos();
        boolean dirty = false;
        List<StructureSlot> unplaceableHouses = new ArrayList<>();
        if (!faction.isPlotPrepared()) {
            flatten(level, center);
            faction.setPlotPrepared(true);
            dirty = true;
        }
        int spacing = RecruitsVillagesConfig.STRUCTURE_SPACING.get();
        // Every non-town-hall slot owns a cell, built or not. The index below advances for each
        // one, so a slot keeps its cell while earlier slots are still unbuilt. Removing a slot
        // shifts the cells of every later slot that has no recorded spot.
        int nonTownHall = (int) faction.getStructures().stream()
                .filter(s -> !s.getType().equals("town_hall")).count();
        List<int[]> cells = gridCells(nonTownHall);
        int gridIndex = 0;

        for (StructureSlot slot : faction.getStructures()) {
            boolean isTownHall = slot.getType().equals("town_hall");
            int x, z;
            Direction front; // the way this building's front should look (see rotationToFace)
            if (isTownHall) { // the centre building anchors the square
                x = center.m_123341_(); z = center.m_123343_();
                front = authoredFacing("town_hall");
            } else {
                int[] cell = cells.get(gridIndex++);
                x = center.m_123341_() + cell[0] * spacing;
                z = center.m_123343_() + cell[1] * spacing;
                // Natural orientation turns each building toward the nearest axis instead of
                // all of them facing the village centre.
                front = RecruitsVillagesConfig.NATURAL_ORIENTATION.get()
                        ? facingNearestAxis(cell[0], cell[1]) : towardTownHall(cell[0], cell[1]);
            }
            Rotation rotation = rotationToFace(templateOf(slot), front);

            if (slot.isBuilt() && !slot.isPlaced()) {
                slot.setFacing(front.m_122416_());
                // The grid cell may lie on chunks the faction does not hold and cannot claim:
                // houses are dropped (see reconcileUnplaceableHouses), everything else waits.
                if (!fundChunks(level, faction, x, z, footprintOf(level, slot.getType()))) {
                    if (slot.getType().equals("house")) {
                        unplaceableHouses.add(slot);
                    }
                    continue;
                }
                BlockPos pos = new BlockPos(x, center.m_123342_(), z);
                // The old mass must go before the new stamp. Clearing after the stamp would wipe
                // the new building.
                if (slot.hasPlacedPos()) clearOldBuilding(level, slot, pos); // rebuild: wipe the OLD shape first
                Vec3i size = placeStructure(level, pos, templateOf(slot), rotation);
                MineShaft.dig(level, faction, slot, pos, size);
                slot.setPlaced(true);
                // The Y is the centre's, so every flat-grid building sits at the hall's height.
                slot.setPlacedPos(x, center.m_123342_(), z);
                dirty = true;
                if (withEffects) LiveEffects.structureRaised(level, pos, size);
                RecruitsVillages.LOGGER.info("Placed '{}' for faction '{}' at {}",
                        slot.getType(), faction.getName(), pos.m_123344_());
            }
        }
        // A house the grid could not place must not keep counting toward the house limit.
        if (reconcileUnplaceableHouses(faction, unplaceableHouses)) dirty = true;
        return dirty;
    }

    /**
     * Terrain-fit placement: grade a plot for the town hall, then station each subsequent
     * building in a terrain-fit spot near it via {@link #searchSpot}. Each placed footprint
     * is recorded so the next search keeps clear of it, and each placed cell is persisted
     * so buildings stay put across restarts.
     */
    private static boolean syncTerrainFit(ServerLevel level, FactionData faction, boolean withEffects) {
        BlockPos center = faction.getCenterPos();
        boolean dirty = false;
        List<StructureSlot> unplaceableHouses = new ArrayList<>();
        // Footprints already in the ground (seeded from buildings placed in a previous run).
        List<Placed> occupied = new ArrayList<>();
        for (StructureSlot s : faction.getStructures()) {
            // The seed includes slots that are only reserved (spot recorded, not placed), so no
            // other building takes their spot.
            if (s.hasPlacedPos()) occupied.add(new Placed(s.getPlacedX(), s.getPlacedZ(), half(footprintOf(level, templateOf(s)))));
        }
        int gap = RecruitsVillagesConfig.BUILDING_GAP.get();
        int maxR = RecruitsVillagesConfig.VILLAGE_BUILD_RADIUS.get();

        for (StructureSlot slot : faction.getStructures()) {
            if (!slot.isBuilt() || slot.isPlaced()) continue;
            // Sized by the design that is stamped, which for a house or mine is a variant's.
            Vec3i footprint = footprintOf(level, templateOf(slot));
            int fHalf = half(footprint);
            boolean hadPos = slot.hasPlacedPos();

            int px, pz, padY;
            if (slot.getType().equals("town_hall")) {
                px = center.m_123341_(); pz = center.m_123343_();
                padY = localGroundY(level, px, pz, footprint);
            } else if (hadPos) {
                // Re-raising an already-located building (rebuild, or a restart before it finished).
                px = slot.getPlacedX(); pz = slot.getPlacedZ(); padY = slot.getPlacedY();
            } else {
                // This seed comes from the slot id alone, so a slot that is not yet placed retries
                // the same search order every pass.
                long seed = slot.getId().getMostSignificantBits() ^ slot.getId().getLeastSignificantBits();
                int[] spot = searchSpot(level, faction, center, footprint, fHalf, occupied, gap, maxR, seed);
                if (spot == null) {
                    if (slot.getType().equals("house")) {
                        // No room left: the reconcile below caps the houses to what stands.
                        unplaceableHouses.add(slot);
                    } else {
                        RecruitsVillages.LOGGER.info("Faction '{}': no valid spot yet for a {} within {} blocks; retrying later",
                                faction.getName(), slot.getType(), maxR);
                    }
                    continue;
                }
                px = spot[0]; pz = spot[1];
                padY = localGroundY(level, px, pz, footprint);
            }

            if (!fundChunks(level, faction, px, pz, footprint)) {
                // The footprint reaches chunks this faction cannot claim. A new house is
                // dropped; anything else keeps its spot reserved and waits.
                if (slot.getType().equals("house") && !hadPos) { unplaceableHouses.add(slot); continue; }
                if (!hadPos) {
                    slot.setPlacedPos(px, padY, pz); // remember the spot, so it is not re-hunted
                    occupied.add(new Placed(px, pz, fHalf));
                    dirty = true;
                }
                continue;
            }
            // Grading is given the occupied footprints, so tree clearing and ramps never cut into
            // a neighbour.
            fitPad(level, px, pz, padY, footprint, occupied);

            Direction front;
            if (slot.getType().equals("town_hall")) front = authoredFacing("town_hall");
            else if (RecruitsVillagesConfig.NATURAL_ORIENTATION.get()) {
                // Natural: face the nearest axis, so the building reads as built square to the village.
                front = facingNearestAxis(px - center.m_123341_(), pz - center.m_123343_());
            } else {
                // Classic: face the town hall.
                front = towardTownHall(px - center.m_123341_(), pz - center.m_123343_());
            }
            slot.setFacing(front.m_122416_());
            Rotation rotation = rotationToFace(templateOf(slot), front);
            BlockPos pos = new BlockPos(px, padY, pz);
            if (hadPos) clearOldBuilding(level, slot, pos); // rebuild: wipe the OLD shape first

            Vec3i size = placeStructure(level, pos, templateOf(slot), rotation);
            MineShaft.dig(level, faction, slot, pos, size);
            slot.setPlaced(true);
            slot.setPlacedPos(px, padY, pz);
            // A slot that had a spot was already seeded into occupied above.
            if (!hadPos) occupied.add(new Placed(px, pz, fHalf));
            dirty = true;
            if (withEffects) LiveEffects.structureRaised(level, pos, size);
            RecruitsVillages.LOGGER.info("Placed '{}' for faction '{}' at {}",
                    slot.getType(), faction.getName(), pos.m_123344_());
        }
        // A house this village could not site or pay for leaves the books, same as the flat grid.
        if (reconcileUnplaceableHouses(faction, unplaceableHouses)) dirty = true;
        return dirty;
    }

    /** A placed footprint (centre cell + half-size) used to keep the next building clear of it. */
    private record Placed(int x, int z, int half) {}

    /** Half-size of a footprint on its largest horizontal axis. */
    private static int half(Vec3i size) { return Math.max(size.m_123341_(), size.m_123343_()) / 2; }

    /**
     * Walk outward in rings of growing radius around the centre until a spot is clear of every
     * placed footprint, on ground level enough, and claimable by the faction.
     */
    @Nullable
    private static int[] searchSpot(ServerLevel level, FactionData faction, BlockPos center, Vec3i footprint, int fHalf,
                                    List<Placed> occupied, int gap, int maxR, long seed) {
        // The seed is the XOR of the two halves of the id, the same one frontOf uses. The same
        // slot always starts its search at the same angle.
        Random rng = new Random(seed); // a stable, per-building start angle — deterministic across restarts
        double angle0 = rng.nextDouble() * Math.PI * 2;
        // Example: with fHalf 3 and gap 4, the search starts at radius 7, the arc
        // step is 10, and the first ring tries max(6, round(4.4)) = 6 angles. It returns null at
        // once when maxR is below startR.
        int startR = Math.max(fHalf + 4, 6); // just clear of the town hall's own footprint
        int arc = Math.max(4, fHalf * 2 + gap); // ring step ≈ this building's footprint + the gap
        for (int r = startR; r <= maxR; r += 4) {
            int steps = Math.max(6, (int) Math.round(2 * Math.PI * r / arc));
            for (int i = 0; i < steps; i++) {
                double a = angle0 + 2 * Math.PI * i / steps;
                int x = center.m_123341_() + (int) Math.round(r * Math.cos(a));
                int z = center.m_123343_() + (int) Math.round(r * Math.sin(a));
                if (spacedFrom(x, z, fHalf, occupied, gap) && validSpot(level, x, z, footprint)
                        && RecruitsFactionBridge.spotClaimable(faction, x, z, footprint)) {
                    return new int[]{x, z};
                }
            }
        }
        return null;
    }

    /**
     * Secure the chunk claim a building needs. Chunks already held cost nothing; the rest
     * are claimed only when the faction is allowed to claim them.
     *
     * @return true when every needed chunk is this faction's, or was just claimed
     */
    private static boolean fundChunks(ServerLevel level, FactionData faction, int cx, int cz, Vec3i footprint) {
        List<ChunkPos> needed = RecruitsFactionBridge.unclaimedChunks(faction, cx, cz, footprint);
        // Chunks already held cost nothing and claim nothing.
        if (needed.isEmpty()) return true; // all this village's own ground
        if (!RecruitsFactionBridge.canClaim(faction, needed)) return false;
        RecruitsFactionBridge.expandClaim(level, faction, needed);
        return true;
    }

    /**
     * Houses this village had no room for: refund what was paid, strike them from the
     * books, and cap the house limit at the houses that actually stand (at least one).
     */
    private static boolean reconcileUnplaceableHouses(FactionData faction, List<StructureSlot> unplaceable) {
        // Only paid houses are refunded, at the build cost plus the land cost. The house limit
        // never drops below one, even when no house stands.
        if (unplaceable.isEmpty()) return false;
        int refund = 0;
        for (StructureSlot h : unplaceable) {
            if (h.isConstructionPaid()) refund += Economy.structureCost(h.getType()) + h.getLandCost();
        }
        faction.setEmeralds(faction.getEmeralds() + refund);
        faction.getStructures().removeAll(unplaceable);
        int fit = (int) faction.getStructures().stream().filter(s -> s.isBuilt() && s.isPlaced() && s.getType().equals("house")).count();
        faction.setHouseLimit(Math.max(1, fit));
        RecruitsVillages.LOGGER.info("Faction '{}' is out of room for houses; capped at {} (dropped {}, refunded {}e)",
                faction.getName(), Math.max(1, fit), unplaceable.size(), refund);
        return true;
    }

    /** True when {@code (x,z)} keeps at least {@code gap} clear of every placed footprint (circle–circle clearance). */
    private static boolean spacedFrom(int x, int z, int fHalf, List<Placed> occupied, int gap) {
        for (Placed p : occupied) {
            // The sum is a long so the square below cannot overflow. For example, half-sizes 3 and
            // 4 with gap 2 need centres at least 9 apart, a squared distance of 81.
            long need = fHalf + p.half() + gap; // centre-distance that leaves the required clearance
            long dx = x - p.x(), dz = z - p.z();
            if (dx * dx + dz * dz < need * need) return false;
        }
        return true;
    }

    /**
     * True when the footprint patch around {@code (cx,cz)} is dry, and the ground under its
     * probes varies by no more than {@link RecruitsVillagesConfig#BUILD_MAX_VARIANCE}.
     */
    private static boolean validSpot(ServerLevel level, int cx, int cz, Vec3i footprint) {
        // The probes sit one block outside the footprint edges. For a 7×7 footprint they are 4 out
        // from the centre on each axis and diagonal.
        int hx = footprint.m_123341_() / 2 + 1, hz = footprint.m_123343_() / 2 + 1;
        int[][] pts = {{0, 0}, {hx, 0}, {-hx, 0}, {0, hz}, {0, -hz}, {hx, hz}, {hx, -hz}, {-hx, hz}, {-hx, -hz}};
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int[] p : pts) {
            int x = cx + p[0], z = cz + p[1];
            int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z); // first air above the surface
            // Any probe whose top surface block holds liquid rejects the spot outright.
            if (!level.m_6425_(new BlockPos(x, top - 1, z)).m_76178_()) return false; // surface is liquid
            int g = terrainGround(level, x, z); // top of the dry terrain (trees ignored)
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        return max - min <= RecruitsVillagesConfig.BUILD_MAX_VARIANCE.get();
    }

    /**
     * The spot a slot was raised at, whichever layout the faction uses. A slot with no
     * recorded spot is placed on the flat grid, so its ring cell is recomputed.
     */
    @Nullable
    public static BlockPos positionOf(FactionData faction, StructureSlot target) {
        // A recorded spot wins under either layout, so a flat-grid building placed once stays put
        // even after later cells shift.
        if (target.hasPlacedPos()) {
            return new BlockPos(target.getPlacedX(), target.getPlacedY(), target.getPlacedZ());
        }
        // Flat-layout slot with no recorded spot: it stands where the ring puts it.
        BlockPos center = faction.getCenterPos();
        int spacing = RecruitsVillagesConfig.STRUCTURE_SPACING.get();
        int nonTownHall = (int) faction.getStructures().stream()
                .filter(s -> !s.getType().equals("town_hall")).count();
        List<int[]> cells = gridCells(nonTownHall);
        int gridIndex = 0;
        // This walk must match the slot order and cell order of syncFlatGrid exactly, or the spot
        // computed here will not be where the slot was stamped. It returns null when target is not
        // in the faction.
        for (StructureSlot slot : faction.getStructures()) {
            if (slot.getType().equals("town_hall")) {
                if (slot == target) return center;
                continue;
            }
            int[] cell = cells.get(gridIndex++);
            if (slot == target) return center.m_7918_(cell[0] * spacing, 0, cell[1] * spacing);
        }
        return null;
    }

    /** The ground spot just outside a building's entrance. */
    public static Vec3 doorstepOf(ServerLevel level, FactionData faction, StructureSlot slot) {
        Entrance door = entranceOf(level, faction, slot);
        return SafeSpawn.onGround(level, door.x(), door.z(), door.y());
    }

    /** A building's entrance: the spot just outside it and the direction it opens toward. */
    public record Entrance(int x, int y, int z, Direction facing) {}

    /**
     * A building's real way in. The wall and lateral offset come from
     * {@code buildingEntrances} (relative to the building's front) plus any
     * {@code entranceFacingShift} keyed by the world side the door lands on.
     */
    public static Entrance entranceOf(ServerLevel level, FactionData faction, StructureSlot slot) {
        BlockPos pos = positionOf(faction, slot);
        BlockPos center = faction.getCenterPos();
        if (pos == null) pos = center;

        Direction front = frontOf(faction, slot);
        // A spec of 4 picks the wall looking toward the town hall, using the same x-first rule as
        // towardTownHall.
        int[] spec = entranceSpec(slot.getType()); // 0 front | 1 back | 2 right | 3 left | 4 nearest
        Direction side = switch (spec[0]) {
            case 1 -> front.m_122424_();
            case 2 -> front.m_122427_();
            case 3 -> front.m_122428_();
            // Whichever wall looks toward the town hall.
            case 4 -> towardTownHall(pos.m_123341_() - center.m_123341_(), pos.m_123343_() - center.m_123343_());
            default -> front;
        };
        // A positive shift moves the door along the wall toward the same turn that a "right" door
        // uses.
        Direction along = side.m_122427_();

        int shift = spec[1] + facingShift(slot.getType(), side);

        // Its footprint as it stands, rotated to face this way.
        Vec3i size = worldFootprint(level, faction, slot);
        // Example: a footprint 9 along x, with a door on an east wall and out 2,
        // puts the door 9/2 + 2 = 6 east of the centre.
        int toWall = (side.m_122434_() == Direction.Axis.X ? size.m_123341_() : size.m_123343_()) / 2 + spec[2];

        int x = pos.m_123341_() + side.m_122429_() * toWall + along.m_122429_() * shift;
        int z = pos.m_123343_() + side.m_122431_() * toWall + along.m_122431_() * shift;
        return new Entrance(x, pos.m_123342_(), z, side);
    }

    /**
     * Lateral shift for a door landing on {@code side}, from {@code entranceFacingShift}
     * entries {@code [type:]direction=blocks}: a type-scoped entry wins over a general one,
     * unlisted sides shift by 0.
     */
    private static int facingShift(String type, Direction side) {
        Integer scoped = null, general = null;
        for (String entry : RecruitsVillagesConfig.ENTRANCE_FACING_SHIFT.get()) {
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            String key = entry.substring(0, eq).trim();
            int colon = key.indexOf(':');
            // Without a colon, colon is -1, so the whole key is read as the direction. A later
            // entry of the same scope overrides an earlier one.
            String forType = colon > 0 ? key.substring(0, colon).trim() : null;
            Direction dir = Direction.m_122402_(key.substring(colon + 1).trim().toLowerCase(Locale.ROOT));
            if (dir != side) continue;
            int value;
            try { value = Integer.parseInt(entry.substring(eq + 1).trim()); }
            catch (NumberFormatException ex) {
                RecruitsVillages.LOGGER.warn("Bad entranceFacingShift entry '{}' — expected [type:]direction=blocks", entry);
                continue;
            }
            if (forType == null) general = value;
            else if (forType.equals(type)) scoped = value;
        }
        return scoped != null ? scoped : general != null ? general : 0;
    }

    /** {@code [side, along, out, reach]} for a type, from {@code buildingEntrances} entries {@code type=side,along,out,reach}. */
    private static int[] entranceSpec(String type) {
        int reach = RecruitsVillagesConfig.PATH_END_OFFSET.get();
        for (String entry : RecruitsVillagesConfig.BUILDING_ENTRANCES.get()) {
            int eq = entry.indexOf('=');
            // The first valid entry for the type wins. A malformed one is logged and the search
            // goes on.
            if (eq <= 0 || !entry.substring(0, eq).trim().equals(type)) continue;
            String[] parts = entry.substring(eq + 1).split(",");
            try {
                int side = switch (parts[0].trim().toLowerCase(Locale.ROOT)) {
                    // An unknown side word means the front.
                    case "back" -> 1; case "right" -> 2; case "left" -> 3; case "nearest" -> 4; default -> 0;
                };
                int along = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                int out = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 2;
                if (parts.length > 3) reach = Integer.parseInt(parts[3].trim());
                // out is never less than 2. reach defaults to pathEndOffset unless the entry gives
                // a fourth value.
                return new int[]{ side, along, Math.max(2, out), reach };
            } catch (NumberFormatException ex) {
                RecruitsVillages.LOGGER.warn("Bad buildingEntrances entry '{}' — expected type=side,along,out,reach", entry);
            }
        }
        return new int[]{ 0, 0, 2, reach };
    }

    private static int entranceReach(String type) {
        return entranceSpec(type)[3];
    }

    /**
     * The way a building faces, as a world direction — read from the slot when it has
     * one, else derived: the town hall from its authored facing, a naturally oriented
     * terrain-fit building by a pick seeded from its id, anything else toward the town hall.
     */
    public static Direction frontOf(FactionData faction, StructureSlot slot) {
        if (slot.hasFacing()) return Direction.m_122407_(slot.getFacing());
        if (slot.getType().equals("town_hall")) return authoredFacing("town_hall");
        if (faction.isTerrainFit() && RecruitsVillagesConfig.NATURAL_ORIENTATION.get()) {
            // The same seed as the spot search gives a stable random front. It is used only until
            // a facing is stored on the slot.
            long seed = slot.getId().getMostSignificantBits() ^ slot.getId().getLeastSignificantBits();
            return Direction.m_122407_(new Random(seed).nextInt(4));
        }
        BlockPos pos = positionOf(faction, slot);
        BlockPos center = faction.getCenterPos();
        if (pos == null) pos = center;
        return towardTownHall(pos.m_123341_() - center.m_123341_(), pos.m_123343_() - center.m_123343_());
    }

    /** A building's footprint as it stands — width and depth swapped for the quarter turns. */
    private static Vec3i worldFootprint(ServerLevel level, FactionData faction, StructureSlot slot) {
        // The stamped design's own size and authored facing, as placement uses them.
        String design = templateOf(slot);
        Vec3i size = footprintOf(level, design);
        Rotation rot = rotationToFace(design, frontOf(faction, slot));
        // A quarter turn swaps width and depth, so 7×9 becomes 9×7.
        boolean quarter = rot == Rotation.CLOCKWISE_90 || rot == Rotation.COUNTERCLOCKWISE_90;
        return quarter ? new Vec3i(size.m_123343_(), size.m_123342_(), size.m_123341_()) : size;
    }

    /**
     * A place a road leads to: its spot, the direction it opens toward, the width of its
     * spur, the index of its building in the wall list (-1 for none), the building's tight
     * walls, and how far out from the wall the road ends.
     */
    private record RoadNode(int x, int z, Direction facing, int spurWidth, int wallIndex, Walls tight, int reach) {}

    /** A road end other roads may branch from. */
    private record Hub(int x, int z) {}

    /** An axis-aligned footprint: centre and half-extents. */
    private record Walls(int x, int z, int hx, int hz) {}

    /**
     * Pave the village road network. Four gates sit on the town hall's walls; every other
     * building's door is joined, closest first, either to an existing road end or to a
     * not-yet-opened gate stub (which first gets its trunk paved). Roads route around the
     * building footprints, and lamp posts are then set along the straight runs.
     */
    private static void drawPaths(ServerLevel level, FactionData faction) {
        if (!RecruitsVillagesConfig.VILLAGE_PATHS.get()) return;
        BlockPos center = faction.getCenterPos();

        // The gates sit on the town hall's footprint, pushed out by its entrance reach.
        Vec3i th = footprintOf(level, "town_hall");
        int hallReach = entranceReach("town_hall");
        // For example, a town hall 11 wide with reach 2 puts its gates 7 blocks from the centre.
        int hx = th.m_123341_() / 2 + hallReach, hz = th.m_123343_() / 2 + hallReach;

        // A half-size of -1 can never contain a cell, because |dx| ≥ 0 > -1.
        Walls none = new Walls(0, 0, -1, -1); // no footprint to route around
        RoadNode[] gates = {
                new RoadNode(center.m_123341_(), center.m_123343_() - hz, Direction.NORTH, ROAD_WIDTH, -1, none, hallReach),
                new RoadNode(center.m_123341_(), center.m_123343_() + hz, Direction.SOUTH, ROAD_WIDTH, -1, none, hallReach),
                new RoadNode(center.m_123341_() + hx, center.m_123343_(), Direction.EAST, ROAD_WIDTH, -1, none, hallReach),
                new RoadNode(center.m_123341_() - hx, center.m_123343_(), Direction.WEST, ROAD_WIDTH, -1, none, hallReach)};

        List<Walls> walls = new ArrayList<>();
        List<RoadNode> doors = new ArrayList<>();
        int hallIndex = -1; // which of walls[] is the town hall's
        Walls hallWalls = none;

        // Gather building footprints + their doors.
        for (StructureSlot s : faction.getStructures()) {
            if (!s.isPlaced()) continue;
            Vec3i size = worldFootprint(level, faction, s);
            Walls tight = new Walls(s.getPlacedX(), s.getPlacedZ(), size.m_123341_() / 2, size.m_123343_() / 2);
            // Roads keep PATH_CLEARANCE off every footprint. The tight walls are kept separately
            // so openFor can cut a door through them.
            walls.add(new Walls(tight.x(), tight.z(), tight.hx() + PATH_CLEARANCE, tight.hz() + PATH_CLEARANCE));
            if (s.getType().equals("town_hall")) {
                hallIndex = walls.size() - 1;
                hallWalls = tight;
            } else {
                Entrance door = entranceOf(level, faction, s);
                doors.add(new RoadNode(door.x(), door.z(), door.facing(), spurWidth(s.getType()), walls.size() - 1, tight, entranceReach(s.getType())));
            }
        }
        if (doors.isEmpty()) return;

        // Each gate's stub end, where its trunk stops and streets branch off.
        Hub[] stubs = new Hub[4];
        boolean[] opened = new boolean[4];
        for (int i = 0; i < 4; i++) {
            stubs[i] = new Hub(gates[i].x() + gates[i].facing().m_122429_() * HALL_STUB,
                    gates[i].z() + gates[i].facing().m_122431_() * HALL_STUB);
        }

        List<Hub> endings = new ArrayList<>(); // road ends new streets may start from
        List<RoadNode> remaining = new ArrayList<>(doors);
        List<List<Step>> network = new ArrayList<>();
        // Each pass links the closest pair of a door and either an existing road end or an
        // unopened gate stub. Road ends are checked first, and the strict < makes them win ties
        // against stubs.
        while (!remaining.isEmpty()) {
            // The closest pair of (road end or unopened gate stub, remaining door).
            RoadNode to = null;
            Hub from = null;
            int gate = -1;
            long best = Long.MAX_VALUE;
            for (RoadNode r : remaining) {
                for (Hub end : endings) {
                    long dist = manhattan(end.x(), end.z(), r.x(), r.z());
                    if (dist < best) { best = dist; from = end; to = r; gate = -1; }
                }
                for (int i = 0; i < 4; i++) {
                    if (opened[i]) continue;
                    long dist = manhattan(stubs[i].x(), stubs[i].z(), r.x(), r.z());
                    if (dist < best) { best = dist; from = stubs[i]; to = r; gate = i; }
                }
            }
            // Once any gate opens, its stub is among the endings, so a pair is always found while
            // doors remain.
            if (to == null || from == null) break;

            if (gate >= 0) {
                // First street off this gate: pave the trunk from the hall wall to the stub.
                List<Step> trunk = new ArrayList<>();
                appendRun(trunk, gates[gate].x(), gates[gate].z(), from.x(), from.z(), ROAD_WIDTH);
                // The whole trunk length is passed as the ungraded tail, so gradeTo is 0 and the
                // trunk follows the ground as read. The hall's walls are opened on the gate axis
                // so the trunk can leave its wall.
                paveLine(level, openFor(walls, hallIndex, hallWalls, gates[gate].facing().m_122434_() == Direction.Axis.X, hallReach),
                        trunk, trunk.size());
                network.add(trunk);
                endings.add(from);
                opened[gate] = true;
            }
            endings.add(drawRoad(level, from, to, walls, network));
            // Each pass removes one door, so the loop runs once per door.
            remaining.remove(to);
        }
        placeLampPosts(level, faction, network, walls);
    }

    /** Set lamp posts beside the straight runs of the road network, alternating sides until one fits. */
    private static void placeLampPosts(ServerLevel level, FactionData faction, List<List<Step>> network,
                                       List<Walls> walls) {
        if (!RecruitsVillagesConfig.VILLAGE_LAMP_POSTS.get()) return;
        int gap = RecruitsVillagesConfig.LAMP_BUILDING_GAP.get();
        int spacing = RecruitsVillagesConfig.LAMP_SPACING.get();
        Vec3i size = footprintOf(level, LAMPPOST);
        int half = Math.max(size.m_123341_(), size.m_123343_()) / 2;
        // The lamp stands two blocks past the road's centre line plus its own half-size. A half of
        // 1 gives an offset of 3.
        int offset = 2 + half; // clear of a road's edge
        List<BlockPos> placed = new ArrayList<>();
        for (List<Step> line : network) {
            if (line.size() < LAMP_MIN_RUN) continue;
            // Candidates stop 2 steps short of either end, so isStraightRun always has room to
            // look.
            for (int i = 2; i < line.size() - 2; i += LAMP_STRIDE) {
                if (!isStraightRun(line, i, 2)) continue;
                Step s = line.get(i);
                boolean alongX = travelAlongX(line, i);
                // The -1 side is tried first, and the first side that fits takes the lamp.
                for (int dir = -1; dir <= 1; dir += 2) {
                    int lx = s.x() + (alongX ? 0 : offset * dir);
                    int lz = s.z() + (alongX ? offset * dir : 0);
                    Integer y = lampGroundAt(level, lx, lz, half, gap, walls, placed, spacing);
                    if (y != null) {
                        underpinLamp(level, lx, y, lz, half);
                        placeStructure(level, new BlockPos(lx, y, lz), LAMPPOST, Rotation.NONE);
                        placed.add(new BlockPos(lx, y, lz));
                        break;
                    }
                }
            }
        }
        if (!placed.isEmpty()) {
            RecruitsVillages.LOGGER.info("Raised {} lamp post(s) along the streets of '{}'",
                    placed.size(), faction.getName());
        }
    }

    /** True when the steps {@code reach} either side of {@code i} all run along one axis with no corner. */
    private static boolean isStraightRun(List<Step> line, int i, int reach) {
        if (i - reach < 0 || i + reach >= line.size()) return false;
        boolean axis = travelAlongX(line, i);
        for (int j = i - reach; j <= i + reach; j++) {
            if (travelAlongX(line, j) != axis || isCorner(line, j)) return false;
        }
        return true;
    }

    /**
     * The Y a lamp post would stand on at {@code (x,z)}, or null when the spot is too close to
     * a building or another lamp, uneven, wet, paved, or not natural ground.
     */
    @Nullable
    private static Integer lampGroundAt(ServerLevel level, int x, int z, int half, int gap, List<Walls> walls,
                                        List<BlockPos> placed, int spacing) {
        for (Walls w : walls) {
            // Lamps keep gap clear of the padded footprints, which already include PATH_CLEARANCE.
            if (Math.abs(x - w.x()) <= w.hx() + gap && Math.abs(z - w.z()) <= w.hz() + gap) return null;
        }
        for (BlockPos p : placed) {
            // Lamp spacing is a square test, not a distance.
            if (Math.abs(x - p.m_123341_()) < spacing && Math.abs(z - p.m_123343_()) < spacing) return null;
        }
        int base = terrainGround(level, x, z);
        int top = base;
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                int gy = terrainGround(level, x + dx, z + dz);
                if (Math.abs(gy - base) > LAMP_MAX_VARIANCE) return null;
                top = Math.max(top, gy);
                if (!level.m_8055_(new BlockPos(x + dx, gy, z + dz)).m_60819_().m_76178_()) return null;
                BlockState under = level.m_8055_(new BlockPos(x + dx, gy - 1, z + dz));
                if (!under.m_60819_().m_76178_() || !naturalGround(under)) return null;
                if (under.m_60713_(Blocks.f_152481_)) return null; // never on the road itself
            }
        }
        // The scan radius is the lamp spacing capped at LAMP_SCAN_RADIUS. It looks for existing
        // lanterns from the centre's ground upward.
        return hasLampNear(level, x, base, z, Math.min(spacing, LAMP_SCAN_RADIUS), walls) ? null : top;
    }

    /** True when a lantern already stands within {@code radius} outside the building footprints. */
    private static boolean hasLampNear(ServerLevel level, int x, int y, int z, int radius, List<Walls> walls) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (blocked(x + dx, z + dz, walls)) continue;
                // The scan looks only up to 8 blocks above the ground.
                for (int dy = 0; dy <= 8; dy++) {
                    m.m_122178_(x + dx, y + dy, z + dz);
                    if (level.m_8055_(m).m_60713_(Blocks.f_50681_)) return true;
                }
            }
        }
        return false;
    }

    /** Fill the ground under a lamp post's footprint: grass on top, dirt below. */
    private static void underpinLamp(ServerLevel level, int x, int y, int z, int half) {
        BlockState grass = Blocks.f_50440_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                // The top layer is grass and the rest is dirt, down to LAMP_FOUNDATION_MAX while
                // the ground stays loose.
                for (int fy = y - 1; fy >= y - 1 - LAMP_FOUNDATION_MAX; fy--) {
                    BlockPos p = new BlockPos(x + dx, fy, z + dz);
                    if (!buryable(level.m_8055_(p))) break;
                    level.m_7731_(p, fy == y - 1 ? grass : dirt, PLACE_FLAGS);
                }
            }
        }
    }

    private static long manhattan(int x0, int z0, int x1, int z1) {
        return Math.abs((long) x0 - x1) + Math.abs((long) z0 - z1);
    }

    private static int spurWidth(String type) {
        return type.equals("house") ? HOUSE_SPUR_WIDTH : ROAD_WIDTH;
    }

    /**
     * Pave a road from {@code from} to a door as up to four axis-aligned legs. Axis "A" is the
     * one the door opens along, "B" the other. Candidate detours (which B to round at, where
     * to join in front of the door) are tried until one crosses no footprint, else the one
     * crossing fewest. Returns the point the last leg turns toward the door from.
     */
    private static Hub drawRoad(ServerLevel level, Hub from, RoadNode to, List<Walls> walls, List<List<Step>> network) {
        boolean doorOnX = to.facing().m_122434_() == Direction.Axis.X;
        int out = doorOnX ? to.facing().m_122429_() : to.facing().m_122431_();
        int hubA = doorOnX ? from.x() : from.z();
        int hubB = doorOnX ? from.z() : from.x();
        int doorB = doorOnX ? to.z() : to.x();
        int reach = to.reach();
        int wallA = doorOnX ? to.tight().x() : to.tight().z();
        int wallHalf = doorOnX ? to.tight().hx() : to.tight().hz();
        // Example: a door facing east on a building centred at x 50 with
        // half-width 4 and reach 2 ends the road at x 56.
        int endA = wallA + out * (wallHalf + reach); // where the road stops in front of the door
        int endX = doorOnX ? endA : doorB;
        int endZ = doorOnX ? doorB : endA;
        List<Walls> local = openFor(walls, to.wallIndex(), to.tight(), doorOnX, reach);

        int wallB = doorOnX ? to.tight().z() : to.tight().x();
        int wallHalfB = doorOnX ? to.tight().hz() : to.tight().hx();
        // The B positions tried are the hub's own line first, then DETOUR_GAP clear of either side
        // of the building.
        int[] sides = {hubB, wallB - wallHalfB - DETOUR_GAP, wallB + wallHalfB + DETOUR_GAP};
        // The candidates are joining at the hub's own line, or 3, 9 or 17 beyond the road end. Any
        // that are less than DOOR_STANDOFF in front of the door are skipped below.
        int[] joins = {hubA, endA + out * 3, endA + out * 9, endA + out * 17};
        int roundB = hubB;
        int joinA = endA + out * DOOR_STANDOFF;
        int fewest = Integer.MAX_VALUE;
        search:
        for (int side : sides) {
            for (int join : joins) {
                if ((join - endA) * out < DOOR_STANDOFF) continue; // must join in front of the door
                int crossed = routeCrossings(hubA, hubB, side, join, endA, doorB, doorOnX, local);
                if (crossed < fewest) {
                    fewest = crossed;
                    roundB = side;
                    joinA = join;
                }
                // The first route that crosses nothing wins. Otherwise the one with the fewest
                // crossings wins, and on a tie the earlier candidate.
                if (crossed == 0) break search;
            }
        }
        // The three corners trace hub → (hubA, roundB) → (joinA, roundB) → (joinA, doorB), then
        // the last leg runs to the road end. Each leg is axis-aligned, so appendRun never drops
        // one.
        int c1x = doorOnX ? hubA : roundB;
        int c1z = doorOnX ? roundB : hubA;
        int c2x = doorOnX ? joinA : roundB;
        int c2z = doorOnX ? roundB : joinA;
        int c3x = doorOnX ? joinA : doorB;
        int c3z = doorOnX ? doorB : joinA;
        List<Step> line = new ArrayList<>();
        appendRun(line, from.x(), from.z(), c1x, c1z, ROAD_WIDTH);
        appendRun(line, c1x, c1z, c2x, c2z, ROAD_WIDTH);
        appendRun(line, c2x, c2z, c3x, c3z, ROAD_WIDTH);
        appendRun(line, c3x, c3z, endX, endZ, to.spurWidth());
        // The last DOOR_UNGRADED steps at the door keep the height read from the ground.
        paveLine(level, local, line, DOOR_UNGRADED);
        network.add(line);
        // The last corner, not the door end, becomes a road end that later streets may branch
        // from.
        return new Hub(c3x, c3z);
    }

    /** A copy of the walls where the building at {@code index} is cut back on the door axis so a road can reach its door. */
    private static List<Walls> openFor(List<Walls> walls, int index, Walls tight, boolean onX, int reach) {
        // With no building index, the shared list is returned as is. Otherwise a copy is changed,
        // so the caller's walls stay intact for the next road.
        if (index < 0) return walls;
        // Example: with reach 2, shrink is -1, so the door-axis half
        // becomes tight + 1 and the other axis loses its PATH_CLEARANCE. With reach 1 the door
        // axis keeps its tight half.
        int shrink = 1 - reach;
        List<Walls> local = new ArrayList<>(walls);
        local.set(index, onX ? new Walls(tight.x(), tight.z(), tight.hx() - shrink, tight.hz())
                : new Walls(tight.x(), tight.z(), tight.hx(), tight.hz() - shrink));
        return local;
    }

    /** Number of blocked cells the four legs of a candidate route cross. */
    private static int routeCrossings(int hubA, int hubB, int roundB, int joinA, int endA, int doorB, boolean doorOnX,
                                      List<Walls> walls) {
        // The legs are the same four that drawRoad lays. A shared corner cell is counted in both
        // of its legs, which only affects the comparison between candidates.
        return legCrossings(hubB, roundB, hubA, false, doorOnX, walls)
                + legCrossings(hubA, joinA, roundB, true, doorOnX, walls)
                + legCrossings(roundB, doorB, joinA, false, doorOnX, walls)
                + legCrossings(joinA, endA, doorB, true, doorOnX, walls);
    }

    /** Number of blocked cells along one straight leg, inclusive of both ends. */
    private static int legCrossings(int fromV, int toV, int fixed, boolean alongA, boolean doorOnX, List<Walls> walls) {
        int step = toV >= fromV ? 1 : -1;
        int hits = 0;
        // v steps by ±1 toward toV, so the loop always ends. Equal ends check one cell.
        for (int v = fromV; ; v += step) {
            int a = alongA ? v : fixed;
            int b = alongA ? fixed : v;
            if (blocked(doorOnX ? a : b, doorOnX ? b : a, walls)) hits++;
            if (v == toV) return hits;
        }
    }

    private static boolean blocked(int x, int z, List<Walls> walls) {
        for (Walls w : walls) {
            if (Math.abs(x - w.x()) <= w.hx() && Math.abs(z - w.z()) <= w.hz()) return true;
        }
        return false;
    }

    /** One cell of a road's centre line and the width paved there. */
    private record Step(int x, int z, int width) {}

    /** Append an axis-aligned run to {@code line}; diagonal runs are ignored. */
    private static void appendRun(List<Step> line, int x0, int z0, int x1, int z1, int width) {
        int dx = Integer.signum(x1 - x0);
        int dz = Integer.signum(z1 - z0);
        if (dx != 0 && dz != 0) return;
        int steps = Math.abs(x1 - x0) + Math.abs(z1 - z0);
        for (int i = 0; i <= steps; i++) {
            int x = x0 + dx * i;
            int z = z0 + dz * i;
            // The first cell of a run repeats the end of the previous run, so it is skipped to
            // keep the line free of duplicates.
            if (i == 0 && !line.isEmpty()) {
                Step last = line.get(line.size() - 1);
                if (last.x() == x && last.z() == z) continue; // the previous run already ends here
            }
            line.add(new Step(x, z, width));
        }
    }

    /**
     * Grade and pave a road line: read the ground under each step, smooth it into a walkable
     * profile (except the last {@code ungradedTail} steps), clear trees over the road, then
     * lay the path blocks.
     */
    private static void paveLine(ServerLevel level, List<Walls> walls, List<Step> line, int ungradedTail) {
        int n = line.size();
        if (n == 0) return;
        int dig = RecruitsVillagesConfig.PATH_RAMP_MAX.get();
        int[] y = new int[n];
        boolean[] laid = new boolean[n];
        for (int i = 0; i < n; i++) {
            Step s = line.get(i);
            y[i] = roadGround(level, s.x(), s.z());
            laid[i] = isRoadSurface(level, s.x(), y[i], s.z());
        }
        int gradeTo = Math.max(0, n - Math.max(0, ungradedTail));
        // The order matters. Heal existing road first, then smooth, so single-block bumps left by
        // the healing are flattened too.
        levelProfile(y, dig, gradeTo, laid);
        healDivots(y, laid);
        smoothBumps(y, gradeTo);

        Set<Long> covered = new HashSet<>();
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            Step s = line.get(i);
            minY = Math.min(minY, y[i]);
            maxY = Math.max(maxY, y[i]);
            // For width 3 the offsets run from -1 to 1. For width 2 they run from 0 to 1, so the
            // extra lane falls on the positive side.
            int lo = -((s.width() - 1) / 2);
            int hi = s.width() / 2;
            // Corner steps pave a full width×width square, so a turn leaves no notch on its outer
            // edge.
            if (isCorner(line, i)) {
                for (int dx = lo; dx <= hi; dx++) {
                    for (int dz = lo; dz <= hi; dz++) covered.add(col(s.x() + dx, s.z() + dz));
                }
            } else {
                boolean alongX = travelAlongX(line, i);
                for (int w = lo; w <= hi; w++) covered.add(col(s.x() + (alongX ? 0 : w), s.z() + (alongX ? w : 0)));
            }
        }
        // Trees go before paving. paveAt skips logs and leaves when clearing headroom, so any left
        // over the road would stay.
        clearTreesOn(level, covered, minY - 4, maxY + 32, asProtected(walls));

        for (int i = 0; i < n; i++) {
            Step s = line.get(i);
            int lo = -((s.width() - 1) / 2);
            int hi = s.width() / 2;
            if (isCorner(line, i)) {
                for (int dx = lo; dx <= hi; dx++) {
                    for (int dz = lo; dz <= hi; dz++) paveAt(level, s.x() + dx, s.z() + dz, y[i], dig, walls);
                }
            } else {
                boolean alongX = travelAlongX(line, i);
                for (int w = lo; w <= hi; w++) {
                    paveAt(level, s.x() + (alongX ? 0 : w), s.z() + (alongX ? w : 0), y[i], dig, walls);
                }
            }
        }
    }

    private static List<Placed> asProtected(List<Walls> walls) {
        List<Placed> out = new ArrayList<>(walls.size());
        // Each padded footprint is protected as a square of its larger half, which can cover more
        // than the footprint.
        for (Walls w : walls) out.add(new Placed(w.x(), w.z(), Math.max(w.hx(), w.hz())));
        return out;
    }

    /**
     * Limit the profile to one block of change per step (forward and backward passes),
     * never cutting more than {@code maxCut} below the natural ground — or below the run's
     * lowest point where the road is already laid.
     */
    private static void levelProfile(int[] y, int maxCut, int gradeTo, boolean[] laid) {
        // Example: with natural heights [5,5,9,5] and maxCut 2, the floor is
        // [3,3,7,3]. The forward pass gives [5,5,7,5] and the backward pass keeps it. The floor
        // stops the cut, so a step of 2 can remain.
        int[] natural = y.clone();
        int runMin = Integer.MAX_VALUE;
        for (int h : natural) runMin = Math.min(runMin, h);
        int[] floor = new int[y.length];
        // Steps already laid as road may be cut toward the lowest point of the whole run, not
        // their own ground. This lets a road that was raised before settle back down.
        for (int i = 0; i < y.length; i++) floor[i] = (laid[i] ? runMin : natural[i]) - maxCut;
        for (int i = 1; i < y.length; i++) {
            // Steps at or past gradeTo keep their natural height, but they still serve as
            // neighbours for the backward pass.
            if (i < gradeTo) y[i] = Math.max(floor[i], Math.min(y[i], y[i - 1] + 1));
        }
        for (int i = y.length - 2; i >= 0; i--) {
            if (i < gradeTo) y[i] = Math.max(floor[i], Math.min(y[i], y[i + 1] + 1));
        }
    }

    /** Flatten single-block bumps and dips between two equal neighbours. */
    private static void smoothBumps(int[] y, int gradeTo) {
        for (int pass = 0; pass < 2; pass++) {
            boolean changed = false;
            for (int i = 1; i < y.length - 1 && i < gradeTo; i++) {
                // For example, [4,5,4] becomes [4,4,4]. Two passes catch a bump that is uncovered
                // by the first flattening.
                if (y[i - 1] == y[i + 1] && Math.abs(y[i] - y[i - 1]) == 1) {
                    y[i] = y[i - 1];
                    changed = true;
                }
            }
            if (!changed) break;
        }
    }

    private static boolean isRoadSurface(ServerLevel level, int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y - 1, z)).m_60713_(Blocks.f_152481_);
    }

    /** Raise holes in an already-laid road up toward its neighbours (by at most 3 blocks). */
    private static void healDivots(int[] y, boolean[] laid) {
        // The cap works from the original heights. A divot rises to one below its lower neighbour,
        // but never more than 3 above where it began. For example, [6,2,6] becomes [6,5,6].
        int[] original = y.clone();
        for (int pass = 0; pass < 3; pass++) {
            boolean changed = false;
            for (int i = 1; i < y.length - 1; i++) {
                // Only a step whose neighbours are both already road is healed. A fresh road is
                // shaped by levelProfile alone.
                if (!laid[i] || !laid[i - 1] || !laid[i + 1]) continue;
                int lift = Math.min(Math.min(y[i - 1], y[i + 1]) - 1, original[i] + 3);
                if (lift > y[i]) {
                    y[i] = lift;
                    changed = true;
                }
            }
            if (!changed) break;
        }
    }

    private static boolean isCorner(List<Step> line, int i) {
        // End steps are never corners, so they pave only across the road.
        if (i == 0 || i == line.size() - 1) return false;
        return travelAlongX(line, i - 1) != travelAlongX(line, i + 1);
    }

    private static boolean travelAlongX(List<Step> line, int i) {
        Step here = line.get(i);
        // Direction is taken from the next step, or from the previous one on the last step. A
        // single-step line has no direction and counts as along z.
        Step other = i + 1 < line.size() ? line.get(i + 1) : line.get(Math.max(0, i - 1));
        if (other.x() != here.x()) return true;
        if (other.z() != here.z()) return false;
        return i > 0 && line.get(i - 1).x() != here.x();
    }

    /** The Y a road sits at: below overhanging cover down to liquid or natural ground, else the surface. */
    private static int roadGround(ServerLevel level, int x, int z) {
        int top = terrainGround(level, x, z);
        int y = top;
        boolean found = false;
        // The walk goes down at most OVERHANG_MAX blocks, through anything that is neither liquid
        // nor natural ground. It stops above the world's lowest level.
        for (int i = 0; i < OVERHANG_MAX && y - 1 > level.m_141937_(); y--, i++) {
            BlockState st = level.m_8055_(new BlockPos(x, y - 1, z));
            if (!st.m_60819_().m_76178_() || naturalGround(st)) {
                found = true;
                break;
            }
        }
        // If no ground is found within the limit, the road stays on the terrain top.
        if (!found) y = top;
        // A column whose road height holds liquid rides the world surface instead. paveAt then
        // bridges it with the deeper fill.
        if (!level.m_8055_(new BlockPos(x, y, z)).m_60819_().m_76178_()) {
            return level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        }
        return y;
    }

    private static boolean naturalGround(BlockState st) {
        // The path block counts as natural ground, so existing roads are walked onto and cut
        // through like terrain.
        return st.m_204336_(BlockTags.f_144274_) || st.m_204336_(BlockTags.f_13029_) || st.m_204336_(BlockTags.f_13061_)
                || st.m_204336_(BlockTags.f_198156_) || st.m_60713_(Blocks.f_49994_) || st.m_60713_(Blocks.f_50129_)
                || st.m_60713_(Blocks.f_50127_) || st.m_60713_(Blocks.f_152481_) || st.m_60713_(Blocks.f_50093_);
    }

    /**
     * Lay one path block at {@code (x, y - 1, z)}: clear headroom above (cutting through natural
     * ground up to {@code dig} blocks), fill loose ground below — deeper when bridging liquid —
     * then set the path block. Building footprints are left alone.
     */
    private static void paveAt(ServerLevel level, int x, int z, int y, int dig, List<Walls> walls) {
        if (blocked(x, z, walls)) return;
        if (y - 1 <= level.m_141937_() || y >= level.m_151558_()) return;
        int clear = 0;
        // The loop clears up to PATH_HEADROOM + dig blocks and stops after PATH_HEADROOM air
        // blocks in a row. It stops at the first block that is neither natural ground nor
        // replaceable, such as a building's wall.
        for (int hy = y; hy < y + PATH_HEADROOM + dig && hy < level.m_151558_(); hy++) {
            BlockPos p = new BlockPos(x, hy, z);
            BlockState st = level.m_8055_(p);
            if (st.m_60795_()) {
                if (++clear >= PATH_HEADROOM) break;
            } else {
                clear = 0;
                if (st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13035_)) continue; // trees are cleared separately
                if (!naturalGround(st) && !st.m_247087_()) break;
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), PLACE_FLAGS);
            }
        }
        // Liquid just under the road allows EMBANKMENT_MAX of fill instead of DRY_FILL_MAX.
        boolean bridging = !level.m_8055_(new BlockPos(x, y - 1, z)).m_60819_().m_76178_();
        int fillMax = bridging ? EMBANKMENT_MAX : DRY_FILL_MAX;
        for (int fy = y - 1; fy >= y - 1 - fillMax; fy--) {
            BlockPos p = new BlockPos(x, fy, z);
            if (!buryable(level.m_8055_(p))) break;
            level.m_7731_(p, Blocks.f_50493_.m_49966_(), PLACE_FLAGS);
        }
        // The path block goes last, over the dirt the fill loop placed at the same spot.
        level.m_7731_(new BlockPos(x, y - 1, z), Blocks.f_152481_.m_49966_(), PLACE_FLAGS);
    }

    /**
     * The template a slot is built from: a mine by its level, a house by its seeded variant
     * (its upgraded variant once tiered), anything else by its type.
     */
    public static String templateOf(StructureSlot slot) {
        if (slot.getType().equals("mine")) {
            List<? extends String> levels = RecruitsVillagesConfig.MINE_VARIANTS.get();
            if (levels.isEmpty()) return slot.getType();
            // The level is clamped into the list, so level 0 uses the first design and levels past
            // the end use the last.
            int rank = Math.max(1, Math.min(levels.size(), Jobs.levelOf(slot)));
            return levels.get(rank - 1);
        }
        if (!slot.getType().equals("house")) return slot.getType();
        List<? extends String> variants = RecruitsVillagesConfig.HOUSE_VARIANTS.get();
        if (variants.isEmpty()) return slot.getType();
        if (!slot.hasVariant()) {
            // The variant is rolled once from the id and stored, so a house keeps its design even
            // if the list is later reordered.
            slot.setVariant(new Random(slot.getId().getMostSignificantBits()).nextInt(variants.size()));
        }
        // floorMod keeps a stored variant inside the list even if the list has shrunk since.
        int design = Math.floorMod(slot.getVariant(), variants.size());
        if (slot.getTier() > 0) {
            List<? extends String> upgraded = RecruitsVillagesConfig.HOUSE_UPGRADE_VARIANTS.get();
            // A design with no upgraded counterpart keeps its base variant.
            if (design < upgraded.size()) return upgraded.get(design);
        }
        return variants.get(design);
    }

    /** Size of a type's template, or the placeholder size when no template exists. */
    public static Vec3i footprintOf(ServerLevel level, String type) {
        return level.m_215082_().m_230407_(new ResourceLocation("recruitsvillages", type))
                .map(StructureTemplate::m_163801_).orElse(PLACEHOLDER_SIZE);
    }

    /** Median ground height of the centre and four corners of a footprint. */
    private static int localGroundY(ServerLevel level, int x, int z, Vec3i size) {
        int hx = Math.max(1, size.m_123341_() / 2);
        int hz = Math.max(1, size.m_123343_() / 2);
        int[] h = {ground(level, x, z), ground(level, x - hx, z - hz), ground(level, x + hx, z - hz),
                ground(level, x - hx, z + hz), ground(level, x + hx, z + hz)};
        Arrays.sort(h);
        // This is the median of five samples. Heights 63, 64, 64, 65, 70 give 64, so one odd
        // corner cannot lift or sink the pad.
        return h[h.length / 2];
    }

    private static int ground(ServerLevel level, int x, int z) {
        return terrainGround(level, x, z);
    }

    /** The first Y above solid terrain at a column, looking through logs and leaves. */
    public static int terrainGround(ServerLevel level, int x, int z) {
        // The heightmap can stop on tree tops, so the walk goes down through logs and leaves, at
        // most 48 blocks.
        int y = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);
        for (int i = 0; i < 48; i++) {
            BlockState below = level.m_8055_(new BlockPos(x, y - 1, z));
            if (!below.m_204336_(BlockTags.f_13106_) && !below.m_204336_(BlockTags.f_13035_)) break;
            y--;
        }
        return y;
    }

    /**
     * Grade a building plot at {@code padY}: clear trees, lay grass with a dirt foundation
     * under the footprint plus an apron, clear the air above, then ramp the surroundings.
     */
    private static void fitPad(ServerLevel level, int cx, int cz, int padY, Vec3i size, List<Placed> placed) {
        int apron = 2;
        int hx = size.m_123341_() / 2 + apron;
        int hz = size.m_123343_() / 2 + apron;
        int clear = RecruitsVillagesConfig.PLOT_CLEAR_HEIGHT.get();
        int maxFoundation = 16;
        BlockState grass = Blocks.f_50440_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        // Trees go first. The foundation fill stops at non-buryable blocks, so a log would cut a
        // column short.
        clearTrees(level, cx, cz, padY, size, placed);
        for (int dx = -hx; dx <= hx; dx++) {
            for (int dz = -hz; dz <= hz; dz++) {
                int x = cx + dx, z = cz + dz;
                // The pad and its 2-block apron get grass at padY - 1 over dirt, down to 16 blocks
                // while the ground below is loose.
                level.m_7731_(new BlockPos(x, padY - 1, z), grass, PLACE_FLAGS);
                for (int y = padY - 2; y >= padY - 1 - maxFoundation; y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!buryable(level.m_8055_(p))) break;
                    level.m_7731_(p, dirt, PLACE_FLAGS);
                }
                for (int y = padY; y < padY + clear; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!level.m_8055_(p).m_60795_()) level.m_7731_(p, air, PLACE_FLAGS);
                }
            }
        }
        skirtPad(level, cx, cz, padY, size, placed);
    }

    /** Ramp the ground down from a raised pad, one block per ring, where it stands above the terrain. */
    private static void skirtPad(ServerLevel level, int cx, int cz, int padY, Vec3i size, List<Placed> placed) {
        int rampMax = RecruitsVillagesConfig.TERRAIN_RAMP_MAX.get();
        if (rampMax <= 0) return;
        int apron = 2;
        int hx = size.m_123341_() / 2 + apron;
        int hz = size.m_123343_() / 2 + apron;
        int clear = RecruitsVillagesConfig.PLOT_CLEAR_HEIGHT.get();
        int maxFoundation = 16;
        BlockState grass = Blocks.f_50440_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int dx = -(hx + rampMax); dx <= hx + rampMax; dx++) {
            for (int dz = -(hz + rampMax); dz <= hz + rampMax; dz++) {
                // outset is the ring number past the apron. With hx 5, dx 7 and dz 0, outset is 2,
                // and that column's surface is set at padY - 2.
                int outset = Math.max(Math.abs(dx) - hx, Math.abs(dz) - hz);
                if (outset <= 0 || outset > rampMax) continue;
                int x = cx + dx, z = cz + dz;
                if (inPlaced(x, z, placed)) continue;
                int ringAirY = padY - outset;
                // Columns whose terrain already reaches the ramp height are left alone, so the
                // skirt only builds up and never cuts.
                if (ringAirY <= terrainGround(level, x, z)) continue; // terrain already reaches the ramp
                level.m_7731_(new BlockPos(x, ringAirY - 1, z), grass, PLACE_FLAGS);
                for (int y = ringAirY - 2; y >= ringAirY - 1 - maxFoundation; y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!buryable(level.m_8055_(p))) break;
                    level.m_7731_(p, dirt, PLACE_FLAGS);
                }
                for (int y = ringAirY; y < padY + clear; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!level.m_8055_(p).m_60795_()) level.m_7731_(p, air, PLACE_FLAGS);
                }
            }
        }
    }

    /** Clear the trees over a plot and over the ramp columns {@link #skirtPad} will raise. */
    private static void clearTrees(ServerLevel level, int cx, int cz, int padY, Vec3i size, List<Placed> placed) {
        int apron = 2;
        int hx = size.m_123341_() / 2 + apron;
        int hz = size.m_123343_() / 2 + apron;
        int rampMax = RecruitsVillagesConfig.TERRAIN_RAMP_MAX.get();
        Set<Long> graded = new HashSet<>();
        for (int dx = -hx; dx <= hx; dx++) {
            for (int dz = -hz; dz <= hz; dz++) graded.add(col(cx + dx, cz + dz));
        }
        if (rampMax > 0) {
            for (int dx = -(hx + rampMax); dx <= hx + rampMax; dx++) {
                for (int dz = -(hz + rampMax); dz <= hz + rampMax; dz++) {
                    int outset = Math.max(Math.abs(dx) - hx, Math.abs(dz) - hz);
                    if (outset <= 0 || outset > rampMax) continue;
                    int x = cx + dx, z = cz + dz;
                    // This uses the same ring rule as skirtPad, so trees are cleared on exactly
                    // the columns the skirt will raise.
                    if (padY - outset > terrainGround(level, x, z)) graded.add(col(x, z));
                }
            }
        }
        clearTreesOn(level, graded, padY - 4, padY + 32, placed);
    }

    /**
     * Remove every whole tree with a log or leaf in the given columns, together with the
     * leaves it owns. Leaves closer to a tree that stays are kept; placed footprints are
     * never touched.
     */
    private static void clearTreesOn(ServerLevel level, Set<Long> columns, int yLow, int yTop, List<Placed> placed) {
        Set<BlockPos> removed = new HashSet<>();
        for (long c : columns) {
            int x = colX(c);
            int z = colZ(c);
            if (inPlaced(x, z, placed)) continue;
            for (int y = yLow; y <= yTop; y++) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState st = level.m_8055_(p);
                if (st.m_204336_(BlockTags.f_13106_)) {
                    if (!removed.contains(p)) collectTrunk(level, p, removed, placed);
                } else if (st.m_204336_(BlockTags.f_13035_)) {
                    BlockPos trunkLog = trunkOfLeaf(level, p, placed);
                    if (trunkLog != null && !removed.contains(trunkLog)) collectTrunk(level, trunkLog, removed, placed);
                }
            }
        }
        if (removed.isEmpty()) return;

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : removed) {
            minX = Math.min(minX, p.m_123341_());
            maxX = Math.max(maxX, p.m_123341_());
            minZ = Math.min(minZ, p.m_123343_());
            maxZ = Math.max(maxZ, p.m_123343_());
        }
        // Every log around the removed trees, so neighbouring trees keep the leaves nearest them.
        int ex = 14;
        List<BlockPos> allLogs = new ArrayList<>();
        for (int x = minX - ex; x <= maxX + ex; x++) {
            for (int z = minZ - ex; z <= maxZ + ex; z++) {
                if (inPlaced(x, z, placed)) continue;
                for (int y = yLow; y <= yTop; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (level.m_8055_(p).m_204336_(BlockTags.f_13106_)) allLogs.add(p);
                }
            }
        }
        // Leaves must be assigned while the removed logs still stand. clearOwnedLeaves seeds from
        // the leaves next to every log in allLogs, so the logs are set to air only after it
        // returns.
        clearOwnedLeaves(level, allLogs, removed, placed);
        BlockState air = Blocks.f_50016_.m_49966_();
        for (BlockPos p : removed) level.m_7731_(p, air, PLACE_FLAGS);
    }

    /** Flood-fill the connected logs from {@code start} into {@code logs}. */
    private static void collectTrunk(ServerLevel level, BlockPos start, Set<BlockPos> logs, List<Placed> placed) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        // The cap applies to the shared removed set, not to one trunk. Once it holds TREE_LOG_MAX
        // entries, no further trunk in this call adds any logs.
        while (!queue.isEmpty() && logs.size() < TREE_LOG_MAX) {
            BlockPos p = queue.poll();
            if (logs.contains(p) || inPlaced(p.m_123341_(), p.m_123343_(), placed)
                    || !level.m_8055_(p).m_204336_(BlockTags.f_13106_)) continue;
            logs.add(p);
            // All 26 neighbours are used, so diagonal branches join the trunk.
            queue.addAll(neighbours26(p));
        }
    }

    /** The first log reached through connected leaves from {@code leaf}, or null. */
    @Nullable
    private static BlockPos trunkOfLeaf(ServerLevel level, BlockPos leaf, List<Placed> placed) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(leaf);
        seen.add(leaf);
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            for (BlockPos n : neighbours26(p)) {
                // seen.add also marks the cell. The search stays inside a cube of LEAF_MAX_DIST
                // around the leaf and passes only through leaves.
                if (chebyshev(n, leaf) > LEAF_MAX_DIST || !seen.add(n) || inPlaced(n.m_123341_(), n.m_123343_(), placed)) continue;
                BlockState st = level.m_8055_(n);
                if (st.m_204336_(BlockTags.f_13106_)) return n;
                if (st.m_204336_(BlockTags.f_13035_)) queue.add(n);
            }
        }
        return null;
    }

    /**
     * Assign every leaf to the nearest log by breadth-first spread (surviving logs claim
     * first on ties) and remove the leaves owned by removed logs.
     */
    private static void clearOwnedLeaves(ServerLevel level, List<BlockPos> allLogs, Set<BlockPos> removed,
                                         List<Placed> placed) {
        Map<BlockPos, Boolean> ownedByRemoved = new HashMap<>();
        Map<BlockPos, Integer> depth = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Surviving logs seed first. putIfAbsent then gives a leaf touching both a kept and a
        // removed log to the kept tree, so clearing one tree does not strip its neighbour.
        for (boolean removedPass : new boolean[]{false, true}) {
            for (BlockPos log : allLogs) {
                if (removed.contains(log) != removedPass) continue;
                for (BlockPos n : neighbours26(log)) {
                    if (!level.m_8055_(n).m_204336_(BlockTags.f_13035_)
                            || ownedByRemoved.putIfAbsent(n, removedPass) != null) continue;
                    depth.put(n, 1);
                    queue.add(n);
                }
            }
        }
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = depth.get(p);
            // A leaf at depth LEAF_MAX_DIST stays owned but spreads no further. Leaves beyond that
            // are never assigned and never removed.
            if (d >= LEAF_MAX_DIST) continue;
            boolean rem = ownedByRemoved.get(p);
            for (BlockPos n : neighbours26(p)) {
                if (!ownedByRemoved.containsKey(n) && level.m_8055_(n).m_204336_(BlockTags.f_13035_)) {
                    ownedByRemoved.put(n, rem);
                    depth.put(n, d + 1);
                    queue.add(n);
                }
            }
        }
        BlockState air = Blocks.f_50016_.m_49966_();
        for (Map.Entry<BlockPos, Boolean> e : ownedByRemoved.entrySet()) {
            // Only leaves owned by removed logs go, and never inside a placed footprint.
            if (e.getValue() && !inPlaced(e.getKey().m_123341_(), e.getKey().m_123343_(), placed)) {
                level.m_7731_(e.getKey(), air, PLACE_FLAGS);
            }
        }
    }

    private static boolean inPlaced(int x, int z, List<Placed> placed) {
        for (Placed p : placed) {
            if (Math.abs(x - p.x()) <= p.half() && Math.abs(z - p.z()) <= p.half()) return true;
        }
        return false;
    }

    /** Pack a column's x and z into one long key. */
    private static long col(int x, int z) {
        // x fills the low 32 bits and z the high ones. x = -1, z = 2 packs to 0x00000002FFFFFFFF,
        // and the casts in colX and colZ restore both signs.
        return x & 0xffffffffL | (long) z << 32;
    }

    private static int colX(long c) {
        return (int) (c & 0xffffffffL);
    }

    private static int colZ(long c) {
        return (int) (c >> 32);
    }

    private static List<BlockPos> neighbours26(BlockPos p) {
        List<BlockPos> out = new ArrayList<>(26);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dy != 0 || dz != 0) out.add(p.m_7918_(dx, dy, dz));
                }
            }
        }
        return out;
    }

    private static int chebyshev(BlockPos a, BlockPos b) {
        return Math.max(Math.abs(a.m_123341_() - b.m_123341_()),
                Math.max(Math.abs(a.m_123342_() - b.m_123342_()), Math.abs(a.m_123343_() - b.m_123343_())));
    }

    /** True for blocks a fill may replace: air, liquids, replaceable blocks, and loose surface ground. */
    private static boolean buryable(BlockState state) {
        // Air, liquid and replaceable blocks, plus a few loose surface blocks, may be filled over.
        // Anything else ends a fill column.
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_247087_()) return true;
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50599_) || state.m_60713_(Blocks.f_50195_)
                || state.m_60713_(Blocks.f_152481_) || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50127_);
    }

    /** Flat-grid plot: a grass floor around the centre with the air above cleared. */
    private static void flatten(ServerLevel level, BlockPos center) {
        int r = RecruitsVillagesConfig.PLOT_FLATTEN_RADIUS.get();
        int clear = RecruitsVillagesConfig.PLOT_CLEAR_HEIGHT.get();
        BlockState floor = Blocks.f_50440_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The floor is set at y - 1 with no foundation beneath it. Everything up to the
                // clear height above is set to air.
                level.m_7731_(center.m_7918_(dx, -1, dz), floor, PLACE_FLAGS);
                for (int dy = 0; dy < clear; dy++) level.m_7731_(center.m_7918_(dx, dy, dz), air, PLACE_FLAGS);
            }
        }
    }

    /** Wipe the space the largest design of this slot could occupy, top down. */
    private static void clearOldBuilding(ServerLevel level, StructureSlot slot, BlockPos center) {
        Vec3i box = largestDesign(level, slot);
        // The +1 margin is for the square. A 9-wide design clears an 11×11 square.
        int half = Math.max(box.m_123341_(), box.m_123343_()) / 2 + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // dy runs to the design height itself, one layer above the top of the box.
        for (int dy = box.m_123342_(); dy >= 0; dy--) {
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    m.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (!level.m_8055_(m).m_60795_()) level.m_7731_(m, Blocks.f_50016_.m_49966_(), PLACE_FLAGS);
                }
            }
        }
    }

    /** The per-axis maximum size over every design this slot may have been built with. */
    private static Vec3i largestDesign(ServerLevel level, StructureSlot slot) {
        List<String> designs = new ArrayList<>();
        designs.add(templateOf(slot));
        if (slot.getType().equals("house")) {
            designs.addAll(RecruitsVillagesConfig.HOUSE_VARIANTS.get());
            designs.addAll(RecruitsVillagesConfig.HOUSE_UPGRADE_VARIANTS.get());
        } else if ("mine".equals(slot.getType())) {
            designs.addAll(RecruitsVillagesConfig.MINE_VARIANTS.get());
        }
        int x = 0, y = 0, z = 0;
        // A missing design counts at the placeholder size, so the box is never smaller than 5×4×5.
        for (String design : designs) {
            Vec3i size = footprintOf(level, design);
            x = Math.max(x, size.m_123341_());
            y = Math.max(y, size.m_123342_());
            z = Math.max(z, size.m_123343_());
        }
        return new Vec3i(x, y, z);
    }

    /**
     * Stamp the template for {@code type} centred on {@code cellCenter}, rotated about its own
     * centre; falls back to the placeholder when no template exists. Returns the size used.
     */
    private static Vec3i placeStructure(ServerLevel level, BlockPos cellCenter, String type, Rotation rotation) {
        ResourceLocation id = new ResourceLocation("recruitsvillages", type);
        Optional<StructureTemplate> template = level.m_215082_().m_230407_(id);
        if (template.isPresent()) {
            StructureTemplate tmpl = template.get();
            Vec3i size = tmpl.m_163801_();
            // Pivot and corner use the same half-sizes, so any rotation keeps the building centred
            // on cellCenter. A width of 9 places the corner 4 back.
            BlockPos pivot = new BlockPos(size.m_123341_() / 2, 0, size.m_123343_() / 2);
            BlockPos corner = cellCenter.m_7918_(-size.m_123341_() / 2, 0, -size.m_123343_() / 2);
            StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(rotation).m_74377_(Mirror.NONE)
                    .m_74385_(pivot).m_74392_(false);
            tmpl.m_230328_(level, corner, corner, settings, level.m_213780_(), PLACE_FLAGS);
            return size;
        }
        placePlaceholder(level, cellCenter, type);
        return PLACEHOLDER_SIZE;
    }

    /** The front direction for a building at offset {@code (dx,dz)} from the centre, square to the nearest axis. */
    private static Direction facingNearestAxis(int dx, int dz) {
        // Example: at offset (5, 2) x dominates and dz > 0, so the building faces
        // north. Equal offsets take this branch, and the origin faces west.
        if (Math.abs(dx) >= Math.abs(dz)) {
            if (dz > 0) return Direction.NORTH;
            if (dz < 0) return Direction.SOUTH;
            return dx >= 0 ? Direction.WEST : Direction.EAST;
        }
        if (dx > 0) return Direction.WEST;
        if (dx < 0) return Direction.EAST;
        return dz >= 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** The rotation that turns a template's authored front to {@code want}. */
    private static Rotation rotationToFace(String type, Direction want) {
        Direction authored = authoredFacing(type);
        for (Rotation r : Rotation.values()) {
            // The authored facing is always horizontal, so a matching rotation always exists. NONE
            // is only a fallback.
            if (r.m_55954_(authored) == want) return r;
        }
        return Rotation.NONE;
    }

    /** The direction from offset {@code (dx,dz)} back toward the centre, x first. */
    private static Direction towardTownHall(int dx, int dz) {
        // x is checked before z, so a diagonal cell faces along x.
        if (dx < 0) return Direction.EAST;
        if (dx > 0) return Direction.WEST;
        if (dz < 0) return Direction.SOUTH;
        return Direction.NORTH;
    }

    /** The way a template's front faces as drawn, from {@code templateFacing} entries {@code type=direction}; north by default. */
    private static Direction authoredFacing(String type) {
        for (String entry : RecruitsVillagesConfig.TEMPLATE_FACING.get()) {
            int eq = entry.indexOf('=');
            if (eq <= 0 || !entry.substring(0, eq).trim().equals(type)) continue;
            Direction dir = Direction.m_122402_(entry.substring(eq + 1).trim().toLowerCase(Locale.ROOT));
            // Vertical or unknown directions are logged and skipped. The type then falls back to
            // north unless a later entry is valid.
            if (dir != null && dir.m_122434_().m_122479_()) return dir;
            RecruitsVillages.LOGGER.warn("Bad templateFacing entry '{}' — expected north/south/east/west", entry);
        }
        return Direction.NORTH;
    }

    /** A 5×5 slab with a 3-block post in the middle, in the type's colour. */
    private static void placePlaceholder(ServerLevel level, BlockPos cellCenter, String type) {
        BlockState block = placeholderBlock(type);
        for (int dx = -2; dx <= 2; dx++) {
            // The 5×5 slab matches PLACEHOLDER_SIZE, and with the 3-block post the height is 4.
            for (int dz = -2; dz <= 2; dz++) level.m_7731_(cellCenter.m_7918_(dx, 0, dz), block, PLACE_FLAGS);
        }
        for (int dy = 1; dy <= 3; dy++) level.m_7731_(cellCenter.m_7918_(0, dy, 0), block, PLACE_FLAGS);
    }

    /** Grid cells ring by ring ({@code max(|dx|,|dz|) == r}, r = 1, 2, …) until at least {@code atLeast} exist. */
    private static List<int[]> gridCells(int atLeast) {
        List<int[]> cells = new ArrayList<>();
        int r = 1;
        // At least one ring is always made. Ring r holds 8r cells, so 10 buildings need rings 1
        // and 2, 24 cells in all.
        while (cells.size() < Math.max(1, atLeast)) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Within a ring, cells are ordered by dx, then dz, which fixes each slot's
                    // cell.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == r) cells.add(new int[]{dx, dz});
                }
            }
            r++;
        }
        return cells;
    }

    /**
     * Static helpers only, so no instances.
     */
    private StructurePlacer() {}
}
