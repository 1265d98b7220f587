// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.DimensionDataStorage: named SavedData kept in memory and in <dataFolder>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    private File file(String name) { return new File(dataFolder, name + ".dat"); }

    /** computeIfAbsent: the held data, else the file's data, else a fresh one. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData held = cache.get(name);
        if (held != null) return (T) held;
        CompoundTag root;
        try {
            root = NbtIo.read(file(name));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load data " + name, e);
        }
        T data = root != null ? load.apply(root.m_128469_("data")) : create.get();
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty data to its file and clears its dirty flag. */
    public synchronized void saveAll() {
        dataFolder.mkdirs(); // a saved world always has its data folder
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.m_77764_()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                NbtIo.write(root, file(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not save data " + e.getKey(), ex);
            }
            data.m_77760_(false);
        }
    }
}
