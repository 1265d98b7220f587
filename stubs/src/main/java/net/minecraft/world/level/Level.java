// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Level: the world API the mod calls through a Level reference (ServerLevel implements it).
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    /** addFreshEntity */
    public abstract boolean m_7967_(Entity entity);

    /** getEntitiesOfClass(class, box, filter) */
    public abstract <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    /** getEntitiesOfClass(class, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** destroyBlock: the block becomes air (or water when it held water); nothing drops in the stand-in. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState old = m_8055_(pos);
        if (old.m_60795_()) return false;
        BlockState now = old.m_60819_().m_76178_() ? Blocks.f_50016_.m_49966_() : Blocks.f_49990_.m_49966_();
        return m_7731_(pos, now, 3);
    }

    /** playSound at a block: accepted and dropped. */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** playSound at a point: accepted and dropped. */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** levelEvent (sparkles, break effects): accepted and dropped. */
    public void m_46796_(int type, BlockPos pos, int data) {}

    /** getGameTime */
    public abstract long m_46467_();

    /** isNight */
    public abstract boolean m_46462_();

    /** isLoaded */
    public abstract boolean m_46749_(BlockPos pos);

    /** getRandom */
    public abstract RandomSource m_213780_();

    /** getHeight: the Y above the topmost block that counts for the heightmap. */
    public abstract int m_6924_(Heightmap.Types type, int x, int z);

    /** getMinBuildHeight */
    public abstract int m_141937_();

    /** getMaxBuildHeight */
    public abstract int m_151558_();

    /** getBiome */
    public abstract Holder<Biome> m_204166_(BlockPos pos);

    /** getScoreboard */
    public abstract Scoreboard m_6188_();

    /** getServer */
    @Nullable
    public abstract MinecraftServer m_7654_();
}
