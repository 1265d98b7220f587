// Stand-in for Minecraft 1.20.1 net.minecraft.world.DifficultyInstance: the local difficulty handed to finalizeSpawn.
package net.minecraft.world;

public class DifficultyInstance {
    /** The effective difficulty is taken as the game gives it; nothing here reads it. */
    public DifficultyInstance(float effectiveDifficulty) { }
}
