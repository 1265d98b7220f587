/*
 * Once every configured interval of server ticks, the live spawned recruits of each active faction
 * loot corpses near the faction centre, as long as Corpse is installed and looting is enabled. The
 * tick handler picks the factions, scavengeFor pairs each corpse with the first recruit in range,
 * and loot walks the corpse's stored lists, passing food to takeFood and equippable gear to
 * takeGear. Corpse stacks shrink only by what the recruit actually accepted.
 */
package com.prinevex.recruitsvillages.compat;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.talhanation.recruits.entities.AbstractInventoryEntity;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets warriors <em>loot corpses</em> (gated by {@code corpse_loot_enabled}). A hungry recruit
 * takes food carried in a nearby corpse; otherwise it takes armour, swords, axes or shields it can
 * equip. Items are taken by shrinking the corpse's own stacks, so nothing is duplicated. No-op
 * without Corpse.
 */
@Mod.EventBusSubscriber(modid = RecruitsVillages.MODID)
public final class CorpseScavenging {

    private CorpseScavenging() {}

    private static int counter;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both phases, and keeping only END stops the counter from
        // advancing twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!CorpseCompat.isAvailable() || !RecruitsVillagesConfig.CORPSE_LOOT_ENABLED.get()) return;
        // One counter is shared by all factions and only advances while looting is active. An
        // interval of 20 runs a pass on every 20th tick, and an interval of 0 or 1 runs a pass
        // every tick.
        if (++counter < RecruitsVillagesConfig.CORPSE_LOOT_INTERVAL_TICKS.get()) return;
        counter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        double scan = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get();
        double range = RecruitsVillagesConfig.CORPSE_LOOT_RANGE.get();
        for (UUID factionId : MaterializationManager.activeFactionIds()) {
            ServerLevel level = MaterializationManager.levelOf(factionId);
            if (level == null) continue;
            FactionData faction = LivingVillagesSavedData.get(level).getFaction(factionId);
            if (faction == null) continue;
            // Each faction is guarded separately, so an exception for one doesn't skip the rest of
            // this pass.
            try {
                scavengeFor(level, faction, scan, range);
            } catch (Exception e) {
                RecruitsVillages.LOGGER.error("Corpse scavenging failed for faction '{}'", faction.getName(), e);
            }
        }
    }

    private static void scavengeFor(ServerLevel level, FactionData faction, double scan, double range) {
        List<AbstractRecruitEntity> recruits = new ArrayList<>();
        for (UUID id : MaterializationManager.spawnedEntities(faction.getId())) {
            // Spawned ids that no longer resolve in this level, or that belong to dead entities,
            // are dropped here.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_()) recruits.add(r);
        }
        if (recruits.isEmpty()) return;

        BlockPos c = faction.getCenterPos();
        List<Entity> corpses = CorpseCompat.corpsesIn(level, new AABB(c).m_82400_(scan));
        if (corpses.isEmpty()) return;

        // The distance call is compared against the squared range, so a range of 4 allows a
        // squared distance of at most 16.
        double rangeSqr = range * range;
        for (Entity corpse : corpses) {
            for (AbstractRecruitEntity recruit : recruits) {
                if (recruit.m_20280_(corpse) <= rangeSqr) {
                    loot(recruit, corpse);
                    break; // this corpse has been dealt with for this pass
                }
            }
        }
    }

    /** Have {@code recruit} strip whatever suits it from {@code corpse}'s stored inventories. */
    private static void loot(AbstractRecruitEntity recruit, Entity corpse) {
        List<List<ItemStack>> lists = CorpseCompat.lootLists(corpse);
        if (lists == null) return;
        boolean hungry = recruit.needsToEat();
        for (List<ItemStack> list : lists) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (stack == null || stack.m_41619_()) continue;
                // Anything the recruit can eat is never treated as gear, and when the recruit
                // isn't hungry that food stays on the corpse.
                if (recruit.canEatItemStack(stack)) {
                    if (hungry) takeFood(recruit, stack);
                } else if (isGear(stack.m_41720_())) {
                    takeGear(recruit, stack);
                }
            }
        }
    }

    /** Move corpse food into the recruit's own inventory. */
    private static void takeFood(AbstractRecruitEntity recruit, ItemStack corpseStack) {
        // A copy is offered to the inventory so the corpse stack stays whole until the taken
        // amount is known. For example, 10 bread with 3 left over takes 7 and leaves 3 on the
        // corpse.
        ItemStack leftover = recruit.getInventory().m_19173_(corpseStack.m_41777_());
        int taken = corpseStack.m_41613_() - leftover.m_41613_();
        if (taken > 0) {
            corpseStack.m_41774_(taken);
            recruit.onInventoryChanged();
        }
    }

    /**
     * Equip one of the corpse's pieces if the recruit can equip it, and take it from the corpse.
     */
    private static void takeGear(AbstractRecruitEntity recruit, ItemStack corpseStack) {
        // Only one piece moves per call, so a corpse stack of three swords loses at most one to
        // each loot pass.
        EquipmentSlot slot = AbstractInventoryEntity.m_147233_(corpseStack);
        // Don't swap a bow or crossbow for a melee weapon.
        if (slot == EquipmentSlot.MAINHAND && isRanged(recruit.m_21205_())) return;
        ItemStack one = corpseStack.m_41777_();
        one.m_41764_(1);
        // The corpse is shrunk only after this check, so a piece the recruit refuses stays on the
        // corpse.
        if (!recruit.canEquipItem(one)) return;
        recruit.equipItem(one);
        recruit.m_21409_(slot, 0f);
        corpseStack.m_41774_(1);
    }

    /**
     * Bows and crossbows don't count as gear here, so ranged weapons are never taken from a
     * corpse.
     */
    private static boolean isGear(Item item) {
        return item instanceof ArmorItem || item instanceof SwordItem || item instanceof AxeItem || item instanceof ShieldItem;
    }

    private static boolean isRanged(ItemStack stack) {
        return stack.m_41720_() instanceof BowItem
                || stack.m_41720_() instanceof CrossbowItem;
    }
}
