// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics: paints fills, text and item names onto a
// BufferedImage with headless Java2D, in GUI coordinates (scaled by the GUI scale), with scissor and pose translation.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissor = new ArrayDeque<>();
    /** Every string drawn, in order (plain stand-in record for tests and the start). */
    public final List<String> text = new ArrayList<>();
    /** Every string drawn with its GUI position after the pose translation, in order (for clicks in tests). */
    public record Drawn(String text, int x, int y) { }
    public final List<Drawn> drawn = new ArrayList<>();
    /** Hover names of every item drawn, in order. */
    public final List<String> items = new ArrayList<>();

    public GuiGraphics(BufferedImage image, int guiScale) {
        g2 = image.createGraphics();
        g2.scale(guiScale, guiScale);
        g2.setFont(AWT_FONT);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    private int tx(int x) { return x + Math.round(pose.translation()[0]); }
    private int ty(int y) { return y + Math.round(pose.translation()[1]); }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        g2.setColor(new Color(argb, true));
        g2.fillRect(tx(x1), ty(y1), x2 - x1, y2 - y1);
    }

    /** drawString without shadow; returns the x after the text. */
    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
        if (s == null) return x;
        text.add(s);
        drawn.add(new Drawn(s, tx(x), ty(y)));
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) paintText(s, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | (color & 0xFF000000));
        paintText(s, x, y, color);
        return x + font.m_92895_(s) + (shadow ? 1 : 0);
    }

    private void paintText(String s, int x, int y, int color) {
        g2.setColor(new Color(color, true));
        int cx = tx(x), by = ty(y) + 7;
        java.awt.FontMetrics fm = g2.getFontMetrics();
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            int cp = s.codePointAt(i), adv = Font.advance(cp);
            String ch = new String(Character.toChars(cp));
            g2.drawString(ch, cx + (adv - fm.stringWidth(ch)) / 2f, by);
            cx += adv;
        }
    }

    /** renderItem: a 16x16 tile coloured from the item's name, with the name's first two letters. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        String name = stack.m_41786_().getString();
        items.add(name);
        int rgb = 0xFF000000 | (name.hashCode() & 0x7F7F7F) + 0x303030;
        m_280509_(x, y, x + 16, y + 16, 0xFF000000);
        m_280509_(x + 1, y + 1, x + 15, y + 15, rgb);
        String tag = name.length() <= 2 ? name : name.substring(0, 2);
        paintText(tag, x + 8 - tag.codePoints().map(Font::advance).sum() / 2, y + 4, 0xFFFFFFFF);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissor.isEmpty()) r = r.intersection(scissor.peek());
        if (r.width < 0 || r.height < 0) r = new Rectangle(x1, y1, 0, 0);
        scissor.push(r);
        g2.setClip(r);
    }

    public void m_280618_() {
        if (scissor.isEmpty()) throw new IllegalStateException("disableScissor without enableScissor");
        scissor.pop();
        g2.setClip(scissor.isEmpty() ? null : scissor.peek());
    }

    /** Ends painting (plain stand-in helper). */
    public void close() {
        g2.dispose();
    }
}
