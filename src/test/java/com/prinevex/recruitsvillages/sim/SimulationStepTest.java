package com.prinevex.recruitsvillages.sim;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.talhanation.recruits.ClaimEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;

class SimulationStepTest {

    @TempDir Path dir;

    @Test
    void everySimIntervalTheVillagesAdvanceAndTheDataIsSaved() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET
                + "[simulation]\nsimIntervalTicks = 20\n[population]\nvillagerIntervalSteps = 1\nconversionsPerInterval = 0\n"
                + "[expansion]\nenabled = false\n[taxes]\nintervalSteps = 1\n");
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        // Founded far from the player, so it stays in the model: 128 emeralds, 4 recruits, 4 civilians.
        FactionData f = VillageFounder.found(server.m_129783_(), "Oakridge", new BlockPos(3000, 64, 3000), true);
        StructureSlot house = StructureSlot.unbuilt("house");
        house.setBuilt(true);
        StructureSlot farm = StructureSlot.unbuilt("farm");
        f.getStructures().add(house);
        f.getStructures().add(farm);
        FactionData players = FactionData.create("Players");
        players.setOwnerUuid(UUID.randomUUID());
        players.setCenterPos(new BlockPos(-3000, 64, 0));
        data.putFaction(players);

        TestServer.tick(server, 19);
        assertEquals(0, data.getElapsedSteps());
        assertEquals(0, f.getSimStep());
        TestServer.tick(server, 1);
        assertEquals(1, data.getElapsedSteps());
        assertEquals(1, f.getSimStep());
        assertEquals(0, players.getSimStep(), "a player's village is not simulated");
        // 12 beds, half of them for civilians: two more civilians, then the cap holds.
        assertEquals(6, f.getCivilianCount());
        // The queued farm is paid (40, land free for the first buildings) and gains 5 of 100.
        assertEquals(5, farm.getBuildProgress());
        assertEquals(1, f.getConstructedBuildings());
        // Six jobless civilians pay 3 each.
        assertEquals(128 - 40 + 18, f.getEmeralds());

        TestServer.tick(server, 20 * 20);
        assertEquals(6, f.getCivilianCount());
        // Built on step 20; step 21 staffs it with a jobless civilian.
        assertTrue(farm.isBuilt());
        assertTrue(farm.isWorkerAssigned());
        // The finished building grows the claim past its 3x3 chunks.
        assertEquals(12, ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(f.getCenterPos())).getClaimedChunks().size());
        int emeralds = f.getEmeralds();
        server.stopServer();

        MinecraftServer again = TestServer.boot(dir.toFile(), null);
        LivingVillagesSavedData back = LivingVillagesSavedData.get(again);
        assertEquals(21, back.getElapsedSteps());
        assertEquals(21, back.getFaction(f.getId()).getSimStep());
        assertEquals(emeralds, back.getFaction(f.getId()).getEmeralds());
        again.stopServer();
    }
}
