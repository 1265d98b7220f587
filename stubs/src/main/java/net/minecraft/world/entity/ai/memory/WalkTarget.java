// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.memory.WalkTarget: where a mob was told to walk.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class WalkTarget {
    private final PositionTracker target;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(BlockPos pos, float speedModifier, int closeEnoughDist) {
        this.target = new BlockPosTracker(pos);
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    /** getTarget */
    public PositionTracker m_26420_() { return target; }
}
