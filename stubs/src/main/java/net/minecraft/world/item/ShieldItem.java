// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ShieldItem: an unstackable item of that kind.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class ShieldItem extends Item {
    public ShieldItem(ResourceLocation id) { super(id, 1); }
}
