/*
 * Tests the world scan that founds villages on its own near a player. On a fresh world, a scan
 * must found villages with a team, a faction, a claim and a roster. Sites that fail the water,
 * flatness, spacing or biome checks must stay empty while their regions still count as processed.
 * A village born into an aged world must get catch-up progress. Every world uses seed 5 and scans
 * every tick, so one tick runs one scan; the helpers boot a world again to read back what was
 * saved.
 */
package com.prinevex.recruitsvillages.sim;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

class NaturalGenerationTest {

    /** A scan on every tick. With seed 5 four regions' candidates lie within the player's view at spawn. */
    private static final String GEN = "[worldgen]\nscanIntervalTicks = 1\n";

    @TempDir Path dir;

    static { System.setProperty("rv.seed", "5"); }

    /** Runs one server tick and returns what it logged. */
    private static String tickLogged(MinecraftServer server) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is swapped for an in-memory stream during the tick because the founding
        // and catch-up messages are read from it; the finally block puts it back even if the tick
        // throws.
        System.setErr(new PrintStream(log, true));
        try {
            TestServer.tick(server, 1);
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    /** Boots a world, lets {@code before} change it, runs one scan, stops, and returns the scan's log. */
    private static String scan(File world, String toml, Consumer<MinecraftServer> before) throws Exception {
        MinecraftServer server = TestServer.boot(world, toml);
        before.accept(server);
        String log = tickLogged(server);
        server.stopServer();
        return log;
    }

    private static List<FactionData> villages(File world) throws Exception {
        // Booting again with no config text reads what the world saved, not what is still in
        // memory from the scanning run.
        MinecraftServer server = TestServer.boot(world, null);
        List<FactionData> out = new ArrayList<>(LivingVillagesSavedData.get(server).getFactions());
        server.stopServer();
        return out;
    }

    private static int processedRegions(File world) throws Exception {
        MinecraftServer server = TestServer.boot(world, null);
        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        int n = 0;
        // Counts processed regions in a 7 by 7 square of region coordinates, -3 to 3 on both axes;
        // the tests only compare these counts between worlds.
        for (int rx = -3; rx <= 3; rx++) for (int rz = -3; rz <= 3; rz++) if (data.isRegionProcessed(rx, rz)) n++;
        server.stopServer();
        return n;
    }

    @Test
    void aScanFoundsVillagesNearThePlayerWithTeamFactionAndClaim() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), GEN);
        ServerLevel level = server.m_129783_();
        String log = tickLogged(server);
        List<FactionData> found = new ArrayList<>(LivingVillagesSavedData.get(server).getFactions());
        assertFalse(found.isEmpty());
        for (FactionData f : found) {
            BlockPos c = f.getCenterPos();
            // 16 * 13 is 208 blocks, so each centre must lie within 13 chunks of the origin on
            // both axes.
            assertTrue(Math.abs(c.m_123341_()) < 16 * 13 && Math.abs(c.m_123343_()) < 16 * 13, "near the player");
            assertTrue(log.contains("Natural generation founded '" + f.getName() + "' at " + c.m_123344_()));
            assertEquals(0, f.getSimStep(), "a fresh world gives no catch-up");
            assertEquals(4, f.getRecruitCount());
            assertEquals(f.getRoster().get(0).getId(), f.getLeaderRef());
            assertEquals(3, f.getStructures().size());
            assertNotNull(server.m_129896_().m_83489_(f.getStringID()));
            assertNotNull(FactionEvents.recruitsFactionManager.getFactionByStringID(f.getStringID()));
            RecruitsClaim claim = ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(c));
            assertEquals(f.getStringID(), claim.getOwnerFactionStringID());
            // Nine chunks is the 3x3 square around the centre chunk.
            assertEquals(9, claim.getClaimedChunks().size());
        }
        // A name already taken, in any case, gets a numeral.
        String name = found.get(0).getName();
        assertEquals(name.toUpperCase() + " II", VillageFounder.found(level, name.toUpperCase(), new BlockPos(4000, 64, 0)).getName());
        server.stopServer();
    }

    @Test
    void unsuitableSitesAreRefusedAndTheirRegionsStayProcessed() throws Exception {
        // minVillageDistance 32 is large enough that a village placed 20 blocks from a site blocks
        // it.
        String toml = GEN + "minVillageDistance = 32.0\n";
        File plain = new File(dir.toFile(), "plain");
        scan(plain, toml, s -> { });
        List<FactionData> sites = villages(plain);
        // The four sites of the untouched world give the positions each change below targets; both
        // worlds share seed 5 and the config, so the same candidates come up in the same order.
        assertEquals(4, sites.size());
        BlockPos water = sites.get(0).getCenterPos(), uneven = sites.get(1).getCenterPos();
        BlockPos crowded = sites.get(2).getCenterPos(), edge = sites.get(3).getCenterPos();

        File changed = new File(dir.toFile(), "changed");
        scan(changed, toml, server -> {
            ServerLevel level = server.m_129783_();
            level.m_7731_(water.m_7495_(), Blocks.f_49990_.m_49966_(), 3);
            // plotCheckRadius 18 puts a sample point 18 blocks east: a pillar 11 high there is over the
            // allowed spread of 10, one 10 high is not.
            for (int y = 0; y < 11; y++) level.m_7731_(uneven.m_7918_(18, y, 0), Blocks.f_50069_.m_49966_(), 3);
            for (int y = 0; y < 10; y++) level.m_7731_(edge.m_7918_(18, y, 0), Blocks.f_50069_.m_49966_(), 3);
            // A tree is no ground: the spread is measured under its logs and leaves.
            for (int y = 0; y < 13; y++) level.m_7731_(edge.m_7918_(-18, y, 0), Blocks.f_49999_.m_49966_(), 3);
            level.m_7731_(edge.m_7918_(-18, 13, 0), Blocks.f_50050_.m_49966_(), 3);
            LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
            // The neighbour is given no owner, unlike the player village below, so it counts as
            // another AI village within the 32-block spacing.
            FactionData near = FactionData.create("Neighbour");
            near.setCenterPos(crowded.m_7918_(20, 0, 0));
            data.putFaction(near);
            // A player's village is no neighbour that keeps a new one away.
            FactionData players = FactionData.create("Players");
            players.setOwnerUuid(UUID.randomUUID());
            // Five blocks from the edge site is well inside 32, so the edge site would be refused
            // if player villages counted.
            players.setCenterPos(edge.m_7918_(5, 0, 0));
            data.putFaction(players);
        });
        List<BlockPos> centres = villages(changed).stream().map(FactionData::getCenterPos).toList();
        assertFalse(centres.contains(water) || centres.contains(water.m_7495_()));
        assertFalse(centres.contains(uneven));
        assertFalse(centres.contains(crowded));
        // The edge site still founds despite the 10-high pillar, the tree and the player village
        // five blocks away, so each of these stays inside the limits.
        assertTrue(centres.contains(edge));
        // Refused sites still mark their regions processed, so the changed world ends with as many
        // processed regions as the plain one.
        assertEquals(processedRegions(plain), processedRegions(changed));

        File ocean = new File(dir.toFile(), "ocean");
        // Limiting biomes to the ocean tag and desert excludes every site near spawn here, yet the
        // regions are still marked processed.
        scan(ocean, "[worldgen]\nscanIntervalTicks = 1\nbiomeTags = [\"#minecraft:is_ocean\", \"minecraft:desert\"]\n", s -> { });
        assertTrue(villages(ocean).isEmpty());
        assertEquals(processedRegions(plain), processedRegions(ocean));
        // An entry may name a single biome by its key as well as a tag.
        File key = new File(dir.toFile(), "key");
        scan(key, "[worldgen]\nscanIntervalTicks = 1\nbiomeTags = [\"minecraft:plains\"]\n", s -> { });
        assertFalse(villages(key).isEmpty());
    }

    @Test
    void aVillageBornIntoAnOldWorldCatchesUp() throws Exception {
        // With both multipliers at 0.5, catch-up is world age times 0.5, so 40 elapsed steps give
        // 20 steps of progress.
        String log = scan(dir.toFile(), GEN + "[catchup]\nminMultiplier = 0.5\nmaxMultiplier = 0.5\n", server -> {
            // Advancing the elapsed counter 40 times makes the world 40 steps old before the scan
            // runs.
            for (int i = 0; i < 40; i++) LivingVillagesSavedData.get(server).tickElapsed();
        });
        List<FactionData> found = villages(dir.toFile());
        assertFalse(found.isEmpty());
        for (FactionData f : found) {
            assertEquals(20, f.getSimStep());
            assertEquals(4, f.getStructures().size(), "the first food building is queued");
            assertTrue(log.contains("Catch-up: '" + f.getName() + "' born with 20 step(s) of progress (world age 40 x 0.50)"));
        }
    }
}
