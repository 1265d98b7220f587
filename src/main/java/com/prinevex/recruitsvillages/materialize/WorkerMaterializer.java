package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.sim.Jobs;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.Vec3;

/**
 * Staffing: who fills each profession building.
 *
 * <p>Each staffed building gets a vanilla {@link Villager} of the matching profession, spawned
 * at the building's doorstep, ranked by the building's level and pre-stocked with trades for
 * every tier it has earned.</p>
 */
public final class WorkerMaterializer {

    private static final int COMMIT_XP = 1;

    private WorkerMaterializer() {}

    /** The profession a building staffs with, or null when it isn't staffed. */
    @Nullable
    public static VillagerProfession professionFor(String buildingType) {
        // These keys decide which slot types spawn workers; any type returning null never gets
        // one.
        return switch (buildingType) {
            case "farm" -> VillagerProfession.f_35590_;
            case "butcher" -> VillagerProfession.f_35587_;
            case "armoursmith" -> VillagerProfession.f_35586_;
            case "weaponsmith" -> VillagerProfession.f_35599_;
            case "mine" -> VillagerProfession.f_35595_;
            default -> null; // other building types aren't staffed
        };
    }

    /**
     * Spawns the worker at the building's doorstep with its rank and trades set. Returns the
     * worker, or null when nothing was staffed.
     */
    @Nullable
    public static Villager spawn(ServerLevel level, FactionData faction, StructureSlot slot) {
        VillagerProfession profession = professionFor(slot.getType());
        if (profession == null) return null;
        Vec3 pos = StructurePlacer.doorstepOf(level, faction, slot);
        // The civilian type is not guaranteed to be a villager, so the result is checked before
        // use.
        Entity entity = CivilianMaterializer.civilianType().m_20615_(level);
        if (!(entity instanceof Villager worker)) {
            if (entity != null) entity.m_146870_(); // not a villager — discard it
            RecruitsVillages.LOGGER.warn(
                "Civilian entity type is not a villager; '{}' cannot be staffed", slot.getType());
            return null;
        }
        worker.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
            level.m_213780_().m_188501_() * 360.0f, 0.0f);
        // Spawn setup runs before rank and trades are set, so those override whatever it chose.
        worker.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)),
            MobSpawnType.MOB_SUMMONED, null, null);
        worker.m_21530_(); // never despawns
        worker.m_21553_(false); // picks up no loot

        applyRank(worker, profession, slot);
        stockAllEarnedTiers(worker, profession, Jobs.levelOf(slot));

        // The worker is tagged before it is added to the level, so it is tracked from its first
        // tick.
        MaterializationManager.tagWorker(worker, faction.getId(), slot.getId());

        level.m_7967_(worker);
        return worker;
    }

    /**
     * Sets a worker's profession and level from its building's slot, and holds its xp at 1.
     */
    public static void applyRank(Villager worker, VillagerProfession profession, StructureSlot slot) {
        int level = Jobs.levelOf(slot);
        VillagerData data = worker.m_7141_();
        // Only a changed profession or level is written; the rest of the villager data is kept.
        if (data.m_35571_() != profession || data.m_35576_() != level) {
            worker.m_34375_(data.m_35565_(profession).m_35561_(level));
        }
        if (worker.m_7809_() != COMMIT_XP) worker.m_35546_(COMMIT_XP);
    }

    /**
     * The worker's displayed villager level.
     */
    public static int shownLevel(Villager worker) {
        return worker.m_7141_().m_35576_();
    }

    /** Replaces the worker's offers with at most two random offers per tier, for every tier
     *  up to {@code level}. */
    private static void stockAllEarnedTiers(Villager worker, VillagerProfession profession, int level) {
        Int2ObjectMap<VillagerTrades.ItemListing[]> byTier = VillagerTrades.f_35627_.get(profession);
        if (byTier == null || byTier.isEmpty()) return; // no trades for this profession

        MerchantOffers offers = worker.m_6616_();
        // Existing offers are discarded here. A missing or empty trade table returns earlier and
        // leaves them as they were.
        offers.clear();
        RandomSource random = worker.m_217043_();

        // Tiers are 1-based. For example, level 3 gives up to 6 offers from tiers 1 to 3, and a
        // missing tier adds nothing.
        for (int tier = 1; tier <= level; tier++) {
            VillagerTrades.ItemListing[] listings = byTier.get(tier);
            if (listings == null) continue;
            addTierOffers(offers, listings, random, worker);
        }
    }

    private static void addTierOffers(MerchantOffers offers, VillagerTrades.ItemListing[] listings,
                                      RandomSource random, Villager worker) {
        List<VillagerTrades.ItemListing> pool = new ArrayList<>(List.of(listings));
        int added = 0;
        while (added < 2 && !pool.isEmpty()) {
            // Listings are drawn without replacement, so none repeats within a tier. A listing
            // that yields null is dropped, so a tier may end with fewer than two offers.
            VillagerTrades.ItemListing listing = pool.remove(random.m_188503_(pool.size()));
            MerchantOffer offer = listing.m_213663_(worker, random);
            if (offer != null) {
                offers.add(noProgress(offer));
                added++;
            }
        }
    }

    /**
     * Returns the offer with its xp reward set to 0, so trading doesn't advance the worker.
     */
    private static MerchantOffer noProgress(MerchantOffer offer) {
        // An offer already worth 0 xp is returned as it is.
        if (offer.m_45379_() == 0) return offer;
        CompoundTag tag = offer.m_45384_();
        tag.m_128405_("xp", 0);
        // The offer is rebuilt from its tag with xp 0, and the copy is added in place of the
        // original.
        return new MerchantOffer(tag);
    }
}
