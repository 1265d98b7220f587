// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.CropBlock: a crop with AGE 0..7 that bone meal advances.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    /** AGE */
    public static final IntegerProperty f_52244_ = new IntegerProperty("age", 0, 7);

    public CropBlock(String path, SoundType sound) { super(path, PLANT, sound, f_52244_); }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) { return state.m_61143_(f_52244_) >= 7; }

    /** performBonemeal: grows 2..5 stages, capped at the max age. */
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(7, state.m_61143_(f_52244_) + 2 + random.m_188503_(4));
        level.m_7731_(pos, state.m_61124_(f_52244_, age), 2);
    }
}
