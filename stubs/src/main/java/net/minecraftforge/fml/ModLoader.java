// Stand-in for the Forge 1.20.1 mod loader (FML): loads the optional mods' stand-ins counted installed (rv.mods), finds the @Mod classes under com.prinevex on the class path, constructs each with an FMLJavaModLoadingContext, registers every @Mod.EventBusSubscriber class on MinecraftForge.EVENT_BUS and loads the registered configs (SERVER: <world>/serverconfig/<modid>-server.toml).
package net.minecraftforge.fml;

import com.mojang.logging.LogUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.slf4j.Logger;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SCAN_ROOT = "com/prinevex";
    /** The optional mods' stand-ins (mod id -> their start class), loaded only when ModList counts the id installed. */
    private static final Map<String, String> OPTIONAL_MODS = Map.of("corpse", "de.maxhenkel.corpse.CorpseMod",
            "magistuarmory", "com.magistuarmory.EpicKnights", "musketmod", "ewewukek.musketmod.MusketMod");

    private ModLoader() { }

    /** Loads every @Mod found; returns the constructed mod instances. */
    public static List<Object> loadMods(MinecraftServer server) throws IOException {
        ClassLoader cl = Optional.ofNullable(Thread.currentThread().getContextClassLoader()).orElse(ModLoader.class.getClassLoader());
        for (Map.Entry<String, String> e : OPTIONAL_MODS.entrySet()) {
            if (!ModList.get().isLoaded(e.getKey())) continue;
            try {
                Class.forName(e.getValue(), true, cl);
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException("No stand-in for optional mod " + e.getKey(), ex);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : scan(cl)) {
            try {
                classes.add(Class.forName(name, false, cl));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {}: {}", name, e.toString());
            }
        }
        List<Object> mods = new ArrayList<>();
        Set<String> modIds = new HashSet<>();
        List<FMLJavaModLoadingContext> contexts = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            modIds.add(mod.value());
            ModList.get().add(mod.value());
            FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext(mod.value());
            contexts.add(ctx);
            try {
                Object instance;
                try {
                    instance = c.getDeclaredConstructor(FMLJavaModLoadingContext.class).newInstance(ctx);
                } catch (NoSuchMethodException e) {
                    instance = c.getDeclaredConstructor().newInstance();
                }
                mods.add(instance);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + mod.value(), e.getCause() != null ? e.getCause() : e);
            }
        }
        if (mods.isEmpty()) throw new IllegalStateException("No @Mod class found under " + SCAN_ROOT);
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null || s.bus() != Mod.EventBusSubscriber.Bus.FORGE) continue;
            if (!s.modid().isEmpty() && !modIds.contains(s.modid())) continue;
            if (!Arrays.asList(s.value()).contains(FMLEnvironment.dist)) continue;
            MinecraftForge.EVENT_BUS.register(c);
        }
        for (FMLJavaModLoadingContext ctx : contexts)
            for (Map.Entry<ModConfig.Type, ForgeConfigSpec> e : ctx.configs().entrySet())
                e.getValue().load(configFile(server, ctx.modId(), e.getKey()));
        return mods;
    }

    /** SERVER configs live in the world; the others beside it in config/. */
    public static Path configFile(MinecraftServer server, String modId, ModConfig.Type type) {
        File world = server.getWorldFolder().getAbsoluteFile();
        File dir = type == ModConfig.Type.SERVER ? new File(world, "serverconfig") : new File(world.getParentFile(), "config");
        return new File(dir, modId + "-" + type.extension() + ".toml").toPath();
    }

    private static SortedSet<String> scan(ClassLoader cl) throws IOException {
        SortedSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = cl.getResources(SCAN_ROOT);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if (url.getProtocol().equals("file")) {
                try {
                    Path dir = Paths.get(url.toURI());
                    scanDir(dir.getParent().getParent(), dir, names);
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            } else if (url.getProtocol().equals("jar")) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                conn.setUseCaches(false); // a private JarFile, so closing it leaves the class loader's copy alone
                try (JarFile jar = conn.getJarFile()) {
                    scanJar(jar, names);
                }
            }
        }
        return names;
    }

    private static void scanDir(Path base, Path dir, Set<String> names) throws IOException {
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.filter(p -> p.toString().endsWith(".class"))
                    .forEach(p -> names.add(toClassName(base.relativize(p).toString().replace(File.separatorChar, '/'))));
        }
    }

    private static void scanJar(JarFile jar, Set<String> names) {
        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
            String n = en.nextElement().getName();
            if (n.startsWith(SCAN_ROOT + "/") && n.endsWith(".class")) names.add(toClassName(n));
        }
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
