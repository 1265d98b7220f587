// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistries: BLOCKS, ITEMS, ENTITY_TYPES as registries over the stand-ins' static id maps (defaulted like the game's: air, air, pig).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.util.*;
import java.util.function.Function;
import java.util.function.Supplier;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Registry<>(Blocks::byId, () -> Blocks.all().values(),
            Block::id, new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<Item> ITEMS = new Registry<>(Items::byId, Items::all,
            ForgeRegistries::itemKey, new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Registry<>(EntityType::byId, EntityType::all,
            EntityType::m_20613_, new ResourceLocation("minecraft", "pig"));

    private static ResourceLocation itemKey(Item item) { return item.id(); }

    private record Registry<V>(Function<ResourceLocation, ? extends V> byId, Supplier<? extends Collection<? extends V>> all,
                               Function<V, ResourceLocation> keyOf, ResourceLocation defaultKey) implements IForgeRegistry<V> {
        @Override
        public V getValue(ResourceLocation key) {
            V v = key == null ? null : byId.apply(key);
            return v != null ? v : byId.apply(defaultKey);
        }

        @Override
        public ResourceLocation getKey(V value) {
            if (value == null) return null;
            ResourceLocation k = keyOf.apply(value);
            return k != null && byId.apply(k) == value ? k : null;
        }

        @Override
        public boolean containsKey(ResourceLocation key) { return key != null && byId.apply(key) != null; }

        @Override
        public Collection<V> getValues() { return Collections.unmodifiableCollection(new ArrayList<V>(all.get())); }

        @Override
        public Iterator<V> iterator() { return getValues().iterator(); }
    }
}
