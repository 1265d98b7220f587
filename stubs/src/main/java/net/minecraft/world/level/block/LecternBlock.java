// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LecternBlock: a lectern with a HAS_BOOK flag; placing a book sets it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LecternBlock extends Block {
    /** HAS_BOOK */
    public static final BooleanProperty f_54467_ = new BooleanProperty("has_book");

    public LecternBlock(String path, SoundType sound) { super(path, PARTIAL, sound, f_54467_); }

    /** tryPlaceBook: puts one of the stack on an empty lectern. */
    public static boolean m_269125_(Entity entity, Level level, BlockPos pos, BlockState state, ItemStack book) {
        if (!state.m_60713_(Blocks.f_50624_) || state.m_61143_(f_54467_)) return false;
        level.m_7731_(pos, state.m_61124_(f_54467_, true), 3);
        book.m_41774_(1);
        return true;
    }
}
