// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Inventory: 36 main slots, 4 armour, 1 off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int MAIN = 36;
    private final ItemStack[] slots = new ItemStack[MAIN + 4 + 1];
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return slots.length; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack == null ? ItemStack.f_41583_ : stack; }

    /** add: moves what fits into the main slots (the stack shrinks by it); false when not all fitted */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ItemStack rest = Container.insert(this, 0, MAIN, stack);
        stack.m_41764_(rest.m_41613_());
        return rest.m_41619_();
    }

    /** Slot index of an equipment slot: the selected hotbar slot, 36..39 feet..head, 40 the off hand. */
    public int indexOf(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case FEET -> MAIN;
            case LEGS -> MAIN + 1;
            case CHEST -> MAIN + 2;
            case HEAD -> MAIN + 3;
            case OFFHAND -> MAIN + 4;
        };
    }
}
