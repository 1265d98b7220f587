// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsClaim: a named set of chunks owned by a faction, with siege health.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;

public class RecruitsClaim {
    public static final int MAX_HEALTH = 100;

    private final UUID uuid;
    private String name;
    private RecruitsFaction ownerFaction;
    private final List<ChunkPos> claimedChunks = new ArrayList<>();
    @Nullable private ChunkPos center;
    private int health = MAX_HEALTH;
    public boolean isUnderSiege;
    /** The factions besieging this claim; set before SiegeEvent.Start is posted. */
    @Nullable public List<RecruitsFaction> attackingParties;

    public RecruitsClaim(String name, RecruitsFaction ownerFaction) {
        this(UUID.randomUUID(), name, ownerFaction);
    }

    RecruitsClaim(UUID uuid, String name, RecruitsFaction ownerFaction) {
        this.uuid = uuid;
        this.name = name;
        this.ownerFaction = ownerFaction;
    }

    public UUID getUUID() { return uuid; }
    public String getName() { return name; }

    public void addChunk(ChunkPos pos) {
        if (!containsChunk(pos)) claimedChunks.add(pos);
    }

    public boolean containsChunk(ChunkPos pos) { return claimedChunks.contains(pos); }
    public List<ChunkPos> getClaimedChunks() { return claimedChunks; }

    public void setCenter(ChunkPos center) { this.center = center; }
    @Nullable public ChunkPos getCenter() { return center; }

    public void resetHealth() { health = MAX_HEALTH; }
    public int getHealth() { return health; }
    public void setHealth(int health) { this.health = Math.max(0, Math.min(MAX_HEALTH, health)); }

    public void setOwnerFaction(RecruitsFaction faction) { this.ownerFaction = faction; }

    @Nullable
    public String getOwnerFactionStringID() { return ownerFaction == null ? null : ownerFaction.getStringID(); }
}
