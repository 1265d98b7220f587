// Stand-in for Minecraft 1.20.1 net.minecraft.ChatFormatting: the chat colours the mod uses, and RESET (a team's colour until one is set).
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK, DARK_GREEN, DARK_AQUA, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW,
    WHITE, RESET;

    /** getName: lower-case name as in JSON text */
    public String m_126666_() { return name().toLowerCase(Locale.ROOT); }
}
