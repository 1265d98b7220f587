package com.prinevex.recruitsvillages.materialize;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Keeps a recruit's mount with him. */
public final class Mounts {
    /** The recruit's mount, if it is loaded and alive. */
    @Nullable
    public static Entity mountOf(ServerLevel level, AbstractRecruitEntity recruit) {
        UUID mountId = recruit.getMountUUID();
        // A recruit with no mount id has no mount.
        if (mountId == null) {
            return null;
        }
        Entity mount = level.m_8791_(mountId);
        // An unloaded or dead mount counts as none, so callers never move or remove it.
        return mount == null || !mount.m_6084_() ? null : mount;
    }

    /** Teleports the mount to where its rider stands. */
    public static void follow(ServerLevel level, AbstractRecruitEntity recruit) {
        Entity mount = mountOf(level, recruit);
        if (mount != null) {
            // Only the position is copied; rotation and motion are left as they were.
            mount.m_6021_(recruit.m_20185_(), recruit.m_20186_(), recruit.m_20189_());
        }
    }

    /** Removes the recruit's mount from the world. */
    public static void discard(ServerLevel level, AbstractRecruitEntity recruit) {
        Entity mount = mountOf(level, recruit);
        if (mount != null) {
            // A mount that is not loaded is left alone.
            mount.m_146870_();
        }
    }

    private Mounts() {}
}
