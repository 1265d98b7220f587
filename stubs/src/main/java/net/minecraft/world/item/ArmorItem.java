// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorItem: an armour piece worn in one slot.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;

    public ArmorItem(ResourceLocation id, EquipmentSlot slot) {
        super(id, 1);
        this.slot = slot;
    }

    public EquipmentSlot getEquipmentSlot() { return slot; }
}
