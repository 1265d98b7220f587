package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived particle bursts and layered sounds placed where an action happens. Most effects are pure
 * presentation, gated by {@link RecruitsVillagesConfig#LIVE_EFFECTS}, played server-side and audible to nearby
 * clients.
 *
 * <p>Delayed sounds are queued on {@link #PENDING} and delayed tasks on {@link #TASKS}; both are played from
 * {@link #tickSounds()} once their delay expires.</p>
 */
public final class LiveEffects {
    /**
     * Records are immutable, so each countdown step replaces the entry with a copy whose delay is
     * one lower. The level reference stays held until the note plays.
     */
    private record PendingNote(ServerLevel level, double x, double y, double z, float pitch, int delayTicks) {}

    /**
     * Plain lists with no locking: queue and drain them only from the server thread. Entry order
     * has no meaning, since entries are scanned from the end.
     */
    private static final List<PendingNote> PENDING = new ArrayList<>();

    private record PendingTask(Runnable task, int delayTicks) {}

    private static final List<PendingTask> TASKS = new ArrayList<>();

    /**
     * These values are used directly as indexes into the horn sound list read in horn(), so they
     * must stay valid indexes into it.
     */
    private static final int HORN_PONDER = 0;
    private static final int HORN_SING = 1;
    private static final int HORN_SEEK = 2;

    /**
     * A delay of 0 runs on the next tickSounds call, and a delay of n runs on call n+1, so 60 runs
     * on the 61st tick. The task runs whatever the world state is by then, and LIVE_EFFECTS is not
     * checked.
     */
    public static void queueTask(int delayTicks, Runnable task) {
        TASKS.add(new PendingTask(task, delayTicks));
    }

    private LiveEffects() {}

    // tax collected
    // a particle burst above the given spot and a rising three-note bell played through the delay queue.
    public static void taxCollected(ServerLevel level, BlockPos center) {
        // The option is checked only at call time. Notes already queued still play if it is
        // switched off before they drain.
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        double x = center.m_123341_() + 0.5, y = center.m_123342_() + 1.5, z = center.m_123343_() + 0.5;
        level.m_8767_(ParticleTypes.f_123748_, x, y, z, 30, 1.4, 0.8, 1.4, 0.0);
        level.m_8767_(ParticleTypes.f_175829_, x, y, z, 24, 1.2, 0.6, 1.2, 0.05);

        //quick three-tone bell (do - mi - sol), three ticks apart.
        queueNote(level, x, y, z, 1.0F, 0);
        // 1.26 and 1.498 are about 2^(4/12) and 2^(7/12): a major third and a fifth above the base
        // pitch.
        queueNote(level, x, y, z, 1.26F, 3);
        queueNote(level, x, y, z, 1.498F, 6);
    }

    private static void queueNote(ServerLevel level, double x, double y, double z, float pitch, int delayTicks) {
        PENDING.add(new PendingNote(level, x, y, z, pitch, delayTicks));
    }

    /** Drain scheduled notes and tasks whose delay has elapsed; call once per server tick. */
    public static void tickSounds() {
        drainNotes();
        drainTasks();
    }

    private static void drainNotes() {
        if (PENDING.isEmpty()) return;
        // Resolved once per drain rather than once per note. Every queued note uses this bell, and
        // only the pitch differs.
        SoundEvent bell = SoundEvents.f_12210_.m_203334_();
        // Walks from the end so that remove(i) never shifts an entry not yet visited in this pass.
        for (int i = PENDING.size() - 1; i >= 0; i--) {
            PendingNote n = PENDING.get(i);
            if (n.delayTicks() > 0) {
                PENDING.set(i, new PendingNote(n.level(), n.x(), n.y(), n.z(), n.pitch(), n.delayTicks() - 1));
                continue;
            }
            // A note whose delay has reached zero plays and is dropped in the same pass. The
            // volume is fixed here, and the pitch comes from the entry.
            n.level().m_6263_(null, n.x(), n.y(), n.z(), bell, SoundSource.BLOCKS, 0.9F, n.pitch());
            PENDING.remove(i);
        }
    }

    private static void drainTasks() {
        if (TASKS.isEmpty()) return;
        for (int i = TASKS.size() - 1; i >= 0; i--) {
            PendingTask t = TASKS.get(i);
            if (t.delayTicks() > 0) {
                TASKS.set(i, new PendingTask(t.task(), t.delayTicks() - 1));
                continue;
            }
            // Removed before running so that index i still matches if the task queues more work.
            // New tasks land beyond i and wait for the next tick. A task that throws is never run
            // again.
            TASKS.remove(i);
            t.task().run();
        }
    }

    /** A worker was hired: celebration particles and a sound chosen by worker kind. */
    public static void workerHired(ServerLevel level, Vec3 pos, boolean farmer) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        level.m_8767_(ParticleTypes.f_123748_, pos.f_82479_, pos.f_82480_ + 1.2, pos.f_82481_, 16, 0.4, 0.7, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 10, 0.25, 0.4, 0.25, 0.02);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                farmer ? SoundEvents.f_12567_ : SoundEvents.f_12564_,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /** A worker levelled up: a larger burst and a two-layer fanfare. */
    public static void workerLevelUp(ServerLevel level, Vec3 pos) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        level.m_8767_(ParticleTypes.f_123748_, pos.f_82479_, pos.f_82480_ + 1.4, pos.f_82481_, 24, 0.4, 0.8, 0.4, 0.0);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12504_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12275_, SoundSource.NEUTRAL, 0.5F, 1.5F);
    }

    /** A worker produced food: particles over its head and a soft note. */
    public static void foodProduced(ServerLevel level, Vec3 pos) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        level.m_8767_(ParticleTypes.f_123749_, pos.f_82479_, pos.f_82480_ + 1.2, pos.f_82481_, 18, 0.4, 0.5, 0.4, 0.03);
        level.m_8767_(ParticleTypes.f_123748_, pos.f_82479_, pos.f_82480_ + 1.4, pos.f_82481_, 10, 0.4, 0.5, 0.4, 0.0);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12210_.m_203334_(),
                SoundSource.NEUTRAL, 0.8F, 1.0F);
    }

    /** Food was delivered: item particles of the food and a short high note. */
    public static void foodDelivered(ServerLevel level, Vec3 pos, ItemStack food) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, food), pos.f_82479_, pos.f_82480_ + 1.8, pos.f_82481_,
                7, 0.2, 0.2, 0.2, 0.05);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12211_.m_203334_(),
                SoundSource.NEUTRAL, 0.5F, 1.6F);
    }

    /** A civilian spawned in a living village: a soft burst of particles and a sound. */
    public static void civilianSpawned(ServerLevel level, Vec3 pos) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        level.m_8767_(ParticleTypes.f_123748_, pos.f_82479_, pos.f_82480_ + 1.2, pos.f_82481_, 14, 0.4, 0.7, 0.4, 0.0);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12509_, SoundSource.NEUTRAL, 0.7F, 1.0F);
    }

    /** A civilian was converted: a burst of particles at the body and two layered sounds. */
    public static void civilianConverted(ServerLevel level, Vec3 pos) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        level.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.25, 0.5, 0.25, 0.03);
        level.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 16, 0.3, 0.6, 0.3, 0.15);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12644_, SoundSource.NEUTRAL, 0.7F, 1.3F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11677_, SoundSource.NEUTRAL, 0.9F, 1.0F);
    }

    /** A recruit spawned: a small puff and a sound. */
    public static void recruitSpawned(ServerLevel level, Vec3 pos) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        level.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 12, 0.3, 0.4, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123748_, pos.f_82479_, pos.f_82480_ + 1.2, pos.f_82481_, 8, 0.4, 0.6, 0.4, 0.0);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11677_, SoundSource.NEUTRAL, 0.8F, 1.0F);
    }

    /**
     * A structure was raised. Particles fill its volume, a puff rises at each footprint corner and two layered
     * sounds play at the centre.
     *
     * @param level            server world
     * @param center           the structure's centre position
     * @param size             east-west / vertical / north-south footprint dimensions
     */
    public static void structureRaised(ServerLevel level, BlockPos center, Vec3i size) {
        if (!RecruitsVillagesConfig.LIVE_EFFECTS.get()) return;
        double x = center.m_123341_() + 0.5, y = center.m_123342_(), z = center.m_123343_() + 0.5;
        // The half extents floor at 1 so that tiny or zero sizes still spread: a 7-wide footprint
        // gives 3.5, and a 1-wide one gives 1.0. The height floors at 2.
        double halfX = Math.max(1.0, size.m_123341_() / 2.0), halfZ = Math.max(1.0, size.m_123343_() / 2.0);
        double height = Math.max(2.0, size.m_123342_());

        //particles spread over the whole structure
        level.m_8767_(ParticleTypes.f_123796_, x, y + height * 0.5, z, 40, halfX * 0.5, height * 0.4, halfZ * 0.5, 0.03);
        //a puff at each footprint corner
        for (int i = 0; i < 4; i++) {
            // Bit 0 of i picks the x side and bit 1 picks the z side, so i = 0..3 visits (-,-),
            // (+,-), (-,+), (+,+).
            double cx = x + ((i & 1) == 0 ? -halfX : halfX);
            double cz = z + ((i & 2) == 0 ? -halfZ : halfZ);
            level.m_8767_(ParticleTypes.f_123810_, cx, y + 0.5, cz, 10, 0.1, height * 0.3, 0.1, 0.02);
        }
        //two layered construction sounds at the centre
        level.m_5594_(null, center, SoundEvents.f_11671_, SoundSource.BLOCKS, 1.0F, 0.9F);
        level.m_5594_(null, center, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.4F, 1.4F);
    }

    /** Ring the town hall bell now and again after 60 and 120 ticks; silent if no bell is found. */
    public static void ringTownHallBell(ServerLevel level, BlockPos center) {
        // Unlike the other effects here, this is not gated by LIVE_EFFECTS.
        BlockPos bell = findBell(level, center);
        if (bell == null) return;
        ringBellOnce(level, bell);
        // The queued rings reuse the position found now. ringBellOnce checks the block again,
        // because it may be gone 60 or 120 ticks later.
        queueTask(60, () -> ringBellOnce(level, bell));
        queueTask(120, () -> ringBellOnce(level, bell));
    }

    private static void ringBellOnce(ServerLevel level, BlockPos bell) {
        // Any other block at that spot is skipped without error.
        if (level.m_8055_(bell).m_60734_() instanceof BellBlock b) {
            b.m_49712_(level, bell, Direction.NORTH);
        }
    }

    /** Scan the town hall's footprint (plus a margin) for a bell block; null if none. */
    private static BlockPos findBell(ServerLevel level, BlockPos center) {
        Vec3i size = StructurePlacer
                .footprintOf(level, "town_hall");
        // Adds one block of margin on each side after rounding down: a 9-wide footprint gives hx =
        // 5, so 11 columns are scanned.
        int hx = size.m_123341_() / 2 + 1, hz = size.m_123343_() / 2 + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // dy runs from one below the centre to three above the footprint height. Since dy is the
        // outer loop, the lowest bell is found first.
        for (int dy = -1; dy <= size.m_123342_() + 3; dy++)
            for (int dx = -hx; dx <= hx; dx++)
                for (int dz = -hz; dz <= hz; dz++) {
                    m.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    // The first match ends the search, and further bells are never considered.
                    if (level.m_8055_(m).m_60713_(Blocks.f_50680_))
                        return m.m_7949_();
                }
        return null;
    }

    /** The war horn. */
    public static void warHorn(ServerLevel level, BlockPos pos) { horn(level, pos, HORN_SEEK); }

    /** The repel horn. */
    public static void repelHorn(ServerLevel level, BlockPos pos) { horn(level, pos, HORN_PONDER); }

    /** The conquest horn. */
    public static void conquestHorn(ServerLevel level, BlockPos pos) { horn(level, pos, HORN_SING); }

    /** Sound a goat horn variant (0 ponder / 1 sing / 2 seek) at long range. */
    private static void horn(ServerLevel level, BlockPos pos, int variant) {
        // The variant indexes the horn list directly. Only 0, 1 and 2 are passed in from this
        // class.
        var note = SoundEvents.f_215702_.get(variant)
                .m_203334_();
        // A volume of 8 widens the hearing range rather than raising loudness, since vanilla
        // scales range by 16 blocks per unit, giving about 128 blocks here.
        level.m_6263_(
                null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                note,
                SoundSource.RECORDS, 8.0F, 1.0F
        );
    }
}
