// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.SwordItem: an unstackable item of that kind with its attack damage.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class SwordItem extends Item {
    private final float damage;

    public SwordItem(ResourceLocation id) { this(id, 4f); }
    public SwordItem(ResourceLocation id, float damage) { super(id, 1); this.damage = damage; }

    /** getDamage: the attack damage it deals */
    public float m_43299_() { return damage; }
}
