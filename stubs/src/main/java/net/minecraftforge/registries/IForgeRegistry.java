// Stand-in for Forge 1.20.1 net.minecraftforge.registries.IForgeRegistry: id <-> value lookups of a registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import javax.annotation.Nullable;

public interface IForgeRegistry<V> {
    /** The value for the id; on a defaulted registry an unknown id gives the default value. */
    @Nullable V getValue(ResourceLocation key);

    @Nullable ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);
}
