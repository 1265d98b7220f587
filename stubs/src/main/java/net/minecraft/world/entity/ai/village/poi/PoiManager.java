// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.village.poi.PoiManager: the points of interest (job-site and meeting blocks) of a level.
package net.minecraft.world.entity.ai.village.poi;

import com.mojang.logging.LogUtils;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.slf4j.Logger;

public class PoiManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Set<Block> POI_BLOCKS = Set.of(Blocks.f_50624_, Blocks.f_50680_, Blocks.f_50618_, Blocks.f_50619_,
            Blocks.f_50620_, Blocks.f_50623_, Blocks.f_50679_, Blocks.f_50256_, Blocks.f_152476_);

    private final Set<BlockPos> pois = new HashSet<>();

    /** Stand-in hook from ServerLevel.setBlock: keeps the POI set in step with the blocks. */
    public void blockChanged(BlockPos pos, BlockState old, BlockState now) {
        boolean was = POI_BLOCKS.contains(old.m_60734_()), is = POI_BLOCKS.contains(now.m_60734_());
        if (was && !is) pois.remove(pos.m_7949_());
        else if (is && !was) pois.add(pos.m_7949_());
    }

    /** remove */
    public void m_27079_(BlockPos pos) {
        if (!pois.remove(pos.m_7949_())) LOGGER.error("POI data mismatch: never registered at {}", pos);
    }
}
