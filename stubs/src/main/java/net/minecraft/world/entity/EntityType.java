// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EntityType: a registered entity kind with a factory.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> REGISTRY = new LinkedHashMap<>();

    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, "Villager", 0.6f, 1.95f);
    public static final EntityType<Sheep> f_20520_ = vanilla("sheep", Sheep::new, "Sheep", 0.9f, 1.3f);
    public static final EntityType<Cow> f_20557_ = vanilla("cow", Cow::new, "Cow", 0.9f, 1.4f);
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", ArmorStand::new, "Armor Stand", 0.5f, 1.975f);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, "Item", 0.25f, 0.25f);
    /** Players are not made by the factory; ServerPlayer's own constructor is used. */
    public static final EntityType<Player> PLAYER = vanilla("player", (t, l) -> null, "Player", 0.6f, 1.8f);

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final ResourceLocation id;
    private final EntityFactory<T> factory;
    private final Component description;
    final float width, height;

    public EntityType(ResourceLocation id, EntityFactory<T> factory, Component description) {
        this(id, factory, description, 0.6f, 1.8f);
    }

    public EntityType(ResourceLocation id, EntityFactory<T> factory, Component description, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.description = description;
        this.width = width;
        this.height = height;
        // Each construction registers under its id, and a later type with the same id silently
        // replaces the earlier one, whereas the game's registry rejects duplicate keys.
        REGISTRY.put(id, this);
    }

    private static <T extends Entity> EntityType<T> vanilla(String path, EntityFactory<T> f, String name, float w, float h) {
        return new EntityType<>(new ResourceLocation("minecraft", path), f, Component.m_237113_(name), w, h);
    }

    /** create: a new entity of this type in the level (not yet added) */
    @Nullable public T m_20615_(Level level) { return factory.create(this, level); }
    /** getDescription */
    public Component m_20676_() { return description; }
    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) { return type.id; }

    @Nullable public static EntityType<?> byId(ResourceLocation id) { return REGISTRY.get(id); }

    @Override public String toString() { return id.toString(); }
}
