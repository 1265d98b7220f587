// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Scoreboard: teams by name and each entry's team.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    /** getPlayerTeam */
    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /** addPlayerTeam: a new team; the name must be free */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String entry : team.players) teamOf.remove(entry);
        team.players.clear();
    }

    /** Puts an entry (a player name or entity UUID string) on a team, leaving any team it was on. */
    public boolean addPlayerToTeam(String entry, PlayerTeam team) {
        PlayerTeam old = teamOf.get(entry);
        if (old == team) return false;
        if (old != null) old.players.remove(entry);
        teamOf.put(entry, team);
        team.players.add(entry);
        return true;
    }

    @Nullable public PlayerTeam getPlayersTeam(String entry) { return teamOf.get(entry); }
}
