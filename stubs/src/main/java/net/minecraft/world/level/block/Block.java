// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Block: a block type with an id, a few physical traits and its block states.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    /** Kinds: air; full solid cube; non-full block that still stops movement; plant/attachment (no collision);
     *  replaceable cover (snow layer); fluid. */
    public static final int AIR = 0, SOLID = 1, PARTIAL = 2, PLANT = 3, REPLACEABLE = 4, FLUID = 5;

    private final ResourceLocation id;
    public final int kind;
    public final SoundType sound;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;
    private final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(String path, int kind, SoundType sound, Property<?>... properties) {
        this.id = new ResourceLocation("minecraft", path);
        this.kind = kind;
        this.sound = sound;
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().iterator().next());
        this.defaultState = stateOf(values);
    }

    public ResourceLocation id() { return id; }

    public BlockState m_49966_() { return defaultState; }

    /** This block's state properties, in order (the stand-in level saves states by them). */
    public List<Property<?>> properties() { return properties; }

    /** The one state object of this block with exactly these property values. */
    public synchronized BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        if (!values.keySet().equals(new HashSet<>(properties)))
            throw new IllegalArgumentException("wrong properties for " + id + ": " + values.keySet());
        Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
        for (Property<?> p : properties) ordered.put(p, values.get(p));
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(ordered);
        return states.computeIfAbsent(key, k -> new BlockState(this, k));
    }

    /** Tag membership, filled in by {@link Blocks} (the stand-in's tag table). */
    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    void addTag(TagKey<Block> tag) { tags.add(tag); }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
