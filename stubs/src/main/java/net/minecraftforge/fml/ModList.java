// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModList: which mod ids are loaded (host mods, loaded @Mod ids, and the optional extra ids listed in system property rv.mods).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge", "recruits", "recruitsvillages"));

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
