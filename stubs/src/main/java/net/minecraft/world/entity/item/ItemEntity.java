// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.item.ItemEntity: a dropped stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /**
     * No pickup delay, merging or despawning, unlike the game's.
     */
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
}
