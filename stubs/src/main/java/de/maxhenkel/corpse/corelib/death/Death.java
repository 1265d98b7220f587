// Stand-in for the Corpse mod's de.maxhenkel.corpse.corelib.death.Death: what a player carried when they died, as four item lists (main inventory, armour, off hand, additional items) that the corpse holds.
package de.maxhenkel.corpse.corelib.death;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Death {
    private final List<ItemStack> mainInventory = new ArrayList<>();
    private final List<ItemStack> armorInventory = new ArrayList<>();
    private final List<ItemStack> offHandInventory = new ArrayList<>();
    private final List<ItemStack> additionalItems = new ArrayList<>();

    /** Takes everything out of the player's inventory: main slots, armour (feet..head), off hand. */
    public static Death fromPlayer(Player player) {
        Death death = new Death();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            List<ItemStack> to = i < Inventory.MAIN ? death.mainInventory
                    : i < Inventory.MAIN + 4 ? death.armorInventory : death.offHandInventory;
            to.add(inv.m_8020_(i));
            inv.m_6836_(i, ItemStack.f_41583_);
        }
        return death;
    }

    public List<ItemStack> getMainInventory() { return mainInventory; }
    public List<ItemStack> getArmorInventory() { return armorInventory; }
    public List<ItemStack> getOffHandInventory() { return offHandInventory; }
    public List<ItemStack> getAdditionalItems() { return additionalItems; }
}
