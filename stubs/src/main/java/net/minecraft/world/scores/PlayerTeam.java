// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.PlayerTeam: a scoreboard team and its member entries.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private Component displayName;
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    @Override public String m_5758_() { return name; }
    @Override public ChatFormatting m_7414_() { return color; }
    /** setColor / setDisplayName / setAllowFriendlyFire */
    public void m_83351_(ChatFormatting c) { color = c; }
    public void m_83353_(Component c) { displayName = c; }
    public void m_83355_(boolean b) { allowFriendlyFire = b; }

    /** The scoreboard names (player names, entity UUIDs) on this team. */
    public Collection<String> getPlayers() { return Collections.unmodifiableSet(players); }
}
