// Stand-in for Musket Mod (mod id musketmod): the loader initialises it only when the mod is counted installed (rv.mods lists "musketmod"); it registers the musket, an unstackable item.
package ewewukek.musketmod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class MusketMod {
    public static final Item MUSKET = new Item(new ResourceLocation("musketmod", "musket"), 1);

    private MusketMod() { }
}
