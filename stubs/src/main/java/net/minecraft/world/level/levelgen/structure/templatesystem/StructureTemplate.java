// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: a block design of a given size, stamped rotated about a pivot.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Vec3i size;
    private final Map<BlockPos, BlockState> blocks;

    public StructureTemplate(Vec3i size, Map<BlockPos, BlockState> blocks) {
        this.size = size;
        this.blocks = Map.copyOf(blocks);
    }

    /** getSize */
    public Vec3i m_163801_() { return size; }

    /** placeInWorld: every block, mirrored then rotated about the pivot, offset by pos. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        BlockPos rp = settings.pivot;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int x = e.getKey().getX(), y = e.getKey().getY(), z = e.getKey().getZ();
            if (settings.mirror == Mirror.LEFT_RIGHT) z = -z;
            else if (settings.mirror == Mirror.FRONT_BACK) x = -x;
            int dx = x - rp.getX(), dz = z - rp.getZ();
            int rx, rz;
            switch (settings.rotation) {
                case CLOCKWISE_90 -> { rx = rp.getX() - dz; rz = rp.getZ() + dx; }
                case CLOCKWISE_180 -> { rx = rp.getX() - dx; rz = rp.getZ() - dz; }
                case COUNTERCLOCKWISE_90 -> { rx = rp.getX() + dz; rz = rp.getZ() - dx; }
                default -> { rx = x; rz = z; }
            }
            // Places each state as stored and ignores random and the second pivot argument, while
            // Minecraft also mirrors and rotates the states themselves, runs processors and spawns
            // entities.
            level.m_7731_(pos.m_7918_(rx, y, rz), e.getValue(), flags);
        }
        return true;
    }
}
