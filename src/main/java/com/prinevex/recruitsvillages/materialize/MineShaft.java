package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.sim.Jobs;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Digs the vertical shaft under the mine. The shaft starts at the square hole
 * ringed by stairs in the mine's piece, found by {@link #shaftHead}, and is
 * laddered straight down, deeper the higher the mine's level.
 *
 * <p>Every shaft block has its eight neighbours sealed with stone first, so the
 * ladder always has a wall and no fluid or cave leaks into the column.
 */
public final class MineShaft {
    /** How far out from the mine's anchor we look for the shaft. */
    private static final int SEARCH_RADIUS = 6;

    /** How many blocks above the world's bottom the shaft must stop. */
    private static final int WORLD_FLOOR_MARGIN = 6;

    /** Block update flags: send to clients only. */
    private static final int FLAGS = 2;

    /**
     * Does nothing unless the slot is a mine and the configured depth per level is positive. Depth
     * is the per-level depth times the mine's level, floored at one; e.g. 8 per level at level 3
     * asks for 24 blocks.
     */
    public static void dig(ServerLevel level, FactionData faction, StructureSlot slot, BlockPos origin, Vec3i size) {
        if (!"mine".equals(slot.getType())) {
            return;
        }
        int perLevel = RecruitsVillagesConfig.MINE_SHAFT_DEPTH_PER_LEVEL.get();
        if (perLevel <= 0) {
            return;
        }

        // No stair-ringed hole means no shaft; this is logged rather than guessing a spot.
        BlockPos head = shaftHead(level, origin, size);
        if (head == null) {
            RecruitsVillages.LOGGER.warn(
                    "Faction '{}': no stair-ringed hole found in the mine at {} \u2014 no shaft dug",
                    faction.getName(), origin.m_123344_());
            return;
        }

        // A level below 1 still digs one level's worth.
        int rank = Math.max(1, Jobs.levelOf(slot));
        int depth = perLevel * rank;
        int floor = level.m_141937_() + WORLD_FLOOR_MARGIN;
        // The shaft stops WORLD_FLOOR_MARGIN above the world's bottom even when the depth asks for
        // more, so the laddered count can be less than the depth.
        int bottom = Math.max(floor, head.m_123342_() - depth);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Goes from the block under the head down to the bottom, inclusive.
        for (int y = head.m_123342_() - 1; y >= bottom; y--) {
            m.m_122178_(head.m_123341_(), y, head.m_123343_());
            // The ring is sealed before the column is opened, so fluid beside it has stone in the
            // way by the time the block becomes air.
            seal(level, m);
            level.m_7731_(m, Blocks.f_50016_.m_49966_(), FLAGS);
            level.m_7731_(m, LADDER, FLAGS);
        }
        // Close the shaft's bottom and its ring.
        m.m_122178_(head.m_123341_(), bottom - 1, head.m_123343_());
        // The block under the last ladder is closed, so the shaft never opens into a cave below.
        fillIfOpen(level, m);
        // The ring at that level is sealed too, leaving the floor enclosed on all sides.
        seal(level, m);

        RecruitsVillages.LOGGER.info(
                "Faction '{}': the mine's shaft is laddered {} blocks down (rank {})",
                faction.getName(), head.m_123342_() - bottom, rank);
    }

    /** The ladder placed in every shaft block. */
    private static final BlockState LADDER = Blocks.f_50155_.m_49966_()
            .m_61124_(LadderBlock.f_54337_, Direction.NORTH);

    /**
     * The top of the shaft: scanning from the piece's top down to one block
     * under it, the first air block fully ringed by eight stairs, or else the
     * air block with the most (at least six) stairs around it.
     */
    @Nullable
    private static BlockPos shaftHead(ServerLevel level, BlockPos origin, Vec3i size) {
        // Search half-width is half the larger footprint side plus one, capped at SEARCH_RADIUS;
        // e.g. 11 wide gives 6, 5 wide gives 3.
        int reach = Math.min(SEARCH_RADIUS, Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockPos candidate = null;
        int best = 0;
        // Scans from the top layer down, so a higher hole is found first.
        for (int dy = size.m_123342_(); dy >= -1; dy--) {
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    m.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (level.m_8055_(m).m_60795_()) {
                        int stairs = stairsAround(level, m);
                        // A full ring of eight ends the search at once.
                        if (stairs == 8) {
                            return m.m_7949_();
                        }
                        // Strictly greater, so on a tie the earlier (higher) candidate is kept.
                        if (stairs >= 6 && stairs > best) {
                            best = stairs;
                            candidate = m.m_7949_();
                        }
                    }
                }
            }
        }
        // Null when no air block has at least six stairs around it.
        return candidate;
    }

    /** How many of the eight horizontal neighbours of {@code pos} are stairs. */
    private static int stairsAround(ServerLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int stairs = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    m.m_122178_(pos.m_123341_() + dx, pos.m_123342_(), pos.m_123343_() + dz);
                    // Only the eight blocks on the same layer count; the centre is skipped.
                    if (level.m_8055_(m).m_204336_(BlockTags.f_13030_)) {
                        stairs++;
                    }
                }
            }
        }
        return stairs;
    }

    /** Fills every open block in the ring around a shaft block. */
    private static void seal(ServerLevel level, BlockPos shaft) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    m.m_122178_(shaft.m_123341_() + dx, shaft.m_123342_(), shaft.m_123343_() + dz);
                    fillIfOpen(level, m);
                }
            }
        }
    }

    /** Puts stone where the block is air, fluid, replaceable or not solid; bedrock is left alone. */
    private static void fillIfOpen(ServerLevel level, BlockPos pos) {
        // Nothing is placed at or below the world's bottom layer.
        if (pos.m_123342_() <= level.m_141937_()) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_50752_)) {
            return;
        }
        // Any one of these makes the block count as open: air, holding a fluid, replaceable, or
        // not a full solid block.
        boolean open = state.m_60795_() || !state.m_60819_().m_76178_() || state.m_247087_()
                || !state.m_60804_(level, pos);
        if (open) {
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), FLAGS);
        }
    }

    private MineShaft() {}
}
