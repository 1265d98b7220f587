// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.Villager: profession/level data, xp and trade offers.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends PathfinderMob {
    private VillagerData data = new VillagerData(VillagerProfession.f_35585_, 1);
    private int xp;
    private final MerchantOffers offers = new MerchantOffers();

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    /** getVillagerData / setVillagerData */
    public VillagerData m_7141_() { return data; }
    /**
     * Offers stay on a profession change; the game's Villager drops them then and rebuilds them
     * from VillagerTrades.
     */
    public void m_34375_(VillagerData d) { data = d; }
    /** getVillagerXp / setVillagerXp */
    public int m_7809_() { return xp; }
    public void m_35546_(int xp) { this.xp = xp; }
    /** getOffers */
    public MerchantOffers m_6616_() { return offers; }
}
