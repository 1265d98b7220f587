// Stand-in for Minecraft 1.20.1 net.minecraft.core.Direction: the six facings with their axis and steps.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import javax.annotation.Nullable;

public enum Direction {
    DOWN(-1, Axis.Y, 0, -1, 0),
    UP(-1, Axis.Y, 0, 1, 0),
    NORTH(2, Axis.Z, 0, 0, -1),
    SOUTH(0, Axis.Z, 0, 0, 1),
    WEST(1, Axis.X, -1, 0, 0),
    EAST(3, Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data2d;
    private final Axis axis;
    private final int stepX, stepY, stepZ;

    Direction(int data2d, Axis axis, int stepX, int stepY, int stepZ) {
        this.data2d = data2d;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** byName */
    @Nullable
    public static Direction m_122402_(@Nullable String name) {
        if (name == null) return null;
        for (Direction d : values()) if (d.name().toLowerCase(java.util.Locale.ROOT).equals(name)) return d;
        return null;
    }

    /** from2DDataValue */
    public static Direction m_122407_(int value) { return BY_2D[Math.abs(value % 4)]; }

    /** get2DDataValue */
    public int m_122416_() { return data2d; }

    /** getOpposite */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** getClockWise (around Y) */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise (around Y) */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public int m_122429_() { return stepX; }
    public int m_122430_() { return stepY; }
    public int m_122431_() { return stepZ; }

    /** getAxis */
    public Axis m_122434_() { return axis; }

    public enum Axis {
        X, Y, Z;

        /** isHorizontal */
        public boolean m_122479_() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
