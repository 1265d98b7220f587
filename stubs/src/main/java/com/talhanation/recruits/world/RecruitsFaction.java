// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsFaction: one faction (team) record.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class RecruitsFaction {
    private final String stringID;
    private final String teamDisplayName;
    private final UUID teamLeaderUUID;
    private final CompoundTag banner;
    /** Scoreboard names of the players who joined this faction. */
    public final List<String> members = new ArrayList<>();

    RecruitsFaction(String stringID, String displayName, UUID leaderUUID, CompoundTag banner) {
        this.stringID = stringID;
        this.teamDisplayName = displayName;
        this.teamLeaderUUID = leaderUUID;
        this.banner = banner;
    }

    public String getStringID() { return stringID; }
    public String getTeamDisplayName() { return teamDisplayName; }
    public UUID getTeamLeaderUUID() { return teamLeaderUUID; }
    public CompoundTag getBanner() { return banner; }
}
