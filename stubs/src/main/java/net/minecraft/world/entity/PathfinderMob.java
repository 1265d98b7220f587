// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.PathfinderMob: a Mob that walks (no pathfinding here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
