package com.prinevex.recruitsvillages.war;

import static com.prinevex.recruitsvillages.war.WarKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Wars far from every player: one roll by AbstractCombat's numbers, and AI sieges stepped by the simulation. */
class AbstractWarTest {

    @TempDir Path dir;

    @Test
    void warsAwayFromPlayersAreDecidedByTheNumbers() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), config("aiWarEnabled = true\naiWarIntervalSteps = 1\n",
                "[simulation]\nsimIntervalTicks = 20\n[abstract_combat]\nvariance = 0.0\n"));
        ServerLevel level = server.m_129783_();
        ServerPlayer player = player(server);
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);

        // Equal armies of 10: five committed a side, 7.35 power against 7.35 x 1.2 at home. The defender
        // wins; the closer the fight, the dearer: the loser loses 93% of 5, the winner 42% of 5.
        FactionData east = found(level, "Eastmarch", -1000);
        FactionData fen = found(level, "Fengate", -1200);
        assertEquals(7.35, AbstractCombat.effectivePower(east), 1e-9);
        WarManager.resolveAbstract(level, east, fen);
        assertEquals(5, east.getRecruitCount());
        assertEquals(8, fen.getRecruitCount());
        assertTrue(chat(player).contains("Fengate repelled Eastmarch (resolved abstractly)."));
        assertEquals(1, data.battlesFor(fen.getId()).size());
        assertTrue(WarManager.declareCooldownRemaining(level, east) > 0);

        // On the AI timer Ashford lays siege to weak Brindle; the simulation steps the siege until Brindle falls.
        FactionData ashford = found(level, "Ashford", 1000);
        FactionData brindle = found(level, "Brindle", 1200);
        brindle.getRoster().subList(0, 8).clear();
        TestServer.tick(server, 20);
        assertTrue(chat(player).contains("Ashford is laying siege to Brindle!"));
        assertTrue(WarManager.isBesieged(brindle.getId()));
        TestServer.tick(server, 100);
        assertFalse(WarManager.isAtWar(brindle.getId()));
        assertTrue(chat(player).contains("Ashford has conquered Brindle!"));
        assertEquals(ashford.getId(), brindle.getCapitalId());
        assertEquals(ashford.getStringID(), claim(brindle).getOwnerFactionStringID());
        assertEquals(2, brindle.getRecruitCount(), "half of Ashford's five committed garrison it");
        LivingVillagesSavedData.BattleRecord siege = data.battlesFor(brindle.getId()).get(0);
        assertTrue(siege.attackerWon);
        assertEquals(2, siege.defenderLost, "the wiped-out defender lost its whole roster");
        assertTrue(siege.attackerLost >= 0 && siege.attackerLost < 10);
        server.stopServer();
    }
}
