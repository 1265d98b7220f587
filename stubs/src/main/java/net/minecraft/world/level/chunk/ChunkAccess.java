// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.chunk.ChunkAccess: a loaded chunk (blocks live in the ServerLevel's map).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class ChunkAccess {
    public final ChunkPos pos;

    public ChunkAccess(ChunkPos pos) { this.pos = pos; }
}
