// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: how a template is stamped.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Holds only mirror, rotation, pivot and the entity flag, while Minecraft's class also carries
 * processors and bounds.
 */
public class StructurePlaceSettings {
    Mirror mirror = Mirror.NONE;
    Rotation rotation = Rotation.NONE;
    BlockPos pivot = BlockPos.f_121853_;
    boolean ignoreEntities;

    /** setMirror */
    public StructurePlaceSettings m_74377_(Mirror mirror) { this.mirror = mirror; return this; }

    /** setRotation */
    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }

    /** setRotationPivot */
    public StructurePlaceSettings m_74385_(BlockPos pivot) { this.pivot = pivot; return this; }

    /** setIgnoreEntities */
    public StructurePlaceSettings m_74392_(boolean ignore) { this.ignoreEntities = ignore; return this; }
}
