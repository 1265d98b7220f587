// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.AxeItem: an unstackable item of that kind with its attack damage.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class AxeItem extends Item {
    private final float damage;

    public AxeItem(ResourceLocation id) { this(id, 7f); }
    public AxeItem(ResourceLocation id, float damage) { super(id, 1); this.damage = damage; }

    /** getAttackDamage */
    public float m_41008_() { return damage; }
}
