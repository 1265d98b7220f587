// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.Biome: a biome; the flat world has only plains.
package net.minecraft.world.level.biome;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Biome {
    /** minecraft:plains with its vanilla village tag. */
    public static final Holder<Biome> PLAINS = new Holder.Reference<>(
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "plains")),
            new Biome(),
            Set.of(tag("has_structure/village_plains")));

    private static TagKey<Biome> tag(String path) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", path));
    }
}
