package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.sim.FoodJobs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/**
 * Gives the food buildings a visible pulse: the farm's wheat field is tended, ripened, cut and
 * replanted, and the butcher's paddock is kept stocked with animals, one of which is slaughtered
 * per harvest.
 *
 * <p>Everything here is gated on {@link RecruitsVillagesConfig#LIVE_EFFECTS} and on the
 * settlement being materialised.
 *
 * <p>All blocks are found by <b>value</b>, scanning a small box around the slot's anchor, so a
 * half-built or differently laid-out building just finds fewer (or no) targets and does nothing.
 *
 * <p><b>Butcher pacing</b>: the paddock is kept stocked with a small fixed herd
 * ({@link #PADDOCK_ANIMALS}); each harvest slaughters a single animal, and the pen is topped
 * back up after {@link #DELAY_TICKS}. Below worker level 5 the herd is one animal type, from
 * it another.
 */
public final class FoodVisuals {

    /** Ticks before the field is replanted / the paddock refilled (3 s). */
    private static final int DELAY_TICKS = 60;
    /** The herd size the paddock is topped up to. */
    private static final int PADDOCK_ANIMALS = 3;
    /**
     * A radius of 4 gives a 9x9 field, 80 cells without the centre.
     */
    private static final int PATCH_RADIUS = 4;
    private static final int FLAGS = 2;

    /** The field's centre marker: the marker block with its boolean property set. */
    private static final Predicate<BlockState> FIELD_CENTRE =
            s -> s.m_60713_(Blocks.f_50609_)
                    && s.m_61138_(BlockStateProperties.f_61362_)
                    && s.m_61143_(BlockStateProperties.f_61362_);
    private static final Predicate<BlockState> PADDOCK_PAD = s -> s.m_60713_(Blocks.f_50546_);
    private static final Predicate<BlockState> SMOKER = s -> s.m_60713_(Blocks.f_50619_);

    /**
     * Static helpers only; no instances.
     */
    private FoodVisuals() {}

    /**
     * The first smoker block found around the slot, or null when there is none (or the slot has
     * no position).
     */
    @Nullable
    public static BlockPos smokerOf(ServerLevel level, FactionData faction, StructureSlot slot) {
        return findBlock(level, faction, slot, SMOKER);
    }

    // ------------------------------------------------------------------
    // Farming — an ambient tend, without waiting for a harvest.
    // ------------------------------------------------------------------

    /**
     * Tends the field of every built farm with an assigned worker: tills bare dirt, plants
     * missing wheat and grows each still-green crop a stage.
     */
    public static void tendFarms(ServerLevel level, FactionData faction) {
        if (!active(faction)) {
            return;
        }
        for (StructureSlot slot : faction.getStructures()) {
            // Only built farms with an assigned worker are tended.
            if (!isBuiltWorker(slot, "farm")) {
                continue;
            }
            BlockPos centre = findBlock(level, faction, slot, FIELD_CENTRE);
            if (centre != null) {
                tendField(level, centre, false);
            }
        }
    }

    // ------------------------------------------------------------------
    // Harvest — the visible side of a worker's harvest.
    // ------------------------------------------------------------------

    /**
     * Live decoration for a worker's harvest. A farm ripens, cuts and, after
     * {@link #DELAY_TICKS}, replants its field; a butcher slaughters one animal and refills the
     * paddock after the same delay.
     */
    public static void harvest(ServerLevel level, FactionData faction, StructureSlot slot, int workerLevel) {
        if (!active(faction)) {
            return;
        }
        // Unlike the ambient passes, this does not require the slot to be built or staffed. A slot
        // without its marker or pads finds nothing and does nothing.
        if (slot.getType().equals("farm")) {
            harvestFarm(level, faction, slot);
        } else if (slot.getType().equals("butcher")) {
            harvestButcher(level, faction, slot, workerLevel);
        }
    }

    /** Tops up the paddock of every built butcher with an assigned worker. */
    public static void stockPaddocks(ServerLevel level, FactionData faction) {
        if (!active(faction)) {
            return;
        }
        for (StructureSlot slot : faction.getStructures()) {
            // Only built butchers with an assigned worker are restocked.
            if (!isBuiltWorker(slot, "butcher")) {
                continue;
            }
            List<BlockPos> pens = findBlocks(level, faction, slot, PADDOCK_PAD);
            if (!pens.isEmpty()) {
                // The animal type comes from the slot's own worker XP here. A harvest instead uses
                // the level it is given.
                ensurePaddock(level, pens, animalType(FoodJobs.levelFor(slot.getWorkerXp())));
            }
        }
    }

    private static void harvestFarm(ServerLevel level, FactionData faction, StructureSlot slot) {
        BlockPos centre = findBlock(level, faction, slot, FIELD_CENTRE);
        if (centre == null) {
            return;
        }
        tendField(level, centre, true);
        cutField(level, centre);
        // The centre is captured now, and the replant rescans the field then. Farmland lost in the
        // meantime is re-tilled at that point.
        LiveEffects.queueTask(DELAY_TICKS, () -> replantField(level, centre));
    }

    /**
     * Turns bare dirt into moist farmland (moisture 7) with fresh wheat on it, plants wheat on
     * farmland that has none, and bone-meals every crop that is not yet fully grown. When
     * {@code ripen}, a crop that is still green afterwards is set straight to age 7.
     */
    private static void tendField(ServerLevel level, BlockPos centre, boolean ripen) {
        CropBlock wheat = (CropBlock) Blocks.f_50092_;
        for (BlockPos soil : fieldSoil(level, centre)) {
            BlockPos crop = soil.m_7494_();
            if (level.m_8055_(soil).m_60713_(Blocks.f_50493_)) {
                level.m_7731_(soil, Blocks.f_50093_.m_49966_()
                        .m_61124_(FarmBlock.f_53243_, 7), FLAGS);
                level.m_7731_(crop, Blocks.f_50092_.m_49966_(), FLAGS);
            } else if (level.m_8055_(soil).m_60713_(Blocks.f_50093_)
                    && !level.m_8055_(crop).m_60713_(Blocks.f_50092_)) {
                level.m_7731_(crop, Blocks.f_50092_.m_49966_(), FLAGS);
            }
            // Only still-green crops are grown a stage.
            BlockState cropState = level.m_8055_(crop);
            if (!cropState.m_60713_(Blocks.f_50092_)) {
                continue;
            }
            if (!wheat.m_52307_(cropState)) {
                wheat.m_214148_(level, level.m_213780_(), crop, cropState);
                level.m_46796_(1505, crop, 0); // bone-meal sparkle
            }
            if (ripen) {
                // The state is read again because the growth call above may already have changed
                // the crop.
                BlockState grown = level.m_8055_(crop);
                if (grown.m_60713_(Blocks.f_50092_) && !wheat.m_52307_(grown)) {
                    level.m_7731_(crop, grown.m_61124_(CropBlock.f_52244_, 7), FLAGS);
                }
            }
        }
    }

    /** Cuts the wheat back to air, with particles on each crop and the break sound on every ninth. */
    private static void cutField(ServerLevel level, BlockPos centre) {
        SoundType sound = Blocks.f_50092_.m_49966_().m_60827_();
        int idx = 0;
        for (BlockPos soil : fieldSoil(level, centre)) {
            BlockPos crop = soil.m_7494_();
            BlockState cs = level.m_8055_(crop);
            if (!cs.m_60713_(Blocks.f_50092_)) {
                continue;
            }
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, cs),
                    crop.m_123341_() + 0.5, crop.m_123342_() + 0.3, crop.m_123343_() + 0.5,
                    6, 0.25, 0.1, 0.25, 0.0);
            level.m_7731_(crop, Blocks.f_50016_.m_49966_(), FLAGS);
            // idx counts only cells that held wheat, so the sound plays on the 1st, 10th, 19th
            // crop cut. A full field of 80 crops plays 9 sounds.
            if (idx % 9 == 0) {
                level.m_5594_(null, crop, sound.m_56775_(), SoundSource.BLOCKS, 0.7f, sound.m_56774_());
            }
            idx++;
        }
    }

    /** Re-tills missing farmland and plants fresh wheat across the field. */
    private static void replantField(ServerLevel level, BlockPos centre) {
        // The task runs DELAY_TICKS after the harvest, so this check on the centre is repeated
        // before any block is written.
        if (!level.m_46749_(centre)) {
            return;
        }
        SoundType sound = Blocks.f_50092_.m_49966_().m_60827_();
        int idx = 0;
        for (BlockPos soil : fieldSoil(level, centre)) {
            // As in tendField, only farmland and bare dirt are worked; water, paths, fences and
            // air are left alone.
            BlockState ground = level.m_8055_(soil);
            if (ground.m_60713_(Blocks.f_50493_)) {
                level.m_7731_(soil, Blocks.f_50093_.m_49966_()
                        .m_61124_(FarmBlock.f_53243_, 7), FLAGS);
            } else if (!ground.m_60713_(Blocks.f_50093_)) {
                continue;
            }
            BlockPos crop = soil.m_7494_();
            level.m_7731_(crop, Blocks.f_50092_.m_49966_(), FLAGS);
            // Here idx counts every planted cell, whether it held wheat before or not, so sounds
            // fall on cells 0, 9, 18 and so on.
            if (idx % 9 == 0) {
                level.m_5594_(null, crop, sound.m_56777_(), SoundSource.BLOCKS, 0.7f, sound.m_56774_());
            }
            idx++;
        }
    }

    /** The 9x9 square around the centre, minus the centre itself, on the soil layer. */
    private static List<BlockPos> fieldSoil(ServerLevel level, BlockPos centre) {
        int soilY = soilLayer(level, centre);
        // 4 * 4 * 5 = 80 = 9 * 9 - 1, exact for radius 4. For any other radius it is only an
        // initial capacity.
        List<BlockPos> cells = new ArrayList<>(PATCH_RADIUS * 4 * 5);
        for (int dx = -PATCH_RADIUS; dx <= PATCH_RADIUS; dx++) {
            for (int dz = -PATCH_RADIUS; dz <= PATCH_RADIUS; dz++) {
                // The centre marker is skipped so it is never tilled or planted over.
                if (dx == 0 && dz == 0) {
                    continue;
                }
                cells.add(new BlockPos(centre.m_123341_() + dx, soilY, centre.m_123343_() + dz));
            }
        }
        return cells;
    }

    /** The centre's own layer, unless the soil around it is found one block lower. */
    private static int soilLayer(ServerLevel level, BlockPos centre) {
        // The four cells at distance 1 are tried before those at distance 2. The centre's own
        // layer is fully tried before the layer below, so the centre's y wins when both layers
        // qualify.
        int[][] ring = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        for (int y : new int[] {centre.m_123342_(), centre.m_123342_() - 1}) {
            for (int[] d : ring) {
                BlockState s = level.m_8055_(
                        new BlockPos(centre.m_123341_() + d[0], y, centre.m_123343_() + d[1]));
                if (s.m_60713_(Blocks.f_50093_) || s.m_60713_(Blocks.f_50493_)) {
                    return y;
                }
            }
        }
        return centre.m_123342_();
    }

    // ------------------------------------------------------------------
    // Butcher — one animal slaughtered, the pen refilled later.
    // ------------------------------------------------------------------

    private static void harvestButcher(ServerLevel level, FactionData faction, StructureSlot slot, int workerLevel) {
        List<BlockPos> pens = findBlocks(level, faction, slot, PADDOCK_PAD);
        if (pens.isEmpty()) {
            return; // no paddock pads, nothing to tend
        }
        EntityType<?> type = animalType(workerLevel);
        // Stocking first means slayOne normally has an animal of the right type to take.
        ensurePaddock(level, pens, type); // no-op when already stocked
        slayOne(level, pens, type);
        // the pen is refilled only after a short delay
        LiveEffects.queueTask(DELAY_TICKS, () -> {
            // The pen list is captured, and only its first pad is checked before the delayed
            // refill runs.
            if (level.m_46749_(pens.get(0))) {
                ensurePaddock(level, pens, type);
            }
        });
    }

    private static EntityType<?> animalType(int workerLevel) {
        // Levels up to 4 get one type, 5 and above the other.
        return workerLevel <= 4 ? EntityType.f_20520_ : EntityType.f_20557_;
    }

    /**
     * Tops the paddock up to {@link #PADDOCK_ANIMALS} of the target type and removes sheep or
     * cows of the other type. New animals spawn on the pads, at most one per pad.
     */
    private static void ensurePaddock(ServerLevel level, List<BlockPos> pens, EntityType<?> type) {
        AABB box = paddockBox(pens);
        int correct = 0;
        for (Animal a : level.m_6443_(Animal.class, box,
                e -> e instanceof Sheep || e instanceof Cow)) {
            // Only sheep and cows are counted. One of the other kind is removed, so the herd
            // switches type when the worker's level crosses from 4 to 5. Animals of any other
            // class are left alone.
            if (a.m_6095_() == type) {
                correct++;
            } else {
                a.m_146870_();
            }
        }
        // correct is bumped with every spawn, so the top-up stops at PADDOCK_ANIMALS or when the
        // pads run out, one animal per pad starting at the first. For example, 1 animal already
        // present and 5 pads gives spawns on pads 0 and 1 only. With a single pad and an empty
        // pen, the herd stays at one.
        for (int i = 0; correct < PADDOCK_ANIMALS && i < pens.size(); i++, correct++) {
            spawnAnimal(level, type, pens.get(i));
        }
    }

    /**
     * Removes the first animal of the target type in the paddock, with its death sound and a
     * puff of particles at its position.
     */
    private static void slayOne(ServerLevel level, List<BlockPos> pens, EntityType<?> type) {
        // Only the first animal of the target type found is removed. An empty paddock produces no
        // sound or particles.
        for (Animal a : level.m_6443_(Animal.class, paddockBox(pens),
                e -> e.m_6095_() == type)) {
            level.m_6263_(null, a.m_20185_(), a.m_20186_(), a.m_20189_(), deathSound(type),
                    SoundSource.NEUTRAL, 1.0f, 1.0f);
            level.m_8767_(ParticleTypes.f_123759_,
                    a.m_20185_(), a.m_20186_() + 0.4, a.m_20189_(), 12, 0.3, 0.3, 0.3, 0.02);
            a.m_146870_();
            return;
        }
    }

    private static void spawnAnimal(ServerLevel level, EntityType<?> type, BlockPos pen) {
        Entity e = type.m_20615_(level);
        // An entity that is not an Animal is removed again rather than added to the level.
        if (e instanceof Animal animal) {
            // The animal spawns centred on the pad, one block above it, with a random yaw from 0
            // to 360.
            animal.m_7678_(pen.m_123341_() + 0.5, pen.m_123342_() + 1, pen.m_123343_() + 0.5,
                    level.m_213780_().m_188501_() * 360f, 0.0f);
            animal.m_6518_(level, level.m_6436_(pen), MobSpawnType.MOB_SUMMONED, null, null);
            animal.m_21530_();
            level.m_7967_(animal);
        } else if (e != null) {
            e.m_146870_();
        }
    }

    private static SoundEvent deathSound(EntityType<?> type) {
        // Any type other than the level-5 animal gets the second sound.
        return type == EntityType.f_20557_ ? SoundEvents.f_11831_ : SoundEvents.f_12342_;
    }

    private static AABB paddockBox(List<BlockPos> pens) {
        // The list must be non-empty. Both callers return early when no pads were found.
        AABB box = new AABB(pens.get(0));
        for (BlockPos p : pens) {
            box = box.m_82367_(new AABB(p));
        }
        // The box is widened by 3 blocks horizontally and 2 vertically so animals wandering off
        // their pad are still counted.
        return box.m_82377_(3.0, 2.0, 3.0); // animals stray from their pad
    }

    // ------------------------------------------------------------------
    // Shared: flag + materialisation + block discovery
    // ------------------------------------------------------------------

    private static boolean active(FactionData faction) {
        return RecruitsVillagesConfig.LIVE_EFFECTS.get()
                && MaterializationManager.isMaterialized(faction.getId());
    }

    private static boolean isBuiltWorker(StructureSlot slot, String type) {
        return slot.isBuilt() && slot.isWorkerAssigned() && slot.getType().equals(type);
    }

    @Nullable
    private static BlockPos findBlock(ServerLevel level, FactionData faction, StructureSlot slot,
                                      Predicate<BlockState> match) {
        // With firstOnly, the scan stops at the first match in y, x, z order. Callers that take a
        // single block therefore always get the lowest layer's first hit.
        List<BlockPos> found = scanFootprint(level, faction, slot, match, true);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<BlockPos> findBlocks(ServerLevel level, FactionData faction, StructureSlot slot,
                                             Predicate<BlockState> match) {
        return scanFootprint(level, faction, slot, match, false);
    }

    /**
     * Value-scans a (footprint + 1 block margin) box around the slot's anchor, from one block
     * below to one block above the footprint's height. Scan order is deterministic (y, x, z), so
     * a given building always yields the same first match.
     */
    private static List<BlockPos> scanFootprint(ServerLevel level, FactionData faction, StructureSlot slot,
                                                Predicate<BlockState> match, boolean firstOnly) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos cell = StructurePlacer.positionOf(faction, slot);
        if (cell == null) {
            return found;
        }
        Vec3i size = StructurePlacer.footprintOf(level, slot.getType());
        // The box is square, sized from the larger side with integer division. A 9x7 footprint
        // gives half = 5, an 11x11 column centred on the anchor.
        int half = Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The scan covers footprint height + 3 layers, from one below the anchor to one above the
        // top. A height of 5 scans 8 layers.
        for (int dy = -1; dy <= size.m_123342_() + 1; dy++) {
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    m.m_122178_(cell.m_123341_() + dx, cell.m_123342_() + dy, cell.m_123343_() + dz);
                    if (match.test(level.m_8055_(m))) {
                        found.add(m.m_7949_());
                        if (firstOnly) {
                            return found;
                        }
                    }
                }
            }
        }
        return found;
    }
}
