// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.BarrelBlock: a barrel with an OPEN flag.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class BarrelBlock extends Block {
    /** OPEN */
    public static final BooleanProperty f_49043_ = new BooleanProperty("open");

    public BarrelBlock(String path, SoundType sound) { super(path, SOLID, sound, f_49043_); }
}
