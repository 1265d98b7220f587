// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.VillagerData: an immutable (profession, level) pair.
package net.minecraft.world.entity.npc;

/**
 * Lacks the game's third field, the villager's biome type.
 */
public final class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    /** getProfession / getLevel */
    public VillagerProfession m_35571_() { return profession; }
    public int m_35576_() { return level; }
    /** setProfession / setLevel: new data */
    public VillagerData m_35565_(VillagerProfession p) { return new VillagerData(p, level); }
    public VillagerData m_35561_(int l) { return new VillagerData(profession, l); }

    @Override public String toString() { return profession + "@" + level; }
}
