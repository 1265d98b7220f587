/*
 * Creates a player faction through Recruits and checks the village record mirrored from it: its
 * name, its owner and a ledger item in the player's inventory carrying the faction's id. It also
 * checks the founding message and that war against the faction is refused. Removing the Recruits
 * team must delete the record and unlink a village attached to it.
 */
package com.prinevex.recruitsvillages.war;

import static com.prinevex.recruitsvillages.war.WarKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitsStandIn;
import com.talhanation.recruits.world.RecruitsFaction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A faction a player makes in Recruits is mirrored as a player faction, and its disbanding frees its villages. */
class PlayerFactionTest {

    @TempDir Path dir;

    @Test
    void aRecruitsPlayerFactionIsMirroredSparedFromWarAndFreesItsVillages() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), config("", ""));
        ServerLevel level = server.m_129783_();
        ServerPlayer player = player(server);
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        FactionData ashford = found(level, "Ashford", -64);

        RecruitsFaction rf = RecruitsStandIn.createPlayerFaction(player, "Guild");
        FactionData guild = data.getFactions().stream()
                .filter(f -> f.getStringID().equals(rf.getStringID())).findFirst().orElseThrow();
        assertEquals("Guild", guild.getName());
        assertEquals(player.m_20148_(), guild.getOwnerUuid());
        boolean hasLedger = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            CompoundTag tag = player.m_150109_().m_8020_(i).m_41783_();
            // Every slot is scanned; a stack counts only if its tag holds an RVLedgerFaction id
            // equal to the mirrored faction's id, and the null check skips stacks with no tag.
            hasLedger |= tag != null && tag.m_128403_("RVLedgerFaction")
                    && tag.m_128342_("RVLedgerFaction").equals(guild.getId());
        }
        assertTrue(hasLedger);
        assertTrue(chat(player).contains("You founded Guild. Place its Ledger inside your claim"));

        assertFalse(WarManager.declareWar(level, ashford, guild, null), "player factions are never attacked");

        FactionData annex = found(level, "Annex", 200);
        // Annex is tied to the guild by both its capital id and its string id, so removing the
        // team must clear both.
        annex.setCapitalId(guild.getId());
        annex.setStringID(guild.getStringID());
        FactionEvents.removeTeam(level, rf.getStringID());
        assertNull(data.getFaction(guild.getId()));
        assertNull(annex.getCapitalId());
        // Unlinking leaves an empty string id, not null.
        assertEquals("", annex.getStringID());
        server.stopServer();
    }
}
