// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleType: a particle id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    public ParticleType(ResourceLocation id) { this.id = id; }

    /**
     * Minecraft's ParticleType keeps no id and does not override toString.
     */
    @Override public String toString() { return id.toString(); }
}
