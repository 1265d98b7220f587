// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.FMLEnvironment: one process with a client, as in single-player.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
