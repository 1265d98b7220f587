package com.prinevex.recruitsvillages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.server.MinecraftServer;

/** Boots the stand-in server on a world folder, as the start does, with the given server config. */
public final class TestServer {

    /** Natural generation is off unless a test's config turns it on, so founding is the test's own. */
    public static final String QUIET = "[worldgen]\nnaturalGenEnabled = false\n";

    public static MinecraftServer boot(File world, String serverToml) throws IOException {
        File config = new File(world, "serverconfig/recruitsvillages-server.toml");
        config.getParentFile().mkdirs();
        if (serverToml != null) Files.writeString(config.toPath(), serverToml);
        return MinecraftServer.boot(world);
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    private TestServer() { }
}
