/*
 * Drives the mod's chat commands end to end on a booted test server: each line goes through
 * Main.handleLine as if typed, and the replies are read back from the player's collected chat. The
 * static helpers run, player and village are also imported by WarCommandsTest, so a change to them
 * alters both suites. Each test boots its own server in a fresh directory, appends any settings it
 * needs to TestServer.QUIET, and stops the server at its end. Refusals are checked before the
 * successes they guard, so each reply proves which check fires first.
 */
package com.prinevex.recruitsvillages.command;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.suggestion.Suggestion;
import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.client.VillageScreen;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.sim.Currency;
import com.prinevex.recruitsvillages.sim.Economy;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/** The player's commands and the operators' /rvfaction, typed as the start runs them. */
class CommandsTest {

    /**
     * JUnit hands each test a new empty directory, so villages saved by one test are not loaded by
     * the next.
     */
    @TempDir Path dir;

    /** Runs a line as the start's player; returns what it was told, one message a line. */
    static String run(MinecraftServer server, String line) {
        // The chat list's size is taken before the command and the sublist after it is what gets
        // returned, so a command that sends nothing yields "" and a two-message reply yields
        // "first\nsecond".
        ServerPlayer p = player(server);
        int before = p.chat.size();
        Main.handleLine(server, line);
        return p.chat.subList(before, p.chat.size()).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    static ServerPlayer player(MinecraftServer server) {
        // Always the first entry of the server's player list; run reads replies from this same
        // player, and get(0) throws if no player has joined.
        return server.m_6846_().m_11314_().get(0);
    }

    static FactionData village(MinecraftServer server, String name) {
        // Exact, case-sensitive name match that returns the first hit or null, so a wrong name in
        // a test fails later with a NullPointerException rather than here.
        return LivingVillagesSavedData.get(server).getFactions().stream()
                .filter(f -> f.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    void joinAndHireWithTheirRefusals() throws Exception {
        // hireMaxPerCommand = 3 lets the per-command limit be hit below with a request for 4.
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET + "[player]\nhireMaxPerCommand = 3\n");
        ServerPlayer p = player(server);
        // Before any village exists, joining is refused, and hiring is refused for lack of
        // membership.
        assertEquals("There is no village here to join.", run(server, "/rvjoin"));
        assertEquals("You must be a member of a faction to hire.", run(server, "/rvhire recruit 1 Infantry"));
        run(server, "/rvfaction found Oakvale");
        assertEquals("You have joined Oakvale!", run(server, "/rvjoin"));
        // Joining puts the player on the scoreboard team named by the village's string ID.
        assertEquals(village(server, "Oakvale").getStringID(), p.m_5647_().m_5758_());

        // The player holds no currency yet, so this reply shows the per-command limit is checked
        // before the price.
        assertEquals("You can hire at most 3 troops in one command.", run(server, "/rvhire recruit 4 Infantry"));
        assertTrue(run(server, "/rvhire knight 1 Infantry").startsWith("Unknown troop type 'knight'. For hire: recruit"));
        // The expected price comes from Economy.recruitCost, so the expected messages follow
        // whatever price the economy sets.
        int cost = Economy.recruitCost("recruits:recruit");
        assertEquals("Not enough Emerald to hire a recruit (" + cost + " needed).", run(server, "/rvhire recruit 1 Infantry"));
        // With 2 * cost + 1 and three requested, two hires take 2 * cost and the single unit left
        // can't pay for the third; for a cost of 10 that is 21 given, 20 spent, 1 kept, and a
        // second line reports the shortfall.
        Currency.give(p, 2 * cost + 1);
        assertEquals("Hired 2 recruit(s) for " + 2 * cost + " Emerald.\nYour Emerald ran out after 2 of 3.",
                run(server, "/rvhire recruit 3 Infantry"));
        assertEquals(1, Currency.count(p));
        // Exactly the two hired recruits, owned by the player's UUID, stand within 8 blocks of the
        // player.
        assertEquals(2, p.m_284548_().m_6443_(AbstractRecruitEntity.class, new AABB(p.m_20183_()).m_82400_(8),
                r -> p.m_20148_().equals(r.getOwnerUUID())).size());
        // A count of 0 is refused by the argument's lower bound with Brigadier's own message,
        // before the command body runs.
        assertTrue(run(server, "/rvhire recruit 0 Infantry").startsWith("Integer must not be less than 1"));

        // The type is offered from the hire board as it is typed.
        var dispatcher = server.m_129892_().m_82094_();
        // The partial line is parsed with a permission-level-4 source, and only "bowman" is
        // suggested for the prefix "bow".
        List<String> offered = dispatcher.getCompletionSuggestions(dispatcher.parse("rvhire bow",
                new CommandSourceStack(p, 4))).join().getList().stream().map(Suggestion::getText).toList();
        assertEquals(List.of("bowman"), offered);
        server.stopServer();
    }

    @Test
    void rvvillageOpensTheScreenOnTheVillageHereOrNamed() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        ServerPlayer p = player(server);
        // The open screen is cleared so the assertions below see only a screen opened by
        // /rvvillage.
        Minecraft.m_91087_().m_91152_(null);
        assertEquals("There is no village here.", run(server, "/rvvillage"));
        run(server, "/rvfaction found Oakvale");
        // Elm Hollow is founded 400 blocks east, and the player comes back to the origin so that
        // an argument-less /rvvillage finds Oakvale.
        p.m_7678_(400.5, 64, 0.5, 0f, 0f);
        run(server, "/rvfaction found Elm Hollow");
        p.m_7678_(0.5, 64, 0.5, 0f, 0f);

        assertEquals("Opened the ledger of Oakvale.", run(server, "/rvvillage"));
        assertInstanceOf(VillageScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals("Oakvale", Minecraft.m_91087_().f_91080_.m_96636_().getString());
        // The lowercase name still opens "Elm Hollow": the lookup ignores case and accepts a name
        // with spaces.
        run(server, "/rvvillage elm hollow");
        assertEquals("Elm Hollow", Minecraft.m_91087_().f_91080_.m_96636_().getString());
        assertEquals("There is no village named Nowhere.", run(server, "/rvvillage Nowhere"));
        server.stopServer();
    }

    @Test
    void operatorsFoundInspectStepLoadAndRemoveVillages() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        ServerPlayer p = player(server);
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        assertEquals("There are no villages yet.", run(server, "/rvfaction list"));
        // The player stands at 0.5, 64, 0.5, and the reply gives the whole block 0, 64, 0.
        assertEquals("Founded Oakvale at 0, 64, 0.", run(server, "/rvfaction found Oakvale"));
        FactionData oak = village(server, "Oakvale");
        assertTrue(MaterializationManager.isMaterialized(oak.getId()));
        p.m_7678_(400.5, 64, 0.5, 0f, 0f);
        // A name already taken is founded as "Oakvale II".
        assertEquals("Founded Oakvale II at 400, 64, 0.", run(server, "/rvfaction create Oakvale"));
        FactionData second = village(server, "Oakvale II");

        String list = run(server, "/rvfaction list");
        // Each list line reports population as civilians plus recruits, after a header with the
        // village count.
        assertTrue(list.startsWith("2 village(s):\nOakvale — pop " + (oak.getCivilianCount() + oak.getRecruitCount())), list);
        // A materialized village's line ends with its position and "live".
        assertTrue(list.contains("Oakvale II — pop") && list.contains("at 400, 64, 0, live"), list);
        String info = run(server, "/rvfaction info Oakvale");
        // A freshly founded village is reported as its own capital, at stage EXPANDING, on its own
        // team.
        assertTrue(info.startsWith("— Oakvale —\nFaction: Oakvale (capital), stage EXPANDING, team " + oak.getStringID()), info);
        assertTrue(info.contains("Built: town_hall, house"), info);
        assertEquals("There is no village named Nowhere.", run(server, "/rvfaction info Nowhere"));

        long elapsed = data.getElapsedSteps();
        // A bare "step" adds one, so 3 + 1 leaves the global counter 4 ahead, and Oakvale's own
        // counter also reads 4.
        assertEquals("Advanced the simulation 3 step(s).", run(server, "/rvfaction step 3"));
        run(server, "/rvfaction step");
        assertEquals(elapsed + 4, data.getElapsedSteps());
        assertEquals(4, oak.getSimStep());

        // Dematerializing and materializing each refuse a second call while already in that state.
        assertEquals("Folded Oakvale away.", run(server, "/rvfaction dematerialize Oakvale"));
        assertFalse(MaterializationManager.isMaterialized(oak.getId()));
        assertEquals("Oakvale is not materialized.", run(server, "/rvfaction dematerialize Oakvale"));
        assertEquals("Materialized Oakvale.", run(server, "/rvfaction materialize Oakvale"));
        assertTrue(MaterializationManager.isMaterialized(oak.getId()));
        assertEquals("Oakvale is already materialized.", run(server, "/rvfaction materialize Oakvale"));

        // Removal drops the saved data, the live village and the Recruits faction, and leaves
        // Oakvale's faction in place.
        assertEquals("Removed Oakvale II from the world.", run(server, "/rvfaction remove Oakvale II"));
        assertNull(data.getFaction(second.getId()));
        assertFalse(MaterializationManager.isMaterialized(second.getId()));
        assertNull(FactionEvents.recruitsFactionManager.getFactionByStringID(second.getStringID()));
        assertNotNull(FactionEvents.recruitsFactionManager.getFactionByStringID(oak.getStringID()));

        // Elmstead is founded on Oakvale's centre and removed; the assertion checks that the
        // removal doesn't take Oakvale's chunk claim with it.
        p.m_7678_(0.5, 64, 0.5, 0f, 0f);
        assertEquals("Founded Elmstead at 0, 64, 0.", run(server, "/rvfaction found Elmstead"));
        run(server, "/rvfaction remove Elmstead");
        assertTrue(RecruitsFactionBridge.ownsChunkAt(oak, new ChunkPos(oak.getCenterPos())), "a village founded on Oakvale leaves its claim alone");
        server.stopServer();
    }

    @Test
    void aNonOperatorIsRefusedRvfactionButServedTheRest() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        // Once deopped, /rvfaction doesn't parse at all, so Brigadier answers "Unknown command"
        // and no village is founded, while /rvjoin still gives its normal reply.
        server.m_6846_().deop(player(server).m_20148_());
        assertEquals("Unknown command\nrvfaction<--[HERE]", run(server, "/rvfaction found Oakvale"));
        assertEquals(0, LivingVillagesSavedData.get(server).size());
        assertEquals("There is no village here to join.", run(server, "/rvjoin"));
        server.stopServer();
    }
}
