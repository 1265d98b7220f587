// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared block-state properties the mod reads.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    /** WATERLOGGED */
    public static final BooleanProperty f_61362_ = new BooleanProperty("waterlogged");
    /** LIT */
    public static final BooleanProperty f_61443_ = new BooleanProperty("lit");
}
