// Stand-in for the Recruits mod's com.talhanation.recruits.FactionEvents: the faction/diplomacy managers and team membership.
package com.talhanation.recruits;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsFactionManager;
import com.talhanation.recruits.world.RecruitsSavedData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;

public class FactionEvents {
    public static RecruitsFactionManager recruitsFactionManager;
    public static RecruitsDiplomacyManager recruitsDiplomacyManager;

    /** Puts the recruit into the scoreboard team. */
    public static void addRecruitToTeam(AbstractRecruitEntity recruit, PlayerTeam team, ServerLevel level) {
        level.m_6188_().addPlayerToTeam(recruit.m_6302_(), team);
    }

    /** Adds the player to an existing team and its faction; does nothing when either is missing. */
    public static void addPlayerToTeam(ServerPlayer player, ServerLevel level, String teamName, String scoreboardName) {
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(teamName);
        RecruitsFaction faction = recruitsFactionManager.getFactionByStringID(teamName);
        if (team == null || faction == null) return;
        scoreboard.addPlayerToTeam(scoreboardName, team);
        if (!faction.members.contains(scoreboardName)) faction.members.add(scoreboardName);
        recruitsFactionManager.save(level);
    }

    /** Posts FactionEvent.Disbanded, then removes the faction, its claims and relations, and the scoreboard team. */
    public static void removeTeam(ServerLevel level, String teamName) {
        RecruitsFaction faction = recruitsFactionManager.getFactionByStringID(teamName);
        if (faction != null) {
            MinecraftForge.EVENT_BUS.post(new FactionEvent.Disbanded(faction, level));
            recruitsFactionManager.removeTeam(teamName);
        }
        for (RecruitsClaim claim : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            if (teamName.equals(claim.getOwnerFactionStringID())) ClaimEvents.recruitsClaimManager.removeClaim(claim);
        }
        recruitsDiplomacyManager.removeTeam(teamName);
        PlayerTeam team = level.m_6188_().m_83489_(teamName);
        if (team != null) level.m_6188_().removePlayerTeam(team);
        RecruitsSavedData.touch(level);
    }
}
