// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistries: ITEMS and ENTITY_TYPES as registries over the stand-ins' static id maps (an unknown item id gives air, as the game's defaulted registry does).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import javax.annotation.Nullable;
import java.util.function.Function;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new Registry<>(Items::byId, Item::id, Items.f_41852_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Registry<>(EntityType::byId, EntityType::m_20613_, null);

    private record Registry<V>(Function<ResourceLocation, ? extends V> byId, Function<V, ResourceLocation> keyOf,
                               @Nullable V fallback) implements IForgeRegistry<V> {
        @Override
        public V getValue(ResourceLocation key) {
            V v = byId.apply(key);
            return v != null ? v : fallback;
        }

        @Override
        public ResourceLocation getKey(V value) { return keyOf.apply(value); }

        @Override
        public boolean containsKey(ResourceLocation key) { return byId.apply(key) != null; }
    }
}
