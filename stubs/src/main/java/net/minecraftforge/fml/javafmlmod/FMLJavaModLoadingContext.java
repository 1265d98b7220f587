// Stand-in for Forge 1.20.1 net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: handed to the @Mod constructor; keeps the configs the mod registers.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.util.EnumMap;
import java.util.Map;

public class FMLJavaModLoadingContext {
    private final String modId;
    private final Map<ModConfig.Type, ForgeConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public FMLJavaModLoadingContext(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { configs.put(type, spec); }

    public String modId() { return modId; }

    public Map<ModConfig.Type, ForgeConfigSpec> configs() { return configs; }
}
