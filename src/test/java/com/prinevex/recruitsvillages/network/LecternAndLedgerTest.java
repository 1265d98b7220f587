/*
 * Boots a test server and posts Forge interaction, placement, break and explosion events on the
 * event bus to check how a village's town-hall lectern and a faction's Ledger behave. Results are
 * read back from the client screen text and the players' chat through the Screens helpers, and
 * from the faction data. Each test boots its own server in a temporary directory and stops it when
 * it ends. The Ledger test goes in order: refused placements, an accepted one inside a claim,
 * opening the screen, protection, then collection.
 */
package com.prinevex.recruitsvillages.network;

import static com.prinevex.recruitsvillages.client.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.*;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.materialize.FactionLedger;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.RecruitsStandIn;
import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.*;

class LecternAndLedgerTest {

    @TempDir Path dir;

    @Test
    void townHallLecternOpensTheScreenOnItsVillageAndStands() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        // The lectern position is derived from the founded village's centre, so this test depends
        // on where VillageFounder puts the town hall.
        BlockPos lectern = VillageFounder.found(level, "Oakford", new BlockPos(8, 64, 0)).getCenterPos().m_7494_();

        assertTrue(rightClickLectern(player, lectern));
        // The expected prefix pins the order of the heading and the Overview tab, and the treasury
        // must show 128 emeralds. Passing text() as the failure message prints the whole screen on
        // a mismatch.
        assertTrue(text().startsWith("Oakford|1 village|★ Oakford|▼|Overview|") && text().contains("TREASURY|Emerald|128"), text());

        // The off hand is cancelled but opens nothing; a lectern outside any town hall is left alone.
        Minecraft.m_91087_().m_91152_(null);
        // A true result means the handler cancelled the off-hand click. The null screen checked
        // below shows that it opened nothing.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.OFF_HAND, lectern)));
        // The false result shows that a click on a lectern outside any village is not cancelled.
        assertFalse(rightClickLectern(player, new BlockPos(100, 64, 100)));
        assertNull(Minecraft.m_91087_().f_91080_);
        assertProtected(level, player, lectern);
        server.stopServer();
    }

    @Test
    void factionLedgerIsPlacedByItsOwnerInTheClaimOpensTheScreenAndIsCollected() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        ServerLevel level = server.m_129783_();
        ServerPlayer owner = server.m_6846_().m_11314_().get(0);
        ServerPlayer other = server.joinPlayer("Other");
        RecruitsClaim claim = new RecruitsClaim("Ironhold", RecruitsStandIn.createPlayerFaction(owner, "Ironhold"));
        // No village is founded in this test, so the first faction in the saved data is taken to
        // be the Ironhold one created just above.
        FactionData iron = LivingVillagesSavedData.get(level).getFactions().iterator().next();
        assertEquals(1, ledgersIn(owner));
        BlockPos pos = new BlockPos(20, 64, 20);

        // place returns true when the placement is refused. These three calls are expected to be
        // refused in turn: an unknown faction, a player who is not the owner, and a position
        // outside the claim.
        assertTrue(place(level, other, FactionLedger.ledgerItem(FactionData.create("Gone")), pos));
        assertEquals("This Ledger's faction no longer exists.", lastChat(other));
        assertTrue(place(level, other, FactionLedger.ledgerItem(iron), pos));
        assertEquals("Only Ironhold's owner can place its Ledger.", lastChat(other));
        assertTrue(place(level, owner, FactionLedger.ledgerItem(iron), pos));
        assertEquals("The Ironhold Ledger can only be placed inside your faction's claim. Claim a chunk here first.", lastChat(owner));

        // The chunk must be both added to the claim and registered with the claim manager before
        // the owner's placement is accepted.
        claim.addChunk(new ChunkPos(pos));
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, claim);
        assertFalse(place(level, owner, FactionLedger.ledgerItem(iron), pos));
        assertEquals("Ledger placed — right-click it to open Ironhold's screen.", lastChat(owner));
        // An accepted placement sets both the Ledger position and the faction centre to the placed
        // position.
        assertEquals(pos, iron.getLedgerPos());
        assertEquals(pos, iron.getCenterPos());
        assertTrue(level.m_8055_(pos).m_61143_(LecternBlock.f_54467_));

        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(owner, InteractionHand.MAIN_HAND, pos)));
        assertTrue(text().contains("|Overview|Roster|Diplomacy|Hiring|") && text().contains("♟ Ironhold (player)"), text());
        // Protection applies even when the player is not the owner.
        assertProtected(level, other, pos);

        // Only the owner's left-click takes it back, as the Ledger item.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(other, pos)));
        // The block is still present after the other player's cancelled left-click.
        assertTrue(level.m_8055_(pos).m_60713_(Blocks.f_50624_));
        // place left the Ledger stack in the main hand. Clearing it means the final count of one
        // is only the Ledger that collecting gives back.
        owner.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(owner, pos)));
        assertTrue(level.m_8055_(pos).m_60795_());
        assertEquals("You collected the Ironhold Ledger.", lastChat(owner));
        assertNull(iron.getLedgerPos());
        assertEquals(1, ledgersIn(owner));
        server.stopServer();
    }

    /**
     * The break must be cancelled. The explosion list starts with pos and one other position, and
     * it must end holding only that other position, so only the protected block is spared.
     */
    private static void assertProtected(ServerLevel level, Player player, BlockPos pos) {
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player)));
        List<BlockPos> blast = new ArrayList<>(List.of(pos, pos.m_7494_()));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, blast));
        assertEquals(List.of(pos.m_7494_()), blast);
    }

    /** Places a lectern as the game does, {@code ledger} in the main hand; true when the placement was refused. */
    private static boolean place(ServerLevel level, Player player, ItemStack ledger, BlockPos pos) {
        player.m_8061_(EquipmentSlot.MAINHAND, ledger);
        // The block is set before the event is posted because EntityPlaceEvent reads the state
        // already at pos.
        level.m_7731_(pos, Blocks.f_50624_.m_49966_(), 3);
        boolean refused = MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, level.m_8055_(pos), player));
        // On refusal the position is reset, as the game does when it undoes a cancelled placement.
        if (refused) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        return refused;
    }

    /**
     * Counts inventory slots holding Items.f_42774_, not items, so a stack of several counts once.
     */
    private static int ledgersIn(Player player) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_150930_(Items.f_42774_)) n++;
        return n;
    }
}
