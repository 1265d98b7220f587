/*
 * Runs with rv.mods naming corpse, magistuarmory and musketmod, set before the single server boots
 * in @BeforeAll. The server, level and village are static and shared by all three tests, so gear
 * put on a recruit or players joined in one test are still there in the others. Corpse looting is
 * checked through real deaths and the recruits' inventories, the Epic Knights choices through both
 * live recruits and direct calls on EpicKnightsCompat, and the musket through a real hire.
 */
package com.prinevex.recruitsvillages.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.materialize.RecruitGear;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Currency;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import de.maxhenkel.corpse.entities.CorpseEntity;
import java.io.File;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The three optional mods counted installed, as the start does with -Drv.mods=corpse,magistuarmory,musketmod. */
class OptionalModsTest {
    @TempDir static File world;
    static MinecraftServer server;
    static ServerLevel level;
    static FactionData village;

    @BeforeAll
    static void boot() throws Exception {
        // The property has to be set before TestServer.boot, since CorpseCompat.isAvailable()
        // reads true afterwards.
        System.setProperty("rv.mods", "corpse,magistuarmory,musketmod");
        // lootRange = 1.0 requires the corpse within a block of the recruit, which is why fallAt
        // kills the player on the recruit's own position.
        server = TestServer.boot(world, TestServer.QUIET + "[corpse]\nlootIntervalTicks = 1\nlootRange = 1.0\n");
        level = server.m_129783_();
        village = VillageFounder.found(level, "Testburg", new BlockPos(0, 64, 0));
        TestServer.tick(server, 40);
    }

    static List<AbstractRecruitEntity> recruits() {
        // Index 0 is the village's leader, and the tests use indices up to 3, so at least four
        // live recruits are needed.
        return MaterializationManager.liveRecruits(level, village);
    }

    /** A player carrying these items dies where the recruit stands; the Corpse stand-in lays their corpse. */
    static CorpseEntity fallAt(AbstractRecruitEntity at, String name, ItemStack... items) {
        // Each call needs a distinct name, since a new player joins for every death.
        ServerPlayer p = server.joinPlayer(name);
        for (ItemStack s : items) p.m_150109_().m_36054_(s);
        p.m_7678_(at.m_20185_(), at.m_20186_(), at.m_20189_(), 0f, 0f);
        p.kill(null);
        // The corpse is looked up straight after the kill without ticking, and get(0) throws if
        // none was laid within a block of the recruit's position.
        return level.m_6443_(CorpseEntity.class, new AABB(at.m_20183_()).m_82400_(1), c -> true).get(0);
    }

    static int count(AbstractRecruitEntity r, Item item) {
        // Sums the stack sizes of every slot holding the item; 0 when none does.
        int n = 0;
        for (int i = 0; i < r.getInventory().m_6643_(); i++)
            if (r.getInventory().m_8020_(i).m_41720_() == item) n += r.getInventory().m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void recruitsLootCorpses() {
        assertTrue(CorpseCompat.isAvailable());
        // The swordsman is given a main-hand weapon and made hungry, the archer a bow-type item;
        // both corpses carry food and the same weapon, so the two recruits' different choices show
        // the rules.
        AbstractRecruitEntity swordsman = recruits().get(1), archer = recruits().get(2);
        swordsman.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42420_));
        swordsman.setHunger(0f);
        archer.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        CorpseEntity c1 = fallAt(swordsman, "Fallen", new ItemStack(Items.f_42406_, 16), new ItemStack(Items.f_42383_));
        CorpseEntity c2 = fallAt(archer, "Fallen2", new ItemStack(Items.f_42406_, 5), new ItemStack(Items.f_42383_));
        // Two ticks are enough for a pass with lootIntervalTicks = 1.
        TestServer.tick(server, 2);

        // hungry: takes the bread; a better sword replaces the wooden one, and the corpse loses both
        assertEquals(16, count(swordsman, Items.f_42406_));
        assertSame(Items.f_42383_, swordsman.m_21205_().m_41720_());
        // A drop chance of 0 keeps the looted weapon from dropping again when this recruit dies.
        assertEquals(0f, swordsman.getDropChance(EquipmentSlot.MAINHAND));
        // Only empty stacks or f_42615_ stacks remain in the first corpse, so both the food and
        // the weapon left it.
        assertTrue(c1.getDeath().getMainInventory().stream().allMatch(s -> s.m_41619_() || s.m_41720_() == Items.f_42615_));
        // not hungry: leaves the food; an archer never swaps his bow for a sword
        assertSame(Items.f_42411_, archer.m_21205_().m_41720_());
        assertEquals(0, count(archer, Items.f_42406_));
        // The archer's corpse keeps all 5 food and the weapon.
        assertEquals(5, c2.getDeath().getMainInventory().stream().filter(s -> s.m_41720_() == Items.f_42406_).mapToInt(ItemStack::m_41613_).sum());
        assertTrue(c2.getDeath().getMainInventory().stream().anyMatch(s -> s.m_41720_() == Items.f_42383_));
    }

    @Test
    void epicKnightsGear() {
        // the village's leader (a recruit) below the king's kit tier: plain helmet crowned with the circlet
        AbstractRecruitEntity leader = recruits().get(0);
        ItemStack helm = leader.m_6844_(EquipmentSlot.HEAD);
        // The leader's helmet lists exactly one decoration, the circlet, and its display name
        // gains the "Decorated " prefix.
        assertEquals("[\"magistuarmory:minicrown_decoration\"]", String.valueOf(helm.m_41783_().m_128437_("decorations", 8)));
        assertTrue(helm.m_41786_().getString().startsWith("Decorated "));
        assertEquals(new ResourceLocation("magistuarmory", "gold_zweihander"), leader.m_21205_().m_41720_().id());

        // a shieldman leader at tier 4: the king's kit, his type's plume and the circlet, the iron bastard sword
        RecruitUnit king = RecruitUnit.create("recruits:recruit_shieldman", 3, 4, 4);
        king.setRole(RecruitUnit.ROLE_LEADER);
        AbstractRecruitEntity r = recruits().get(3);
        // RecruitGear.apply re-equips the live recruit at index 3 from the unit, replacing what it
        // wore; the change stays on the shared server.
        RecruitGear.apply(r, king);
        assertEquals("magistuarmory:ceremonialarmet", r.m_6844_(EquipmentSlot.HEAD).m_41720_().toString());
        // The plume is listed before the circlet.
        assertEquals("[\"magistuarmory:plume_middle_decoration\", \"magistuarmory:minicrown_decoration\"]",
                String.valueOf(r.m_6844_(EquipmentSlot.HEAD).m_41783_().m_128437_("decorations", 8)));
        assertEquals("magistuarmory:ceremonial_chestplate", r.m_6844_(EquipmentSlot.CHEST).m_41720_().toString());
        assertEquals("magistuarmory:iron_bastardsword", r.m_21205_().m_41720_().toString());
        // an archer king keeps his own kit and wears the full crown; below the kit's tier, the tier ladder
        RecruitUnit archerKing = RecruitUnit.create("recruits:bowman", 3, 2, 2);
        archerKing.setRole(RecruitUnit.ROLE_LEADER);
        // The archer king's kit starts with a chainmail helmet, and crowning an empty stack gives
        // the full crown decoration.
        assertEquals("magistuarmory:chainmail_helmet", EpicKnightsCompat.kitFor(archerKing).pieces().get(0));
        assertEquals("magistuarmory:crown_decoration", EpicKnightsCompat.crown(ItemStack.f_41583_, archerKing).m_41720_().toString());
        // No weapon is chosen for the archer king at 4, and 4 is the weapon cost for a basic
        // recruit unit.
        assertNull(EpicKnightsCompat.weaponFor(archerKing, 4));
        assertEquals(4, EpicKnightsCompat.weaponCost(RecruitUnit.create("recruits:recruit", 1, 0, 1)));
        // resolve returns null for an ID with no registered item rather than throwing.
        assertNull(EpicKnightsCompat.resolve("magistuarmory:steel_zweihander"), "an id no item is registered under");

        assertTrue(EpicKnightsCompat.shieldFor(village).id().getPath().endsWith("shield"));
        // Repeated calls for one village give the very same shield Item.
        assertSame(EpicKnightsCompat.shieldFor(village), EpicKnightsCompat.shieldFor(village));
        assertTrue(EpicKnightsCompat.biasesOre());
        // Iron ingots count three times in the store, gold ingots once.
        assertEquals(3, EpicKnightsCompat.storeMultiplier("minecraft:iron_ingot"));
        assertEquals(1, EpicKnightsCompat.storeMultiplier("minecraft:gold_ingot"));
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("musketmod", "musket")));
    }

    @Test
    void gunnerGetsMusket() {
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        Currency.give(player, 200);
        // The same hire as in the absent-mods test, here expected to arm the crossbowman with a
        // musket that won't drop.
        assertEquals(1, PlayerFactionService.hire(player, level, village, "recruits:crossbowman", 1, ""));
        AbstractRecruitEntity gunner = level.m_6443_(AbstractRecruitEntity.class, player.m_20191_().m_82400_(1),
                r -> r.getIsOwned()).get(0);
        assertEquals("musketmod:musket", gunner.m_21205_().m_41720_().toString());
        assertEquals(0f, gunner.getDropChance(EquipmentSlot.MAINHAND));
    }
}
