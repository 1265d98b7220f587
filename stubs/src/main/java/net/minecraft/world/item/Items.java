// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Items: the vanilla items the mod names, registered by id.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Items that vanilla builds as their own subclasses, such as the saddle, written book, spawn egg,
 * banners and the block items for bricks, lectern or bell, are plain Items here with only an id
 * and a stack size.
 */
public class Items {
    public static final Item f_41852_ = item("air");
    public static final Item f_41995_ = item("bricks");
    public static final Item f_42340_ = item("scaffolding");
    /**
     * Sword damages here are one above what vanilla's SwordItem.getDamage returns (iron: 6 here, 3
     * + 2 in vanilla).
     */
    public static final Item f_42383_ = new SwordItem(id("iron_sword"), 6f);
    /**
     * The iron pickaxe is a plain unstackable Item, not a PickaxeItem as in vanilla.
     */
    public static final Item f_42385_ = new Item(id("iron_pickaxe"), 1);
    public static final Item f_42386_ = new AxeItem(id("iron_axe"), 9f);
    public static final Item f_42388_ = new SwordItem(id("diamond_sword"), 7f);
    public static final Item f_42391_ = new AxeItem(id("diamond_axe"), 9f);
    public static final Item f_42405_ = item("wheat");
    public static final Item f_42406_ = item("bread");
    public static final Item f_42407_ = armor("leather_helmet", EquipmentSlot.HEAD);
    public static final Item f_42408_ = armor("leather_chestplate", EquipmentSlot.CHEST);
    public static final Item f_42411_ = new BowItem(id("bow"));
    public static final Item f_42412_ = item("arrow");
    public static final Item f_42420_ = new SwordItem(id("wooden_sword"), 4f);
    public static final Item f_42423_ = new AxeItem(id("wooden_axe"), 7f);
    public static final Item f_42425_ = new SwordItem(id("stone_sword"), 5f);
    public static final Item f_42428_ = new AxeItem(id("stone_axe"), 9f);
    public static final Item f_42430_ = new SwordItem(id("golden_sword"), 4f);
    public static final Item f_42433_ = new AxeItem(id("golden_axe"), 7f);
    public static final Item f_42450_ = new Item(id("saddle"), 1);
    public static final Item f_42454_ = item("leather");
    public static final Item f_42462_ = armor("leather_leggings", EquipmentSlot.LEGS);
    public static final Item f_42463_ = armor("leather_boots", EquipmentSlot.FEET);
    public static final Item f_42468_ = armor("iron_helmet", EquipmentSlot.HEAD);
    public static final Item f_42469_ = armor("iron_chestplate", EquipmentSlot.CHEST);
    public static final Item f_42470_ = armor("iron_leggings", EquipmentSlot.LEGS);
    public static final Item f_42471_ = armor("iron_boots", EquipmentSlot.FEET);
    public static final Item f_42472_ = armor("diamond_helmet", EquipmentSlot.HEAD);
    public static final Item f_42473_ = armor("diamond_chestplate", EquipmentSlot.CHEST);
    public static final Item f_42474_ = armor("diamond_leggings", EquipmentSlot.LEGS);
    public static final Item f_42475_ = armor("diamond_boots", EquipmentSlot.FEET);
    public static final Item f_42476_ = armor("golden_helmet", EquipmentSlot.HEAD);
    public static final Item f_42477_ = armor("golden_chestplate", EquipmentSlot.CHEST);
    public static final Item f_42478_ = armor("golden_leggings", EquipmentSlot.LEGS);
    public static final Item f_42479_ = armor("golden_boots", EquipmentSlot.FEET);
    public static final Item f_42485_ = item("porkchop");
    public static final Item f_42601_ = item("villager_spawn_egg");
    public static final Item f_42615_ = new Item(id("written_book"), 16);
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42647_ = item("oak_planks");
    public static final Item f_42660_ = new Item(id("white_banner"), 16);
    public static final Item f_42717_ = new CrossbowItem(id("crossbow"));
    public static final Item f_42740_ = new ShieldItem(id("shield"));
    public static final Item f_42774_ = item("lectern");
    public static final Item f_42777_ = item("bell");

    // Items the mod reaches only by registry id (config defaults, "<colour>_banner").
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item IRON_NUGGET = item("iron_nugget");
    public static final Item DIAMOND = item("diamond");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item COAL = item("coal");
    public static final Item GOLDEN_CARROT = item("golden_carrot");
    public static final Item COOKED_MUTTON = item("cooked_mutton");
    public static final Item COOKED_BEEF = item("cooked_beef");
    static {
        for (DyeColor c : DyeColor.values())
            if (c != DyeColor.WHITE) new Item(id(c.m_41065_() + "_banner"), 16);
    }

    private static ResourceLocation id(String path) { return new ResourceLocation("minecraft", path); }
    private static Item item(String path) { return new Item(id(path), 64); }
    /** Vanilla defense by material and slot (feet, legs, chest, head). */
    private static Item armor(String path, EquipmentSlot slot) {
        int[] d = switch (path.substring(0, path.indexOf('_'))) {
            case "leather" -> new int[] {1, 2, 3, 1};
            case "golden" -> new int[] {1, 3, 5, 2};
            case "iron" -> new int[] {2, 5, 6, 2};
            default -> new int[] {3, 6, 8, 3};
        };
        int i = switch (slot) { case FEET -> 0; case LEGS -> 1; case CHEST -> 2; default -> 3; };
        return new ArmorItem(id(path), slot, d[i]);
    }

    /**
     * Unknown ids give null here, while vanilla's item registry falls back to air.
     */
    @Nullable public static Item byId(ResourceLocation id) { return Item.REGISTRY.get(id); }
}
