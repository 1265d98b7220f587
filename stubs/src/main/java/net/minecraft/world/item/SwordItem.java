// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.SwordItem: an unstackable item of that kind.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class SwordItem extends Item {
    public SwordItem(ResourceLocation id) { super(id, 1); }
}
