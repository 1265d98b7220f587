// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.behavior.PositionTracker: a followed position.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;

public interface PositionTracker {
    /** currentBlockPosition */
    BlockPos m_6675_();
}
