// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.BellBlock: a bell; ringing it succeeds when the bell is there (no sound output in the stand-in).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class BellBlock extends Block {
    public BellBlock(String path, SoundType sound) { super(path, PARTIAL, sound); }

    /** attemptToRing: rings when the block at pos is this bell. */
    public boolean m_49712_(Level level, BlockPos pos, Direction direction) {
        if (!level.m_8055_(pos).m_60713_(this)) return false;
        return true;
    }
}
