// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Component: chat text with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Stand-in: this component's own text (real getContents). */
    String text();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The plain text with all siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /**
     * Builds the JSON by hand and emits only text, colour, bold, underlined, click, hover and
     * extra, while Minecraft's serializer goes through Gson and covers every style field.
     */
    final class Serializer {
        /** toJson */
        public static String m_130703_(Component c) {
            StringBuilder sb = new StringBuilder();
            write(c, sb);
            return sb.toString();
        }

        private static void write(Component c, StringBuilder sb) {
            sb.append("{\"text\":");
            string(c.text(), sb);
            Style s = c.m_7383_();
            if (s.color != null) sb.append(",\"color\":\"").append(s.color.m_126666_()).append('"');
            if (s.bold != null) sb.append(",\"bold\":").append(s.bold);
            if (s.underlined != null) sb.append(",\"underlined\":").append(s.underlined);
            if (s.clickEvent != null) {
                sb.append(",\"clickEvent\":{\"action\":\"").append(s.clickEvent.m_130622_().m_130648_()).append("\",\"value\":");
                string(s.clickEvent.m_130623_(), sb);
                sb.append('}');
            }
            if (s.hoverEvent != null) {
                sb.append(",\"hoverEvent\":{\"action\":\"").append(s.hoverEvent.m_130820_().m_130674_()).append("\",\"contents\":");
                Component shown = s.hoverEvent.m_130823_(HoverEvent.Action.f_130831_);
                if (shown != null) write(shown, sb); else sb.append("null");
                sb.append('}');
            }
            if (!c.m_7360_().isEmpty()) {
                sb.append(",\"extra\":[");
                for (int i = 0; i < c.m_7360_().size(); i++) {
                    if (i > 0) sb.append(',');
                    write(c.m_7360_().get(i), sb);
                }
                sb.append(']');
            }
            sb.append('}');
        }

        private static void string(String s, StringBuilder sb) {
            sb.append('"');
            for (char ch : s.toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                    }
                }
            }
            sb.append('"');
        }

        private Serializer() {}
    }
}
