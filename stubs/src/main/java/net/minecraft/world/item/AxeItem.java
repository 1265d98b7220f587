// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.AxeItem: an unstackable item of that kind.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class AxeItem extends Item {
    public AxeItem(ResourceLocation id) { super(id, 1); }
}
