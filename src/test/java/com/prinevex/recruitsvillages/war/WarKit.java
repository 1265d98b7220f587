/*
 * Shared setup for the war tests: it builds config text, founds villages along the x axis, puts
 * players on village teams and runs the server past the accept window. It also reads back
 * recruits, claims and chat. chat() and click() work over the list of messages each test player
 * keeps.
 */
package com.prinevex.recruitsvillages.war;

import java.util.List;
import java.util.stream.Collectors;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** The war tests' setup: a quiet world where villages of 10 recruits may go to war (AI wars off unless named). */
final class WarKit {

    static String config(String war, String more) {
        // The caller's war text follows the [war] header, so its keys land in that section;
        // aiWarEnabled = false is added only when that text doesn't mention aiWarEnabled, so a
        // test turns AI wars on by naming the key.
        return TestServer.QUIET + "[founding]\nstartingRecruits = 10\n[war]\nminWarRecruits = 4\nacceptWindowSeconds = 5\n"
                + (war.contains("aiWarEnabled") ? "" : "aiWarEnabled = false\n") + war + more;
    }

    static FactionData found(ServerLevel level, String name, int x) {
        // Every village sits at y 64, z 0, so tests place villages apart only by x.
        return VillageFounder.found(level, name, new BlockPos(x, 64, 0));
    }

    static ServerPlayer player(MinecraftServer server) {
        return server.m_6846_().m_11314_().get(0);
    }

    /** The player joins the village's Recruits team, as Recruits' faction screen does. */
    static void join(ServerPlayer player, FactionData village) {
        // The team name is the village's string ID, which is the value recruits() matches team
        // names against.
        FactionEvents.addPlayerToTeam(player, player.m_284548_(), village.getStringID(), player.m_6302_());
    }

    /** Ticks the server until the 5 s accept window has closed. */
    static void waitWindow(MinecraftServer server) throws InterruptedException {
        // This runs on real time, not ticks: 5200 ms covers the 5 s window with 200 ms to spare,
        // with a tick about every 10 ms and two more ticks after the loop.
        long end = System.currentTimeMillis() + 5200;
        while (System.currentTimeMillis() < end) {
            server.tickServer();
            Thread.sleep(10);
        }
        TestServer.tick(server, 2);
    }

    static List<AbstractRecruitEntity> recruits(ServerLevel level, FactionData village) {
        return level.allEntities().stream().filter(e -> e instanceof AbstractRecruitEntity r && r.m_6084_()
                        && r.m_5647_() != null && r.m_5647_().m_5758_().equals(village.getStringID()))
                .map(e -> (AbstractRecruitEntity) e).collect(Collectors.toList());
    }

    static RecruitsClaim claim(FactionData village) {
        // The claim is looked up by the chunk that holds the village's centre.
        return ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(village.getCenterPos()));
    }

    static String chat(ServerPlayer player) {
        // Messages are joined with newlines, so contains() can match text in any message and
        // endsWith() checks the latest one.
        return player.chat.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    /** The command behind the button {@code label} in the latest message that has one. */
    static String click(ServerPlayer player, String label) {
        // This walks messages newest first, so when a label appears in older prompts too, the
        // command comes from the latest one; no match gives null.
        for (int i = player.chat.size() - 1; i >= 0; i--) {
            for (Component part : player.chat.get(i).m_7360_()) {
                if (part.getString().equals(label)) return part.m_7383_().m_131182_().m_130623_();
            }
        }
        return null;
    }

    private WarKit() { }
}
