// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Team: a named team with a colour.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public abstract class Team {
    /** getName */
    public abstract String m_5758_();
    /** getColor */
    public abstract ChatFormatting m_7414_();
}
