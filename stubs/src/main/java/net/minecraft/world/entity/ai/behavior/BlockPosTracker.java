// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.behavior.BlockPosTracker: a fixed block position.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    public BlockPosTracker(BlockPos pos) { this.pos = pos; }
    @Override public BlockPos m_6675_() { return pos; }
}
