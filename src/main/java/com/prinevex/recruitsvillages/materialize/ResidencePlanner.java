package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Named points around a faction's buildings: muster points around the TOWN HALL and
 * bed points around the built HOUSES. Beds per house come from the config.
 */
public final class ResidencePlanner {

    /**
     * One point per configured bed in every built, placed house, each on a ring just
     * outside the house footprint.
     */
    public static List<Vec3> houseSlots(ServerLevel level, FactionData faction) {
        List<Vec3> slots = new ArrayList<>();
        int beds = RecruitsVillagesConfig.BEDS_PER_HOUSE.get();
        for (StructureSlot s : faction.getStructures()) {
            // Only houses that are both built and placed get beds.
            if (!s.isBuilt() || !s.isPlaced() || !s.getType().equals("house")) continue;
            BlockPos pos = StructurePlacer.positionOf(faction, s);
            if (pos == null) continue;
            Vec3i size = StructurePlacer.footprintOf(level, "house");
            // Example: a 9 x 7 footprint gives a radius of 9 / 2.0 + 2 = 6.5.
            double radius = Math.max(size.m_123341_(), size.m_123343_()) / 2.0 + 2.0;
            // The beds are spread evenly around the house, 360 / beds degrees apart, each with its
            // own jitter. A bed count of 0 adds no slots.
            for (int i = 0; i < beds; i++) slots.add(SafeSpawn.ring(level, pos, i, beds, radius, pos.m_123342_()));
        }
        return slots;
    }

    /**
     * {@code count} muster points on a ring around the TOWN HALL, just outside its
     * footprint.
     */
    public static List<Vec3> townHallSlots(ServerLevel level, FactionData faction, int count) {
        List<Vec3> slots = new ArrayList<>();
        if (count <= 0) return slots;
        BlockPos th = townHallPos(faction);
        Vec3i size = StructurePlacer.footprintOf(level, "town_hall");
        // Three blocks of clearance instead of the two used for houses. A 15 x 11 footprint gives
        // 10.5.
        double radius = Math.max(size.m_123341_(), size.m_123343_()) / 2.0 + 3.0;
        // The ring is divided into at least 4 parts, so 2 muster points sit 90 degrees apart
        // rather than on opposite sides.
        for (int i = 0; i < count; i++) slots.add(SafeSpawn.ring(level, th, i, Math.max(count, 4), radius, th.m_123342_()));
        return slots;
    }

    /** The {@code index}-th bed point across all built, placed houses (wrapping), or null if no built house. */
    @Nullable
    public static Vec3 houseSlot(ServerLevel level, FactionData faction, int index) {
        List<Vec3> slots = houseSlots(level, faction);
        // All house slots are rebuilt on every call, with fresh jitter. floorMod wraps negative
        // indices: -1 with 6 slots gives 5.
        return slots.isEmpty() ? null : slots.get(Math.floorMod(index, slots.size()));
    }

    /** Town-hall position: the placed slot tagged town_hall, else the camp centre. */
    public static BlockPos townHallPos(FactionData faction) {
        for (StructureSlot s : faction.getStructures()) {
            // The first town_hall slot with a placed position wins, even if it is not built yet.
            if (s.getType().equals("town_hall") && s.hasPlacedPos()) {
                return new BlockPos(s.getPlacedX(), s.getPlacedY(), s.getPlacedZ());
            }
        }
        return faction.getCenterPos();
    }

    private ResidencePlanner() {}
}
