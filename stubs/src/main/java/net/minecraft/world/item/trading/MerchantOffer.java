// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.trading.MerchantOffer: one trade (costs, result, uses, xp), saved as NBT.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA, costB, result;
    private final int uses, maxUses, xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, ItemStack.f_41583_, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /**
     * A tag without maxUses gives 0 here rather than vanilla's 4, and rewardExp, specialPrice and
     * demand are not read.
     */
    public MerchantOffer(CompoundTag tag) {
        this(ItemStack.m_41712_(tag.m_128469_("buy")), ItemStack.m_41712_(tag.m_128469_("buyB")),
                ItemStack.m_41712_(tag.m_128469_("sell")), tag.m_128451_("uses"), tag.m_128451_("maxUses"),
                tag.m_128451_("xp"), tag.m_128457_("priceMultiplier"));
    }

    /** getXp */
    public int m_45379_() { return xp; }

    /** createTag */
    public CompoundTag m_45384_() {
        // Writes none of vanilla's rewardExp, specialPrice or demand keys.
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("buy", costA.m_41739_(new CompoundTag()));
        tag.m_128365_("buyB", costB.m_41739_(new CompoundTag()));
        tag.m_128365_("sell", result.m_41739_(new CompoundTag()));
        tag.m_128405_("uses", uses);
        tag.m_128405_("maxUses", maxUses);
        tag.m_128405_("xp", xp);
        tag.m_128350_("priceMultiplier", priceMultiplier);
        return tag;
    }

    @Override public String toString() { return costA + (costB.m_41619_() ? "" : " + " + costB) + " -> " + result + " (xp " + xp + ")"; }
}
