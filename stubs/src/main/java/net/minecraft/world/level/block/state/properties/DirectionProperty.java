// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.DirectionProperty: a facing block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    /**
     * Keeps duplicate directions, which Minecraft's set-based values would collapse.
     */
    public DirectionProperty(String name, Direction... values) {
        super(name, Direction.class);
        this.values = List.of(values);
    }

    @Override
    public Collection<Direction> getPossibleValues() { return values; }
}
