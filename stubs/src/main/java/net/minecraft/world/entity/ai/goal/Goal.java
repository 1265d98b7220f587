// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.goal.Goal: a mob goal (never run here).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal { }
