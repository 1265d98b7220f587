// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.BooleanProperty: a true/false block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) { super(name, Boolean.class); }

    /**
     * Lists false before true, while Minecraft's BooleanProperty gives true first.
     */
    @Override
    public Collection<Boolean> getPossibleValues() { return List.of(false, true); }
}
