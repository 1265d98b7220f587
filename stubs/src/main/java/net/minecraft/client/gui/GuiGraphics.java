// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics: paints fills, text and item names onto a
// BufferedImage with headless Java2D, in GUI coordinates (scaled by the GUI scale), with a scissor clip; records the text drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    /** Every string drawn, in order (plain stand-in record for tests). */
    public final List<String> text = new ArrayList<>();
    /** Every string drawn with its GUI position, in order (for clicks in tests). */
    public record Drawn(String text, int x, int y) { }
    public final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(BufferedImage image, int guiScale) {
        g2 = image.createGraphics();
        g2.scale(guiScale, guiScale);
        g2.setFont(AWT_FONT);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        g2.setColor(new Color(argb, true));
        g2.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** drawString (the mod draws without shadow); returns the x after the text. */
    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
        text.add(s);
        drawn.add(new Drawn(s, x, y));
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        paintText(s, x, y, color);
        return x + font.m_92895_(s);
    }

    private void paintText(String s, int x, int y, int color) {
        g2.setColor(new Color(color, true));
        int cx = x, by = y + 7;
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
        if (stack.m_41619_()) return;
        String name = stack.m_41786_().getString();
        int rgb = 0xFF000000 | (name.hashCode() & 0x7F7F7F) + 0x303030;
        m_280509_(x, y, x + 16, y + 16, 0xFF000000);
        m_280509_(x + 1, y + 1, x + 15, y + 15, rgb);
        String tag = name.length() <= 2 ? name : name.substring(0, 2);
        paintText(tag, x + 8 - tag.codePoints().map(Font::advance).sum() / 2, y + 4, 0xFFFFFFFF);
    }

    /** enableScissor (the mod never nests them) */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        g2.setClip(new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1)));
    }

    /** disableScissor */
    public void m_280618_() {
        g2.setClip(null);
    }

    /** Ends painting (plain stand-in helper). */
    public void close() {
        g2.dispose();
    }
}
