// Stand-in for the Recruits mod's com.talhanation.recruits.entities.AbstractInventoryEntity: a mob with an item inventory whose first slots and its equipment mirror each other; added items go to the storage past them.
package com.talhanation.recruits.entities;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;

public abstract class AbstractInventoryEntity extends PathfinderMob {
    /** Slots 0..5 hold head, chest, legs, feet, offhand, mainhand; the rest is storage. */
    private static final int INVENTORY_SIZE = 15;
    private final SimpleContainer inventory = new SimpleContainer(INVENTORY_SIZE) {
        /** addItem: into the storage slots only */
        @Override public ItemStack m_19173_(ItemStack stack) { return Container.insert(this, 6, INVENTORY_SIZE, stack); }
    };

    protected AbstractInventoryEntity(EntityType<? extends AbstractInventoryEntity> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    /** The inventory slot that mirrors an equipment slot. */
    public int getInventorySlotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            case FEET -> 3;
            case OFFHAND -> 4;
            case MAINHAND -> 5;
        };
    }

    /** setItemSlot: what is worn is written to its equipment inventory slot too */
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        super.m_8061_(slot, stack);
        inventory.m_6836_(getInventorySlotIndex(slot), m_6844_(slot));
    }

    /** Re-reads the worn equipment from the equipment inventory slots (only items that belong in that slot). */
    public void onInventoryChanged() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = inventory.m_8020_(getInventorySlotIndex(slot));
            if (stack.m_41619_() || m_147233_(stack) == slot) m_8061_(slot, stack);
        }
    }

    /** Puts the item on and into its equipment inventory slot; an item already there goes to storage. */
    public void equipItem(ItemStack stack) {
        EquipmentSlot slot = m_147233_(stack);
        int idx = getInventorySlotIndex(slot);
        ItemStack old = inventory.m_8020_(idx);
        if (!old.m_41619_()) moveToStorage(old);
        m_8061_(slot, stack);
    }

    /** True when the stack is not empty and its equipment slot is free or holds something worse (less damage or defense). */
    public boolean canEquipItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ItemStack worn = m_6844_(m_147233_(stack));
        return worn.m_41619_() || worth(stack) > worth(worn);
    }

    private static float worth(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof SwordItem sword) return sword.m_43299_();
        if (item instanceof AxeItem axe) return axe.m_41008_();
        if (item instanceof ArmorItem armor) return armor.m_40404_();
        return 0f;
    }

    private void moveToStorage(ItemStack stack) {
        for (int i = 6; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41619_()) {
                inventory.m_6836_(i, stack);
                return;
            }
        }
    }
}
