/*
 * Exercises the war commands through CommandsTest's chat helper, with two villages founded 400
 * blocks apart by /rvfaction. A member declares war and both sides answer the chat offers, a
 * player faction's member joins a defence through the village screen, operators force and resolve
 * wars, and every answer command replies when nothing is pending. The tests depend on the player's
 * team: the same command gives the attacker's or the defender's reply depending on which faction
 * the player has joined, so each test sets membership before it answers. Each test boots a fresh
 * server and stops it at its end.
 */
package com.prinevex.recruitsvillages.command;

import static com.prinevex.recruitsvillages.command.CommandsTest.player;
import static com.prinevex.recruitsvillages.command.CommandsTest.run;
import static com.prinevex.recruitsvillages.command.CommandsTest.village;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.client.Screens;
import com.prinevex.recruitsvillages.client.VillageScreen;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** /rvwar, the answers to the war's chat offers, and the operators' forced and resolved wars. */
class WarCommandsTest {

    /**
     * Each village starts with startingRecruits = 10, above minWarRecruits = 4, and aiWarEnabled =
     * false is set alongside them.
     */
    static final String CONFIG = TestServer.QUIET
            + "[founding]\nstartingRecruits = 10\n[war]\nminWarRecruits = 4\naiWarEnabled = false\n";

    @TempDir Path dir;

    /** Ashford at the origin (where the player stands), Brookfield 400 blocks east. */
    static MinecraftServer twoVillages(Path dir) throws Exception {
        // The player is not a member of either village on return; tests must /rvjoin or add the
        // player to a team first.
        MinecraftServer server = TestServer.boot(dir.toFile(), CONFIG);
        ServerPlayer p = player(server);
        run(server, "/rvfaction found Ashford");
        // Brookfield is founded from x = 400.5 and the player returns to the origin, so /rvjoin
        // from there joins Ashford.
        p.m_7678_(400.5, 64, 0.5, 0f, 0f);
        run(server, "/rvfaction found Brookfield");
        p.m_7678_(0.5, 64, 0.5, 0f, 0f);
        return server;
    }

    @Test
    void aMemberDeclaresWarAndTheMembersAnswerIt() throws Exception {
        MinecraftServer server = twoVillages(dir);
        ServerPlayer p = player(server);
        ServerLevel level = p.m_284548_();
        FactionData ash = village(server, "Ashford");
        FactionData brook = village(server, "Brookfield");
        // Declaring war is refused before membership, ahead of any name lookup.
        assertEquals("You must be a member of a faction to request war.", run(server, "/rvwar Brookfield"));
        run(server, "/rvjoin");
        assertEquals("There is no village named Nowhere.", run(server, "/rvwar Nowhere"));
        assertEquals("Ashford is one of your own.", run(server, "/rvwar Ashford"));
        // The Recruits relation is set to ALLY to reach the ally refusal, then reset to NEUTRAL so
        // the real declaration can go ahead.
        FactionEvents.recruitsDiplomacyManager.setRelation(ash.getStringID(), brook.getStringID(), DiplomacyStatus.ALLY, level);
        assertEquals("You can't declare war on an ally.", run(server, "/rvwar Brookfield"));
        FactionEvents.recruitsDiplomacyManager.setRelation(ash.getStringID(), brook.getStringID(), DiplomacyStatus.NEUTRAL, level);

        String declared = run(server, "/rvwar Brookfield");
        // The declaring member gets two lines: the announcement, then their army's call to war.
        assertTrue(declared.startsWith("Ashford has declared war on Brookfield!\nYour army goes to war with Brookfield"), declared);
        assertTrue(WarManager.isAtWar(brook.getId()));
        // A second declaration is refused while the war is on.
        assertTrue(run(server, "/rvwar Brookfield").startsWith("Can't declare war right now"));
        // Decline and then accept both succeed on the same pending offer, so an answer can be
        // changed until the timer ends; defend is refused on the attacking side.
        assertEquals("You sit this war out.", run(server, "/rvwar decline"));
        assertEquals("You'll deploy with the army when the timer ends.", run(server, "/rvwar accept"));
        assertEquals("There's no defence to join right now.", run(server, "/rvwar defend"));

        // A member of the attacked village answers [Help defend]: to its town hall with all their troops.
        FactionEvents.addPlayerToTeam(p, level, brook.getStringID(), p.m_6302_());
        assertEquals("No war is waiting for your answer.", run(server, "/rvwar accept"));
        // The player owns no troops, hence 0; the x check against Brookfield at about 400 shows
        // the teleport happened.
        assertEquals("You joined the defence of Brookfield with 0 troop(s)!", run(server, "/rvwar defend"));
        assertTrue(p.m_20185_() > 350, "at Brookfield: " + p.m_20185_());
        server.stopServer();
    }

    @Test
    void aPlayerFactionMemberPicksTheDefenceOnTheScreen() throws Exception {
        MinecraftServer server = twoVillages(dir);
        ServerPlayer p = player(server);
        ServerLevel level = p.m_284548_();
        // Brookfield was annexed by the player's own faction, Crown.
        FactionData crown = FactionData.create("Crown");
        crown.setOwnerUuid(p.m_20148_());
        crown.setCenterPos(p.m_20183_().m_7918_(0, 0, 800));
        LivingVillagesSavedData.get(level).putFaction(crown);
        RecruitsFactionBridge.ensureFaction(level, crown);
        FactionData brook = village(server, "Brookfield");
        // Making Crown Brookfield's capital and running ensureFaction again moves Brookfield's
        // centre claim to Crown, which the next assertion checks.
        brook.setCapitalId(crown.getId());
        RecruitsFactionBridge.ensureFaction(level, brook);
        ChunkPos centre = new ChunkPos(brook.getCenterPos());
        assertEquals(List.of(crown.getStringID()), ClaimEvents.recruitsClaimManager.getAllClaims().stream()
                .filter(c -> c.containsChunk(centre)).map(RecruitsClaim::getOwnerFactionStringID).toList(), "its claim re-owned");
        // The player joins Crown, not Brookfield, so the defence is reached through the annexing
        // faction.
        FactionEvents.addPlayerToTeam(p, level, crown.getStringID(), p.m_6302_());

        assertTrue(run(server, "/rvfaction war Ashford Brookfield").startsWith("Ashford has declared war on Brookfield!"));
        // The screen is cleared so the next assertion proves /rvwar defend opened it.
        Minecraft.m_91087_().m_91152_(null);
        // Here the command replies with nothing in chat and opens the village screen instead;
        // joining happens only through the screen's button.
        assertEquals("", run(server, "/rvwar defend"));
        assertInstanceOf(VillageScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(Screens.text().contains("Defend Brookfield"), Screens.text());
        Screens.click("Join Defense");
        // Clicking the button sends the same join message that the chat path gives.
        assertEquals("You joined the defence of Brookfield with 0 troop(s)!", Screens.lastChat(p));
        server.stopServer();
    }

    @Test
    void operatorsForceAndResolveWars() throws Exception {
        MinecraftServer server = twoVillages(dir);
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        FactionData ash = village(server, "Ashford");
        FactionData brook = village(server, "Brookfield");
        // An unknown target is refused by name before any war check.
        assertEquals("There is no village named Nowhere.", run(server, "/rvfaction war Ashford Nowhere"));
        // A village can't be resolved against its own faction.
        assertEquals("Ashford and Ashford are of one faction.", run(server, "/rvfaction resolve Ashford Ashford"));

        assertTrue(run(server, "/rvfaction war Ashford Brookfield").startsWith("Ashford has declared war on Brookfield!"));
        assertTrue(WarManager.isAtWar(ash.getId()));
        // The reverse war is refused while Ashford and Brookfield are already at war.
        assertTrue(run(server, "/rvfaction war Brookfield Ashford").startsWith("Can't start that war"));

        // The combined recruit count is taken before resolving, so the drop below shows the battle
        // cost troops.
        int before = ash.getRecruitCount() + brook.getRecruitCount();
        String resolved = run(server, "/rvfaction resolve Ashford Brookfield");
        // Either outcome is accepted; both sides lose troops, one battle is recorded for the
        // attacker, and both sides are left at peace.
        assertTrue(resolved.equals("Ashford has conquered Brookfield!")
                || resolved.equals("Brookfield repelled Ashford (resolved abstractly)."), resolved);
        assertEquals(1, data.battlesFor(ash.getId()).size());
        assertTrue(ash.getRecruitCount() + brook.getRecruitCount() < before);
        assertFalse(WarManager.isAtWar(ash.getId()) || WarManager.isAtWar(brook.getId()), "the forced war is over");
        server.stopServer();
    }

    @Test
    void theWarOffersAnswerWhenNothingIsPending() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), CONFIG);
        // On a fresh server every answer command still replies with its own "nothing pending"
        // message.
        assertEquals("No war is waiting for your answer.", run(server, "/rvwar accept"));
        assertEquals("No war is waiting for your answer.", run(server, "/rvwar decline"));
        assertEquals("There's no defence to join right now.", run(server, "/rvwar defend"));
        assertEquals("You have no offer to teleport home.", run(server, "/rvtphome yes"));
        assertEquals("You have no offer to teleport home.", run(server, "/rvtphome no"));
        assertEquals("You have no garrison offer.", run(server, "/rvgarrison"));
        // "maybe" is not an accepted argument, so Brigadier rejects the line before /rvtphome
        // runs.
        assertEquals("Incorrect argument for command\nrvtphome <--[HERE]", run(server, "/rvtphome maybe"));
        server.stopServer();
    }
}
