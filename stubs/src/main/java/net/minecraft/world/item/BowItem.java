// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.BowItem: an unstackable item of that kind.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class BowItem extends Item {
    public BowItem(ResourceLocation id) { super(id, 1); }
}
