// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.VillagerTrades: per-profession trade pools by tier 1-5.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    public interface ItemListing {
        /** getOffer */
        @Nullable MerchantOffer m_213663_(Entity trader, RandomSource random);
    }

    /** Buys {@code count} of an item for one emerald. */
    static ItemListing buy(Item item, int count, int maxUses, int xp) {
        return (trader, random) -> new MerchantOffer(new ItemStack(item, count), new ItemStack(Items.f_42616_), maxUses, xp, 0.05f);
    }

    /** Sells {@code count} of an item for {@code emeralds} emeralds. */
    static ItemListing sell(Item item, int emeralds, int count, int maxUses, int xp) {
        // Every sale here gets price multiplier 0.2; the game's plain item-for-emerald listing
        // defaults to 0.05 and keeps 0.2 for some armour trades.
        return (trader, random) -> new MerchantOffer(new ItemStack(Items.f_42616_, emeralds), new ItemStack(item, count), maxUses, xp, 0.2f);
    }

    /** TRADES */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> f_35627_ = new HashMap<>();

    private static void put(VillagerProfession p, ItemListing[]... tiers) {
        Int2ObjectMap<ItemListing[]> map = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < tiers.length; i++) map.put(i + 1, tiers[i]);
        f_35627_.put(p, map);
    }

    static {
        // These pools hold fewer and partly different listings than the game's.
        put(VillagerProfession.f_35590_,
                new ItemListing[]{buy(Items.f_42405_, 20, 16, 2), sell(Items.f_42406_, 1, 6, 16, 1)},
                new ItemListing[]{buy(Items.GOLDEN_CARROT, 3, 12, 10), sell(Items.f_42406_, 1, 6, 12, 5)},
                new ItemListing[]{sell(Items.GOLDEN_CARROT, 3, 3, 12, 10)},
                new ItemListing[]{sell(Items.f_42406_, 1, 8, 12, 15)},
                new ItemListing[]{sell(Items.GOLDEN_CARROT, 3, 3, 12, 30)});
        put(VillagerProfession.f_35587_,
                new ItemListing[]{buy(Items.f_42485_, 7, 16, 2), sell(Items.COOKED_MUTTON, 1, 5, 16, 1)},
                new ItemListing[]{buy(Items.COAL, 15, 16, 2), sell(Items.COOKED_BEEF, 1, 5, 16, 5)},
                new ItemListing[]{buy(Items.COOKED_MUTTON, 10, 16, 20)},
                new ItemListing[]{buy(Items.COOKED_BEEF, 10, 12, 30)},
                new ItemListing[]{buy(Items.f_42454_, 6, 12, 30)});
        put(VillagerProfession.f_35586_,
                new ItemListing[]{buy(Items.COAL, 15, 16, 2), sell(Items.f_42470_, 7, 1, 12, 1), sell(Items.f_42471_, 4, 1, 12, 1)},
                new ItemListing[]{buy(Items.IRON_INGOT, 4, 12, 10), sell(Items.f_42468_, 5, 1, 12, 5), sell(Items.f_42469_, 9, 1, 12, 5)},
                new ItemListing[]{sell(Items.f_42740_, 5, 1, 12, 10)},
                new ItemListing[]{sell(Items.f_42475_, 8, 1, 3, 15), sell(Items.f_42474_, 14, 1, 3, 15)},
                new ItemListing[]{sell(Items.f_42472_, 8, 1, 3, 30), sell(Items.f_42473_, 16, 1, 3, 30)});
        put(VillagerProfession.f_35599_,
                new ItemListing[]{buy(Items.COAL, 15, 16, 2), sell(Items.f_42386_, 3, 1, 12, 1)},
                new ItemListing[]{buy(Items.IRON_INGOT, 4, 12, 10)},
                new ItemListing[]{sell(Items.f_42383_, 2, 1, 12, 10)},
                new ItemListing[]{buy(Items.DIAMOND, 1, 12, 30), sell(Items.f_42391_, 12, 1, 3, 15)},
                new ItemListing[]{sell(Items.f_42388_, 8, 1, 3, 30)});
        put(VillagerProfession.f_35595_,
                new ItemListing[]{sell(Items.f_41995_, 1, 10, 16, 1)},
                new ItemListing[]{sell(Items.f_41995_, 1, 12, 16, 5)},
                new ItemListing[]{buy(Items.LAPIS_LAZULI, 8, 12, 20)},
                new ItemListing[]{sell(Items.f_41995_, 1, 16, 12, 15)},
                new ItemListing[]{buy(Items.DIAMOND, 1, 12, 30)});
    }
}
