// Stand-in for the Recruits mod's com.talhanation.recruits.entities.AbstractRecruitEntity: a recruit's orders, ownership, level and hunger as plain state (no AI).
package com.talhanation.recruits.entities;

import com.talhanation.recruits.entities.ai.RestGoal;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class AbstractRecruitEntity extends AbstractInventoryEntity {
    public static final float MAX_HUNGER = 100f;
    /** Items a recruit will eat (vanilla food ids). */
    private static final Set<String> FOOD = Set.of("apple", "golden_apple", "bread", "cookie", "cake", "pumpkin_pie",
            "carrot", "potato", "baked_potato", "beetroot", "melon_slice", "sweet_berries", "dried_kelp",
            "beef", "cooked_beef", "porkchop", "cooked_porkchop", "chicken", "cooked_chicken", "mutton",
            "cooked_mutton", "rabbit", "cooked_rabbit", "cod", "cooked_cod", "salmon", "cooked_salmon",
            "mushroom_stew", "beetroot_soup", "rabbit_stew");

    private boolean isOwned;
    @Nullable private UUID ownerUUID;
    @Nullable private UUID groupUUID;
    @Nullable private UUID mountUUID;
    @Nullable private BlockPos movePos;
    private boolean shouldMovePos;
    /** Set when the recruit is put within 2 blocks of its move target; cleared by a new target. */
    public boolean reachedMovePos;
    @Nullable private BlockPos holdPos;
    private boolean shouldHoldPos;
    private boolean shouldRest;
    private int xpLevel = 1;
    private float hunger = MAX_HUNGER;
    private byte color;

    protected AbstractRecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) {
        super(type, level);
        f_21345_.addGoal(2, new RestGoal(this));
    }

    /** Readies a freshly made recruit: fed, level 1, no orders. */
    public void initSpawn() {
        hunger = MAX_HUNGER;
        xpLevel = Math.max(1, xpLevel);
        shouldMovePos = false;
        shouldHoldPos = false;
        holdPos = null;
        shouldRest = false;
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

    @Nullable public UUID getMountUUID() { return mountUUID; }

    @Nullable public BlockPos getMovePos() { return movePos; }
    public void setMovePos(BlockPos pos) {
        this.movePos = pos;
        this.reachedMovePos = false;
    }
    public boolean getShouldMovePos() { return shouldMovePos; }
    public void setShouldMovePos(boolean move) { this.shouldMovePos = move; }

    @Nullable public BlockPos getHoldPos() { return holdPos; }
    public void clearHoldPos() { this.holdPos = null; }
    public boolean getShouldHoldPos() { return shouldHoldPos; }
    /** Holding keeps the spot where the recruit stands when told to hold. */
    public void setShouldHoldPos(boolean hold) {
        this.shouldHoldPos = hold;
        if (hold && holdPos == null) holdPos = m_20183_();
    }

    public void setShouldRest(boolean rest) { this.shouldRest = rest; }

    public int getXpLevel() { return xpLevel; }
    public void setXpLevel(int level) { this.xpLevel = level; }

    /** Unit colour (the faction's dye id). */
    public byte getColor() { return color; }
    public void setColor(byte color) { this.color = color; }

    public float getHunger() { return hunger; }
    public void setHunger(float hunger) { this.hunger = Math.max(0f, Math.min(MAX_HUNGER, hunger)); }

    /** Hungry at half the hunger bar or below. */
    public boolean needsToEat() { return hunger <= MAX_HUNGER / 2; }

    public boolean canEatItemStack(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && "minecraft".equals(id.getNamespace()) && FOOD.contains(id.getPath());
    }
}
