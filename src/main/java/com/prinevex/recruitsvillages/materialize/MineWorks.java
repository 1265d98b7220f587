package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The mine's visible work: sounds and stone particles at the mine's
 * stonecutter whenever stone is hauled.
 */
public final class MineWorks {
    /** The stonecutter found for each mine, so the footprint is not rescanned every time. */
    private static final Map<UUID, BlockPos> CUTTERS = new HashMap<>();

    /**
     * Where this mine's stonecutter stands, or null if the mine is not placed
     * or has none. Scans the mine's footprint, one layer above and below it.
     */
    @Nullable
    public static BlockPos stonecutterOf(ServerLevel level, FactionData faction, StructureSlot mine) {
        BlockPos cached = CUTTERS.get(mine.getId());
        // The cached spot is used only while a stonecutter still stands there; otherwise the
        // footprint is scanned again.
        if (cached != null && level.m_8055_(cached).m_60713_(Blocks.f_50679_)) {
            return cached;
        }
        // An unplaced mine has no position, so no stonecutter.
        BlockPos cell = StructurePlacer.positionOf(faction, mine);
        if (cell == null) {
            return null;
        }
        Vec3i size = StructurePlacer.footprintOf(level, mine.getType());
        // Search half-width is half the larger footprint side plus one; e.g. a 7 by 9 piece
        // searches 5 out.
        int half = Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Layers run from one below the anchor to one above the footprint's top, bottom first; the
        // first stonecutter found wins.
        for (int dy = -1; dy <= size.m_123342_() + 1; dy++) {
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    m.m_122178_(cell.m_123341_() + dx, cell.m_123342_() + dy, cell.m_123343_() + dz);
                    if (level.m_8055_(m).m_60713_(Blocks.f_50679_)) {
                        BlockPos found = m.m_7949_();
                        // Only a hit is cached, so a mine without a stonecutter is rescanned on
                        // every call.
                        CUTTERS.put(mine.getId(), found);
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** One load of stone delivered: sounds and particles at the stonecutter. */
    public static void hauled(ServerLevel level, FactionData faction, StructureSlot mine) {
        BlockPos cutter = stonecutterOf(level, faction, mine);
        if (cutter == null) {
            return;
        }
        // Effects sit at the centre of the block's top face.
        double x = cutter.m_123341_() + 0.5;
        double y = cutter.m_123342_() + 1.0;
        double z = cutter.m_123343_() + 0.5;
        // A null player makes the sounds heard by every nearby player.
        level.m_5594_(null, cutter, SoundEvents.f_12494_, SoundSource.BLOCKS, 0.9f, 1.0f);
        level.m_5594_(null, cutter, SoundEvents.f_12442_, SoundSource.BLOCKS, 0.7f, 0.8f);
        // A burst of stone chips off the block, plus a wisp of smoke.
        BlockState stone = Blocks.f_50069_.m_49966_();
        // Twenty-four stone chips spread a little around the top, plus six smoke puffs.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, stone), x, y, z, 24, 0.3, 0.2, 0.3, 0.05);
        level.m_8767_(ParticleTypes.f_123796_, x, y, z, 6, 0.25, 0.1, 0.25, 0.01);
    }

    /** Drops the cached stonecutter position of this mine. */
    public static void forget(StructureSlot mine) {
        // Call when the mine is removed or rebuilt; otherwise the entry stays in the map.
        CUTTERS.remove(mine.getId());
    }

    private MineWorks() {}
}
