// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LadderBlock: a ladder with a horizontal FACING.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class LadderBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_54337_ =
            new DirectionProperty("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public LadderBlock(String path, SoundType sound) { super(path, PLANT, sound, f_54337_); }
}
