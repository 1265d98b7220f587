/*
 * Drives the client village screen end to end against the test server by right-clicking a lectern
 * at a village centre, then reading drawn text and clicking drawn labels. The first test founds a
 * two-village faction with a built farm and a logged battle, and makes the player a member. It
 * then checks each tab's heading and figures, village switching, a data refresh landing mid-click,
 * scrolling, the battle report, and the 20-tick refresh. The second test checks that a non-member
 * sees locked Hiring and Diplomacy tabs and that their open screen does not pick up changed
 * figures.
 */
package com.prinevex.recruitsvillages.client;

import static com.prinevex.recruitsvillages.client.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.*;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData.BattleRecord;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage;
import com.prinevex.recruitsvillages.network.VillageScreenData;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Population;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;

class VillageScreenTest {

    @TempDir Path dir;

    @Test
    void tabsDrawTheirFiguresSwitchVillageScrollRefreshAndOpenABattleReport() throws Exception {
        // The starting recruit count of 14 is what the Roster tab is expected to show as "14
        // recruits".
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET + "[founding]\nstartingRecruits = 14\n");
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        FactionData oak = VillageFounder.found(level, "Oakford", new BlockPos(8, 64, 0));
        FactionData ash = VillageFounder.found(level, "Ashby", new BlockPos(60, 64, 0));
        // Making Oakford Ashby's capital puts both in one faction, which the overview shows as "2
        // villages" with Oakford starred.
        ash.setCapitalId(oak.getId());
        ash.setEmeralds(5);
        StructureSlot farm = StructureSlot.unbuilt("farm");
        farm.setBuilt(true);
        farm.setWorkerAssigned(true);
        oak.getStructures().add(farm);
        // The logged battle pits Oakford against Elmstead with one side each. Diplomacy lists it
        // as "vs Elmstead", and the report shows "Elmstead (6)".
        LivingVillagesSavedData.get(level).logBattle(new BattleRecord(0, oak.getId(), "Oakford", ash.getId(), "Elmstead",
                true, 3, 7, List.of(new BattleRecord.Side("Oakford", 9)), List.of(new BattleRecord.Side("Elmstead", 6))));
        // Joining makes the player a member, so the member-only tabs draw their content instead of
        // a lock.
        PlayerFactionService.join(player, level, oak);

        rightClickLectern(player, oak.getCenterPos());
        Screen screen = Minecraft.m_91087_().f_91080_;
        String overview = text();
        for (String s : new String[]{"Oakford|2 villages|", "FACTION TOTALS", "★ Oakford", "  Ashby", "Emeralds|133"})
            assertTrue(overview.contains(s), s + " in " + overview);

        // An Overview row and the header dropdown switch village.
        click("  Ashby");
        assertTrue(text().contains("|Ashby|▼"));
        click("▼");
        click("★ Oakford");
        assertTrue(text().contains("|★ Oakford|▼"));

        // Each row holds a tab label to click, then a heading and a figure that must both be drawn
        // afterwards.
        String[][] tabs = {{"Resources", "TREASURY", "|128|"}, {"Taxes", "INCOME BY VILLAGER", "Novice (T1)"},
                {"Construction", "UNDER CONSTRUCTION", "STANDING BUILDINGS"},
                {"Population", "Beds used", Population.total(oak) + " / " + Population.capacity(oak)},
                {"Roster", "14 recruits", "Oakford King"}, {"Employment", "EMPLOYED VILLAGERS", "Novice Farmer"},
                {"Diplomacy", "Request War", "vs Elmstead"}, {"Hiring", "TROOPS FOR HIRE", "Hire"}};
        for (String[] tab : tabs) {
            click(tab[0]);
            String drawn = text();
            assertTrue(drawn.contains(tab[1]) && drawn.contains(tab[2]), String.join(",", tab) + " in " + drawn);
        }

        // A refresh that shortens the hire list lands between a frame and a click on a lower row.
        GuiGraphics.Drawn lastHire = render().drawn.stream().filter(d -> d.text().equals("Hire")).reduce((a, b) -> b).orElseThrow();
        OpenVillageScreenMessage fewer = VillageScreenData.build(level, LivingVillagesSavedData.get(level), oak, true, player);
        fewer.hireOptions.subList(1, fewer.hireOptions.size()).clear();
        ((VillageScreen) screen).updateData(fewer);
        screen.m_6375_(lastHire.x() + 2, lastHire.y() + 3, 0);

        click("Roster");
        int kingY = render().drawn.stream().filter(d -> d.text().equals("Oakford King")).findFirst().orElseThrow().y();
        // One scroll step upwards on the roster is expected to move each row up by exactly 18
        // pixels.
        screen.m_6050_(220, 150, -1);
        assertEquals(kingY - 18, render().drawn.stream().filter(d -> d.text().equals("Oakford King")).findFirst().orElseThrow().y());

        click("Diplomacy");
        // Attack on the diplomacy battle entry opens the battle report overlay; clicking its title
        // again closes it.
        click("Attack");
        String report = text();
        assertTrue(report.contains("Battle Report|Oakford won|") && report.contains("  Elmstead (6)"), report);
        click("Battle Report");
        assertFalse(text().contains("Battle Report"));

        // Fresh data every 20 client ticks, into the open screen.
        click("Resources");
        oak.setEmeralds(999);
        // Nineteen client ticks must not yet bring the changed emeralds, and the twentieth must
        // refresh the same screen instance in place.
        for (int i = 0; i < 19; i++) Minecraft.m_91087_().tick();
        assertFalse(text().contains("999"));
        Minecraft.m_91087_().tick();
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        assertTrue(text().contains("|999|"));
        server.stopServer();
    }

    @Test
    void nonMembersSeeLockedTabsAndGetNoRefreshFromAfar() throws Exception {
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET);
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        FactionData far = VillageFounder.found(server.m_129783_(), "Farholm", new BlockPos(400, 64, 0));
        // Nearby belongs to Farholm's faction, and the player joins neither village.
        VillageFounder.found(server.m_129783_(), "Nearby", new BlockPos(600, 64, 0)).setCapitalId(far.getId());

        rightClickLectern(player, far.getCenterPos());
        click("Hiring");
        String hiring = text();
        // Hiring shows the lock text and draws no Hire button to a non-member.
        assertTrue(hiring.contains("MEMBERS ONLY|Locked|Join this faction to hire troops.") && !hiring.contains("Hire|"), hiring);
        click("Diplomacy");
        assertTrue(text().contains("Join this faction to manage its diplomacy."));

        // After twenty ticks, the changed emeralds must still not appear on the non-member's
        // overview.
        far.setEmeralds(999);
        for (int i = 0; i < 20; i++) Minecraft.m_91087_().tick();
        click("Overview");
        assertFalse(text().contains("999"));
        server.stopServer();
    }
}
