/*
 * Checks the default run, with none of the optional mods installed: a dead player leaves no corpse
 * for a hungry recruit to loot, no Epic Knights items or helmet decorations appear, and a
 * crossbowman hire gets no musketmod weapon. One server is booted, a village is founded and
 * materialized, and each absence is checked against the same live recruits.
 */
package com.prinevex.recruitsvillages.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Currency;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import java.io.File;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The default run: none of the optional mods is installed, so none of their work happens. */
class OptionalModsAbsentTest {
    @TempDir File world;

    @Test
    void nothingWithoutTheMods() throws Exception {
        // lootIntervalTicks = 1 means any looting pass would have run within the two ticks waited
        // after the death.
        MinecraftServer server = TestServer.boot(world, TestServer.QUIET + "[corpse]\nlootIntervalTicks = 1\n");
        ServerLevel level = server.m_129783_();
        FactionData village = VillageFounder.found(level, "Testburg", new BlockPos(0, 64, 0));
        // 40 ticks let the village materialize; get(1) needs at least two live recruits.
        TestServer.tick(server, 40);
        AbstractRecruitEntity hungry = MaterializationManager.liveRecruits(level, village).get(1);
        // A hunger of 0 makes this the recruit that takes food when corpse looting is active, as
        // OptionalModsTest shows.
        hungry.setHunger(0f);

        // a player falls beside a hungry recruit: no corpse, nothing looted
        ServerPlayer fallen = server.joinPlayer("Fallen");
        // The fallen player carries 16 of the item and dies on the recruit's exact spot.
        fallen.m_150109_().m_36054_(new ItemStack(Items.f_42406_, 16));
        fallen.m_7678_(hungry.m_20185_(), hungry.m_20186_(), hungry.m_20189_(), 0f, 0f);
        fallen.kill(null);
        TestServer.tick(server, 2);
        assertFalse(CorpseCompat.isAvailable());
        // A corpse is any entity within 4 blocks whose type ID is in the "corpse" namespace.
        assertTrue(level.m_6443_(Entity.class, new AABB(hungry.m_20183_()).m_82400_(4),
                e -> "corpse".equals(e.m_6095_().toString().split(":")[0])).isEmpty());
        // No inventory slot of the hungry recruit holds the carried item, so nothing was taken
        // from the death.
        for (int i = 0; i < hungry.getInventory().m_6643_(); i++)
            assertNotSame(Items.f_42406_, hungry.getInventory().m_8020_(i).m_41720_());

        // no Epic Knights items or helmet decorations; the gunner type keeps its crossbow
        assertFalse(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("magistuarmory", "gold_zweihander")));
        AbstractRecruitEntity leader = MaterializationManager.liveRecruits(level, village).get(0);
        ItemStack helm = leader.m_6844_(EquipmentSlot.HEAD);
        // The leader's helmet has either no tag or no "decorations" key.
        assertTrue(helm.m_41783_() == null || !helm.m_41783_().m_128441_("decorations"));
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        Currency.give(player, 200);
        // 200 currency covers one crossbowman, and hire returns the number hired.
        assertEquals(1, PlayerFactionService.hire(player, level, village, "recruits:crossbowman", 1, ""));
        assertFalse(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("musketmod", "musket")));
        // No owned recruit within a block of the player holds a musketmod item in its main hand.
        assertTrue(level.m_6443_(AbstractRecruitEntity.class, player.m_20191_().m_82400_(1), AbstractRecruitEntity::getIsOwned)
                .stream().noneMatch(r -> r.m_21205_().m_41720_().toString().startsWith("musketmod")));
        server.stopServer();
    }
}
