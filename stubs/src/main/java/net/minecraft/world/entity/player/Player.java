// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Player: a named living entity whose equipment is its Inventory.
package net.minecraft.world.entity.player;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, UUID id, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = id;
        this.name = name;
    }

    /** getScoreboardName */
    @Override public String m_6302_() { return name; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** isCreative */
    public boolean m_7500_() { return false; }

    @Override public ItemStack m_6844_(EquipmentSlot slot) { return inventory.m_8020_(inventory.indexOf(slot)); }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { inventory.m_6836_(inventory.indexOf(slot), stack); }

    /** drop: the stack is thrown into the world at the player's feet */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(EntityType.ITEM, m_9236_());
        e.setItem(stack);
        // The randomly flag is ignored and no velocity or pickup delay is set; the game's drop
        // throws the stack from eye height, scattering it if randomly.
        e.m_7678_(m_20185_(), m_20186_() + 1.3, m_20189_(), 0f, 0f);
        if (m_9236_() != null) m_9236_().m_7967_(e);
        return e;
    }
}
