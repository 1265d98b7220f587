/*
 * Checks that the war config reaches Recruits' siege and noble settings at startup, and that
 * WarManager.declareWar refuses invalid pairings and then sends clickable chat prompts to both
 * sides. Each test boots its own server in a JUnit temp directory and stops it at the end. The
 * second test depends on its order: refusals first, then one declaration that succeeds, then
 * refusals that need that war to exist, then the chat and accept-window checks.
 */
package com.prinevex.recruitsvillages.war;

import static com.prinevex.recruitsvillages.war.WarKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.talhanation.recruits.config.RecruitsServerConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

class WarDeclareTest {

    @TempDir Path dir;

    private MinecraftServer boot() throws Exception {
        // This text goes after WarKit's [war] header, and because it doesn't name aiWarEnabled,
        // config() also adds aiWarEnabled = false.
        return TestServer.boot(dir.toFile(), config("siegeTriggerRecruits = 3\ndisableNobleSpawning = false\n", ""));
    }

    @Test
    void siegeRulesReachRecruitsConfigAtStart() throws Exception {
        MinecraftServer server = boot();
        // The siegeTriggerRecruits = 3 set in boot() reads back through Recruits'
        // SiegeClaimsRecruitsAmount.
        assertEquals(3, RecruitsServerConfig.SiegeClaimsRecruitsAmount.get());
        assertFalse(RecruitsServerConfig.SiegeRequiresOwnerOnline.get());
        assertTrue(RecruitsServerConfig.NobleVillagerSpawn.get(), "nobles stay when not disabled");
        server.stopServer();
    }

    @Test
    void declareWarRefusesOrPromptsBothSides() throws Exception {
        MinecraftServer server = boot();
        ServerLevel level = server.m_129783_();
        ServerPlayer lord = player(server);
        ServerPlayer squire = server.joinPlayer("Squire");
        ServerPlayer warden = server.joinPlayer("Warden");
        FactionData ashford = found(level, "Ashford", -64);
        FactionData brindle = found(level, "Brindle", 64);
        FactionData outpost = found(level, "Outpost", -160);
        // Making Ashford the capital of Outpost puts the two in one faction; the own-faction and
        // attacker-at-war refusals rely on this.
        outpost.setCapitalId(ashford.getId());
        FactionData weak = found(level, "Weak", 400);
        // Clearing the first 8 of the 10 starting recruits leaves 2, below minWarRecruits = 4, so
        // Weak is refused as an AI attacker.
        weak.getRoster().subList(0, 8).clear();
        join(lord, ashford);
        join(squire, ashford);
        join(warden, brindle);

        assertFalse(WarManager.declareWar(level, ashford, ashford, lord), "same village");
        assertFalse(WarManager.declareWar(level, ashford, outpost, lord), "own faction");
        assertFalse(WarManager.declareWar(level, weak, brindle, null), "AI attacker under minWarRecruits");

        // This is the only declaration meant to succeed, and the two refusals after it rely on
        // this war existing.
        assertTrue(WarManager.declareWar(level, ashford, brindle, lord));
        assertFalse(WarManager.declareWar(level, outpost, weak, lord), "attacker's faction already at war");
        assertFalse(WarManager.declareWar(level, weak, brindle, null), "defender already at war");

        assertTrue(chat(lord).contains("Ashford has declared war on Brindle!"));
        // The 5s comes from acceptWindowSeconds = 5 in WarKit.config; Squire gets the prompt
        // because he joined Ashford's team.
        assertTrue(chat(squire).contains("Your army goes to war with Brindle in 5s. Join? [Yes] [No]"));
        assertEquals("/rvwar accept", click(squire, "[Yes]"));
        assertEquals("/rvwar decline", click(squire, "[No]"));
        assertTrue(chat(warden).contains("Brindle is under attack! [Help defend]"));
        assertEquals("/rvwar defend", click(warden, "[Help defend]"));

        // The accept window: members of the attacking team answer it, others cannot.
        assertTrue(WarManager.accept(level, squire));
        assertTrue(chat(squire).endsWith("You'll deploy with the army when the timer ends."));
        // Declining after accepting also returns true, so an answer can be changed; endsWith
        // checks only the newest message.
        assertTrue(WarManager.decline(level, squire));
        assertTrue(chat(squire).endsWith("You sit this war out."));
        assertFalse(WarManager.accept(level, warden));
        server.stopServer();
    }
}
