// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.FarmBlock: farmland with MOISTURE 0..7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * No drying or trampling here, unlike vanilla farmland.
 */
public class FarmBlock extends Block {
    /** MOISTURE */
    public static final IntegerProperty f_53243_ = new IntegerProperty("moisture", 0, 7);

    public FarmBlock(String path, SoundType sound) { super(path, PARTIAL, sound, f_53243_); }
}
