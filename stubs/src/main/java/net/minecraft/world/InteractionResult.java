// Stand-in for Minecraft 1.20.1 net.minecraft.world.InteractionResult: the outcome of an interaction.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS, FAIL }
