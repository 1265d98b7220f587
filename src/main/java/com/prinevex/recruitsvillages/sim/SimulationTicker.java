package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.war.WarManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the faction simulation. Every {@code SIM_INTERVAL_TICKS} server ticks it runs one
 * {@link OfflineSimulation#advance} step per non-player faction and ticks the abstract sieges.
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class SimulationTicker {

    /**
     * Static and not part of the saved data, so it starts again at 0 when the server starts.
     */
    private static int counter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counted once per tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END) return;
        counter++;
        // The interval is read on every tick. An interval of 1 or less runs a step on every tick.
        if (counter < RecruitsVillagesConfig.SIM_INTERVAL_TICKS.get()) return;
        counter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) return;
        step(server);
    }

    /** One simulation step, as the tick runs it every interval (and /rvfaction step on demand). */
    public static void step(MinecraftServer server) {
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        // Without factions, elapsed time and sieges are not advanced either.
        if (data.size() == 0) return; // no factions — nothing to simulate

        ServerLevel overworld = server.m_129783_();
        data.tickElapsed();
        for (FactionData faction : data.getFactions()) {
            // player factions are not simulated
            if (faction.isPlayerFaction()) continue;
            OfflineSimulation.advance(overworld, faction);
        }
        // Sieges tick after every faction has advanced.
        WarManager.tickAbstractSieges(overworld);
        data.m_77762_();
    }

    private SimulationTicker() {
    }
}
