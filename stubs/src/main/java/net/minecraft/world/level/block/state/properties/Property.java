// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.Property: a named block-state property with a fixed set of allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return type; }

    /** Allowed values, the first one is the default of a fresh block. */
    public abstract Collection<T> getPossibleValues();

    @Override
    public String toString() { return name; }
}
