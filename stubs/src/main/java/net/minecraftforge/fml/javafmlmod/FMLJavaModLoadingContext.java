// Stand-in for Forge 1.20.1 net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: handed to the @Mod constructor; keeps the SERVER config the mod registers.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private ForgeConfigSpec serverConfig;

    /** The only type there is here is SERVER. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { serverConfig = spec; }

    public ForgeConfigSpec serverConfig() { return serverConfig; }
}
