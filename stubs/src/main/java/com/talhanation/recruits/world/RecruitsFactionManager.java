// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsFactionManager: the server's faction registry (team id -> faction).
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;

public class RecruitsFactionManager {
    final Map<String, RecruitsFaction> factions = new LinkedHashMap<>();

    @Nullable
    public RecruitsFaction getFactionByStringID(String stringID) {
        return stringID == null ? null : factions.get(stringID);
    }

    public Collection<RecruitsFaction> getFactions() {
        return factions.values();
    }

    /** A new faction; the leader's name, unit colour and team colour are not kept (nothing reads them back). */
    public void addTeam(String stringID, String displayName, UUID leaderUUID, String leaderName,
                        CompoundTag banner, byte unitColor, ChatFormatting teamColor) {
        factions.put(stringID, new RecruitsFaction(stringID, displayName, leaderUUID, banner));
    }

    public void removeTeam(String stringID) {
        factions.remove(stringID);
    }

    /** A team id or display name already taken (case-insensitive). */
    public boolean isNameInUse(String name) {
        for (RecruitsFaction f : factions.values()) {
            if (f.getStringID().equalsIgnoreCase(name)
                    || (f.getTeamDisplayName() != null && f.getTeamDisplayName().equalsIgnoreCase(name))) {
                return true;
            }
        }
        return false;
    }

    /** Online players whose scoreboard team is {@code stringID}. */
    public List<ServerPlayer> getPlayersInTeam(String stringID, ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            Team team = p.m_5647_();
            if (team != null && team.m_5758_().equals(stringID)) out.add(p);
        }
        return out;
    }

    public void save(ServerLevel level) {
        RecruitsSavedData.touch(level);
    }
}
