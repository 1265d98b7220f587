// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ByteTag: one byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    /**
     * valueOf builds a new tag on every call; Minecraft returns one cached instance per byte
     * value.
     */
    private ByteTag(byte value) { this.value = value; }

    /** valueOf */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public Number getAsNumber() { return value; }
}
