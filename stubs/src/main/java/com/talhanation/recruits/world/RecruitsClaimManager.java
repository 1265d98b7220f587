// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsClaimManager: the server's claim registry.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class RecruitsClaimManager {
    /** In insertion order; a later claim covering the same chunk wins a lookup. */
    private final List<RecruitsClaim> claims = new ArrayList<>();

    @Nullable
    public RecruitsClaim getClaim(ChunkPos pos) {
        return getClaimAt(pos, claims);
    }

    public List<RecruitsClaim> getAllClaims() {
        return new ArrayList<>(claims);
    }

    @Nullable
    public static RecruitsClaim getClaimAt(ChunkPos pos, List<RecruitsClaim> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).containsChunk(pos)) return list.get(i);
        }
        return null;
    }

    public void addOrUpdateClaim(ServerLevel level, RecruitsClaim claim) {
        for (int i = 0; i < claims.size(); i++) {
            if (claims.get(i).getUUID().equals(claim.getUUID())) {
                claims.set(i, claim);
                RecruitsSavedData.touch(level);
                return;
            }
        }
        claims.add(claim);
        RecruitsSavedData.touch(level);
    }

    public void removeClaim(RecruitsClaim claim) {
        claims.removeIf(c -> c.getUUID().equals(claim.getUUID()));
    }

    /** Pushes the claim to the clients: no network and no client map here. */
    public void broadcastClaimUpdateToAll(ServerLevel level, RecruitsClaim claim) { }
}
