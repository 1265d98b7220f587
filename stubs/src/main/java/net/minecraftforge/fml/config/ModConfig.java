// Stand-in for Forge 1.20.1 net.minecraftforge.fml.config.ModConfig: config types (the mod registers a SERVER one).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { SERVER }
}
