/*
 * Checks that the village screen reports a scheduled house upgrade as the current build, and that
 * its remaining time comes from the upgrade's own progress. The test boots a server and founds a
 * village far from the player. It marks every structure placed, then schedules, pays and advances
 * the house upgrade. Finally it builds the screen payload twice, once at progress 95 and once at
 * progress 0.
 */
package com.prinevex.recruitsvillages.network;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.VillageFounder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

class VillageScreenDataTest {

    @TempDir Path dir;

    @Test
    void aHouseUpgradeCountsDownOnItsOwnProgress() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        ServerLevel level = server.m_129783_();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        FactionData f = VillageFounder.found(level, "Oakridge", new BlockPos(3000, 64, 3000), true);
        for (StructureSlot s : f.getStructures()) s.setPlaced(true);
        StructureSlot house = f.getStructures().stream().filter(s -> s.getType().equals("house")).findFirst().orElseThrow();
        house.scheduleUpgrade();
        house.setUpgradePaid(true);
        house.setUpgradeProgress(95);

        OpenVillageScreenMessage.VillageInfo info = VillageScreenData.build(level, data, f, false, null).villages.get(0);
        assertEquals("house upgrade", info.buildType);
        // 5 of 100 left at 5 a step: one step of 200 ticks, 10 s (not the house's own build progress).
        assertEquals(10, info.buildEtaSeconds);
        house.setUpgradeProgress(0);
        // With progress reset to 0, all 100 remain: 20 steps of 5 at 200 ticks each make 4000
        // ticks, which is 200 seconds.
        assertEquals(200, VillageScreenData.build(level, data, f, false, null).villages.get(0).buildEtaSeconds);
        server.stopServer();
    }
}
