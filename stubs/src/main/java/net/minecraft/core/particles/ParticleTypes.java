// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleTypes: the particle constants the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType f_123747_ = simple("flash");
    public static final SimpleParticleType f_123748_ = simple("happy_villager");
    public static final SimpleParticleType f_123749_ = simple("composter");
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>(new ResourceLocation("item"));
    public static final SimpleParticleType f_123759_ = simple("poof");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(new ResourceLocation("block"));
    public static final SimpleParticleType f_123796_ = simple("cloud");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType f_175829_ = simple("wax_off");
    public static final SimpleParticleType f_175834_ = simple("small_flame");

    /**
     * These types are built directly and never registered, unlike Minecraft's, which come from the
     * particle registry.
     */
    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(new ResourceLocation(name));
    }

    private ParticleTypes() {}
}
