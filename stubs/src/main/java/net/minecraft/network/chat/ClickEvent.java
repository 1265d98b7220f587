// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.ClickEvent: action + value of a clickable text.
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.Objects;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action m_130622_() { return action; }
    public String m_130623_() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof ClickEvent c && c.action == action && Objects.equals(c.value, value);
    }
    @Override public int hashCode() { return Objects.hash(action, value); }

    public enum Action {
        /**
         * Only two actions exist here, while Minecraft's enum also has OPEN_URL, SUGGEST_COMMAND
         * and others.
         */
        RUN_COMMAND, CHANGE_PAGE;

        /** getName */
        public String m_130648_() { return name().toLowerCase(Locale.ROOT); }
    }
}
