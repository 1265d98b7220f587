// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Mirror: template mirroring modes.
package net.minecraft.world.level.block;

public enum Mirror { NONE, LEFT_RIGHT, FRONT_BACK }
