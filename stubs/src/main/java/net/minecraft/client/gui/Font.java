// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Font: fixed per-character advances (6 px, narrow
// punctuation and thin letters less), so widths are the same on every machine.
package net.minecraft.client.gui;

public class Font {
    private static final String W2 = "!',.:;i|", W3 = "`l", W4 = " It[]\"()*<>{}", W5 = "fk";

    /** Advance in GUI pixels of one code point (plain stand-in helper, used by GuiGraphics to paint). */
    public static int advance(int cp) {
        if (cp < 128) {
            char c = (char) cp;
            if (W2.indexOf(c) >= 0) return 2;
            if (W3.indexOf(c) >= 0) return 3;
            if (W4.indexOf(c) >= 0) return 4;
            if (W5.indexOf(c) >= 0) return 5;
        }
        return 6;
    }

    public int m_92895_(String s) {
        return s == null ? 0 : s.codePoints().map(Font::advance).sum();
    }

    /** plainSubstrByWidth: the longest prefix whose width fits in maxWidth. */
    public String m_92834_(String s, int maxWidth) {
        int w = 0, i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            if (w + advance(cp) > maxWidth) break;
            w += advance(cp);
            i += Character.charCount(cp);
        }
        return s.substring(0, i);
    }
}
