// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.memory.WalkTarget: where a mob was told to walk.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class WalkTarget {
    private final PositionTracker target;

    /** Speed and how close is close enough matter only to a walk, which the stand-in doesn't make. */
    public WalkTarget(BlockPos pos, float speedModifier, int closeEnoughDist) {
        this.target = new BlockPosTracker(pos);
    }

    /** getTarget */
    public PositionTracker m_26420_() { return target; }
}
