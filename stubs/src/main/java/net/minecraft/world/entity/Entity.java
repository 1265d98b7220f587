// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Entity: position, rotation, box, UUID, name, flags, Forge persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    @Nullable private Component customName;
    private final CompoundTag persistentData = new CompoundTag();
    private final RandomSource random = RandomSource.m_216327_();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void setLevel(Level level) { this.level = level; }
    /** level */
    public Level m_9236_() { return level; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { setPosRaw(x, y, z); }
    protected void setPosRaw(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition */
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    /** getYRot / getXRot */
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    /** getBoundingBox: the type's width and height round the feet position */
    public AABB m_20191_() {
        double w = type == null ? 0.6 : type.width / 2.0, h = type == null ? 1.8 : type.height;
        return new AABB(x - w, y, z - w, x + w, y + h, z + w);
    }
    /** distanceToSqr */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    /** setInvulnerable / setNoGravity: nothing damages or moves an entity by itself in the stand-in */
    public void m_20331_(boolean b) { }
    public void m_20242_(boolean b) { }

    /** setCustomName / getCustomName / setCustomNameVisible */
    public void m_6593_(@Nullable Component name) { customName = name; }
    @Nullable public Component m_7770_() { return customName; }
    /**
     * The flag is dropped here, while the real entity stores it in its synced data.
     */
    public void m_20340_(boolean b) { }

    /** Forge IForgeEntity.getPersistentData */
    public CompoundTag getPersistentData() { return persistentData; }

    /** getScoreboardName: the UUID for non-players */
    public String m_6302_() { return uuid.toString(); }
    /** getTeam: this entity's team on the level's scoreboard */
    @Nullable public Team m_5647_() {
        Scoreboard board = level == null ? null : level.m_6188_();
        return board == null ? null : board.getPlayersTeam(m_6302_());
    }

    /** sendSystemMessage (CommandSource): entities other than players drop it */
    public void m_213846_(Component message) { }

    /** isAlive */
    public boolean m_6084_() { return !removed; }
    public boolean isRemoved() { return removed; }
    /** discard */
    public void m_146870_() {
        removed = true;
        if (level instanceof ServerLevel sl) sl.removeEntity(this);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + (type == null ? "?" : EntityType.m_20613_(type)) + " " + uuid
                + " @ " + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
