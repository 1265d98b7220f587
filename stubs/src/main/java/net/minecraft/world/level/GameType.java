// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.GameType: the player game modes.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE }
