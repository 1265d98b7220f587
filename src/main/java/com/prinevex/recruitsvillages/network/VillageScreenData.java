package com.prinevex.recruitsvillages.network;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.GearTiers;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.materialize.RecruitGear;
import com.prinevex.recruitsvillages.materialize.Smith;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Currency;
import com.prinevex.recruitsvillages.sim.Economy;
import com.prinevex.recruitsvillages.sim.FoodJobs;
import com.prinevex.recruitsvillages.sim.Jobs;
import com.prinevex.recruitsvillages.sim.MineProduction;
import com.prinevex.recruitsvillages.sim.Parties;
import com.prinevex.recruitsvillages.sim.Population;
import com.prinevex.recruitsvillages.sim.Taxes;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side assembly of the data the village screen shows.
 */
public final class VillageScreenData {
    private VillageScreenData() {
    }

    /**
     * Builds a screen carrying every village of the opened village's faction, capital first.
     * {@code openedRef} is the village the screen opens on. {@code refresh} is passed through to the
     * message unchanged. War, hiring and group data are only filled in for members of the faction.
     */
    public static OpenVillageScreenMessage build(ServerLevel level, LivingVillagesSavedData data,
                                                 FactionData openedRef, boolean refresh,
                                                 @Nullable ServerPlayer player) {
        FactionData capital = data.getCapital(openedRef);
        List<FactionData> owned = data.getFactionVillages(openedRef);
        // Capital first; List.sort is stable, so the other villages keep the order
        // getFactionVillages returned them in.
        owned.sort((a, b) -> Boolean.compare(b.isCapital(), a.isCapital()));

        List<OpenVillageScreenMessage.VillageInfo> villages = new ArrayList<>();
        // Stays 0, the capital's slot after the sort, when the opened village is not among the
        // faction's villages.
        int openedIndex = 0;
        for (int i = 0; i < owned.size(); i++) {
            FactionData village = owned.get(i);
            if (village.getId().equals(openedRef.getId())) {
                openedIndex = i;
            }
            villages.add(infoOf(level, village, player));
        }

        // The battle log and war state belong to the capital.
        boolean member = isMember(level, player, openedRef);
        List<OpenVillageScreenMessage.BattleInfo> battles = member ? battleLogFor(data, capital) : List.of();
        // War targets are measured from the opened village's own centre, not from the capital's,
        // unlike the battle log.
        List<OpenVillageScreenMessage.WarTargetInfo> targets = member ? warTargetsFor(data, openedRef) : List.of();
        List<OpenVillageScreenMessage.HireOptionInfo> hires = member ? hireOptions() : List.of();

        // Recruits groups belong to the viewing player, not to the faction.
        List<String> groups = member && player != null ? PlayerFactionService.groupNames(player) : List.of();
        List<OpenVillageScreenMessage.CommitGroupInfo> commitGroups = member && player != null
                ? commitGroupsFor(player) : List.of();
        List<OpenVillageScreenMessage.SupportVillageInfo> supports = member
                ? supportVillagesFor(data, openedRef) : List.of();
        // A player faction's capital reports a blank stage, and a non-player capital reports its
        // war stage's enum name, whether or not the viewer is a member.
        String stage = capital.isPlayerFaction() ? "" : capital.getWarStage().name();
        // Non-members always see a cooldown of 0, while the total is sent to everyone.
        int cooldown = member ? WarManager.declareCooldownRemaining(level, capital) : 0;
        int cooldownTotal = RecruitsVillagesConfig.WAR_DECLARE_COOLDOWN_SECONDS.get();

        return new OpenVillageScreenMessage(capital.getName(), openedIndex, refresh, villages,
                member, battles, targets, hires, groups, commitGroups, supports, stage, cooldown, cooldownTotal,
                false, "", Currency.id());
    }

    /** True when {@code player} belongs to the faction of the village they are viewing. */
    private static boolean isMember(ServerLevel level, @Nullable ServerPlayer player, FactionData openedRef) {
        if (player == null) {
            return false;
        }
        FactionData own = PlayerFactionService.factionOfPlayer(level, player);
        // Membership is a match on faction id, so any village of the same faction counts, not only
        // the opened one.
        return own != null && own.getFactionId().equals(openedRef.getFactionId());
    }

    /**
     * Every battle {@code capital}'s faction has fought, seen from its side, with the villages each
     * side brought and how many recruits each committed.
     */
    private static List<OpenVillageScreenMessage.BattleInfo> battleLogFor(LivingVillagesSavedData data,
                                                                          FactionData capital) {
        UUID us = capital.getFactionId();
        List<OpenVillageScreenMessage.BattleInfo> out = new ArrayList<>();
        for (LivingVillagesSavedData.BattleRecord r : data.battlesFor(us)) {
            // Every record is read from our side. We "attacked" only when our faction id is the
            // attacker's.
            boolean attacked = r.attackerFactionId.equals(us);
            String opponent = attacked ? r.defenderName : r.attackerName;
            // We won when our role matches the outcome. For example, we defended (false) and the
            // attacker won (true), so false == true gives a loss.
            boolean won = attacked == r.attackerWon;
            out.add(new OpenVillageScreenMessage.BattleInfo(opponent, attacked, won,
                    r.attackerName, r.defenderName, r.attackerLost, r.defenderLost,
                    sides(r.attackerVillages), sides(r.defenderVillages)));
        }
        return out;
    }

    private static List<OpenVillageScreenMessage.BattleInfo.Side> sides(
            List<LivingVillagesSavedData.BattleRecord.Side> in) {
        List<OpenVillageScreenMessage.BattleInfo.Side> out = new ArrayList<>(in.size());
        for (LivingVillagesSavedData.BattleRecord.Side s : in) {
            out.add(new OpenVillageScreenMessage.BattleInfo.Side(s.name, s.committed));
        }
        return out;
    }

    /**
     * Up to five villages nearest to {@code faction} that belong neither to its own faction nor to an
     * allied team.
     */
    private static List<OpenVillageScreenMessage.WarTargetInfo> warTargetsFor(LivingVillagesSavedData data,
                                                                              FactionData faction) {
        UUID ourFactionId = faction.getFactionId();
        String ourTeam = faction.getStringID();
        List<FactionData> candidates = new ArrayList<>();
        for (FactionData v : data.getFactions()) {
            if (v.getFactionId().equals(ourFactionId) || isAlly(ourTeam, v.getStringID())) {
                continue;
            }
            candidates.add(v);
        }
        // Sorted ascending by m_123331_ between centres, so the nearest come first. Ties keep the
        // order getFactions returned.
        candidates.sort(Comparator.comparingDouble(v -> v.getCenterPos().m_123331_(faction.getCenterPos())));

        List<OpenVillageScreenMessage.WarTargetInfo> out = new ArrayList<>();
        // At most five targets, even when more candidates qualify.
        for (int i = 0; i < candidates.size() && out.size() < 5; i++) {
            FactionData v = candidates.get(i);
            out.add(new OpenVillageScreenMessage.WarTargetInfo(v.getId(), v.getName(),
                    data.getCapital(v).getName()));
        }
        return out;
    }

    /** True when the Recruits diplomacy manager lists the two teams as allies; false if either is unknown. */
    private static boolean isAlly(String teamA, String teamB) {
        // A missing diplomacy manager or a null or empty team name counts as not allied, so such
        // villages stay war targets.
        if (FactionEvents.recruitsDiplomacyManager == null || teamA == null || teamB == null
                || teamA.isEmpty() || teamB.isEmpty()) {
            return false;
        }
        return FactionEvents.recruitsDiplomacyManager.getRelation(teamA, teamB)
                == RecruitsDiplomacyManager.DiplomacyStatus.ALLY;
    }

    /** Every Recruits group {@code viewer} has, each with its member count. */
    private static List<OpenVillageScreenMessage.CommitGroupInfo> commitGroupsFor(ServerPlayer viewer) {
        List<OpenVillageScreenMessage.CommitGroupInfo> out = new ArrayList<>();
        // With no groups manager the list is empty rather than failing.
        if (RecruitEvents.recruitsGroupsManager == null) {
            return out;
        }
        for (RecruitsGroup g : RecruitEvents.recruitsGroupsManager.getPlayerGroups(viewer)) {
            out.add(new OpenVillageScreenMessage.CommitGroupInfo(g.getName(),
                    g.members == null ? 0 : g.members.size()));
        }
        return out;
    }

    /**
     * Every non-player village of {@code faction} with at least the minimum war recruit count, which
     * can therefore send support.
     */
    private static List<OpenVillageScreenMessage.SupportVillageInfo> supportVillagesFor(LivingVillagesSavedData data,
                                                                                        FactionData faction) {
        List<OpenVillageScreenMessage.SupportVillageInfo> out = new ArrayList<>();
        int floor = WarManager.minWarRecruits();
        for (FactionData v : data.getFactionVillages(faction)) {
            // Player villages never appear, and a village exactly at the floor qualifies.
            if (v.isPlayerFaction() || v.getRecruitCount() < floor) {
                continue;
            }
            out.add(new OpenVillageScreenMessage.SupportVillageInfo(v.getId(), v.getName(), v.getRecruitCount()));
        }
        return out;
    }

    /** Every recruit type with a price, keyed by the path of its entity id. */
    private static List<OpenVillageScreenMessage.HireOptionInfo> hireOptions() {
        List<OpenVillageScreenMessage.HireOptionInfo> out = new ArrayList<>();
        for (var e : Economy.recruitPrices().entrySet()) {
            String full = e.getKey();
            int colon = full.indexOf(':');
            // An id "a:b" gives "b", and an id with no colon is used whole.
            String shortName = colon < 0 ? full : full.substring(colon + 1);
            out.add(new OpenVillageScreenMessage.HireOptionInfo(shortName, displayName(full), e.getValue()));
        }
        return out;
    }

    /** The entity type's display name, or the raw id when it is not a registered entity type. */
    private static String displayName(String typeId) {
        ResourceLocation id = ResourceLocation.m_135820_(typeId);
        // An id that does not parse, or names no registered type, falls back to the raw id string.
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        return type != null ? type.m_20676_().getString() : typeId;
    }

    private static OpenVillageScreenMessage.VillageInfo infoOf(ServerLevel level, FactionData v,
                                                                @Nullable ServerPlayer player) {
        // The building line shown: a pending structure, or otherwise a house being upgraded.
        StructureSlot building = pendingBuilding(v);
        int foodInterval = RecruitsVillagesConfig.FOOD_INTERVAL_STEPS.get();
        int taxInterval = RecruitsVillagesConfig.TAX_INTERVAL_STEPS.get();
        int popInterval = RecruitsVillagesConfig.VILLAGER_INTERVAL_STEPS.get();
        // Rates for all six tax levels are sent, so the screen can show every choice and not just
        // the current one.
        int[] taxRates = new int[6]; // index = tax level 0..5
        for (int t = 0; t <= 5; t++) {
            taxRates[t] = Taxes.rate(t);
        }
        // A player faction shows the viewer's own live recruits nearby instead of the stored roster.
        boolean personal = v.isPlayerFaction() && player != null;
        List<OpenVillageScreenMessage.RecruitInfo> roster = personal
                ? personalRoster(level, player)
                : rosterOf(level, v);
        // The count must match what the roster shows: the live count for a personal roster, the
        // stored count otherwise.
        int recruits = personal ? roster.size() : v.getRecruitCount();
        // The remaining seconds are clamped at 0 when progress has passed its interval. The
        // tax-free bonus is sent as a whole percent above 1, so 1.25 gives 25.
        return new OpenVillageScreenMessage.VillageInfo(
                v.getId(),
                v.getName(),
                v.isCapital(),
                v.getCivilianCount(),
                Population.jobless(v),
                recruits,
                Population.capacity(v),
                v.getEmeralds(),
                v.getLeather(),
                workersOf(v),
                materialsOf(v),
                stockOf(v),
                RecruitsVillagesConfig.MAX_TREASURY.get(),
                (int) Math.round((RecruitsVillagesConfig.TAX_FREE_WORK_BONUS.get() - 1.0) * 100.0),
                roster,
                taxRates,
                v.getTaxStepProgress(),
                taxInterval,
                stepsToSeconds(Math.max(0, taxInterval - v.getTaxStepProgress())),
                building == null ? "" : building.isUpgrading() ? "house upgrade" : building.getType(),
                building == null ? 0 : building.isUpgrading() ? building.getUpgradeProgress() : building.getBuildProgress(),
                RecruitsVillagesConfig.STRUCTURE_THRESHOLD.get(),
                building == null ? 0 : Economy.structureCost(building.isUpgrading() ? "house_upgrade" : building.getType()),
                // Land cost of the pending structure (0 for a house upgrade).
                building != null && building.isUpgrading() ? 0 : chunkCostOf(level, v, building),
                // -1 when nothing is being built.
                building == null ? -1 : buildEtaSeconds(v, building),
                builtTypesOf(v),
                v.getFoodStepProgress(),
                foodInterval,
                stepsToSeconds(Math.max(0, foodInterval - v.getFoodStepProgress())),
                v.getPopulationStepProgress(),
                popInterval,
                stepsToSeconds(Math.max(0, popInterval - v.getPopulationStepProgress())),
                v.isPlayerFaction(),
                smithOf(v));
    }

    /**
     * The viewer's own living recruits, read from the world within the materialize radius plus 32
     * blocks around the viewer. Matched by owner UUID.
     */
    private static List<OpenVillageScreenMessage.RecruitInfo> personalRoster(ServerLevel level,
                                                                             ServerPlayer viewer) {
        List<OpenVillageScreenMessage.RecruitInfo> out = new ArrayList<>();
        // The box is a cube around the viewer's block position, reaching r blocks each way.
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get() + 32.0;
        AABB box = new AABB(viewer.m_20183_()).m_82400_(r);
        var slots = GearTiers.armourSlots();
        // Only recruits that are owned, whose owner UUID equals the viewer's and that pass m_6084_
        // are listed.
        for (AbstractRecruitEntity e : level.m_6443_(
                AbstractRecruitEntity.class, box,
                x -> x.getIsOwned() && x.getOwnerUUID() != null
                        && x.getOwnerUUID().equals(viewer.m_20148_()) && x.m_6084_())) {
            String[] armour = new String[slots.length];
            for (int i = 0; i < slots.length; i++) {
                armour[i] = idOf(e.m_6844_(slots[i]));
            }
            out.add(new OpenVillageScreenMessage.RecruitInfo(
                    EntityType.m_20613_(e.m_6095_()).toString(),
                    e.getXpLevel(),
                    armour,
                    idOf(e.m_21205_()),
                    false, RecruitUnit.ROLE_SOLDIER, Parties.NONE, ""));
        }
        return out;
    }

    /** The village's armour smith state, or none if it has no armour smith. */
    private static OpenVillageScreenMessage.SmithInfo smithOf(FactionData v) {
        StructureSlot slot = Smith.armourSmithOf(v);
        if (slot == null) {
            return OpenVillageScreenMessage.SmithInfo.none();
        }
        // "All armoured" is only reported while the smith is idle. An active smith always reports
        // false.
        boolean allArmoured = !slot.isSmithActive() && Smith.everyoneEquipped(v, slot);
        return new OpenVillageScreenMessage.SmithInfo(
                true,
                slot.isSmithActive(),
                slot.getSmithTicks(),
                Smith.setTicks(slot),
                slot.getSmithStepTicks() > 0 ? slot.getSmithStepTicks() : Smith.stepTicks(slot),
                Smith.currentPiece(slot),
                Smith.stockFor(v, slot),
                Smith.orderCost(v, slot),
                allArmoured);
    }

    /** Every material the village holds a positive amount of. */
    private static List<OpenVillageScreenMessage.MaterialInfo> stockOf(FactionData v) {
        List<OpenVillageScreenMessage.MaterialInfo> out = new ArrayList<>();
        for (String material : v.materialsHeld()) {
            int held = v.getMaterial(material);
            // Materials with zero or negative amounts are left out.
            if (held > 0) {
                out.add(new OpenVillageScreenMessage.MaterialInfo(material, held));
            }
        }
        return out;
    }

    /** What the village's producers yield. */
    private static List<OpenVillageScreenMessage.MaterialInfo> materialsOf(FactionData v) {
        List<OpenVillageScreenMessage.MaterialInfo> out = new ArrayList<>();
        for (FoodJobs.Output o : FoodJobs.materialOutputs(v)) {
            out.add(new OpenVillageScreenMessage.MaterialInfo(
                    String.valueOf(ForgeRegistries.ITEMS.getKey(o.item())), o.count()));
        }
        // An active smith yields the one piece it is currently forging.
        for (StructureSlot smith : new StructureSlot[] {Smith.armourSmithOf(v), Smith.weaponSmithOf(v)}) {
            if (smith != null && smith.isSmithActive()) {
                out.add(new OpenVillageScreenMessage.MaterialInfo(
                        String.valueOf(ForgeRegistries.ITEMS.getKey(Smith.pieceItem(smith))), 1));
            }
        }
        return out;
    }

    /** Every built, staffed job building with its output, level and worker xp. */
    private static List<OpenVillageScreenMessage.WorkerInfo> workersOf(FactionData v) {
        List<OpenVillageScreenMessage.WorkerInfo> workers = new ArrayList<>();
        for (StructureSlot slot : v.getStructures()) {
            if (!slot.isBuilt() || !slot.isWorkerAssigned() || !Jobs.isJobBuilding(slot.getType())) {
                continue;
            }
            int level = Jobs.levelOf(slot);
            String itemId;
            int count;
            if (Jobs.isSmith(slot.getType())) {
                itemId = String.valueOf(ForgeRegistries.ITEMS.getKey(Smith.pieceItem(slot)));
                // Smiths report their current piece with a count of 0, since they have no per-load
                // yield here.
                count = 0;
            } else if ("mine".equals(slot.getType())) {
                // The mine's output is read from the slot itself.
                itemId = MineProduction.signatureMaterial(slot);
                count = MineProduction.hauledPerLoad(slot);
            } else {
                FoodJobs.Output out = FoodJobs.output(slot.getType(), level);
                // Job types with no food output at this level are skipped entirely.
                if (out == null) {
                    continue;
                }
                itemId = String.valueOf(ForgeRegistries.ITEMS.getKey(out.item()));
                count = out.count();
            }
            workers.add(new OpenVillageScreenMessage.WorkerInfo(slot.getType(), itemId, count,
                    level, slot.getWorkerXp(),
                    level <= 1 ? 0 : Jobs.xpForNextLevel(slot, level - 1),
                    Jobs.xpForNextLevel(slot, level)));
        }
        return workers;
    }

    /**
     * The village's stored roster, grouped by party (unassigned last), party head first, then by
     * level and gear tiers, highest first.
     */
    private static List<OpenVillageScreenMessage.RecruitInfo> rosterOf(ServerLevel level, FactionData v) {
        List<RecruitUnit> units = new ArrayList<>(v.getRoster());
        // Party numbers ascend, and units without a party sort as MAX_VALUE so they come last.
        // Tiers are negated to sort highest first, so 2+3 (-5) precedes 1+1 (-2).
        units.sort(Comparator
                .comparingInt((RecruitUnit u) -> u.hasParty() ? u.getParty() : Integer.MAX_VALUE)
                .thenComparingInt(u -> u.isPartyHead() ? 0 : 1)
                .thenComparing(Comparator.comparingInt(RecruitUnit::getLevel).reversed())
                .thenComparingInt(u -> -(u.getArmourTier() + u.getWeaponTier())));
        // Gear comes from the live entity when there is one, otherwise from the unit's stored tiers.
        var slots = GearTiers.armourSlots();
        List<OpenVillageScreenMessage.RecruitInfo> roster = new ArrayList<>(units.size());
        for (RecruitUnit u : units) {
            String[] armour = new String[slots.length];
            // A unit whose entity is missing or dead falls back to the gear its stored tiers
            // imply.
            AbstractRecruitEntity entity = liveEntityFor(level, v, u);
            String weaponId;
            if (entity != null) {
                for (int i = 0; i < slots.length; i++) {
                    armour[i] = idOf(entity.m_6844_(slots[i]));
                }
                weaponId = idOf(entity.m_21205_());
            } else {
                for (int i = 0; i < slots.length; i++) {
                    armour[i] = idOf(GearTiers.armour(u.getArmourTier(), slots[i]));
                }
                weaponId = idOf(RecruitGear.weaponOf(u));
            }
            roster.add(new OpenVillageScreenMessage.RecruitInfo(
                    u.getType(), u.getLevel(), armour, weaponId,
                    u.getId().equals(v.getLeaderRef()), u.getRole(), u.getParty(), titleOf(v, u)));
        }
        return roster;
    }

    /** The leader's or royal guard's title, or blank for anyone else. */
    private static String titleOf(FactionData v, RecruitUnit u) {
        if (u.getId().equals(v.getLeaderRef())) {
            // The leader check comes first, so a leader with role 2 is titled leader or king, not
            // guard.
            return v.getName() + (v.isCapital() ? " King" : " Leader");
        }
        if (u.getRole() == RecruitUnit.ROLE_GUARD) {
            return "Royal Guard";
        }
        return "";
    }

    /** The registry id of the stack's item, or blank when the stack is empty. */
    private static String idOf(ItemStack stack) {
        return stack.m_41619_() ? "" : String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /** The registry id of the item, or blank when there is none. */
    private static String idOf(@Nullable Item item) {
        return item == null ? "" : String.valueOf(ForgeRegistries.ITEMS.getKey(item));
    }

    /** The live, materialized recruit entity for a unit, or null if it is not in the world. */
    @Nullable
    private static AbstractRecruitEntity liveEntityFor(ServerLevel level,
                                                       FactionData v, RecruitUnit u) {
        UUID entityId = MaterializationManager.entityIdForUnit(v.getId(), u.getId());
        if (entityId == null) {
            return null;
        }
        net.minecraft.world.entity.Entity e = level.m_8791_(entityId);
        // A dead entity, or an entity of another class under that UUID, counts as not in the
        // world.
        return e instanceof AbstractRecruitEntity r && r.m_6084_() ? r : null;
    }

    /** The types of all built and placed structures. */
    private static List<String> builtTypesOf(FactionData v) {
        List<String> built = new ArrayList<>();
        for (StructureSlot slot : v.getStructures()) {
            if (slot.isBuilt() && slot.isPlaced()) {
                built.add(slot.getType());
            }
        }
        return built;
    }

    /** Seconds until a structure finishes - the later of its build progress and its emerald funding. */
    private static int buildEtaSeconds(FactionData v, StructureSlot slot) {
        int perStep = RecruitsVillagesConfig.STRUCTURE_PROGRESS_PER_STEP.get();
        int emPerStep = RecruitsVillagesConfig.EMERALDS_PER_STEP.get();
        // A house upgrade counts its own cost, progress and payment, as infoOf shows them.
        boolean upgrade = slot.isUpgrading();
        int cost = Economy.structureCost(upgrade ? "house_upgrade" : slot.getType());
        // Progress beyond the threshold clamps to 0 left.
        int progressLeft = Math.max(0, RecruitsVillagesConfig.STRUCTURE_THRESHOLD.get()
                - (upgrade ? slot.getUpgradeProgress() : slot.getBuildProgress()));
        // Funding is measured against the whole treasury, and a paid construction needs no more
        // emeralds.
        int emLeft = (upgrade ? slot.isUpgradePaid() : slot.isConstructionPaid()) ? 0 : Math.max(0, cost - v.getEmeralds());
        // Progress that can never advance has no ETA, so -1 is returned.
        if (progressLeft > 0 && perStep <= 0) {
            return -1;
        }
        // With no emerald income the funding wait is ignored rather than treated as endless.
        int emSteps = emPerStep > 0 ? ceilDiv(emLeft, emPerStep) : 0;
        // The ETA is the slower of the two. Example: threshold 100, progress 40, 15 per step gives
        // 4 steps. Cost 50, treasury 20, 10 per step gives 3. So the result is 4 steps.
        int steps = Math.max(ceilDiv(progressLeft, perStep), emSteps);
        // At least one step is reported, so a finished structure shows a short wait and not 0.
        return stepsToSeconds(Math.max(1, steps));
    }

    /** Converts a count of simulation steps into seconds, for the countdown displays. */
    private static int stepsToSeconds(int steps) {
        // At 20 ticks per second. Integer division truncates: 3 steps of 30 ticks gives 90/20 = 4,
        // not 4.5.
        return steps * RecruitsVillagesConfig.SIM_INTERVAL_TICKS.get() / 20;
    }

    /** Ceiling division that never divides by a non-positive step size. */
    private static int ceilDiv(int amount, int perStep) {
        // Nothing left needs no steps, including negative amounts.
        if (amount <= 0) {
            return 0;
        }
        // Example: 7 over 3 gives (7+2)/3 = 3. A non-positive step size gives 0 instead of
        // dividing.
        return perStep <= 0 ? 0 : (amount + perStep - 1) / perStep;
    }

    @Nullable
    private static StructureSlot firstUnbuilt(FactionData v) {
        for (StructureSlot slot : v.getStructures()) {
            if (!slot.isBuilt()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The one building line to show: among unplaced structures other than the town hall, a built one
     * first, otherwise the first unbuilt one; failing that, a house being upgraded.
     */
    @Nullable
    private static StructureSlot pendingBuilding(FactionData v) {
        // A built but unplaced structure wins even when unbuilt ones come before it in the list.
        StructureSlot underway = null;
        for (StructureSlot s : v.getStructures()) {
            // The town hall is never offered as the building line.
            if (s.isPlaced() || s.getType().equals("town_hall")) {
                continue;
            }
            if (s.isBuilt()) {
                return s;
            }
            // Only the first unbuilt structure is kept, so later ones wait their turn.
            if (underway == null) {
                underway = s;
            }
        }
        if (underway != null) {
            return underway;
        }
        // Upgrades are only shown when no unplaced structure is pending.
        for (StructureSlot s : v.getStructures()) {
            if (s.isUpgrading()) {
                return s;
            }
        }
        return null;
    }

    /** The land cost of placing {@code slot}, 0 when there is no slot or it is already placed. */
    private static int chunkCostOf(ServerLevel level, FactionData v, @Nullable StructureSlot slot) {
        if (slot == null || slot.isPlaced()) {
            return 0;
        }
        // Once construction is paid the slot's own recorded land cost is shown, not the estimate.
        if (slot.isConstructionPaid()) {
            return slot.getLandCost();
        }
        // The first FIRST_FREE_BUILDINGS constructions are free. With the setting at 3, a village
        // with 2 constructed pays nothing and one with 3 pays the estimate.
        boolean free = v.getConstructedBuildings()
                < RecruitsVillagesConfig.FIRST_FREE_BUILDINGS.get();
        return free ? 0 : RecruitsVillagesConfig.LAND_COST_ESTIMATE.get();
    }
}
