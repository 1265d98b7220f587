// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvents: the sound constants the mod plays.
package net.minecraft.sounds;

import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11668_ = sound("block.anvil.land");
    public static final SoundEvent f_11671_ = sound("block.anvil.use");
    public static final SoundEvent f_11677_ = sound("item.armor.equip_iron");
    public static final SoundEvent f_11678_ = sound("item.armor.equip_leather");
    public static final SoundEvent f_11715_ = sound("block.blastfurnace.fire_crackle");
    public static final SoundEvent f_11724_ = sound("block.barrel.close");
    public static final SoundEvent f_11725_ = sound("block.barrel.open");
    public static final SoundEvent f_11736_ = sound("block.beacon.activate");
    public static final SoundEvent f_11778_ = sound("item.bucket.empty");
    public static final SoundEvent f_11831_ = sound("entity.cow.death");
    public static final SoundEvent f_11871_ = sound("entity.experience_orb.pickup");
    public static final SoundEvent f_11937_ = sound("block.fire.extinguish");
    public static final SoundEvent f_11998_ = sound("block.grindstone.use");
    public static final SoundEvent f_12013_ = sound("entity.item_frame.add_item");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("block.note_block.bell");
    public static final Holder.Reference<SoundEvent> f_12211_ = holder("block.note_block.chime");
    public static final SoundEvent f_12275_ = sound("entity.player.levelup");
    public static final SoundEvent f_12342_ = sound("entity.sheep.death");
    public static final SoundEvent f_12442_ = sound("block.stone.break");
    public static final Holder.Reference<SoundEvent> f_12490_ = holder("ui.button.click");
    public static final SoundEvent f_12494_ = sound("ui.stonecutter.take_result");
    public static final SoundEvent f_12504_ = sound("entity.villager.celebrate");
    public static final SoundEvent f_12509_ = sound("entity.villager.yes");
    public static final SoundEvent f_12564_ = sound("entity.villager.work_butcher");
    public static final SoundEvent f_12567_ = sound("entity.villager.work_farmer");
    public static final SoundEvent f_12644_ = sound("entity.zombie_villager.cure");
    public static final List<Holder.Reference<SoundEvent>> f_215702_ = List.of(
            holder("item.goat_horn.sound.0"), holder("item.goat_horn.sound.1"), holder("item.goat_horn.sound.2"),
            holder("item.goat_horn.sound.3"), holder("item.goat_horn.sound.4"), holder("item.goat_horn.sound.5"),
            holder("item.goat_horn.sound.6"), holder("item.goat_horn.sound.7"));

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation(name));
    }

    /**
     * The holder is built directly, with no registry behind it and an empty tag set, whereas the
     * real constants are registered in the sound event registry.
     */
    private static Holder.Reference<SoundEvent> holder(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256840_, id), SoundEvent.m_262824_(id), Set.of());
    }

    private SoundEvents() {}
}
