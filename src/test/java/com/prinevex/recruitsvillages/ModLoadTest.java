/*
 * Boots the test server in a temporary world folder to check what mod loading sets up. The checks
 * cover the server config spec and its toml file, the network message ids in registration order,
 * and the event-bus subscribers. The tests also check that values from the config file reach the
 * mod, and that faction saved data survives a stop and a second boot on the same folder.
 */
package com.prinevex.recruitsvillages;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.network.*;
import com.prinevex.recruitsvillages.sim.NaturalGeneration;
import com.prinevex.recruitsvillages.war.WarEvents;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;

class ModLoadTest {

    @TempDir Path dir;

    @Test
    void modLoadsWithConfigChannelAndSubscribers() throws Exception {
        // A null config leaves the toml for the mod to write itself, and the file check that
        // follows confirms it was written.
        MinecraftServer server = TestServer.boot(dir.toFile(), null);
        assertTrue(RecruitsVillagesConfig.SPEC.isLoaded());
        assertTrue(new File(dir.toFile(), "serverconfig/recruitsvillages-server.toml").isFile());
        // Message ids are assigned in registration order. The test pins ids 0 to 4 to these five
        // classes, so reordering the registrations fails it.
        Class<?>[] order = {OpenVillageScreenMessage.class, RequestVillageDataMessage.class,
                RequestWarMessage.class, HireFromScreenMessage.class, DefendWarMessage.class};
        for (int id = 0; id < order.length; id++)
            assertEquals(order[id], RVNetwork.CHANNEL.messageType(id));
        EventBus bus = (EventBus) MinecraftForge.EVENT_BUS;
        assertTrue(bus.isRegistered(NaturalGeneration.class));
        assertTrue(bus.isRegistered(WarEvents.class));
        server.stopServer();
    }

    @Test
    void configFileValuesReachTheModAndOutOfRangeFallsBack() throws Exception {
        // A spacing of 1 chunk is outside the accepted range, so the following assertion expects
        // that value to fall back to its default.
        MinecraftServer server = TestServer.boot(dir.toFile(),
                "[simulation]\nsimIntervalTicks = 40\n[worldgen]\nnaturalGenEnabled = false\nvillageSpacingChunks = 1\n");
        assertEquals(40, RecruitsVillagesConfig.SIM_INTERVAL_TICKS.get());
        assertFalse(RecruitsVillagesConfig.NATURAL_GEN_ENABLED.get());
        assertEquals(RecruitsVillagesConfig.VILLAGE_SPACING_CHUNKS.getDefault(),
                RecruitsVillagesConfig.VILLAGE_SPACING_CHUNKS.get());
        server.stopServer();
    }

    @Test
    void savedDataSurvivesARestart() throws Exception {
        // QUIET turns natural generation off, so the only faction in the data is the one the test
        // adds.
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        FactionData f = FactionData.create("Oakridge");
        f.setEmeralds(77);
        LivingVillagesSavedData.get(server).putFaction(f);
        server.stopServer();
        // Stopping the server must write the saved data to its named file under data.
        assertTrue(new File(dir.toFile(), "data/" + LivingVillagesSavedData.DATA_NAME + ".dat").isFile());

        // The second boot writes no new config and reads the same world folder, so the faction
        // must come back with its name and emeralds.
        MinecraftServer again = TestServer.boot(dir.toFile(), null);
        FactionData back = LivingVillagesSavedData.get(again).getFaction(f.getId());
        assertNotNull(back);
        assertEquals("Oakridge", back.getName());
        assertEquals(77, back.getEmeralds());
        again.stopServer();
    }
}
