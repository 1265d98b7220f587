// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.decoration.ItemFrame: the type the mod looks for among the entities; nothing in the stand-in world makes one, so setItem keeps nothing.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }

    /** setItem */
    public void m_31805_(ItemStack stack) { }
}
