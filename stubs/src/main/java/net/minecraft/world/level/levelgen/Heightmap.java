// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.Heightmap: heightmap kinds, computed from the blocks on demand.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) { this.counts = counts; }

        /** True when a block in this state tops the column for this heightmap. */
        public boolean counts(BlockState state) { return counts.test(state); }
    }
}
