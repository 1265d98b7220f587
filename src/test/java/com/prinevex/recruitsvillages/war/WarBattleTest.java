/*
 * Tests declared wars that are fought out in the world. One test covers members accepting, a
 * battle opening with both villages materialized, and a siege that conquers. Another covers
 * reinforcements sent home when the village they defend falls. A third covers a retreat that
 * restores neutrality, records the loss, sets a cooldown and later clears corpses. The WarKit
 * helpers boot the server, found villages at given offsets, add players to villages and read chat.
 */
package com.prinevex.recruitsvillages.war;

import static com.prinevex.recruitsvillages.war.WarKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

class WarBattleTest {

    static {
        // Set in a static block so the corpse mod is enabled before the first server in this class
        // boots.
        System.setProperty("rv.mods", "corpse");
    }

    @TempDir Path dir;

    /**
     * Reads the relation in one direction only, which is why the tests check both orders.
     */
    private static DiplomacyStatus relation(FactionData a, FactionData b) {
        return FactionEvents.recruitsDiplomacyManager.getRelation(a.getStringID(), b.getStringID());
    }

    @Test
    void acceptedWarOpensTheBattleAndASiegeSuccessConquers() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), config("", ""));
        ServerLevel level = server.m_129783_();
        ServerPlayer lord = player(server);
        ServerPlayer squire = server.joinPlayer("Squire");
        FactionData ashford = found(level, "Ashford", -64);
        FactionData brindle = found(level, "Brindle", 64);
        join(lord, ashford);
        join(squire, ashford);
        List<AbstractRecruitEntity> owned = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AbstractRecruitEntity own = new ModEntityTypes.Troop(ModEntityTypes.RECRUIT.get(), level);
            // Two recruits owned by the lord rather than by the village are spawned to check that
            // a player's own troops also get a siege target.
            own.setIsOwned(true);
            own.setOwnerUUID(Optional.of(lord.m_20148_()));
            own.m_7678_(i, 64, 2, 0, 0);
            level.m_7967_(own);
            owned.add(own);
        }
        assertTrue(WarManager.declareWar(level, ashford, brindle, lord));
        // Accepting and then declining leaves the squire out of the war: it stays near the origin,
        // and it cannot accept again once the battle has begun.
        WarManager.accept(level, squire);
        WarManager.decline(level, squire);
        // The battle checks come after this wait, so the accept and decline above happened inside
        // the acceptance window.
        waitWindow(server);

        assertEquals(DiplomacyStatus.ENEMY, relation(ashford, brindle));
        assertEquals(DiplomacyStatus.ENEMY, relation(brindle, ashford));
        assertTrue(MaterializationManager.isMaterialized(ashford.getId()));
        assertTrue(MaterializationManager.isMaterialized(brindle.getId()));
        assertTrue(chat(squire).contains("The battle for Brindle has begun!"));
        assertFalse(WarManager.accept(level, squire));
        RecruitsClaim claim = claim(brindle);
        // Attackers are picked by where they were ordered to go, not by where they stand.
        List<AbstractRecruitEntity> field = recruits(level, ashford).stream()
                .filter(r -> r.getMovePos() != null && claim.containsChunk(new ChunkPos(r.getMovePos()))).toList();
        assertEquals(4, field.size(), "half of the 8 materialized (bed limit)");
        for (AbstractRecruitEntity r : field) assertFalse(claim.containsChunk(new ChunkPos(r.m_20183_())), "camped outside");
        assertTrue(lord.m_20183_().m_123341_() < -10, "the initiator went to the attackers' camp");
        for (AbstractRecruitEntity own : owned) assertNotNull(WarManager.siegeTargetFor(level, own.m_20148_()));
        assertTrue(squire.m_20183_().m_123331_(new BlockPos(0, 64, 0)) < 4, "a declined member stays");

        // The troops march into the claim; Recruits' siege check takes the claim for Ashford.
        for (AbstractRecruitEntity r : field) {
            // Teleporting each field troop to its move target, offset 0.5 to the block centre,
            // puts it in the claim without waiting for pathing.
            BlockPos to = r.getMovePos();
            r.m_6021_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5);
        }
        // Ticks in 20-tick steps up to 40 times (800 ticks) and stops early once Brindle carries
        // Ashford's string id, which marks the conquest.
        for (int i = 0; i < 40 && !ashford.getStringID().equals(brindle.getStringID()); i++) TestServer.tick(server, 20);

        assertEquals(ashford.getStringID(), claim.getOwnerFactionStringID());
        assertEquals(ashford.getId(), brindle.getCapitalId());
        assertEquals(ashford.getStringID(), brindle.getStringID());
        assertNull(FactionEvents.recruitsFactionManager.getFactionByStringID("brindle"), "old team removed");
        assertEquals(2, brindle.getRecruitCount(), "half of the surviving unowned levy, without the leader");
        assertEquals(brindle.getRoster().get(0).getId(), brindle.getLeaderRef());
        assertTrue(LivingVillagesSavedData.get(level).battlesFor(brindle.getId()).get(0).attackerWon);
        String said = chat(lord);
        assertTrue(said.contains("looted from the conquest of Brindle!"));
        assertTrue(said.contains("Ashford has conquered Brindle!"));
        // click returns the command behind a clickable chat label the lord received.
        assertEquals("/rvtphome yes", click(lord, "[Yes]"));
        assertEquals("/rvgarrison", click(lord, "[Leave 1 to hold Brindle]"));
        // Accepting the garrison offer moves one recruit, raising Brindle from 2 to 3.
        assertEquals(1, WarManager.acceptGarrison(level, lord));
        assertEquals(3, brindle.getRecruitCount());
        server.stopServer();
    }

    @Test
    void reinforcementsGoHomeWhenTheVillageTheyDefendFalls() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), config("", ""));
        ServerLevel level = server.m_129783_();
        FactionData ashford = found(level, "Ashford", -64);
        FactionData brindle = found(level, "Brindle", 64);
        // Corlet, founded at -190, is given Brindle as capital so that its troops are sent to
        // Brindle's defence.
        FactionData corlet = found(level, "Corlet", -190);
        corlet.setCapitalId(brindle.getId());
        TestServer.tick(server, 20);
        // The list is taken before the war, so the test follows exactly the Corlet recruits that
        // were live at that point.
        List<AbstractRecruitEntity> corletTroops = MaterializationManager.liveRecruits(level, corlet);
        assertTrue(WarManager.declareWar(level, ashford, brindle, null));
        waitWindow(server);
        List<AbstractRecruitEntity> sent = corletTroops.stream()
                .filter(r -> WarManager.siegeTargetFor(level, r.m_20148_()) != null).toList();
        assertFalse(sent.isEmpty());

        RecruitsClaim claim = claim(brindle);
        for (AbstractRecruitEntity r : recruits(level, ashford)) {
            BlockPos to = r.getMovePos();
            // Only attackers ordered into the claim are moved there; the others keep their place.
            if (to != null && claim.containsChunk(new ChunkPos(to))) r.m_6021_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5);
        }
        for (int i = 0; i < 40 && !ashford.getStringID().equals(brindle.getStringID()); i++) TestServer.tick(server, 20);
        assertEquals(ashford.getStringID(), brindle.getStringID());
        for (AbstractRecruitEntity r : sent) {
            // -150 lies between Corlet, founded at -190, and Brindle at 64, so these targets point
            // back home.
            assertTrue(r.getMovePos().m_123341_() < -150, "sent back to Corlet: " + r.getMovePos());
            assertNull(WarManager.siegeTargetFor(level, r.m_20148_()));
        }
        server.stopServer();
    }

    @Test
    void aRetreatRepelsSetsNeutralRecordsAndCoolsDown() throws Exception {
        // cleanupSeconds 1 lets the corpse sweep be tested with a short real-time wait.
        MinecraftServer server = TestServer.boot(dir.toFile(), config("", "[corpse]\ncleanupSeconds = 1\n"));
        ServerLevel level = server.m_129783_();
        ServerPlayer lord = player(server);
        FactionData ashford = found(level, "Ashford", -64);
        FactionData brindle = found(level, "Brindle", 64);
        FactionData corlet = found(level, "Corlet", 300);
        join(lord, ashford);
        assertTrue(WarManager.declareWar(level, ashford, brindle, lord));
        waitWindow(server);

        // One of the four falls: under the retreat threshold (4) the attack breaks off.
        List<AbstractRecruitEntity> field = recruits(level, ashford).stream()
                .filter(r -> WarManager.siegeTargetFor(level, r.m_20148_()) != null).toList();
        field.get(0).kill(null);
        // Two ticks after the kill are enough for the attack to break off.
        TestServer.tick(server, 2);

        assertFalse(WarManager.isAtWar(brindle.getId()));
        assertEquals(DiplomacyStatus.NEUTRAL, relation(ashford, brindle));
        assertEquals(DiplomacyStatus.NEUTRAL, relation(brindle, ashford));
        LivingVillagesSavedData.BattleRecord record = LivingVillagesSavedData.get(level).battlesFor(brindle.getId()).get(0);
        assertFalse(record.attackerWon);
        assertEquals(1, record.attackerLost);
        assertTrue(chat(lord).contains("Brindle repelled the attack from Ashford!"));
        assertEquals("/rvtphome yes", click(lord, "[Yes]"));
        // The bound of -30 lies between the origin and Ashford, founded at -64.
        assertTrue(field.get(1).m_20183_().m_123341_() < -30, "survivors recalled home");
        assertEquals(FactionData.WarStage.GROWING, ashford.getWarStage());
        assertTrue(WarManager.declareCooldownRemaining(level, ashford) > 0);
        // Corlet, founded at 300, is a fresh target, so the refusal comes from the cooldown.
        assertFalse(WarManager.declareWar(level, ashford, corlet, lord), "cooldown");
        assertTrue(chat(lord).endsWith("you can't declare another yet."));

        // A second after the war the battlefield's corpses are swept away.
        CorpseEntity corpse = new CorpseEntity(CorpseEntity.TYPE, level);
        corpse.m_7678_(70, 64, 4, 0, 0);
        level.m_7967_(corpse);
        // The sweep is timed in real seconds, so the test sleeps 1.1 s, past the 1-second cleanup,
        // before the tick that removes the corpse.
        Thread.sleep(1100);
        TestServer.tick(server, 1);
        assertTrue(corpse.isRemoved());
        server.stopServer();
    }
}
