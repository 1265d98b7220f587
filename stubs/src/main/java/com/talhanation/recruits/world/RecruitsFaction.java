// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsFaction: one faction (team) record.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;

public class RecruitsFaction {
    private final String stringID;
    private String teamDisplayName;
    private UUID teamLeaderUUID;
    private String teamLeaderName;
    private CompoundTag banner;
    private byte unitColor;
    private ChatFormatting teamColor;
    /** Scoreboard names of the players who joined this faction. */
    public final List<String> members = new ArrayList<>();

    public RecruitsFaction(String stringID, String displayName, UUID leaderUUID, String leaderName,
                           CompoundTag banner, byte unitColor, ChatFormatting teamColor) {
        this.stringID = stringID;
        this.teamDisplayName = displayName;
        this.teamLeaderUUID = leaderUUID;
        this.teamLeaderName = leaderName;
        this.banner = banner == null ? new CompoundTag() : banner;
        this.unitColor = unitColor;
        this.teamColor = teamColor;
    }

    public String getStringID() { return stringID; }
    public String getTeamDisplayName() { return teamDisplayName; }
    public UUID getTeamLeaderUUID() { return teamLeaderUUID; }
    public String getTeamLeaderName() { return teamLeaderName; }
    public CompoundTag getBanner() { return banner; }
    public byte getUnitColor() { return unitColor; }
    public ChatFormatting getTeamColor() { return teamColor; }
}
