// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtIo: writes/reads a CompoundTag to a file (own binary form).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.annotation.Nullable;

public final class NbtIo {
    public static void write(CompoundTag tag, File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            tag.write(out);
        }
    }

    /** The compound written by {@link #write}, or null when the file is absent. */
    @Nullable
    public static CompoundTag read(File file) throws IOException {
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return (CompoundTag) Tag.read(in.readByte(), in);
        }
    }

    private NbtIo() {}
}
