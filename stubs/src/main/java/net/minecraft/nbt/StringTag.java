// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.StringTag: one string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    /** getAsString */
    public String m_7916_() { return value; }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    /**
     * Writes an int length and plain UTF-8 bytes, unlike Minecraft, whose StringTag writes with
     * DataOutput.writeUTF.
     */
    @Override public void write(DataOutput out) throws IOException { Tag.writeString(out, value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }
}
