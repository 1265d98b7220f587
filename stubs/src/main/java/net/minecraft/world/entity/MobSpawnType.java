// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.MobSpawnType: why a mob spawned.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, COMMAND, SPAWN_EGG, EVENT }
