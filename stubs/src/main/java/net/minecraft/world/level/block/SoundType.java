// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.SoundType: a block's break/place sounds and pitch.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Only pitch and the break and place sounds are kept, while vanilla also has volume and step, hit
 * and fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType WOOD = of("wood");
    public static final SoundType CROP = new SoundType(1.0F, sound("block.crop.break"), sound("item.crop.plant"));
    /**
     * Pitch is 1.0 here, while vanilla's metal sound type uses 1.5.
     */
    public static final SoundType METAL = of("metal");
    public static final SoundType SNOW = of("snow");
    public static final SoundType LADDER = of("ladder");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType ANVIL = of("anvil");
    public static final SoundType EMPTY = new SoundType(1.0F, sound("intentionally_empty"), sound("intentionally_empty"));

    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    public SoundType(float pitch, SoundEvent breakSound, SoundEvent placeSound) {
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, sound("block." + name + ".break"), sound("block." + name + ".place"));
    }

    private static SoundEvent sound(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }

    /** getPitch */
    public float m_56774_() { return pitch; }

    /** getBreakSound */
    public SoundEvent m_56775_() { return breakSound; }

    /** getPlaceSound */
    public SoundEvent m_56777_() { return placeSound; }
}
