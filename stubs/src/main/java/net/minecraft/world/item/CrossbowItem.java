// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.CrossbowItem: an unstackable item of that kind.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class CrossbowItem extends Item {
    public CrossbowItem(ResourceLocation id) { super(id, 1); }
}
