// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.IntTag: one int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    /**
     * valueOf builds a new tag on every call; Minecraft returns cached instances for small values.
     */
    private IntTag(int value) { this.value = value; }

    /** valueOf */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    @Override public byte getId() { return TAG_INT; }
    @Override public IntTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public Number getAsNumber() { return value; }
}
