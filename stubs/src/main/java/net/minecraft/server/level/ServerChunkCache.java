// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerChunkCache: which chunks are loaded (near a player, or loaded on request).
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Set<ChunkPos> forced = new HashSet<>();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** hasChunk: within the server's view distance of a player in this level, or loaded by getChunk. */
    public boolean m_5563_(int x, int z) {
        if (forced.contains(new ChunkPos(x, z))) return true;
        int view = level.m_7654_().m_6846_().m_11312_();
        for (ServerPlayer p : level.m_6907_()) {
            int px = (int) Math.floor(p.m_20185_()) >> 4, pz = (int) Math.floor(p.m_20189_()) >> 4;
            if (Math.abs(px - x) <= view && Math.abs(pz - z) <= view) return true;
        }
        return false;
    }

    /** Loads the chunk and keeps it loaded. */
    public ChunkAccess load(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        forced.add(pos);
        return new ChunkAccess(pos);
    }
}
