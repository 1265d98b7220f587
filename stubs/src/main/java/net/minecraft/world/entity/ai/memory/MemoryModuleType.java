// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.memory.MemoryModuleType: a typed memory key.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<U> {
    /** JOB_SITE (a GlobalPos in the game; only erased here, so its value type is left open) */
    public static final MemoryModuleType<Object> f_26360_ = new MemoryModuleType<>("job_site");
    /** WALK_TARGET */
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target");

    private final String name;
    private MemoryModuleType(String name) { this.name = name; }
    @Override public String toString() { return "minecraft:" + name; }
}
