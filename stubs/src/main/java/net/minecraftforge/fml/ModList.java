// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModList: which mod ids are loaded (the host's mods, the @Mod ids the loader constructed, and the optional mods listed in system property rv.mods).
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>(Set.of("minecraft", "forge", "recruits"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        if (loaded.contains(modId)) return true;
        for (String s : System.getProperty("rv.mods", "").split(","))
            if (s.trim().equals(modId)) return true;
        return false;
    }

    /** Called by the loader for each @Mod it constructs. */
    void add(String modId) { loaded.add(modId); }
}
