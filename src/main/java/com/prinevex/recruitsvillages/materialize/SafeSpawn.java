package com.prinevex.recruitsvillages.materialize;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

/**
 * Where recruits may stand: spots on solid land, out of water and not inside
 * structures. Rings are sized from the town hall template, and muster points walk
 * toward their target until they find land no higher than a given rise.
 */
public final class SafeSpawn {

    private static final int LAND_SEARCH_RADIUS = 6;

    /**
     * A spot for recruit {@code index} of {@code total} on a ring around
     * {@code center}, sized from the town hall template.
     */
    public static Vec3 around(ServerLevel level, BlockPos center, int index, int total) {
        double radius = ringRadius(level, center);
        // A non-positive total puts every spot at angle 0.
        double angle = total <= 0 ? 0.0 : (2.0 * Math.PI * index / total);
        // Small random jitter so units don't stack on the same spot.
        double r = radius + level.m_213780_().m_188500_() * 2.0;
        int x = center.m_123341_() + (int) Math.round(r * Math.cos(angle));
        int z = center.m_123343_() + (int) Math.round(r * Math.sin(angle));
        return groundSpot(level, x, z, center.m_123342_());
    }

    /** A ground-legal spot within the searcher's reach of (x, baseY, z); plain column as last resort. */
    public static Vec3 onGround(ServerLevel level, int x, int z, int baseY) {
        return groundSpot(level, x, z, baseY);
    }

    /** Ring spot at an explicit {@code radius} from {@code center}. */
    public static Vec3 ring(ServerLevel level, BlockPos center, int index, int total, double radius, int baseY) {
        double angle = total <= 0 ? 0.0 : (2.0 * Math.PI * index / total);
        // The jitter here is 0 to 1.5 blocks.
        double r = radius + level.m_213780_().m_188500_() * 1.5;
        int x = center.m_123341_() + (int) Math.round(r * Math.cos(angle));
        int z = center.m_123343_() + (int) Math.round(r * Math.sin(angle));
        return groundSpot(level, x, z, baseY);
    }

    private static double ringRadius(ServerLevel level, BlockPos center) {
        Optional<StructureTemplate> townHall =
                level.m_215082_().m_230407_(new ResourceLocation("recruitsvillages", "town_hall"));
        // Without the template the half-size defaults to 6.
        int half = 6;
        if (townHall.isPresent()) {
            Vec3i size = townHall.get().m_163801_();
            // Integer division: a 15 x 11 template gives 15 / 2 + 2 = 9.
            half = Math.max(size.m_123341_(), size.m_123343_()) / 2 + 2;
        }
        // Never below LAND_SEARCH_RADIUS.
        return Math.max(half, LAND_SEARCH_RADIUS);
    }

    /**
     * A muster spot on the line from {@code start} toward {@code toward}: walks
     * outward in steps of 3 (at most 96 blocks) and takes the first spot where a
     * recruit stands on land no more than {@code maxRise} above the height of
     * {@code toward}. {@code groundSpot} at the start is the fallback.
     */
    public static Vec3 musterPoint(ServerLevel level, BlockPos start, BlockPos toward, int maxRise) {
        int refY = toward.m_123342_();
        double dx = toward.m_123341_() - start.m_123341_();
        double dz = toward.m_123343_() - start.m_123343_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // With start and target under a block apart there is no direction to walk.
        if (dist < 1.0) return groundSpot(level, start.m_123341_(), start.m_123343_(), refY);
        double ux = dx / dist, uz = dz / dist;
        // Example: a distance of 10 tests offsets 0, 3, 6 and 9. Beyond 96 blocks the walk stops
        // short of the target.
        int steps = (int) Math.min(dist, 96.0);
        for (int s = 0; s <= steps; s += 3) {
            int x = start.m_123341_() + (int) Math.round(ux * s);
            int z = start.m_123343_() + (int) Math.round(uz * s);
            int y = landStandY(level, x, z, refY);
            // Only a rise is limited. Land lower than the target's height is accepted.
            if (y == Integer.MIN_VALUE || y > refY + maxRise) continue;
            return new Vec3(x + 0.5, y, z + 0.5);
        }
        return groundSpot(level, start.m_123341_(), start.m_123343_(), refY);
    }

    /** Spiral out from (x,z): first spot whose column is a real standing place wins. */
    private static Vec3 groundSpot(ServerLevel level, int x, int z, int baseY) {
        // Checks the perimeter of square rings from r = 0 to 6, nearest first, up to 13 x 13 = 169
        // columns in all.
        for (int r = 0; r <= LAND_SEARCH_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int nx = x + dx, nz = z + dz;
                    int y = landStandY(level, nx, nz, baseY);
                    if (y != Integer.MIN_VALUE) return new Vec3(nx + 0.5, y, nz + 0.5);
                }
            }
        }
        // The last resort uses standY, which does not exclude fluid or tree blocks below.
        return new Vec3(x + 0.5, standY(level, x, z, baseY), z + 0.5);
    }

    /**
     * Stand-Y on solid land in this column near {@code baseY}: the block below is not
     * air, fluid or a tree block, and feet and head are passable. Integer.MIN_VALUE
     * if there is none.
     */
    private static int landStandY(ServerLevel level, int x, int z, int baseY) {
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 2;
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // A heightmap value at the build floor means no usable surface, and baseY is used instead.
        boolean surfaceUsable = surface > level.m_141937_();
        // The scan covers from 3 above the higher of surface and baseY to 8 below the lower.
        // Surface 70 with baseY 64 scans 73 down to 56, clamped to build limits.
        int top = Math.min(maxY, Math.max(surfaceUsable ? surface : baseY, baseY) + 3);
        int bottom = Math.max(minY, Math.min(surfaceUsable ? surface : baseY, baseY) - 8);
        // Scanning top down returns the highest standing place in the window.
        for (int y = top; y >= bottom; y--) {
            BlockState below = level.m_8055_(new BlockPos(x, y - 1, z));
            boolean land = !below.m_60795_() && below.m_60819_().m_76178_()
                    && !below.m_204336_(BlockTags.f_13106_) && !below.m_204336_(BlockTags.f_13035_);
            if (!land) continue;
            if (passable(level.m_8055_(new BlockPos(x, y, z)))
                    && passable(level.m_8055_(new BlockPos(x, y + 1, z)))) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** Walk-through for a spawn position: air and replaceable blocks pass; anything holding fluid does not. */
    private static boolean passable(BlockState state) {
        // Replaceable blocks holding fluid are rejected as well.
        return (state.m_60795_() || state.m_247087_()) && state.m_60819_().m_76178_();
    }

    /** Open standing spot near {@code baseY}: solid ground under, feet and head clear. */
    private static int standY(ServerLevel level, int x, int z, int baseY) {
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 2;
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // A heightmap at the build floor means no usable surface; use baseY instead.
        boolean surfaceUsable = surface > level.m_141937_();
        // Scan from a little above the reference down to a little below it.
        int top = Math.min(maxY, Math.max(surfaceUsable ? surface : baseY, baseY) + 3);
        // A window 6 deep below, where landStandY searches 8.
        int bottom = Math.max(minY, Math.min(surfaceUsable ? surface : baseY, baseY) - 6);
        for (int y = top; y >= bottom; y--) {
            // Stricter than passable: feet and head must be plain air. Ground only has to be
            // non-air, so fluid also counts as ground here.
            boolean groundBelow = !level.m_8055_(new BlockPos(x, y - 1, z)).m_60795_();
            boolean feetClear = level.m_8055_(new BlockPos(x, y, z)).m_60795_();
            boolean headClear = level.m_8055_(new BlockPos(x, y + 1, z)).m_60795_();
            if (groundBelow && feetClear && headClear) return y;
        }
        // With no open spot, the reference height is clamped into build limits. This may be inside
        // blocks.
        return Mth.m_14045_(surfaceUsable ? surface : baseY, minY, maxY);
    }

    private SafeSpawn() {}
}
