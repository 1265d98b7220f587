/*
 * Covers the live side of a village: founded beside the spawn, it is built into the world within
 * 20 ticks with its buildings, road, recruits and villagers, and changes on either side flow back
 * and forth. Deaths, promotions and worker losses update the FactionData at once, and a building
 * added to the data is placed and staffed on the next sync. Smiths and farms act on real blocks
 * and entities. When the player walks away, or the server stops, the village folds away and writes
 * survivors' state back into the roster; it comes back on return and after a restart from the same
 * directory.
 */
package com.prinevex.recruitsvillages.materialize;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prinevex.recruitsvillages.TestServer;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.sim.Population;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** A village near the player materializes, lives while watched, and folds away when left or at stop. */
class MaterializeTest {

    /**
     * Most tests share this config; the farm test boots with its own shorter simulation interval
     * instead.
     */
    private static final String CONFIG = TestServer.QUIET + "[simulation]\nsimIntervalTicks = 24000\n"
            + "[armour]\nstepSeconds = 1\n";
    /**
     * Close enough to the player at the origin that the village materializes within 20 ticks of
     * founding.
     */
    private static final BlockPos SITE = new BlockPos(40, 64, 40);
    /**
     * Spans -100 to 200 in x and z at full height, so every count made in it includes every
     * recruit or villager inside that box, not only the village's own.
     */
    private static final AABB AROUND = new AABB(-100, -64, -100, 200, 320, 200);

    @TempDir Path dir;

    private MinecraftServer boot() throws Exception { return TestServer.boot(dir.toFile(), CONFIG); }

    /** A village founded beside the player at spawn, with these job buildings built and staffed. */
    private static FactionData found(MinecraftServer server, String... jobs) {
        FactionData f = VillageFounder.found(server.m_129783_(), "Oakmoor", SITE);
        for (String type : jobs) {
            StructureSlot s = StructureSlot.unbuilt(type);
            s.setBuilt(true);
            s.setConstructionPaid(true);
            s.setWorkerAssigned(true);
            f.getStructures().add(s);
        }
        return f;
    }

    private static StructureSlot slot(FactionData f, String type) {
        // The reduce keeps the last match, so the slot appended by found wins over an earlier one
        // of the same type; throws if there is none.
        return f.getStructures().stream().filter(s -> s.getType().equals(type)).reduce((a, b) -> b).orElseThrow();
    }

    private static List<AbstractRecruitEntity> recruits(ServerLevel level) {
        return level.m_45976_(AbstractRecruitEntity.class, AROUND);
    }

    private static List<Villager> villagers(ServerLevel level, boolean workers) {
        // A villager counts as a worker exactly when its persistent data has the RVWorkerSlot key;
        // false selects the jobless.
        return level.m_6443_(Villager.class, AROUND, v -> v.getPersistentData().m_128441_("RVWorkerSlot") == workers);
    }

    private static ServerPlayer player(MinecraftServer server) { return server.m_6846_().m_11314_().get(0); }

    @Test
    void materializesBuildingsAndPeopleAsItsDataHoldsAndFoldsAwayAtStop() throws Exception {
        MinecraftServer server = boot();
        ServerLevel level = server.m_129783_();
        FactionData f = found(server, "butcher");
        // The roster type is changed before the first tick, so unit 1 materializes as a shieldman
        // carrying the banner set below.
        f.getRoster().get(1).setType("recruits:recruit_shieldman");
        CompoundTag banner = new CompoundTag();
        banner.m_128359_("id", "minecraft:red_banner");
        f.setBannerData(banner);
        TestServer.tick(server, 20);

        assertTrue(MaterializationManager.isMaterialized(f.getId()));
        // Every structure, the added butcher included, is placed, and its placed position holds a
        // non-air block.
        for (StructureSlot s : f.getStructures()) {
            assertTrue(s.isPlaced(), s.getType());
            assertFalse(level.m_8055_(new BlockPos(s.getPlacedX(), s.getPlacedY(), s.getPlacedZ())).m_60795_(), s.getType());
        }
        assertTrue(level.m_8055_(SITE).m_60713_(Blocks.f_50074_), "town hall placeholder");
        // Counts f_152481_ blocks one below the site in a 61 by 61 square; more than 50 shows a
        // road was laid, not just door blocks.
        int road = 0;
        for (int dx = -30; dx <= 30; dx++)
            for (int dz = -30; dz <= 30; dz++) if (level.m_8055_(SITE.m_7918_(dx, -1, dz)).m_60713_(Blocks.f_152481_)) road++;
        assertTrue(road > 50, "roads between the doors: " + road);

        List<AbstractRecruitEntity> troops = recruits(level);
        // Live recruits and jobless villagers match Population's live figures, and the single
        // worker is the butcher slot's.
        assertEquals(Population.recruitsLive(f), troops.size());
        assertEquals(Population.joblessLive(f), villagers(level, false).size());
        List<Villager> workers = villagers(level, true);
        assertEquals(1, workers.size());
        assertEquals(VillagerProfession.f_35587_, workers.get(0).m_7141_().m_35571_());
        // The leader is recognized by its custom name, the village name followed by " King".
        AbstractRecruitEntity leader = troops.stream()
                .filter(r -> r.m_7770_() != null && r.m_7770_().getString().equals("Oakmoor King")).findFirst().orElseThrow();
        assertFalse(leader.m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertFalse(leader.m_21205_().m_41619_());
        AbstractRecruitEntity shieldman = troops.stream()
                .filter(r -> r.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42740_)).findFirst().orElseThrow();
        // The shield's BlockEntityTag is expected to carry a Base of 14 after the banner data is
        // set.
        assertEquals(14, shieldman.m_6844_(EquipmentSlot.OFFHAND).m_41783_().m_128469_("BlockEntityTag").m_128451_("Base"));

        // Stopping the server folds the village, and the level queries afterwards find no recruits
        // or villagers left.
        server.stopServer();
        assertFalse(MaterializationManager.isMaterialized(f.getId()));
        assertTrue(recruits(level).isEmpty());
        assertTrue(level.m_45976_(Villager.class, AROUND).isEmpty());
    }

    @Test
    void liveSyncHiresAWorkerForANewBuildingAndWorkersGoToTheirPosts() throws Exception {
        MinecraftServer server = boot();
        ServerLevel level = server.m_129783_();
        // No job buildings are added here, so no worker exists until the farm slot is added.
        FactionData f = found(server);
        TestServer.tick(server, 20);
        assertTrue(villagers(level, true).isEmpty());

        StructureSlot farm = StructureSlot.unbuilt("farm");
        farm.setBuilt(true);
        farm.setConstructionPaid(true);
        farm.setWorkerAssigned(true);
        f.getStructures().add(farm);
        // The farm is added to the data after materialization, and 40 ticks are enough for live
        // sync to place it and hire its farmer.
        TestServer.tick(server, 40);

        assertTrue(farm.isPlaced());
        assertTrue(level.m_8055_(new BlockPos(farm.getPlacedX(), farm.getPlacedY(), farm.getPlacedZ())).m_60713_(Blocks.f_50335_));
        List<Villager> workers = villagers(level, true);
        assertEquals(1, workers.size());
        Villager farmer = workers.get(0);
        // The worker's RVWorkerSlot holds the farm slot's UUID, tying the villager to that slot.
        assertEquals(farm.getId(), farmer.getPersistentData().m_128342_("RVWorkerSlot"));
        assertEquals(VillagerProfession.f_35590_, farmer.m_7141_().m_35571_());
        // The new farmer counts as a worker, so the jobless count still matches Population.
        assertEquals(Population.joblessLive(f), villagers(level, false).size());

        // The farmer is moved away to the site centre, and after 10 ticks its job-site memory must
        // point at the farm's placed position.
        farmer.m_6021_(SITE.m_123341_(), 64, SITE.m_123343_());
        TestServer.tick(server, 10);
        BlockPos post = farmer.m_6274_().m_21952_(MemoryModuleType.f_26370_).orElseThrow().m_26420_().m_6675_();
        assertEquals(new BlockPos(farm.getPlacedX(), farm.getPlacedY(), farm.getPlacedZ()), post, "worker sent to its post");
        // Every recruit has a home restriction and a move position, after the village has been
        // live for over 60 ticks.
        for (AbstractRecruitEntity r : recruits(level)) {
            assertTrue(r.m_21536_(), "leashed to home");
            assertTrue(r.getShouldMovePos(), "patrolling");
        }
    }

    @Test
    void theSmithForgesPieceByPieceOnItsStandAndHandsTheSetToItsRecruit() throws Exception {
        MinecraftServer server = boot();
        ServerLevel level = server.m_129783_();
        FactionData f = found(server, "armoursmith", "weaponsmith");
        // 24 iron each is stocked for armour and weapons before the first tick.
        f.setArmourStock("minecraft:iron_ingot", 24);
        f.setWeaponStock("minecraft:iron_ingot", 24);
        TestServer.tick(server, 20);
        StructureSlot smithy = slot(f, "armoursmith");
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        // On the ring's east column, the last one the smith's scan covers.
        stand.m_7678_(smithy.getPlacedX() + 3.5, smithy.getPlacedY() + 1, smithy.getPlacedZ() + 1.5, 0f, 0f);
        level.m_7967_(stand);
        StructureSlot forge = slot(f, "weaponsmith");
        ItemFrame frame = new ItemFrame(null, level);
        frame.m_7678_(forge.getPlacedX() + 0.5, forge.getPlacedY() + 1, forge.getPlacedZ() + 0.5, 0f, 0f);
        level.m_7967_(frame);

        TestServer.tick(server, 20);
        // Within 20 ticks the smith starts, and the whole 24-iron stock is taken at the start
        // rather than per piece.
        assertTrue(smithy.isSmithActive());
        assertEquals(0, f.getArmourStock("minecraft:iron_ingot"));
        UUID unitId = smithy.getSmithRecipient();
        // The recipient is picked by the smith, so the test looks it up in the roster to check its
        // tier afterwards.
        RecruitUnit unit = f.getRoster().stream().filter(u -> u.getId().equals(unitId)).findFirst().orElseThrow();
        TestServer.tick(server, 80);
        // After 80 more ticks only the head piece is on the stand, while the weaponsmith's frame
        // already shows its item.
        assertTrue(stand.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42468_), "first piece shown");
        assertTrue(stand.m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertTrue(frame.m_31822_().m_150930_(Items.f_42383_), "the weaponsmith's frame shows its sword: " + frame.m_31822_());
        PlayerInteractEvent.EntityInteract touch = new PlayerInteractEvent.EntityInteract(player(server), InteractionHand.MAIN_HAND, stand);
        // Each post returns true, meaning interacting with, attacking or hurting the display stand
        // is cancelled.
        assertTrue(MinecraftForge.EVENT_BUS.post(touch));
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player(server), stand)), "display can't be attacked");
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(stand)), "or hurt");

        // After 350 more ticks the set is finished: the unit's armour tier is 3, the recipient
        // wears the chest piece and the stand is empty.
        TestServer.tick(server, 350);
        assertFalse(smithy.isSmithActive());
        assertEquals(3, unit.getArmourTier());
        UUID entityId = MaterializationManager.entityIdForUnit(f.getId(), unitId);
        AbstractRecruitEntity wearer = (AbstractRecruitEntity) level.m_8791_(entityId);
        assertTrue(wearer.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42469_));
        assertTrue(stand.m_6844_(EquipmentSlot.HEAD).m_41619_(), "display cleared after handover");
    }

    @Test
    void farmFieldIsTilledSownAndReapedOnTheFoodCycle() throws Exception {
        // simIntervalTicks = 20 with intervalSteps = 3 gives three steps of 20 ticks, 60 ticks in
        // all, and the replant check below waits 61.
        MinecraftServer server = TestServer.boot(dir.toFile(), TestServer.QUIET + "[simulation]\nsimIntervalTicks = 20\n[food]\nintervalSteps = 3\n");
        ServerLevel level = server.m_129783_();
        FactionData f = found(server, "farm");
        TestServer.tick(server, 20);
        StructureSlot farm = slot(f, "farm");
        // The field's centre is one block below the farm's placed position.
        BlockPos centre = new BlockPos(farm.getPlacedX(), farm.getPlacedY() - 1, farm.getPlacedZ());
        // A 9 by 9 field of f_50493_ is laid, with one f_152481_ block at (-3, -3) and an f_50609_
        // block at the centre with f_61362_ true.
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) level.m_7731_(centre.m_7918_(dx, 0, dz), Blocks.f_50493_.m_49966_(), 3);
        level.m_7731_(centre.m_7918_(-3, 0, -3), Blocks.f_152481_.m_49966_(), 3);
        level.m_7731_(centre, Blocks.f_50609_.m_49966_().m_61124_(BlockStateProperties.f_61362_, true), 3);
        // Ticks one at a time, up to 80, until a crop stands at (2, 1, 2), which ends the loop
        // early.
        for (int i = 0; i < 80; i++) {
            TestServer.tick(server, 1);
            if (level.m_8055_(centre.m_7918_(2, 1, 2)).m_60713_(Blocks.f_50092_)) break;
        }
        assertTrue(level.m_8055_(centre.m_7918_(2, 0, 2)).m_60713_(Blocks.f_50093_), "tilled");
        int food = f.getFood();
        // Up to 80 more single ticks, stopping as soon as the village's food changes, so the
        // harvest is observed as it happens.
        for (int i = 0; i < 80 && f.getFood() == food; i++) TestServer.tick(server, 1);
        assertTrue(f.getFood() > food);
        // The harvest leaves air above the tilled block, and after 61 more ticks the crop is
        // replanted.
        assertTrue(level.m_8055_(centre.m_7918_(2, 1, 2)).m_60795_(), "reaped");
        TestServer.tick(server, 61);
        assertTrue(level.m_8055_(centre.m_7918_(2, 1, 2)).m_60713_(Blocks.f_50092_), "replanted");
        // The f_152481_ block in the field is neither tilled nor planted.
        assertTrue(level.m_8055_(centre.m_7918_(-3, 0, -3)).m_60713_(Blocks.f_152481_), "a path in the field is left alone");
        assertTrue(level.m_8055_(centre.m_7918_(-3, 1, -3)).m_60795_());
    }

    @Test
    void deathsChangeTheModelAndTrackedPeopleAreGuarded() throws Exception {
        MinecraftServer server = boot();
        ServerLevel level = server.m_129783_();
        FactionData f = found(server, "butcher");
        TestServer.tick(server, 20);
        int roster = f.getRecruitCount();
        UUID oldLeader = f.getLeaderRef();
        // The leader entity is found from the roster's leader reference through the unit-to-entity
        // map.
        AbstractRecruitEntity leader = (AbstractRecruitEntity) level.m_8791_(MaterializationManager.entityIdForUnit(f.getId(), oldLeader));
        AbstractRecruitEntity soldier = recruits(level).stream().filter(r -> r != leader).findFirst().orElseThrow();

        PlayerInteractEvent.EntityInteract click = new PlayerInteractEvent.EntityInteract(player(server), InteractionHand.MAIN_HAND, soldier);
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        // Clicking a tracked recruit is cancelled with FAIL.
        assertEquals(InteractionResult.FAIL, click.getCancellationResult());

        // Each kill lowers the roster count at once, with no tick in between.
        soldier.kill(null);
        assertEquals(roster - 1, f.getRecruitCount());
        leader.kill(null);
        assertEquals(roster - 2, f.getRecruitCount());
        // Losing the leader promotes another unit, and its entity takes the "Oakmoor King" name.
        UUID newLeader = f.getLeaderRef();
        assertNotNull(newLeader);
        assertNotEquals(oldLeader, newLeader);
        AbstractRecruitEntity promoted = (AbstractRecruitEntity) level.m_8791_(MaterializationManager.entityIdForUnit(f.getId(), newLeader));
        assertEquals("Oakmoor King", promoted.m_7770_().getString());

        int civilians = f.getCivilianCount();
        // Killing the butcher's worker clears the slot's assignment, and with one jobless death
        // the civilian count drops by 2.
        villagers(level, true).get(0).kill(null);
        assertFalse(slot(f, "butcher").isWorkerAssigned());
        villagers(level, false).get(0).kill(null);
        assertEquals(civilians - 2, f.getCivilianCount());

        Villager baby = new Villager(EntityType.f_20492_, level);
        baby.setBaby(true);
        baby.m_7678_(SITE.m_123341_(), 64, SITE.m_123343_() + 10, 0f, 0f);
        // A baby villager 10 blocks from the site is refused, while the same baby 300 blocks east
        // is accepted, so the refusal depends on distance from the village.
        assertFalse(level.m_7967_(baby), "no babies on village ground");
        baby.m_7678_(SITE.m_123341_() + 300, 64, SITE.m_123343_(), 0f, 0f);
        assertTrue(level.m_7967_(baby));
    }

    @Test
    void walkingAwayFoldsItAwayWithSurvivorsWrittenBackAndComingBackRaisesItAgain() throws Exception {
        MinecraftServer server = boot();
        ServerLevel level = server.m_129783_();
        FactionData f = found(server, "butcher");
        // 40 bread are queued before the first tick; the weapon check below shows the handout
        // doesn't displace any recruit's weapon.
        f.addPendingFood("minecraft:bread", 40);
        TestServer.tick(server, 20);
        for (AbstractRecruitEntity r : recruits(level)) assertFalse(r.m_21205_().m_41619_(), "armed through the food handout");
        AbstractRecruitEntity veteran = recruits(level).get(0);
        UUID unitId = MaterializationManager.unitIdForEntity(f.getId(), veteran.m_20148_());
        // Level 7 and hunger 33 are set on the entity only, so finding them on the roster later
        // proves the fold writes them back.
        veteran.setXpLevel(7);
        veteran.setHunger(33f);
        StructureSlot butcher = slot(f, "butcher");
        // Three f_50546_ blocks are set at x offsets -3, 0 and 3, three blocks in z from the
        // butcher and one below it, and a lectern is set near the town hall.
        for (int i = -1; i <= 1; i++)
            level.m_7731_(new BlockPos(butcher.getPlacedX() + 3 * i, butcher.getPlacedY() - 1, butcher.getPlacedZ() + 3), Blocks.f_50546_.m_49966_(), 3);
        BlockPos lectern = SITE.m_7918_(1, 1, 1);
        level.m_7731_(lectern, Blocks.f_50624_.m_49966_(), 3);

        // The player moves 225 blocks east of the site, to x = 265, and 20 ticks later the village
        // is folded with no entities left in the box.
        player(server).m_6021_(SITE.m_123341_() + 192 + 33, 64, SITE.m_123343_());
        TestServer.tick(server, 20);
        assertFalse(MaterializationManager.isMaterialized(f.getId()));
        assertTrue(recruits(level).isEmpty());
        assertTrue(level.m_45976_(Villager.class, AROUND).isEmpty());
        RecruitUnit unit = f.getRoster().stream().filter(u -> u.getId().equals(unitId)).findFirst().orElseThrow();
        assertEquals(7, unit.getLevel());
        // The veteran's hunger is stored in the unit's inventory tag under "Hunger".
        assertEquals(33f, unit.getInventoryTag().m_128457_("Hunger"));

        // Returning to the site materializes the village again within 20 ticks, with the recruit
        // count matching Population.
        player(server).m_6021_(SITE.m_123341_(), 64, SITE.m_123343_());
        TestServer.tick(server, 20);
        assertTrue(MaterializationManager.isMaterialized(f.getId()));
        assertEquals(Population.recruitsLive(f), recruits(level).size());
        assertTrue(level.m_8055_(lectern).m_61143_(LecternBlock.f_54467_), "town hall lectern holds its book");
        assertEquals(3, level.m_45976_(Sheep.class, AROUND).size(), "paddock stocked");
        // The veteran comes back through the same unit ID with its level 7 intact.
        AbstractRecruitEntity back = (AbstractRecruitEntity) level.m_8791_(MaterializationManager.entityIdForUnit(f.getId(), unitId));
        assertEquals(7, back.getXpLevel());
        for (AbstractRecruitEntity r : recruits(level)) {
            assertFalse(r.m_21205_().m_41619_(), "armed through the fold");
            // No equipment slot, armour or hand, holds the f_42406_ item after the fold.
            for (EquipmentSlot s : EquipmentSlot.values()) assertFalse(r.m_6844_(s).m_150930_(Items.f_42406_), "bread worn");
        }
        server.stopServer();

        // A second server on the same directory reloads the saved data, and the unit still has
        // level 7.
        MinecraftServer again = boot();
        FactionData saved = LivingVillagesSavedData.get(again).getFaction(f.getId());
        assertEquals(7, saved.getRoster().stream().filter(u -> u.getId().equals(unitId)).findFirst().orElseThrow().getLevel());
        again.stopServer();
    }
}
