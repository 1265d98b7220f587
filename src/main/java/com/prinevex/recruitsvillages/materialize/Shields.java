package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.compat.EpicKnightsCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Painted shields for the recruit types the config lists. A shield already carried
 * in the offhand is kept and painted with the faction's banner; a shield bearer
 * without one gets a painted shield in the offhand.
 */
public final class Shields {

    /**
     * Paints a shield already held in the offhand; otherwise, if the unit's type
     * carries a shield, equips a new painted one in the offhand that is never dropped.
     */
    public static void apply(AbstractRecruitEntity recruit, RecruitUnit unit, FactionData faction) {
        ItemStack held = recruit.m_6844_(EquipmentSlot.OFFHAND);
        boolean bearer = carriesShield(unit.getType());
        // A held shield is repainted even for non-bearer types. Returning here keeps a second
        // shield from being equipped.
        if (held.m_41720_() instanceof ShieldItem) { paint(held, faction); return; }
        if (!bearer) return;

        Item shield = shieldItem(faction);
        if (shield == null) return;
        ItemStack stack = new ItemStack(shield);
        paint(stack, faction);
        recruit.m_8061_(EquipmentSlot.OFFHAND, stack);
        // The given shield never drops.
        recruit.m_21409_(EquipmentSlot.OFFHAND, 0f);
    }

    /** Repaints the offhand shields of the faction's live recruits. */
    public static void refresh(ServerLevel level, FactionData faction) {
        for (AbstractRecruitEntity recruit : MaterializationManager.liveRecruits(level, faction)) {
            ItemStack held = recruit.m_6844_(EquipmentSlot.OFFHAND);
            if (held.m_41720_() instanceof ShieldItem) paint(held, faction);
        }
    }

    public static boolean carriesShield(String type) {
        return RecruitsVillagesConfig.SHIELD_TROOPS.get().contains(type);
    }

    @Nullable
    private static Item shieldItem(FactionData faction) {
        // Epic Knights shield when one is available, vanilla shield otherwise.
        Item epic = EpicKnightsCompat.shieldFor(faction);
        return epic != null ? epic : Items.f_42740_;
    }

    /**
     * The faction's banner becomes the shield's painted design: base colour plus
     * patterns. Without banner data nothing is painted.
     */
    public static void paint(ItemStack shield, FactionData faction) {
        CompoundTag banner = faction.getBannerData();
        // Without banner data the shield's existing design is left as it is.
        if (banner == null) return;
        CompoundTag arms = new CompoundTag();
        arms.m_128405_("Base", baseColour(banner).m_41060_());
        CompoundTag tag = banner.m_128469_("tag");
        if (tag.m_128441_("BlockEntityTag")) {
            ListTag patterns = tag.m_128469_("BlockEntityTag").m_128437_("Patterns", 10);
            arms.m_128365_("Patterns", patterns.m_6426_());
        }
        // The whole BlockEntityTag is replaced, so repainting drops the patterns of an earlier
        // banner.
        shield.m_41784_().m_128365_("BlockEntityTag", arms);
    }

    /** {@code id} is the namespaced banner id — {@code minecraft:red_banner} → RED; WHITE if unknown. */
    private static DyeColor baseColour(CompoundTag banner) {
        String id = banner.m_128461_("id");
        int colon = id.indexOf(':');
        String path = colon < 0 ? id : id.substring(colon + 1);
        // Namespace and _banner suffix are stripped: "minecraft:light_blue_banner" becomes
        // "light_blue". An id without a namespace works as well.
        String name = path.endsWith("_banner") ? path.substring(0, path.length() - "_banner".length()) : path;
        for (DyeColor colour : DyeColor.values()) {
            if (colour.m_41065_().equals(name)) return colour;
        }
        return DyeColor.WHITE;
    }

    /** The configured Epic Knights shield ids. */
    public static List<? extends String> shapes() { return RecruitsVillagesConfig.EK_SHIELDS.get(); }

    /** Is {@code id} a registered shield item? */
    public static boolean isShield(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        // An id that cannot be parsed counts as not a shield.
        Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
        return item instanceof ShieldItem;
    }

    private Shields() {}
}
