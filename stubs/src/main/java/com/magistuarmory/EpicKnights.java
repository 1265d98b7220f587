// Stand-in for Epic Knights (Magistu's Armory, mod id magistuarmory): the loader initialises it only when the mod is counted installed (rv.mods lists "magistuarmory"); it registers the items the recruitsvillages config's defaults name: the armour sets, the weapons in each metal, the shields and the helmet decorations.
package com.magistuarmory;

import com.magistuarmory.item.ArmorDecorationItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;

public final class EpicKnights {
    public static final String MOD_ID = "magistuarmory";

    static {
        // set name -> defense of its helmet, chestplate, leggings, boots
        String[][] sets = {{"chainmail", "2,5,4,1"}, {"platemail", "2,6,5,2"}, {"knight", "3,7,6,3"},
                {"gothic", "3,8,6,3"}, {"jousting", "3,8,6,3"}, {"ceremonial", "3,8,6,3"}};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        for (String[] set : sets) {
            String[] d = set[1].split(",");
            for (int i = 1; i < 4; i++) new ArmorItem(id(set[0] + "_" + pieces[i]), slots[i], Integer.parseInt(d[i]));
        }
        new ArmorItem(id("chainmail_helmet"), EquipmentSlot.HEAD, 2);
        for (String helm : new String[] {"kettlehat", "armet", "sallet", "stechhelm", "ceremonialarmet"})
            new ArmorItem(id(helm), EquipmentSlot.HEAD, 3);
        String[] metals = {"wood", "gold", "stone", "iron", "diamond"};
        int[] metalDamage = {4, 4, 5, 6, 7};
        String[] weapons = {"chivalrylance", "bastardsword", "zweihander"};
        for (int m = 0; m < metals.length; m++)
            for (int w = 0; w < weapons.length; w++)
                new SwordItem(id(metals[m] + "_" + weapons[w]), metalDamage[m] + w + 1);
        for (String shape : new String[] {"heatershield", "kiteshield", "roundshield", "ellipticalshield"})
            new ShieldItem(id("iron_" + shape));
        for (String deco : new String[] {"crown", "minicrown", "plume_middle"})
            new ArmorDecorationItem(id(deco + "_decoration"));
    }

    private EpicKnights() { }

    private static ResourceLocation id(String path) { return new ResourceLocation(MOD_ID, path); }
}
