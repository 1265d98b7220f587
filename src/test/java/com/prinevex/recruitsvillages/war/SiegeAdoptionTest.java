/*
 * Tests how sieges that Recruits starts by itself are taken over. The shared raid setup founds two
 * villages, makes them enemies in Recruits and places three Ashford recruits in Brindle's claim,
 * which matches the trigger count of 3. One test checks that the siege is registered, that claim
 * damage is scaled by 2.5 and that killing the raiders ends it with a battle record. The other
 * test sends the only player far away and expects the battle to be settled without anyone
 * watching.
 */
package com.prinevex.recruitsvillages.war;

import static com.prinevex.recruitsvillages.war.WarKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Sieges that Recruits starts on its own (no declared war): adopted, scaled, ended or settled. */
class SiegeAdoptionTest {

    @TempDir Path dir;
    MinecraftServer server;
    ServerLevel level;
    FactionData ashford;
    FactionData brindle;
    List<AbstractRecruitEntity> raiders;

    /** Ashford and Brindle are enemies in Recruits and three Ashford recruits walk into Brindle's claim. */
    private void raid() throws Exception {
        server = TestServer.boot(dir.toFile(), config("siegeTriggerRecruits = 3\nsiegeDamageMultiplier = 2.5\n", ""));
        level = server.m_129783_();
        ashford = found(level, "Ashford", -64);
        brindle = found(level, "Brindle", 64);
        TestServer.tick(server, 40);
        FactionEvents.recruitsDiplomacyManager.setRelation(ashford.getStringID(), brindle.getStringID(),
                DiplomacyStatus.ENEMY, level);
        raiders = recruits(level, ashford).subList(0, 3);
        // Each raider is placed at 64.5, 64, 8.5, next to Brindle, which was founded at 64; three
        // raiders equal siegeTriggerRecruits.
        for (AbstractRecruitEntity r : raiders) r.m_6021_(64.5, 64, 8.5);
        TestServer.tick(server, 20);
    }

    @Test
    void anUndeclaredSiegeIsAdoptedScaledAndEnded() throws Exception {
        raid();
        ServerPlayer watcher = player(server);
        RecruitsClaim claim = claim(brindle);
        assertTrue(claim.isUnderSiege);
        assertTrue(WarManager.isBesieged(brindle.getId()));
        assertTrue(chat(watcher).contains("Brindle is under attack by Ashford!"));

        TestServer.tick(server, 20);
        // Starting from a full 100, 1 damage times 2.5 is 2.5, which rounds up to 3 and leaves 97.
        assertEquals(97, claim.getHealth(), "one siege tick of 1 damage x 2.5, rounded up");

        // The attacker count is taken before the kills because the record's committed number must
        // equal the force present when the siege began.
        int attackers = recruits(level, ashford).size();
        for (AbstractRecruitEntity r : raiders) r.kill(null);
        TestServer.tick(server, 20);
        assertFalse(claim.isUnderSiege);
        assertFalse(WarManager.isAtWar(brindle.getId()));
        LivingVillagesSavedData.BattleRecord record = LivingVillagesSavedData.get(level).battlesFor(brindle.getId()).get(0);
        assertFalse(record.attackerWon);
        assertEquals("Ashford troops", record.attackerVillages.get(0).name);
        assertEquals(attackers, record.attackerVillages.get(0).committed);
        assertEquals(raiders.size(), record.attackerLost);
        server.stopServer();
    }

    @Test
    void aBattleNobodyWatchesIsSettledByTheNumbers() throws Exception {
        raid();
        ServerPlayer watcher = player(server);
        assertTrue(WarManager.isAtWar(brindle.getId()));
        // Sending the watcher 5000 blocks away leaves no player near the battle; either outcome is
        // accepted, as only the settling within 60 ticks is under test.
        watcher.m_8999_(level, 5000, 64, 0, 0, 0);
        TestServer.tick(server, 60);
        assertFalse(WarManager.isAtWar(brindle.getId()));
        assertEquals(1, LivingVillagesSavedData.get(level).battlesFor(brindle.getId()).size());
        assertTrue(chat(watcher).contains("Brindle repelled Ashford (resolved abstractly).")
                || chat(watcher).contains("Ashford has conquered Brindle!"));
        server.stopServer();
    }
}
