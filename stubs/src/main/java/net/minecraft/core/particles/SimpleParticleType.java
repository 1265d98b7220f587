// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.SimpleParticleType: a particle with no options.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(ResourceLocation id) { super(id); }

    @Override public SimpleParticleType m_6012_() { return this; }
}
