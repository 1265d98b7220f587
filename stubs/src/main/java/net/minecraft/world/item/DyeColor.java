// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.DyeColor: the 16 dye colours with id and name.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** byId: out-of-range ids give WHITE */
    public static DyeColor m_41053_(int id) { return id >= 0 && id < 16 ? values()[id] : WHITE; }
    /** getId */
    public int m_41060_() { return ordinal(); }
    /** getName */
    public String m_41065_() { return name().toLowerCase(java.util.Locale.ROOT); }
}
