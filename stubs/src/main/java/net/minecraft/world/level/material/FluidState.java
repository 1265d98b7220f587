// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.FluidState: no fluid, or still water.
package net.minecraft.world.level.material;

/**
 * Two values only, unlike Minecraft's lava and flowing fluids.
 */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty");
    public static final FluidState WATER = new FluidState("water");

    private final String name;

    private FluidState(String name) { this.name = name; }

    /** isEmpty */
    public boolean m_76178_() { return this == EMPTY; }

    @Override
    public String toString() { return "FluidState{" + name + "}"; }
}
