package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.materialize.FoodVisuals;
import com.prinevex.recruitsvillages.materialize.LiveEffects;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.materialize.StructurePlacer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Food production: food buildings harvest on an interval, add to the faction's food and hand it
 * to the live army, banking it as pending food when no army is in the world.
 */
public final class FoodProduction {

    /** Advances food production by one sim step. */
    public static void step(ServerLevel level, FactionData f) {
        step(level, f, false);
    }

    /**
     * @param fastForward whether this step is part of a fast-forward; passed on to
     *        {@link Workday#isWorking}.
     */
    public static void step(ServerLevel level, FactionData f, boolean fastForward) {
        // Non-working steps leave progress untouched, so a harvest needs a full interval of
        // working steps.
        if (!Workday.isWorking(level, f, fastForward)) return;
        int interval = Stores.scaledInterval(f,
                RecruitsVillagesConfig.FOOD_INTERVAL_STEPS.get());
        // Example: with an interval of 6, farms are tended at progress 2 and 4 and the harvest
        // comes on the 6th working step; an interval of 1 harvests every working step.
        int progress = f.getFoodStepProgress() + 1;
        if (progress < interval) {
            f.setFoodStepProgress(progress);
            // Visibly tend the farms at one and two thirds of the cycle.
            if (progress == interval / 3 || progress == 2 * interval / 3) {
                FoodVisuals.tendFarms(level, f);
            }
            return;
        }
        // Progress is reset before harvesting, so the next cycle starts from 0 whatever the
        // harvest does.
        f.setFoodStepProgress(0);
        harvest(level, f);
    }

    private static void harvest(ServerLevel level, FactionData f) {
        // Visibility is read once per harvest and applies to every building in it.
        boolean visible = MaterializationManager.isMaterialized(f.getId());
        for (StructureSlot slot : f.getStructures()) {
            if (!slot.isBuilt() || !slot.isWorkerAssigned() || !FoodJobs.isFoodBuilding(slot.getType())) continue;
            int workerLevel = FoodJobs.levelFor(slot.getWorkerXp());
            FoodJobs.Output out = FoodJobs.output(slot.getType(), workerLevel);
            if (out == null) continue;
            // Faction food rises by the full output whether it then goes to the live army or is
            // banked.
            f.setFood(f.getFood() + out.count());
            if (visible) {
                LiveEffects.foodProduced(level, StructurePlacer.doorstepOf(level, f, slot));
            }
            // A master worker's side product is credited to the faction's stores.
            FoodJobs.Output material = FoodJobs.materialOutput(slot.getType(), workerLevel);
            if (material != null) {
                String id = String.valueOf(ForgeRegistries.ITEMS.getKey(material.item()));
                int stored = Stores.credit(f, id, material.count());
                if (stored > 0) {
                    RecruitsVillages.LOGGER.info("Faction '{}': master {} tanned {}x {}",
                            f.getName(), slot.getType(), stored, material.item());
                }
            }
            // Hand the new food to the living army right away.
            int fed = deal(level, f, out, visible);

            // The worker earns xp for the servings fed, weighted by the food item.
            slot.addWorkerXp(fed * FoodJobs.xpWeight(out.item()));

            FoodVisuals.harvest(level, f, slot, workerLevel);
            RecruitsVillages.LOGGER.info("Faction '{}': {} (level {}) produced {}x {} and fed {} recruit(s) [{} xp]",
                    f.getName(), slot.getType(), workerLevel, out.count(), out.item(), fed, slot.getWorkerXp());

            // Reading the level back after the xp lands logs the step a threshold is crossed.
            int newLevel = FoodJobs.levelFor(slot.getWorkerXp());
            if (newLevel != workerLevel) {
                RecruitsVillages.LOGGER.info("Faction '{}': {} worker reached level {} ({} xp)",
                        f.getName(), slot.getType(), newLevel, slot.getWorkerXp());
            }
        }
    }

    /**
     * Hands {@code out} to the living army; banks it as pending food when no army is in the world,
     * and banks what doesn't fit.
     * Returns the servings counted as fed: at most one per live recruit, or per recorded recruit
     * when the food was banked.
     */
    private static int deal(ServerLevel level, FactionData f, FoodJobs.Output out, boolean visible) {
        List<AbstractRecruitEntity> army = liveArmy(level, f);
        if (army.isEmpty()) {
            f.addPendingFood(String.valueOf(ForgeRegistries.ITEMS.getKey(out.item())), out.count());
            // With no army present, servings count against the recorded recruit count, so workers
            // still earn XP.
            return Math.min(out.count(), f.getRecruitCount());
        }
        int undelivered = dealStack(level, army, out.item(), out.count(), visible);
        // What doesn't fit is banked as pending food, handed out once there is room.
        if (undelivered > 0) {
            f.addPendingFood(String.valueOf(ForgeRegistries.ITEMS.getKey(out.item())), undelivered);
        }
        // Servings count recruits reached, capped by the item count, regardless of how many items
        // actually fit.
        return Math.min(out.count(), army.size());
    }

    /**
     * Splits {@code count} of {@code item} across {@code army} into their inventories. Returns how
     * many items didn't fit.
     */
    private static int dealStack(ServerLevel level, List<AbstractRecruitEntity> army,
                                 Item item, int count, boolean visible) {
        // Even split, the remainder going one each to the first recruits.
        int each = count / army.size();
        // Example: 7 items across 3 recruits give 3, 2, 2; 2 items across 3 give 1, 1 and skip the
        // third.
        int remainder = count % army.size();
        int undelivered = 0;
        for (int i = 0; i < army.size(); i++) {
            int share = each + (i < remainder ? 1 : 0);
            if (share <= 0) continue;
            AbstractRecruitEntity recruit = army.get(i);
            ItemStack food = new ItemStack(item, share);
            ItemStack leftover = recruit.getInventory().m_19173_(food.m_41777_());
            // Items that didn't fit are only tallied into the return value.
            undelivered += leftover.m_41613_();
            recruit.onInventoryChanged();
            if (visible) LiveEffects.foodDelivered(level, recruit.m_20182_(), food);
        }
        return undelivered;
    }

    /**
     * Hands out food banked while no army was in the world. Whatever doesn't fit stays pending;
     * what was handed out is taken off the faction's food count.
     */
    public static void deliverPending(ServerLevel level, FactionData f) {
        // Pending food is checked first so the entity lookup is skipped when nothing is banked.
        if (f.getPendingFood().isEmpty()) return;
        List<AbstractRecruitEntity> army = liveArmy(level, f);
        if (army.isEmpty()) return;
        // Unknown items are dropped from the pending list.
        int handedOver = 0;
        Iterator<Map.Entry<String, Integer>> it = f.getPendingFood().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            if (item == null || item == Items.f_41852_) {
                it.remove();
                continue;
            }
            int queued = entry.getValue();
            // Pending deliveries always show their effects, unlike harvests, which show them only
            // when materialized.
            int undelivered = dealStack(level, army, item, queued, true);
            // Example: 10 queued with 3 not fitting hands over 7 and leaves 3 pending.
            handedOver += queued - undelivered;
            if (undelivered <= 0) {
                it.remove();
            } else {
                // Keep the remainder pending for later.
                entry.setValue(undelivered);
            }
        }
        if (handedOver > 0) {
            // Only food that was actually handed over is taken off the faction's count.
            f.setFood(f.getFood() - handedOver);
            RecruitsVillages.LOGGER.info("Faction '{}': handed out {} stored food to the army on arrival",
                    f.getName(), handedOver);
        }
    }

    /** The entity-backed members of the faction's army currently in the world. */
    private static List<AbstractRecruitEntity> liveArmy(ServerLevel level, FactionData f) {
        List<AbstractRecruitEntity> army = new ArrayList<>();
        for (UUID id : MaterializationManager.spawnedEntities(f.getId())) {
            // Ids not found in this level, or whose entity fails the alive check, are left out of
            // the army.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_()) {
                army.add(r);
            }
        }
        return army;
    }

    private FoodProduction() {}
}
