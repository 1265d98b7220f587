// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity: equipment slots, a Brain, death posting LivingDeathEvent.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<LivingEntity> brain = new Brain<>();
    private boolean dead;
    private boolean baby;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** getBrain */
    public Brain<?> m_6274_() { return brain; }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    /** getEquipmentSlotForItem: armour to its slot, shields to the off hand, anything else to the main hand */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armor) return armor.getEquipmentSlot();
        if (stack.m_41720_() instanceof ShieldItem) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    /** isBaby */
    public boolean m_6162_() { return baby; }
    public void setBaby(boolean baby) { this.baby = baby; }

    /** isAlive */
    @Override public boolean m_6084_() { return !isRemoved() && !dead; }

    /** Stand-in helper for a death: health 0, LivingDeathEvent posted, removed unless the event is canceled. */
    public void kill(@Nullable Entity killer) {
        dead = true;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, killer))) return;
        m_146870_();
    }
}
