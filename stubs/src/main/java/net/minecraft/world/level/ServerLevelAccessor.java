// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.ServerLevelAccessor: a server-side world (templates and spawns are placed into it).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
