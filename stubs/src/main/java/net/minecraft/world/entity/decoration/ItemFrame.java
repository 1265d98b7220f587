// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.decoration.ItemFrame: the type the mod looks for among the entities, holding the item put on it.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }

    private ItemStack item = ItemStack.f_41583_;

    /** setItem / getItem */
    public void m_31805_(ItemStack stack) { item = stack; }
    public ItemStack m_31822_() { return item; }
}
