// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.npc.VillagerProfession: a named villager job.
package net.minecraft.world.entity.npc;

/**
 * Name only; the game's profession also holds job-site tests, wanted items and a work sound.
 */
public final class VillagerProfession {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");
    public static final VillagerProfession f_35586_ = new VillagerProfession("armorer");
    public static final VillagerProfession f_35587_ = new VillagerProfession("butcher");
    public static final VillagerProfession f_35590_ = new VillagerProfession("farmer");
    public static final VillagerProfession f_35595_ = new VillagerProfession("mason");
    public static final VillagerProfession f_35599_ = new VillagerProfession("weaponsmith");

    private final String name;
    private VillagerProfession(String name) { this.name = name; }
    public String name() { return name; }
    @Override public String toString() { return name; }
}
