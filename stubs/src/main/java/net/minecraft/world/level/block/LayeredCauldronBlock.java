// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LayeredCauldronBlock: a filled cauldron with LEVEL 1..3.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    /** LEVEL */
    public static final IntegerProperty f_153514_ = new IntegerProperty("level", 1, 3);

    public LayeredCauldronBlock(String path, SoundType sound) { super(path, PARTIAL, sound, f_153514_); }
}
