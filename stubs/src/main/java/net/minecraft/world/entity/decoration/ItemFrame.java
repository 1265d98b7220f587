// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.decoration.ItemFrame: shows one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }

    /** setItem: a copy of one item is shown */
    public void m_31805_(ItemStack stack) {
        if (stack.m_41619_()) { item = ItemStack.f_41583_; return; }
        item = stack.m_41777_();
        item.m_41764_(1);
    }
    public ItemStack getItem() { return item; }
}
