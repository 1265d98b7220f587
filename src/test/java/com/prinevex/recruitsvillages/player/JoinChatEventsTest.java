/*
 * Tests that typing the join phrase in chat puts a player into a village's team only within the
 * configured join range of 16. The helper places the player at the given x and z, clears the
 * captured chat and feeds the line through the console handler. It then returns the first message
 * the player received. The test covers an unrelated sentence, the phrase out of range and the
 * phrase in range.
 */
package com.prinevex.recruitsvillages.player;

import static org.junit.jupiter.api.Assertions.*;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import java.io.File;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinChatEventsTest {
    @TempDir File world;

    String said(MinecraftServer server, ServerPlayer p, double x, double z, String line) {
        p.m_7678_(x, 65, z, 0f, 0f);
        p.chat.clear();
        Main.handleLine(server, line);
        return p.chat.get(0).getString();
    }

    @Test
    void phraseJoinsTheVillageInRange() throws Exception {
        MinecraftServer server = TestServer.boot(world, TestServer.QUIET + "[player]\njoinRange = 16.0\n");
        ServerPlayer p = server.m_6846_().m_11314_().get(0);
        FactionData village = VillageFounder.found(server.m_129783_(), "Testburg", new BlockPos(100, 64, 0));

        // other words, or the phrase beyond joinRange: nothing but the chat line itself
        assertEquals("<Player> i would like to join your army please", said(server, p, 100.5, 10.5, "i would like to join your army please"));
        // The village was founded at x 100, z 0, so z 17 is just past joinRange 16; the player
        // gets the refusal instead of the echoed line.
        assertEquals("There is no village here to join.", said(server, p, 100.5, 17, "i would like to join your army"));
        assertNull(p.m_5647_());
        // the phrase in any case, within range of the centre: the player is in the village's team
        assertEquals("You have joined Testburg!", said(server, p, 100.5, 15.5, "  I Would Like To JOIN Your Army "));
        assertEquals(village.getStringID(), p.m_5647_().m_5758_());
        // The joining line is still broadcast, but it arrives after the join message, as the
        // second chat entry.
        assertEquals("<Player>   I Would Like To JOIN Your Army ", p.chat.get(1).getString());
        server.stopServer();
    }
}
