// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.PlayerTeam: a scoreboard team, its colour and its member entries.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private ChatFormatting color = ChatFormatting.RESET;
    final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    @Override public String m_5758_() { return name; }
    @Override public ChatFormatting m_7414_() { return color; }
    /** setColor */
    public void m_83351_(ChatFormatting c) { color = c; }
    /** setDisplayName / setAllowFriendlyFire: nothing reads them back in the stand-in */
    public void m_83353_(Component c) { }
    public void m_83355_(boolean b) { }
}
