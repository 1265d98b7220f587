// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.MutableComponent: a literal text that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) { this.text = text; }

    @Override public String text() { return text; }
    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }

    /** append */
    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting f) {
        // Treats every ChatFormatting as a colour, while Minecraft's withStyle applies codes such
        // as BOLD or RESET as their own style changes.
        style = style.m_131140_(f);
        return this;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.text.equals(text) && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, style, siblings); }
    @Override public String toString() { return getString(); }
}
