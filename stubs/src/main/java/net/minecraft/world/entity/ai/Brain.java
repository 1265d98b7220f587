// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.Brain: memories that hold values (no behaviours run).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/**
 * Any key is kept; the game's Brain ignores unregistered memory types and throws reading one.
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    /** setMemory (null erases) */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (value == null) memories.remove(type); else memories.put(type, value);
    }
    /** eraseMemory */
    public void m_21936_(MemoryModuleType<?> type) { memories.remove(type); }
    /** getMemory */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }
}
