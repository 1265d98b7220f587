package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The one currency the village sim trades in. The item is read from the config and falls back to
 * emerald when that id can't be used.
 */
public final class Currency {

    /** The configured coin item, or emerald when the id doesn't resolve or resolves to air. */
    public static Item item() {
        // The config is read again on every call, so a changed coin id applies to the next trade
        // without caching.
        ResourceLocation id = ResourceLocation.m_135820_(RecruitsVillagesConfig.CURRENCY_ITEM.get());
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null || item == Items.f_41852_ ? Items.f_42616_ : item;
    }

    /** The currency's registry id as a string (e.g. "minecraft:gold_ingot"), for UI/commands. */
    public static String id() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item());
        return id == null ? "minecraft:emerald" : id.toString();
    }

    /** How much coin the player carries across every slot of their inventory. */
    public static int count(Player player) {
        Item coin = item();
        Inventory inv = player.m_150109_();
        int total = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            // Every slot index the inventory reports is summed, so coin anywhere the inventory
            // exposes counts.
            if (stack.m_150930_(coin)) total += stack.m_41613_();
        }
        return total;
    }

    /** True if the player can afford {@code amount}. Non-positive amounts always pass. */
    public static boolean has(Player player, int amount) {
        return amount <= 0 || count(player) >= amount;
    }

    /** Removes {@code amount} coin from the player's inventory. False (and takes nothing) when short. */
    public static boolean take(Player player, int amount) {
        if (amount <= 0) return true;
        // Checking the full amount first means the loop below never leaves the player partly
        // charged.
        if (!has(player, amount)) return false;
        Item coin = item();
        Inventory inv = player.m_150109_();
        int owed = amount;
        // Stacks drain in slot order, and the loop stops as soon as nothing is owed.
        for (int i = 0; i < inv.m_6643_() && owed > 0; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(coin)) {
                int taken = Math.min(owed, stack.m_41613_());
                stack.m_41774_(taken);
                owed -= taken;
            }
        }
        return owed == 0;
    }

    /** Hands the player {@code amount} coin, dropping whatever doesn't fit. */
    public static void give(Player player, int amount) {
        Item coin = item();
        int remaining = amount;
        while (remaining > 0) {
            // Portions are capped at the coin's stack size, e.g. 150 with a cap of 64 goes out as
            // 64, 64, 22; zero or negative amounts give nothing.
            int portion = Math.min(remaining, coin.m_7968_().m_41741_());
            ItemStack stack = new ItemStack(coin, portion);
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            remaining -= portion;
        }
    }

    private Currency() {}
}
