// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Style: colour, bold, underline, click and hover.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null);

    @Nullable final ChatFormatting color;
    @Nullable final Boolean bold, underlined;
    @Nullable final ClickEvent clickEvent;
    @Nullable final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean underlined, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    /** getClickEvent */
    @Nullable public ClickEvent m_131182_() { return clickEvent; }

    /** withBold / withColor / withClickEvent / withHoverEvent / withUnderlined */
    public Style m_131136_(Boolean b) { return new Style(color, b, underlined, clickEvent, hoverEvent); }
    /**
     * Stores the ChatFormatting itself, even a non-colour one, while Minecraft turns it into a
     * TextColor.
     */
    public Style m_131140_(ChatFormatting c) { return new Style(c, bold, underlined, clickEvent, hoverEvent); }
    public Style m_131142_(ClickEvent e) { return new Style(color, bold, underlined, e, hoverEvent); }
    public Style m_131144_(HoverEvent e) { return new Style(color, bold, underlined, clickEvent, e); }
    public Style m_131162_(Boolean u) { return new Style(color, bold, u, clickEvent, hoverEvent); }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && Objects.equals(s.bold, bold)
                && Objects.equals(s.underlined, underlined) && Objects.equals(s.clickEvent, clickEvent)
                && Objects.equals(s.hoverEvent, hoverEvent);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, underlined, clickEvent, hoverEvent); }
}
