package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.compat.EpicKnightsCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.GearTiers;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.sim.Jobs;
import com.prinevex.recruitsvillages.sim.Parties;
import com.prinevex.recruitsvillages.sim.Stores;
import com.prinevex.recruitsvillages.sim.Workday;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/**
 * The forge is where squads get kitted, as far as the stores allow.
 * An armoursmith builds a full set, four visible pieces put in order on an armour stand
 * (head, chest, legs, feet); a weaponsmith hangs a single weapon in an item frame.
 */
public final class Smith {

    // beats per piece: piece shown, fetch and heat, hammer, quench
    private static final int STAGES = 4;
    // armour: four pieces on one armour stand
    private static final int ARMOUR_PIECES = 4;
    // weapons: one item frame, one piece
    private static final int WEAPON_PIECES = 1;
    // ticks between the last beat and the handover
    private static final int HANDOVER_TICKS = 100;
    // block update flag: send the change to clients
    private static final int FLAGS = 2;
    private static final EquipmentSlot[] ORDER = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    // the stations, located in and around this slot's footprint
    private static final Predicate<BlockState> FURNACE =
            s -> s.m_60713_(Blocks.f_50620_);
    private static final Predicate<BlockState> GRINDSTONE =
            s -> s.m_60713_(Blocks.f_50623_);
    private static final Predicate<BlockState> BARREL = s -> s.m_60713_(Blocks.f_50618_);
    private static final Predicate<BlockState> ANVIL = s ->
            s.m_60713_(Blocks.f_50322_) || s.m_60713_(Blocks.f_50323_) || s.m_60713_(Blocks.f_50324_);
    private static final Predicate<BlockState> CAULDRON = s ->
            s.m_60713_(Blocks.f_152476_) || s.m_60713_(Blocks.f_50256_);

    // persistent-data key marking a smithy's display entity
    private static final String DISPLAY_TAG = "RVSmithStand";

    // material -> tier, the order means the best is reached for first
    private static final Map<String, Integer> ARMOUR_MATERIALS = new LinkedHashMap<>();
    private static final Map<String, Integer> WEAPON_MATERIALS = new LinkedHashMap<>();
    static {
        ARMOUR_MATERIALS.put("minecraft:diamond", 4);
        ARMOUR_MATERIALS.put("minecraft:iron_ingot", 3);
        ARMOUR_MATERIALS.put("minecraft:gold_ingot", 2);
        ARMOUR_MATERIALS.put("minecraft:leather", 1);
        WEAPON_MATERIALS.put("minecraft:diamond", 5);
        WEAPON_MATERIALS.put("minecraft:iron_ingot", 4);
        WEAPON_MATERIALS.put("minecraft:gold_ingot", 2);
    }

    // Stations + display found once per slot and remembered; restore() drops them so they are searched again.
    private static final Map<UUID, Stations> STATIONS = new HashMap<>();
    private record Stations(@Nullable BlockPos barrel, @Nullable BlockPos anvil,
            @Nullable BlockPos cauldron, List<BlockPos> heat, @Nullable UUID display) {}

    /**
     * What the forge begins on next: what, to whom, and the metal it costs. {@code extra} is a
     * second metal an Epic Knights kit needs, empty when none is needed.
     */
    private record Order(String material, int tier, int cost, RecruitUnit recipient,
            String extra, int extraCost) {
        Order(String material, int tier, int cost, RecruitUnit recipient) {
            this(material, tier, cost, recipient, "", 0);
        }
    }

    private Smith() {}

    /** Public entry; ticks both forges. */
    public static void advance(ServerLevel level, FactionData faction, int delta, boolean realTime) {
        advance(level, faction, delta, realTime, false);
    }

    public static void advance(ServerLevel level, FactionData faction, int delta,
            boolean realTime, boolean offline) {
        if (!Workday.isWorking(level, faction, offline)) {
            return;
        }
        for (StructureSlot slot : faction.getStructures()) {
            if (Jobs.isSmith(slot.getType()) && isWorking(slot)) {
                advanceOne(level, faction, slot, delta, realTime);
            }
        }
    }

    /**
     * Fast-forward hook ticking one armoursmith/weaponsmith slot, logic only. A delivery still changes the
     * stock and the squad through {@link #advanceOne}; only the sounds, particles and display changes are skipped.
     */
    public static void settleStep(ServerLevel level, FactionData faction, StructureSlot slot, int delta) {
        if (!Jobs.isSmith(slot.getType()) || !isWorking(slot)) {
            return;
        }
        advanceOne(level, faction, slot, delta, false);
    }

    /**
     * Ticks one forge. Work is recorded on the slot, so a forge that is already active just keeps
     * counting, even if its stock has since run out.
     */
    private static void advanceOne(ServerLevel level, FactionData faction, StructureSlot slot,
            int delta, boolean realTime) {
        if (!slot.isSmithActive()) {
            // An idle forge only tries to start new work when level.m_46467_() is a multiple of
            // 20. Fast-forward (realTime false) tries on every call.
            if (realTime && level.m_46467_() % 20 != 0) {
                return;
            }
            // begin() records the material, tier, recipient and step on the slot and takes the
            // metal from stock. After that the forge is active and skips this block until
            // delivery.
            if (!begin(level, faction, slot, realTime)) {
                return;
            }
        }

        // Guards the divisions below against a recorded step of 0.
        final int step = Math.max(1, slot.getSmithStepTicks());
        // Beats in the whole order. Armour is 4 pieces × 4 stages = 16 beats; a weapon is 1 × 4 =
        // 4 beats.
        final int total = pieces(slot) * STAGES;
        // One beat every `step` ticks; STAGES beats make a piece.
        final int totalTicks = total * step;
        // Ticks keep counting past the last beat. Delivery waits for totalTicks + HANDOVER_TICKS.
        // With step 100, armour hands over at 1600 + 100 = 1700.
        final int before = slot.getSmithTicks();
        final int after = before + delta;
        slot.setSmithTicks(after);

        if (realTime) {
            // Beats are numbered from 1, and beat b falls on tick b × step. A large delta strikes
            // every beat it passed, in order. With step 100, going from 250 to 460 strikes beats 3
            // and 4. The cap at total stops extra beats during the handover wait.
            int from = before / step + 1;                       // first beat not yet struck
            int to = Math.min(after / step, total);             // last beat now due
            for (int b = from; b <= to; b++) {
                beat(level, faction, slot, b);
            }
            // Props follow the tick reached after this call, not each beat struck in between.
            updateProps(level, faction, slot, after, step);
        }

        // XP as each piece is finished.
        int xpPerPiece = RecruitsVillagesConfig.ARMOUR_XP_PER_PIECE.get();
        // Pieces finished before and after this call, capped at pieces(slot). With step 100, 350 →
        // 410 finishes piece 1 and earns xpPerPiece XP once. The cap keeps the handover wait and
        // delivery retries from earning more.
        int pBefore = Math.min(pieces(slot), before / (STAGES * step));
        int pAfter = Math.min(pieces(slot), after / (STAGES * step));
        if (pAfter > pBefore) {
            slot.addWorkerXp((double) (pAfter - pBefore) * xpPerPiece);
        }

        // Delivery is checked on every call, realTime or not, so a fast-forward also hands over
        // the piece.
        if (after >= totalTicks + HANDOVER_TICKS) {
            deliver(level, faction, slot, realTime);
        }
    }

    /** Pull the next order's metal into the work. @return false when nothing can be started. */
    private static boolean begin(ServerLevel level, FactionData faction, StructureSlot slot,
            boolean realTime) {
        Order order = nextOrder(faction, slot);
        if (order == null) {
            return false;
        }
        // Stock is taken when the work starts, not when it is delivered. nextOrder only returns
        // orders the stock can cover.
        spend(faction, slot, order.material(), order.cost());
        if (order.extraCost() > 0) {
            spend(faction, slot, order.extra(), order.extraCost());
        }
        // Everything the forge needs later is recorded here. tierOf, pieceItem and
        // intendedRecipient read it back from the slot.
        slot.setSmithMaterial(order.material());
        slot.setSmithTier(order.tier());
        slot.setSmithRecipient(order.recipient().getId());

        // What sort of recruit it is for, so it can go to another of that sort if he no longer needs it.
        slot.setSmithFor(order.recipient().getType());
        slot.setSmithActive(true);
        slot.setSmithTicks(0);
        // The step is fixed for the whole order. Later changes to worker level or work speed only
        // apply to the next order.
        slot.setSmithStepTicks(stepTicks(faction, slot));
        if (realTime) {
            BlockPos anvil = stations(level, faction, slot).anvil();
            if (anvil != null) {
                level.m_5594_(null, anvil, SoundEvents.f_11668_, SoundSource.BLOCKS, 0.5F, 1.4F);
            }
            // The cauldron starts each order at 3 levels; see the quench beat.
            refillCauldron(level, faction, slot);
        }
        RecruitsVillages.LOGGER.info("Faction '{}': the {} takes {}x {} and begins work",
                faction.getName(), "armoursmith".equals(slot.getType()) ? "armourer" : "weaponsmith",
                order.cost(), order.material());
        return true;
    }

    /** The base order: the best material the stores hold that anyone is owed. */
    @Nullable
    private static Order nextOrder(FactionData faction, StructureSlot slot) {
        // Every armour/weapon decision in this class is keyed on the slot type string. Any other
        // smith type is treated as a weaponsmith.
        boolean armour = "armoursmith".equals(slot.getType());
        Map<String, Integer> ladder = armour ? ARMOUR_MATERIALS : WEAPON_MATERIALS;

        // With Epic Knights installed, armour is made as that mod's kits, costed from its own tables.
        if (armour && EpicKnightsCompat.installed()) {
            // Epic Knights armour never falls back to the vanilla ladder, even when no kit order
            // can be made.
            return nextKitOrder(faction);
        }

        // The ladder is walked in insertion order, best material first. The first material both
        // held and wanted wins.
        for (var e : ladder.entrySet()) {
            String material = e.getKey();
            int tier = e.getValue();
            int held = armour ? faction.getArmourStock(material)
                    : faction.getWeaponStock(material);
            if (held <= 0) {
                continue;
            }
            if (armour) {
                // Every armour material is charged the same config price, LEATHER_PER_SET.
                int cost = RecruitsVillagesConfig.LEATHER_PER_SET.get();
                if (held < cost) {
                    continue;
                }
                // A material is skipped when nobody's armour is below its tier, so lower stock can
                // still be used for recruits further behind.
                RecruitUnit recipient = nextArmourRecipient(faction, tier);
                if (recipient != null) {
                    return new Order(material, tier, cost, recipient);
                }
                // nobody is below this tier: try the next material
            } else {
                // Weapons are kitted by merit: the first eligible recruit whose weapon the stock can pay for.
                for (RecruitUnit unit : Parties.byMerit(faction)) {
                    // Recruits are taken in merit order. Cost depends on the recruit, so a recruit
                    // whose weapon is too dear is passed over for a cheaper one lower down.
                    if (!eligibleForWeapon(unit, tier)) {
                        continue;
                    }
                    int cost = weaponCost(unit);
                    if (held < cost) {
                        continue;
                    }
                    return new Order(material, tier, cost, unit);
                }
            }
        }
        // Null leaves the forge idle; advanceOne tries again later.
        return null;
    }

    /**
     * Who the finished piece goes to: the recruit recorded at the start of the work while he still
     * needs it, else the best of the same sort who does, else whoever is next in line.
     */
    @Nullable
    private static RecruitUnit intendedRecipient(FactionData faction, StructureSlot slot,
            int tier, boolean armour) {
        // First choice is the recruit recorded when the work began, but only while he is still
        // below this tier.
        UUID want = slot.getSmithRecipient();
        if (want != null) {
            for (RecruitUnit u : faction.getRoster()) {
                if (u.getId().equals(want)) {
                    if (armour ? u.getArmourTier() < tier : eligibleForWeapon(u, tier)) {
                        return u;
                    }
                    // That recruit was found but no longer needs it, so the rest of the roster is
                    // not searched for him.
                    break;
                }
            }
        }
        // He is gone or bettered: prefer another recruit of the same sort.
        String sort = slot.getSmithFor();
        // An empty sort skips the same-sort pass.
        if (!sort.isEmpty()) {
            for (RecruitUnit u : Parties.byMerit(faction)) {
                if (u.getType().equals(sort)
                        && (armour ? u.getArmourTier() < tier : eligibleForWeapon(u, tier))) {
                    return u;
                }
            }
        }
        // Null when nobody is below the tier. deliver then keeps the piece and retries.
        return armour ? nextArmourRecipient(faction, tier) : nextWeaponRecipient(faction, tier);
    }

    /** The Epic Knights kit order: the first recruit by merit whose kit the stores can pay for. */
    @Nullable
    private static Order nextKitOrder(FactionData faction) {
        String metal = RecruitsVillagesConfig.EK_PRIORITY_MATERIAL.get();
        // Main-metal stock is read once. Only one kit is ordered, so it is not reduced inside the
        // loop.
        int held = faction.getArmourStock(metal);
        // Best first, one kit at a time.
        for (RecruitUnit unit : Parties.byMerit(faction)) {
            EpicKnightsCompat.Kit kit = EpicKnightsCompat.kitFor(unit);
            // Skipped: no kit for him, already at or above the kit's tier, or the main metal
            // cannot cover it.
            if (kit == null || unit.getArmourTier() >= kit.tier() || held < kit.cost()) {
                continue;
            }
            // The second metal must be in stock too before anything is spent.
            String extra = RecruitsVillagesConfig.EK_ROYAL_EXTRA_MATERIAL.get();
            // Both metals are checked here because begin() spends both without checking again.
            if (kit.goldCost() > 0 && faction.getArmourStock(extra) < kit.goldCost()) {
                continue;
            }
            // extra is "" and extraCost 0 for a kit with no gold cost. begin() spends the second
            // metal only when extraCost > 0.
            return new Order(metal, kit.tier(), kit.cost(), unit, kit.goldCost() > 0 ? extra : "",
                    kit.goldCost());
        }
        return null;
    }

    /**
     * No floor at zero; callers must check the stock first, as nextOrder does. The stock taken
     * follows the slot type.
     */
    private static void spend(FactionData faction, StructureSlot slot, String material, int cost) {
        if ("armoursmith".equals(slot.getType())) {
            faction.setArmourStock(material, faction.getArmourStock(material) - cost);
        } else {
            faction.setWeaponStock(material, faction.getWeaponStock(material) - cost);
        }
    }

    /**
     * The first recruit by merit below this armour tier. With Epic Knights installed, only a recruit
     * whose kit is of exactly this tier qualifies.
     */
    @Nullable
    private static RecruitUnit nextArmourRecipient(FactionData faction, int tier) {
        for (RecruitUnit u : Parties.byMerit(faction)) {
            EpicKnightsCompat.Kit kit = EpicKnightsCompat.kitFor(u);
            // With Epic Knights, a recruit counts only for his own kit's tier. A tier-3 kit is
            // never given to someone whose kit is tier 4.
            if (EpicKnightsCompat.installed() && (kit == null || kit.tier() != tier)) {
                continue;
            }
            if (u.getArmourTier() < tier) {
                return u;
            }
        }
        return null;
    }

    /**
     * Whether this recruit is owed a weapon of this tier: never for ranged users, otherwise when his
     * weapon is below it.
     */
    private static boolean eligibleForWeapon(RecruitUnit unit, int tier) {
        // Ranged users are never owed a melee weapon, whatever its tier.
        if (RecruitGear.usesRangedWeapon(unit.getType())) {
            return false;
        }
        return unit.getWeaponTier() < tier;
    }

    /** What a weapon order costs: the Epic Knights price where it has one, ours otherwise. */
    private static int weaponCost(RecruitUnit unit) {
        // A negative result means Epic Knights has no price for this recruit.
        int medieval = EpicKnightsCompat.weaponCost(unit);
        if (medieval >= 0) {
            return medieval;
        }
        return GearTiers.prefersAxe(unit)
                ? RecruitsVillagesConfig.WEAPON_AXE_COST.get()
                : RecruitsVillagesConfig.WEAPON_SWORD_COST.get();
    }

    /** One beat of the work: 1 fetch and heat, 2 hammer, 3 quench, 0 a piece finished. */
    private static void beat(ServerLevel level, FactionData faction, StructureSlot slot, int beat) {
        // Beats repeat in fours, matching STAGES. Beat 4k finishes piece k.
        switch (beat % STAGES) {
            case 1 -> {
                // fetching and heating: shown by updateProps
            }
            // Sound and particles only; the piece itself appears on the finishing beat.
            case 2 -> {               // the hammer falls
                BlockPos anvil = stations(level, faction, slot).anvil();
                if (anvil != null) {
                    level.m_5594_(null, anvil, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.8F, 1.0F);
                    double ax = anvil.m_123341_() + 0.5, ay = anvil.m_123342_() + 1.0, az = anvil.m_123343_() + 0.5;
                    level.m_8767_(ParticleTypes.f_123797_, ax, ay, az,
                            14, 0.25, 0.15, 0.25, 0.35);
                    level.m_8767_(ParticleTypes.f_175834_, ax, ay, az,
                            4, 0.15, 0.1, 0.15, 0.02);
                    level.m_8767_(ParticleTypes.f_123762_, ax, ay + 0.2, az,
                            3, 0.10, 0.05, 0.10, 0.01);
                }
            }
            case 3 -> {               // quench in the cauldron
                BlockPos cauldron = stations(level, faction, slot).cauldron();
                if (cauldron != null) {
                    level.m_5594_(null, cauldron, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.7F, 1.0F);
                    level.m_8767_(ParticleTypes.f_123796_,
                            cauldron.m_123341_() + 0.5, cauldron.m_123342_() + 1.0, cauldron.m_123343_() + 0.5,
                            12, 0.2, 0.1, 0.2, 0.01);
                    // The cauldron holds 3 levels but armour has 4 quenches (beats 3, 7, 11, 15).
                    // Skipping beat 11 makes the level go 3 → 2 → 1 → empty, and the refill comes
                    // at beat 16. A weapon quenches once, 3 → 2.
                    if (beat / STAGES != 2) {
                        lowerCauldron(level, cauldron); // a level for this piece's quench
                    }
                }
            }
            default -> {              // piece finished: show it (beat % 4 == 0, so not 1/2/3)
                // Beat 4 shows piece 0 and beat 16 shows piece 3. beat is at least 4 here, so
                // piece is never negative.
                int piece = Math.min(pieces(slot), beat / STAGES) - 1;
                showPiece(level, faction, slot, piece);
                // The last piece tops the cauldron up for the next order.
                if (piece == pieces(slot) - 1) {
                    refillCauldron(level, faction, slot);
                }
            }
        }
    }

    /**
     * The props of the current phase: the barrel opens while the stock is fetched, then the armoursmith's
     * furnaces light, or the weaponsmith's first grindstone sounds and sparks every 10 ticks.
     */
    private static void updateProps(ServerLevel level, FactionData faction, StructureSlot slot,
            int ticks, int step) {
        // Position inside the current piece's cycle. Stage 1 is the fetch-and-heat span, from tick
        // step to 2 × step. Ticks past the last piece (the handover wait, or a held piece) stay at
        // its end, so the props stay closed and dark.
        int within = Math.min(ticks, pieces(slot) * STAGES * step) % (STAGES * step);
        int stage = within / step;
        int ticksIntoStage = within % step;

        // Phase 1: the first third at the barrel, the rest at the heat.
        boolean fetching = stage == 1;
        // With step 60, within 60–79 the barrel is open; from 80 to 119 the piece is in hand and
        // furnaces are lit. Every other stage has the barrel shut and the furnaces out.
        boolean inHand = fetching && ticksIntoStage >= step / 3;
        // setBarrel and setFurnaces change nothing when the block already matches, so calling them
        // on every tick is quiet.
        setBarrel(level, faction, slot, fetching && !inHand);

        if ("armoursmith".equals(slot.getType())) {
            setFurnaces(level, faction, slot, inHand);
        } else {
            // Sparks only on calls where ticks is a multiple of 10.
            if (inHand && ticks % 10 == 0) {
                // only the first grindstone
                for (BlockPos stone : stations(level, faction, slot).heat()) {
                    level.m_5594_(null, stone, SoundEvents.f_11998_, SoundSource.BLOCKS, 0.7F, 1.0F);
                    level.m_8767_(ParticleTypes.f_123797_,
                            stone.m_123341_() + 0.5, stone.m_123342_() + 1.0, stone.m_123343_() + 0.5,
                            8, 0.2, 0.15, 0.2, 0.25);
                    level.m_8767_(ParticleTypes.f_123762_,
                            stone.m_123341_() + 0.5, stone.m_123342_() + 1.1, stone.m_123343_() + 0.5,
                            2, 0.10, 0.05, 0.10, 0.005);
                    // Stops after the first grindstone in scan order, the same one firstHeat
                    // returns.
                    break;
                }
            }
        }
    }

    /** Hand the finished piece to its recipient and reset the forge. */
    private static void deliver(ServerLevel level, FactionData faction, StructureSlot slot,
            boolean realTime) {
        boolean armour = "armoursmith".equals(slot.getType());
        int tier = tierOf(slot);

        // The tier comes from the slot, as recorded when the work began.
        RecruitUnit recipient = intendedRecipient(faction, slot, tier, armour);
        if (recipient == null) {
            // Nobody can take it now: keep the finished piece and try again on the next step.
            slot.setSmithTicks(setTicks(slot) + HANDOVER_TICKS);
            return;
        }

        // Null when the recruit is not in the world. It is passed to the grant as is, and the
        // grant is still recorded on the unit.
        AbstractRecruitEntity entity = liveEntity(level, faction, recipient);
        if (armour) {
            RecruitGear.grantArmour(recipient, entity, tier);
        } else {
            RecruitGear.grantWeapon(recipient, entity, tier);
        }

        // The reset comes after the grant, so a failed search above leaves the order intact.
        slot.setSmithActive(false);
        slot.setSmithTicks(0);
        slot.setSmithMaterial("");
        slot.setSmithTier(0);
        slot.setSmithRecipient(null);
        slot.setSmithFor("");

        if (realTime) {
            // Props are reset before the effects. The display is cleared, but the entity is still
            // there to spark.
            clearDisplay(level, faction, slot);
            setFurnaces(level, faction, slot, false);
            setBarrel(level, faction, slot, false);
            // effects at the display and at the recipient
            Entity display = display(level, faction, slot);
            if (display != null) {
                level.m_8767_(ParticleTypes.f_123810_,
                        display.m_20185_(), display.m_20186_() + 1.0, display.m_20189_(),
                        30, 0.3, 0.5, 0.3, 0.02);
                level.m_5594_(null, display.m_20183_(),
                        SoundEvents.f_11677_, SoundSource.BLOCKS, 1.0F, 0.8F);
            }
            if (entity != null) {
                level.m_8767_(ParticleTypes.f_123810_,
                        entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                        20, 0.3, 0.5, 0.3, 0.02);
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12275_,
                        SoundSource.NEUTRAL, 0.6F, 1.4F);
            }
        }
        RecruitsVillages.LOGGER.info("Faction '{}': {} {} is issued to a {}",
                faction.getName(), armour ? "a set of" : "a", nameOf(slot, tier),
                recipient.getRole() == RecruitUnit.ROLE_LEADER ? "leader"
                : recipient.getRole() == RecruitUnit.ROLE_GUARD ? "royal guard" : "soldier");
    }

    /** The first recruit by merit who is owed a weapon of this tier. */
    @Nullable
    private static RecruitUnit nextWeaponRecipient(FactionData faction, int tier) {
        for (RecruitUnit u : Parties.byMerit(faction)) {
            if (eligibleForWeapon(u, tier)) {
                return u;
            }
        }
        return null;
    }

    // --- queries (display + decisions) -----------------------------------------------------------------

    @Nullable
    public static StructureSlot armourSmithOf(FactionData faction) {
        return smithOf(faction, "armoursmith");
    }

    @Nullable
    public static StructureSlot weaponSmithOf(FactionData faction) {
        return smithOf(faction, "weaponsmith");
    }

    /** The first working forge of the type, or null when the faction has none. */
    @Nullable
    private static StructureSlot smithOf(FactionData faction, String type) {
        for (StructureSlot slot : faction.getStructures()) {
            if (type.equals(slot.getType()) && isWorking(slot)) {
                return slot;
            }
        }
        return null;
    }

    private static boolean isWorking(StructureSlot slot) {
        return slot.isBuilt() && slot.isPlaced() && slot.isWorkerAssigned();
    }

    /**
     * Ordered pieces: 4 for the armoursmith, 1 for anything else.
     */
    public static int pieces(StructureSlot slot) {
        return "armoursmith".equals(slot.getType()) ? ARMOUR_PIECES : WEAPON_PIECES;
    }

    /**
     * Ticks per beat: the slot's seconds per beat, divided by the faction's work speed, never under one second.
     */
    public static int stepTicks(FactionData faction, StructureSlot slot) {
        // With 6 seconds per beat and work speed 1.5, 6 × 20 / 1.5 = 80 ticks. The result is never
        // under 20.
        double ticks = seconds(slot) * 20 / Stores.workSpeed(faction);
        return Math.max(20, (int) Math.round(ticks));
    }

    /** The same beat without the faction's work speed. */
    public static int stepTicks(StructureSlot slot) {
        // seconds() is at least 1, so this is at least 20 too.
        return seconds(slot) * 20;
    }

    /** Seconds per beat: the base, less a reduction for each worker level above the first, at least 1. */
    private static int seconds(StructureSlot slot) {
        int base = RecruitsVillagesConfig.SMITH_STEP_SECONDS.get();
        int perRank = "armoursmith".equals(slot.getType())
                ? RecruitsVillagesConfig.ARMOUR_SECONDS_PER_RANK.get()
                : RecruitsVillagesConfig.WEAPON_SECONDS_PER_RANK.get();
        // With base 10, worker level 3 and 2 per rank: 10 − 2 × 2 = 6 seconds. Level 1 gets the
        // full base.
        return Math.max(1, base - (Jobs.levelOf(slot) - 1) * perRank);
    }

    /** Ticks for the whole order, all pieces. */
    public static int setTicks(StructureSlot slot) {
        // Uses the step recorded for the work in hand. An idle slot uses the step without work
        // speed.
        int step = slot.getSmithStepTicks() > 0 ? slot.getSmithStepTicks() : stepTicks(slot);
        return pieces(slot) * STAGES * Math.max(1, step);
    }

    /** How many pieces are finished so far; 0 when the forge is idle. */
    public static int currentPiece(StructureSlot slot) {
        if (!slot.isSmithActive()) {
            return 0;
        }
        int step = Math.max(1, slot.getSmithStepTicks());
        // Finished pieces, not the one in hand. During the handover wait it stays at pieces(slot).
        return Math.min(pieces(slot), slot.getSmithTicks() / (STAGES * step));
    }

    /** The tier of the work in hand, as recorded when it began. */
    public static int tierOf(StructureSlot slot) {
        // 0 means no tier was recorded.
        if (slot.getSmithTier() > 0) {
            return slot.getSmithTier();
        }

        // No tier recorded: fall back to the material's place on the ladder.
        Map<String, Integer> ladder = "armoursmith".equals(slot.getType())
                ? ARMOUR_MATERIALS : WEAPON_MATERIALS;
        Integer tier = ladder.get(slot.getSmithMaterial());
        // Material not on the ladder: armour falls back to 1, weapons to 2.
        return tier != null ? tier : ("armoursmith".equals(slot.getType()) ? 1 : 2);
    }

    /** The item being worked on, for the display. */
    public static Item pieceItem(StructureSlot slot) {
        int tier = tierOf(slot);
        if ("armoursmith".equals(slot.getType())) {
            // currentPiece counts finished pieces, so the index is the piece in hand. Once all
            // four are done it stays on the last slot, FEET.
            int piece = Math.max(0, Math.min(ORDER.length - 1, currentPiece(slot)));
            Item item = GearTiers.armour(tier, ORDER[piece]);
            return item != null ? item : Items.f_42454_;
        }
        Item item = GearTiers.weapon(tier, false);
        return item != null ? item : Items.f_42383_;
    }

    /** The stock of the material this slot draws upon. */
    public static int stockFor(FactionData faction, StructureSlot slot) {
        String material = slot.getSmithMaterial();
        // An idle forge reports the stock of the best material it could start on.
        if (material == null || material.isEmpty()) {
            material = bestAvailable(faction, slot);
        }
        if (material == null) {
            return 0;
        }
        return "armoursmith".equals(slot.getType()) ? faction.getArmourStock(material)
                : faction.getWeaponStock(material);
    }

    /** The best material in stock for this slot, or null when there is none. */
    @Nullable
    public static String bestAvailable(FactionData faction, StructureSlot slot) {
        boolean armour = "armoursmith".equals(slot.getType());
        // Ladder order, best first. Only held > 0 counts; whether it covers a whole order is not
        // checked.
        for (String material : (armour ? ARMOUR_MATERIALS : WEAPON_MATERIALS).keySet()) {
            int held = armour ? faction.getArmourStock(material)
                    : faction.getWeaponStock(material);
            if (held > 0) {
                return material;
            }
        }
        return null;
    }

    /** What the next piece costs, for the UI: the set price, or the sword price. */
    public static int orderCost(FactionData faction, StructureSlot slot) {
        if ("armoursmith".equals(slot.getType())) {
            // The same price for every armour material, as in nextOrder.
            return RecruitsVillagesConfig.LEATHER_PER_SET.get();
        }
        // A weapon's cost depends on the recipient; this is the common figure for the display.
        return RecruitsVillagesConfig.WEAPON_SWORD_COST.get();
    }

    /** True when no material in stock has anyone left to equip. */
    public static boolean everyoneEquipped(FactionData faction, StructureSlot slot) {
        boolean armour = "armoursmith".equals(slot.getType());
        for (var e : (armour ? ARMOUR_MATERIALS : WEAPON_MATERIALS).entrySet()) {
            int held = armour ? faction.getArmourStock(e.getKey())
                    : faction.getWeaponStock(e.getKey());
            // Only held > 0 is checked here, not the order cost.
            if (held <= 0) {
                continue;
            }
            boolean someone = armour
                    ? nextArmourRecipient(faction, e.getValue()) != null
                    : nextWeaponRecipient(faction, e.getValue()) != null;
            if (someone) {
                return false;
            }
        }
        return true;
    }

    private static String nameOf(StructureSlot slot, int tier) {
        return "armoursmith".equals(slot.getType())
                ? GearTiers.armourName(tier) + " armour"
                : GearTiers.weaponName(tier) + " weapon";
    }

    // --- the workshop: stations, the visible piece displays ------------------------------------------------

    /**
     * After a reload: search the stations again, clear each display and put back the pieces already
     * finished, and reset the furnaces and barrel.
     */
    public static void restore(ServerLevel level, FactionData faction) {
        for (StructureSlot slot : faction.getStructures()) {
            if (Jobs.isSmith(slot.getType()) && slot.isPlaced()) {
                // The cached stations are dropped first so the lookup below searches again.
                STATIONS.remove(slot.getId()); // search the stations again
                clearDisplay(level, faction, slot);
                // Only finished pieces are shown again. The piece in hand appears on its beat.
                int done = slot.isSmithActive() ? currentPiece(slot) : 0;
                for (int i = 0; i < done; i++) {
                    showPiece(level, faction, slot, i);
                }

                setFurnaces(level, faction, slot, false); // nothing is in hand across a reload
                setBarrel(level, faction, slot, false);
            }
        }
    }

    /** Find and mark the display of every placed smithy, searching again where none was found before. */
    public static void claimDisplay(ServerLevel level, FactionData faction) {
        for (StructureSlot slot : faction.getStructures()) {
            if (Jobs.isSmith(slot.getType()) && slot.isPlaced()) {
                // No display was found last time: search again.
                Stations cached = STATIONS.get(slot.getId());
                // Entries that already have a display are kept. Only misses are searched again, so
                // a display placed later is found.
                if (cached != null && cached.display() == null) {
                    STATIONS.remove(slot.getId());
                }
                stations(level, faction, slot);
            }
        }
    }

    /** Whether this entity is a smithy's marked display. */
    public static boolean isSmithDisplay(Entity entity) {
        // The key's presence is enough; the faction id stored under it is not compared.
        return (entity instanceof ArmorStand || entity instanceof ItemFrame)
                && entity.getPersistentData().m_128403_(DISPLAY_TAG);
    }

    private static void showPiece(ServerLevel level, FactionData faction, StructureSlot slot, int piece) {
        Entity display = display(level, faction, slot);
        // A slot without a display still works and delivers, just with nothing shown.
        if (display == null || piece < 0) {
            return;
        }
        int tier = tierOf(slot);
        if (display instanceof ArmorStand stand) {
            // Only ORDER.length slots; any larger index is ignored.
            if (piece >= ORDER.length) {
                return;
            }
            Item item = GearTiers.armour(tier, ORDER[piece]);
            if (item != null) {
                // Each piece goes into its own slot, so showing pieces 0..n again after a reload
                // is harmless.
                stand.m_8061_(ORDER[piece], new ItemStack(item));
                level.m_5594_(null, stand.m_20183_(),
                        SoundEvents.f_11677_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        } else if (display instanceof ItemFrame frame) {
            Item item = GearTiers.weapon(tier, false);
            if (item != null) {
                frame.m_31805_(new ItemStack(item));
                level.m_5594_(null, frame.m_20183_(),
                        SoundEvents.f_12013_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }
    }

    private static void clearDisplay(ServerLevel level, FactionData faction, StructureSlot slot) {
        Entity display = display(level, faction, slot);
        if (display instanceof ArmorStand stand) {
            for (EquipmentSlot s : ORDER) {
                // Empties all four armour slots, whatever was shown.
                stand.m_8061_(s, ItemStack.f_41583_);
            }
        } else if (display instanceof ItemFrame frame) {
            frame.m_31805_(ItemStack.f_41583_);
        }
    }

    /** Light or douse the armoursmith's furnaces together (a no-op for the weaponsmith). */
    private static void setFurnaces(ServerLevel level, FactionData faction, StructureSlot slot, boolean lit) {
        if (!"armoursmith".equals(slot.getType())) {
            return;
        }
        // Lighting sounds once per call, however many furnaces catch.
        boolean caught = false;
        for (BlockPos pos : stations(level, faction, slot).heat()) {
            BlockState state = level.m_8055_(pos);
            // Blocks without the property, or already in the wanted state, are left alone.
            if (!state.m_61138_(BlockStateProperties.f_61443_)
                    || state.m_61143_(BlockStateProperties.f_61443_) == lit) {
                continue;
            }
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, lit), FLAGS);
            if (lit && !caught) {
                level.m_5594_(null, pos, SoundEvents.f_11715_, SoundSource.BLOCKS, 0.9F, 1.0F);
                caught = true;
            }
        }
    }

    /** Open or shut the stock barrel, with its sound. */
    private static void setBarrel(ServerLevel level, FactionData faction, StructureSlot slot, boolean open) {
        BlockPos pos = stations(level, faction, slot).barrel();
        if (pos == null) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        // A block that is not a barrel is left alone.
        if (!state.m_61138_(BarrelBlock.f_49043_) || state.m_61143_(BarrelBlock.f_49043_) == open) {
            return;
        }
        level.m_7731_(pos, state.m_61124_(BarrelBlock.f_49043_, open), FLAGS);
        level.m_5594_(null, pos, open ? SoundEvents.f_11725_ : SoundEvents.f_11724_,
                SoundSource.BLOCKS, 0.8F, 1.0F);
    }

    /** One level of water used up; the last one leaves an empty cauldron. */
    private static void lowerCauldron(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Only acts on the layered cauldron; an empty one stays as it is.
        if (!state.m_60713_(Blocks.f_152476_)) {
            return;
        }
        int layer = state.m_61143_(LayeredCauldronBlock.f_153514_);
        // Level 1 becomes the empty cauldron block, since the layered block has no level 0.
        level.m_7731_(pos, layer <= 1 ? Blocks.f_50256_.m_49966_()
                : state.m_61124_(LayeredCauldronBlock.f_153514_, layer - 1), FLAGS);
    }

    /** Fill the cauldron to the top. */
    private static void refillCauldron(ServerLevel level, FactionData faction, StructureSlot slot) {
        BlockPos pos = stations(level, faction, slot).cauldron();
        if (pos == null) {
            return;
        }
        // Sets a full 3-level cauldron at the cached position, whatever is there now.
        level.m_7731_(pos, Blocks.f_152476_.m_49966_()
                .m_61124_(LayeredCauldronBlock.f_153514_, 3), FLAGS);
        level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 0.6F, 1.0F);
    }

    /** The stations and the display, each found once per slot and remembered. */
    private static Stations stations(ServerLevel level, FactionData faction, StructureSlot slot) {
        // One footprint scan per slot until restore() or claimDisplay drops the entry. Moved
        // stations are not noticed before then.
        Stations cached = STATIONS.get(slot.getId());
        if (cached != null) {
            return cached;
        }
        boolean armour = "armoursmith".equals(slot.getType());

        // Find the display first, then cache it.
        AABB box = footprintBox(level, faction, slot);
        Entity display = null;
        if (box != null) {
            List<? extends Entity> found = armour
                    ? level.m_45976_(ArmorStand.class, box)
                    : level.m_45976_(ItemFrame.class, box);
            // With several candidates, the first one returned is taken.
            if (!found.isEmpty()) {
                display = found.get(0);
            }
        }
        // Mark it at once so it can be recognized and protected.
        if (display != null) {
            // The display is marked as soon as it is found, before the block scans below.
            claimDisplay(display, faction);
        }
        Stations stations = new Stations(
                find(level, faction, slot, BARREL),
                find(level, faction, slot, ANVIL),
                find(level, faction, slot, CAULDRON),
                findAll(level, faction, slot, armour ? FURNACE : GRINDSTONE),
                display == null ? null : display.m_20148_());
        // Cached even when stations or the display are missing, so a miss is not searched again on
        // every call.
        STATIONS.put(slot.getId(), stations);
        return stations;
    }

    /** Mark the display with the faction's id, and protect it; an armour stand also loses gravity. */
    private static void claimDisplay(Entity display, FactionData faction) {
        display.getPersistentData().m_128362_(DISPLAY_TAG, faction.getId());
        display.m_20331_(true);
        if (display instanceof ArmorStand stand) {
            stand.m_20242_(true);
        }
    }

    @Nullable
    private static Entity display(ServerLevel level, FactionData faction, StructureSlot slot) {
        UUID id = stations(level, faction, slot).display();
        // The display is resolved by UUID each time. Null once the entity has left the level.
        return id == null ? null : level.m_8791_(id);
    }

    /**
     * Where the worker should stand for the work a little ahead of now: at the barrel, the heat, the anvil,
     * the cauldron or the display. Null when the forge is idle.
     */
    @Nullable
    public static BlockPos stationFor(ServerLevel level, FactionData faction, StructureSlot slot) {
        if (!slot.isSmithActive()) {
            return null;
        }
        int step = Math.max(1, slot.getSmithStepTicks());
        // Looks 60 ticks ahead, so the worker is already walking when the stage starts. With step
        // 100 at tick 150, it plans for tick 210, the hammer stage.
        int look = slot.getSmithTicks() + WALK_LOOKAHEAD;
        int within = look % (STAGES * step);
        int stage = within / step;
        int ticksIntoStage = within % step;

        Stations s = stations(level, faction, slot);
        BlockPos pos;
        switch (stage) {
            // Stage 0 also covers the start of the first piece, so the worker begins at the
            // display or anvil.
            default -> {
                // A piece done: at the display, else the anvil.
                Entity display = display(level, faction, slot);
                pos = display != null ? display.m_20183_() : s.anvil();
            }
            // The same one-third split as updateProps: barrel first, then the first heat station.
            case 1 -> pos = ticksIntoStage < step / 3 ? s.barrel() : firstHeat(s);
            case 2 -> pos = s.anvil();
            case 3 -> pos = s.cauldron();
        }
        // Stand beside the station, not on it.
        // A missing station gives null, so the worker is given no spot.
        return pos == null ? null : besideTool(level, pos);
    }

    /** The first standable spot beside the station, else the station itself. */
    private static BlockPos besideTool(ServerLevel level, BlockPos tool) {
        // Horizontal sides in the order the platform's iteration gives. The station itself is used
        // only when no side fits.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos side = tool.m_121945_(d);
            if (standable(level, side)) {
                return side;
            }
        }
        return tool;
    }

    private static boolean standable(ServerLevel level, BlockPos pos) {
        // Needs solid ground below and two clear blocks for feet and head.
        return level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())
                && !level.m_8055_(pos).m_60804_(level, pos)
                && !level.m_8055_(pos.m_7494_()).m_60804_(level, pos.m_7494_());
    }

    @Nullable
    private static BlockPos firstHeat(Stations s) {
        return s.heat().isEmpty() ? null : s.heat().get(0);
    }

    /** Ticks ahead of the work, so the worker walks over before the phase begins. */
    private static final int WALK_LOOKAHEAD = 60;

    /** The recruit's live entity, or null when none is in the world. */
    @Nullable
    private static AbstractRecruitEntity liveEntity(ServerLevel level, FactionData faction, RecruitUnit unit) {
        UUID entityId = MaterializationManager.entityIdForUnit(faction.getId(), unit.getId());
        // Only a living entity counts. An id that resolves to something else, or to a dead
        // recruit, gives null.
        if (entityId != null && level.m_8791_(entityId) instanceof AbstractRecruitEntity r && r.m_6084_()) {
            return r;
        }
        return null;
    }

    // --- scanning the footprint for blocks ---------------------------------------------------------

    @Nullable
    private static BlockPos find(ServerLevel level, FactionData faction, StructureSlot slot,
            Predicate<BlockState> match) {
        // Scan order decides which of several matches is used, so a station on a lower layer wins.
        List<BlockPos> found = scan(level, faction, slot, match, true);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<BlockPos> findAll(ServerLevel level, FactionData faction, StructureSlot slot,
            Predicate<BlockState> match) {
        return scan(level, faction, slot, match, false);
    }

    private static List<BlockPos> scan(ServerLevel level, FactionData faction, StructureSlot slot,
            Predicate<BlockState> match, boolean firstOnly) {
        List<BlockPos> found = new ArrayList<>();
        // A slot with no position gives no stations. All finds come back empty and the forge runs
        // without props.
        BlockPos cell = StructurePlacer.positionOf(faction, slot);
        if (cell == null) {
            return found;
        }
        Vec3i size = StructurePlacer.footprintOf(level, slot.getType());
        // Half the larger side plus one, to reach a ring outside the walls. A 7×5×9 footprint
        // gives half 5, so 11×11 columns over dy −1..6.
        int half = Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1;    // a ring around the footprint
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans bottom layer first, then x, then z. firstHeat and find depend on this order.
        for (int dy = -1; dy <= size.m_123342_() + 1; dy++) {
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    m.m_122178_(cell.m_123341_() + dx, cell.m_123342_() + dy, cell.m_123343_() + dz);
                    if (match.test(level.m_8055_(m))) {
                        found.add(m.m_7949_());
                        if (firstOnly) {
                            return found;
                        }
                    }
                }
            }
        }
        return found;
    }

    /** The footprint plus a ring, as a box, to find the display entity in. */
    @Nullable
    private static AABB footprintBox(ServerLevel level, FactionData faction, StructureSlot slot) {
        BlockPos cell = StructurePlacer.positionOf(faction, slot);
        if (cell == null) {
            return null;
        }
        Vec3i size = StructurePlacer.footprintOf(level, slot.getType());
        // The same ring as scan, so the display is searched for where the stations are.
        int half = Math.max(size.m_123341_(), size.m_123343_()) / 2 + 1;
        return new AABB(cell.m_123341_() - half, cell.m_123342_() - 1, cell.m_123343_() - half,
                cell.m_123341_() + half + 1, cell.m_123342_() + size.m_123342_() + 2, cell.m_123343_() + half + 1);
    }
}
