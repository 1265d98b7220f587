// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.BlockState: an immutable (block, property values) pair, one object per combination.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made only by {@link Block#stateOf(Map)}, which keeps one object per combination. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; }

    public boolean m_60713_(Block b) { return block == b; }

    public boolean m_60795_() { return block.kind == Block.AIR; }

    /** Used by the mod as "solid full block". */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.kind == Block.SOLID; }

    public boolean m_247087_() { return block.kind == Block.AIR || block.kind == Block.REPLACEABLE || block.kind == Block.FLUID; }

    /** True when this state stops movement (used by the heightmaps). */
    public boolean blocksMotion() { return block.kind == Block.SOLID || block.kind == Block.PARTIAL; }

    public FluidState m_60819_() {
        if (block.kind == Block.FLUID) return FluidState.WATER;
        Comparable<?> wet = values.get(BlockStateProperties.f_61362_);
        return Boolean.TRUE.equals(wet) ? FluidState.WATER : FluidState.EMPTY;
    }

    public SoundType m_60827_() { return block.sound; }

    public boolean m_204336_(TagKey<Block> tag) { return block.isIn(tag); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateOf(next);
    }

    @Override
    public boolean equals(Object o) {
        // Compares block and property map, unlike Minecraft, whose states keep identity equality
        // because each combination is one shared object.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() { return Objects.hash(block, values); }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringJoiner j = new StringJoiner(",", block + "[", "]");
        values.forEach((p, v) -> j.add(p.getName() + "=" + v));
        return j.toString();
    }
}
