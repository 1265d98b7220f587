// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorItem: an armour piece worn in one slot, with its defense.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final int defense;

    public ArmorItem(ResourceLocation id, EquipmentSlot slot) { this(id, slot, 0); }

    public ArmorItem(ResourceLocation id, EquipmentSlot slot, int defense) {
        super(id, 1);
        this.slot = slot;
        this.defense = defense;
    }

    /** getDefense */
    public int m_40404_() { return defense; }

    public EquipmentSlot getEquipmentSlot() { return slot; }
}
