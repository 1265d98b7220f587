// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsDiplomacyManager: one-directional relations between teams.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;

public class RecruitsDiplomacyManager {
    public enum DiplomacyStatus { NEUTRAL, ALLY, ENEMY }

    /** "a|b" -> relation of team a towards team b; absent means NEUTRAL. */
    final Map<String, DiplomacyStatus> relations = new HashMap<>();

    public void setRelation(String team, String otherTeam, DiplomacyStatus status, ServerLevel level) {
        if (status == DiplomacyStatus.NEUTRAL) relations.remove(key(team, otherTeam));
        else relations.put(key(team, otherTeam), status);
        RecruitsSavedData.touch(level);
    }

    public DiplomacyStatus getRelation(String team, String otherTeam) {
        return relations.getOrDefault(key(team, otherTeam), DiplomacyStatus.NEUTRAL);
    }

    /** Drops every relation to or from a removed team. */
    public void removeTeam(String team) {
        relations.keySet().removeIf(k -> k.startsWith(team + "|") || k.endsWith("|" + team));
    }

    static String key(String a, String b) { return a + "|" + b; }
}
