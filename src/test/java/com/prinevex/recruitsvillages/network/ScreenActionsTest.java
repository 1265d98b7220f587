/*
 * Drives village-screen actions end to end. The test founds villages and opens the screen through
 * a town-hall lectern, clicks buttons by their labels, or sends messages on RVNetwork.CHANNEL
 * directly. It then checks chat, emerald counts, spawned recruits and WarManager state. The boot
 * helper sets the shared level and player fields, which the other helpers and the tests use
 * afterwards. The cases are hiring, declaring war along with each refusal, the war-timer cooldown,
 * and joining a defence from the defend prompt.
 */
package com.prinevex.recruitsvillages.network;

import static com.prinevex.recruitsvillages.client.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Currency;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.*;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

class ScreenActionsTest {

    @TempDir Path dir;
    ServerLevel level;
    ServerPlayer player;

    /** Boots the server and founds one village per name, 150 blocks apart from the player's. */
    private FactionData[] boot(String... names) throws Exception {
        // The config text appended to the quiet settings lowers minWarRecruits to 1 for these
        // tests.
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET + "[war]\nminWarRecruits = 1\n");
        level = server.m_129783_();
        player = server.m_6846_().m_11314_().get(0);
        FactionData[] v = new FactionData[names.length];
        // Villages are founded along x at 8, 158, 308 and so on, one per name.
        for (int i = 0; i < names.length; i++) v[i] = VillageFounder.found(level, names[i], new BlockPos(8 + 150 * i, 64, 0));
        return v;
    }

    @Test
    void hireTakesTheCoinAndAddsTheRecruitToTheChosenGroup() throws Exception {
        FactionData oak = boot("Oakford")[0];
        // Sent before the player joins any faction, so the server refuses it.
        RVNetwork.CHANNEL.sendToServer(new HireFromScreenMessage("recruit", ""));
        assertEquals("You must be a member of a faction to hire.", lastChat(player));

        PlayerFactionService.join(player, level, oak);
        RecruitEvents.recruitsGroupsManager.addGroup(player, "Guard");
        var archers = RecruitEvents.recruitsGroupsManager.addGroup(player, "Archers");
        rightClickLectern(player, oak.getCenterPos());
        click("Hiring");
        click("Guard");
        click("Archers");
        // After the group clicks, the screen must show Archers as the chosen group ahead of the
        // hire list.
        assertTrue(text().contains("|Archers|▼|TROOPS FOR HIRE|"), text());

        click("Hire");
        // The first Hire fails because the player holds no emeralds yet.
        assertTrue(lastChat(player).matches("Not enough emeralds to hire a \\w+ \\(\\d+ needed\\)\\."), lastChat(player));
        Currency.give(player, 500);
        click("Hire");
        String chat = lastChat(player);
        assertTrue(chat.matches("Hired a \\w+ for \\d+ emeralds\\."), chat);
        // The cost is read from the chat by removing every non-digit. For example, "Hired a
        // recruit for 40 emeralds." gives 40, so the player should hold 460. This works only while
        // the hired type's name contains no digits.
        assertEquals(500 - Integer.parseInt(chat.replaceAll("\\D", "")), Currency.count(player));
        // Finds recruits within 2 blocks of the player that the player owns. Exactly one must
        // exist, in the Archers group and on the village's team.
        List<AbstractRecruitEntity> hired = level.m_6443_(AbstractRecruitEntity.class,
                new AABB(player.m_20183_()).m_82400_(2), r -> player.m_20148_().equals(r.getOwnerUUID()));
        assertEquals(1, hired.size());
        assertEquals(archers.getUUID(), hired.get(0).getGroupUUID().orElseThrow());
        assertEquals(oak.getStringID(), hired.get(0).m_5647_().m_5758_());
    }

    @Test
    void warFromTheScreenReachesDeclareWarAndIsRefusedAsTheCodeSays() throws Exception {
        FactionData[] v = boot("Brackley", "Dunmore");
        RVNetwork.CHANNEL.sendToServer(new RequestWarMessage(v[1].getId(), List.of(), List.of()));
        assertEquals("You must be a member of a faction to request war.", lastChat(player));
        PlayerFactionService.join(player, level, v[0]);
        RecruitEvents.recruitsGroupsManager.addGroup(player, "Guard");

        rightClickLectern(player, v[0].getCenterPos());
        openWarPanel();
        // Both commit lists start unchosen: the Guard group with 0 troops and Brackley offering 4.
        assertTrue(text().contains("March on Dunmore|of Dunmore|Commit troops|x|Guard (0)|Support villages|x|Brackley (4)"), text());
        // An ally relation must make the server refuse the war without starting it.
        FactionEvents.recruitsDiplomacyManager.setRelation(v[0].getStringID(), v[1].getStringID(), DiplomacyStatus.ALLY, level);
        click("Declare");
        assertEquals("You can't declare war on an ally.", lastChat(player));
        assertFalse(WarManager.isAtWar(v[1].getId()));

        // After the relation is reset, the panel is opened again before the next Declare.
        FactionEvents.recruitsDiplomacyManager.setRelation(v[0].getStringID(), v[1].getStringID(), DiplomacyStatus.NEUTRAL, level);
        openWarPanel();
        click("Guard (0)");
        click("Brackley (4)");
        // After both entries are clicked, the x markers that followed the headings are gone from
        // the expected text.
        assertTrue(text().contains("|Guard (0)|Support villages|Brackley (4)|"), text());
        click("Declare");
        assertTrue(WarManager.isAtWar(v[1].getId()));
        // chat() searches every message, because the war notice need not be the last one.
        assertTrue(chat().contains("Your army goes to war with Dunmore"), chat());

        // A second declaration against the same target is refused while the first war is under
        // way.
        openWarPanel();
        click("Declare");
        assertEquals("Can't declare war right now — a war may already be under way, "
                + "or you were repelled from this target recently.", lastChat(player));
    }

    @Test
    void theWarTimerGreysTheButtonAndTheServerRefuses() throws Exception {
        FactionData[] v = boot("Carrow", "Fenwick", "Gale");
        PlayerFactionService.join(player, level, v[0]);
        // Resolving a war between Carrow and Fenwick puts Carrow on the war timer.
        WarManager.resolveAbstract(level, v[0], v[1]);

        rightClickLectern(player, v[0].getCenterPos());
        click("Diplomacy");
        click("Request War");
        // While the timer runs, the panel shows the timer and does not list Gale as a target.
        assertTrue(text().contains("Request War|War timer") && !text().contains("Gale (Gale)"), text());
        // Sent directly to skip the greyed button, which shows that the server enforces the timer
        // too.
        RVNetwork.CHANNEL.sendToServer(new RequestWarMessage(v[2].getId(), List.of(), List.of()));
        assertTrue(chat().contains("Your faction is still regrouping from its last war — you can't declare another yet."));
        assertFalse(WarManager.isAtWar(v[2].getId()));
    }

    @Test
    void theDefendPromptsJoinDefenseSendsThePlayerWithTheChosenGroups() throws Exception {
        FactionData[] v = boot("Halden", "Ivybridge");
        PlayerFactionService.join(player, level, v[0]);
        RecruitEvents.recruitsGroupsManager.addGroup(player, "Guard");
        Currency.give(player, 500);
        // Hires one troop straight into Guard, which the prompt later shows as Guard (1).
        RVNetwork.CHANNEL.sendToServer(new HireFromScreenMessage("recruit", "Guard"));

        // Before any war there is nothing to defend, so Join Defense is refused.
        defendPrompt(v[0]);
        click("Join Defense");
        assertEquals("There's no defence to join right now.", lastChat(player));

        // Ivybridge attacks Halden, which gives the player a defence to join.
        assertTrue(WarManager.declareWar(level, v[1], v[0], null));
        defendPrompt(v[0]);
        assertTrue(text().contains("Defend Halden|Repel the attackers|Commit troops|x|Guard (1)|Join Defense"), text());
        click("Join Defense");
        assertEquals("You joined the defence of Halden with 1 troop(s)!", lastChat(player));
    }

    /**
     * Sends the player a defend-prompt screen for the village, built from freshly computed
     * VillageScreenData so that it reflects the current war state.
     */
    private void defendPrompt(FactionData village) {
        RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), OpenVillageScreenMessage.asDefendPrompt(
                VillageScreenData.build(level, LivingVillagesSavedData.get(level), village, false, player), village.getName()));
    }

    /**
     * Opens the war panel aimed at Dunmore, so it needs a boot with Dunmore among the villages.
     */
    private static void openWarPanel() {
        click("Diplomacy");
        click("Request War");
        click("Dunmore (Dunmore)");
    }

    /**
     * Joins every chat message with newlines so that assertions can match text in any message, not
     * only the last.
     */
    private String chat() {
        return String.join("\n", player.chat.stream().map(c -> c.getString()).toList());
    }
}
