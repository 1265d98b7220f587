// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    public ListTag() {}

    /** Stand-in: the element type id (TAG_END when empty). */
    private byte elementType() { return isEmpty() ? TAG_END : get(0).getId(); }

    /** getCompound(index): the live element (the mod's lists hold compounds). */
    public CompoundTag m_128728_(int index) { return (CompoundTag) get(index); }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : this) copy.add(t.m_6426_());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(size());
        for (Tag t : this) t.write(out);
    }
}
