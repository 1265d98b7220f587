// Stand-in for Epic Knights' (magistuarmory) helmet decoration item: decorate(helmet, decoration) hangs the decoration's id off the helmet's NBT (list "decorations") and names it "Decorated <helmet>".
package com.magistuarmory.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ArmorDecorationItem extends Item {
    public ArmorDecorationItem(ResourceLocation id) { super(id, 1); }

    public void decorate(ItemStack helmet, ItemStack decoration) {
        CompoundTag tag = helmet.m_41784_();
        ListTag list = tag.m_128437_("decorations", 8);
        if (list.isEmpty()) helmet.m_41714_(Component.m_237113_("Decorated " + helmet.m_41786_().getString()));
        list.add(StringTag.m_129297_(decoration.m_41720_().id().toString()));
        tag.m_128365_("decorations", list);
    }
}
