// Stand-in for the Recruits mod's com.talhanation.recruits.entities.AbstractRecruitEntity: a recruit's orders, ownership, level and hunger as plain state (no AI).
package com.talhanation.recruits.entities;

import com.talhanation.recruits.entities.ai.RestGoal;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class AbstractRecruitEntity extends AbstractInventoryEntity {
    public static final float MAX_HUNGER = 100f;
    /** Items a recruit will eat: the registered items that are food to Recruits. */
    private static final Set<String> FOOD = Set.of("minecraft:bread", "minecraft:porkchop", "minecraft:cooked_beef",
            "minecraft:cooked_mutton");

    private boolean isOwned;
    @Nullable private UUID ownerUUID;
    @Nullable private UUID groupUUID;
    @Nullable private BlockPos movePos;
    private boolean shouldMovePos;
    /** Set when the recruit is put within 2 blocks of its move target; cleared by a new target. */
    public boolean reachedMovePos;
    private boolean shouldHoldPos;
    private int xpLevel = 1;
    private float hunger = MAX_HUNGER;

    protected AbstractRecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) {
        super(type, level);
        f_21345_.addGoal(2, new RestGoal(this));
    }

    /** Readies a freshly made recruit: fed, no orders. */
    public void initSpawn() {
        hunger = MAX_HUNGER;
        shouldMovePos = false;
        shouldHoldPos = false;
    }

    @Override
    protected void setPosRaw(double x, double y, double z) {
        super.setPosRaw(x, y, z);
        if (shouldMovePos && movePos != null
                && m_20275_(movePos.m_123341_() + 0.5, movePos.m_123342_(), movePos.m_123343_() + 0.5) <= 4.0) {
            reachedMovePos = true;
        }
    }

    public boolean getIsOwned() { return isOwned; }
    public void setIsOwned(boolean owned) { this.isOwned = owned; }

    @Nullable public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(Optional<UUID> owner) { this.ownerUUID = owner.orElse(null); }

    public Optional<UUID> getGroupUUID() { return Optional.ofNullable(groupUUID); }
    public void setGroupUUID(@Nullable UUID group) { this.groupUUID = group; }

    /** No recruit rides a mount in the stand-in. */
    @Nullable public UUID getMountUUID() { return null; }

    @Nullable public BlockPos getMovePos() { return movePos; }
    public void setMovePos(BlockPos pos) {
        this.movePos = pos;
        this.reachedMovePos = false;
    }
    public boolean getShouldMovePos() { return shouldMovePos; }
    public void setShouldMovePos(boolean move) { this.shouldMovePos = move; }

    /** clearHoldPos: no hold position is kept (nothing walks to it here). */
    public void clearHoldPos() { }
    public boolean getShouldHoldPos() { return shouldHoldPos; }
    public void setShouldHoldPos(boolean hold) { this.shouldHoldPos = hold; }

    /** setShouldRest: no AI rests here. */
    public void setShouldRest(boolean rest) { }

    public int getXpLevel() { return xpLevel; }
    public void setXpLevel(int level) { this.xpLevel = level; }

    public float getHunger() { return hunger; }
    public void setHunger(float hunger) { this.hunger = Math.max(0f, Math.min(MAX_HUNGER, hunger)); }

    /** Hungry at half the hunger bar or below. */
    public boolean needsToEat() { return hunger <= MAX_HUNGER / 2; }

    public boolean canEatItemStack(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return FOOD.contains(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString());
    }
}
