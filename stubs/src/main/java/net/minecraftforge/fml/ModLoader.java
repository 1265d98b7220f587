// Stand-in for the Forge 1.20.1 mod loader (FML): loads the optional mods' stand-ins counted installed (rv.mods), finds the @Mod classes under com.prinevex on the class path, constructs each with an FMLJavaModLoadingContext, registers every @Mod.EventBusSubscriber class on MinecraftForge.EVENT_BUS and loads the registered SERVER config from <world>/serverconfig/<modid>-server.toml.
package net.minecraftforge.fml;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.stream.Stream;

public final class ModLoader {
    private static final String SCAN_ROOT = "com/prinevex";
    /** The optional mods' stand-ins (mod id -> their start class), loaded only when ModList counts the id installed. */
    private static final Map<String, String> OPTIONAL_MODS = Map.of("corpse", "de.maxhenkel.corpse.CorpseMod",
            "magistuarmory", "com.magistuarmory.EpicKnights", "musketmod", "ewewukek.musketmod.MusketMod");

    private ModLoader() { }

    public static void loadMods(MinecraftServer server) throws IOException {
        try {
            for (Map.Entry<String, String> e : OPTIONAL_MODS.entrySet())
                if (ModList.get().isLoaded(e.getKey())) Class.forName(e.getValue());
            List<Class<?>> classes = new ArrayList<>();
            for (String name : scan()) classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod == null) continue;
                ModList.get().add(mod.value());
                FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext();
                c.getDeclaredConstructor(FMLJavaModLoadingContext.class).newInstance(ctx);
                File dir = new File(server.getWorldFolder().getAbsoluteFile(), "serverconfig");
                ctx.serverConfig().load(new File(dir, mod.value() + "-server.toml").toPath());
            }
            for (Class<?> c : classes)
                if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) MinecraftForge.EVENT_BUS.register(c);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every class under SCAN_ROOT in the class path's folders (the mod's and the tests' classes). */
    private static SortedSet<String> scan() throws IOException, URISyntaxException {
        SortedSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = ModLoader.class.getClassLoader().getResources(SCAN_ROOT);
        while (roots.hasMoreElements()) {
            Path dir = Paths.get(roots.nextElement().toURI());
            Path base = dir.getParent().getParent();
            try (Stream<Path> s = Files.walk(dir)) {
                s.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String path = base.relativize(p).toString().replace(File.separatorChar, '/');
                    names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
                });
            }
        }
        return names;
    }
}
