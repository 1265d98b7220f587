package com.prinevex.recruitsvillages.data;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * One entry in a village's structure queue: its type, build progress,
 * payment and placement state, assigned worker, upgrade tier and any
 * smithing job running at it.
 *
 * <p>Every entry carries a stable {@link #getId() id}, independent of its
 * position in the queue.
 */
public final class StructureSlot {
    /**
     * Replaced by fromNBT when the save carries an Id.
     */
    private UUID id = UUID.randomUUID();
    private String type;
    private int buildProgress;
    private boolean built;
    /** Whether the construction bill was paid. */
    private boolean constructionPaid;
    /** What the land this plot took cost, in the village currency. */
    private int landCost;
    private boolean placed;
    /** Sim steps of work owed while the building stood unplaced (saturating count). */
    private int pendingSteps;

    /** Where this slot's structure was placed in the world. */
    private int placedX;
    /** The placed ground level, or {@link Integer#MIN_VALUE} until placed. */
    private int placedY = Integer.MIN_VALUE;
    private int placedZ;
    /** Whether a worker is assigned to this slot. */
    private boolean workerAssigned;
    /** XP accrued by the assigned worker; fractional, floored when read. */
    private double workerXp;
    /** The structure's facing index, or {@code -1} if unassigned. */
    private int facing = -1;
    /** The structure variant index rolled for this build, or {@code -1} if unassigned. */
    private int variant = -1;

    // ---- smithing job at this slot ----
    private int smithTicks;
    /** Ticks between craft pulses (at least 1). */
    private int smithStepTicks;
    /** True while a smithing job is running. */
    private boolean smithActive;
    /** Material id being forged, and the tier being reached. */
    private String smithMaterial = "";
    private int smithTier;
    /** The soldier being armed, or null if not chosen. */
    @Nullable
    private UUID smithRecipient;
    /** What the smithing job is for. */
    private String smithFor = "";

    // ---- upgrades ----
    /** The slot's tier. */
    private int tier;
    /** Steps banked toward the next tier, or {@code -1} if the slot isn't upgrading. */
    private int upgradeProgress = -1;
    /** Mirrors {@link #constructionPaid} for the upgrade bill. */
    private boolean upgradePaid;

    public StructureSlot(String type, int buildProgress, boolean built) {
        this.type = type;
        this.buildProgress = buildProgress;
        this.built = built;
    }

    public static StructureSlot unbuilt(String type) {
        return new StructureSlot(type, 0, false);
    }

    public UUID getId() { return id; }

    public boolean isWorkerAssigned() { return workerAssigned; }
    public void setWorkerAssigned(boolean workerAssigned) { this.workerAssigned = workerAssigned; }
    /** The assigned worker's XP, floored. */
    public int getWorkerXp() { return (int) Math.floor(workerXp); }
    /**
     * Negative totals clamp to 0, so addWorkerXp with a negative amount stops at 0.
     */
    public void setWorkerXp(double workerXp) { this.workerXp = Math.max(0, workerXp); }
    public void addWorkerXp(double amount) { setWorkerXp(workerXp + amount); }

    public String getType() { return type; }
    /** Change what structure this queue entry builds. */
    public void setType(String type) { this.type = type; }
    public int getBuildProgress() { return buildProgress; }
    public void setBuildProgress(int buildProgress) { this.buildProgress = buildProgress; }
    public void addBuildProgress(int amount) { this.buildProgress += amount; }
    public boolean isBuilt() { return built; }
    public void setBuilt(boolean built) { this.built = built; }
    public boolean isConstructionPaid() { return constructionPaid; }
    public void setConstructionPaid(boolean constructionPaid) { this.constructionPaid = constructionPaid; }
    public int getLandCost() { return landCost; }
    public void setLandCost(int landCost) { this.landCost = Math.max(0, landCost); }
    public boolean isPlaced() { return placed; }
    public void setPlaced(boolean placed) { this.placed = placed; }
    public int getPendingSteps() { return pendingSteps; }
    /** Book one owed step, saturating at {@code cap}. */
    public void addPendingStep(int cap) { if (pendingSteps < cap) pendingSteps++; }
    public void clearPendingSteps() { pendingSteps = 0; }
    /**
     * Integer.MIN_VALUE is the sentinel for "no position", so setPlacedPos with that y would read
     * back as unplaced.
     */
    public boolean hasPlacedPos() { return placedY != Integer.MIN_VALUE; }
    public int getPlacedX() { return placedX; }
    public int getPlacedY() { return placedY; }
    public int getPlacedZ() { return placedZ; }
    public void setPlacedPos(int x, int y, int z) { this.placedX = x; this.placedY = y; this.placedZ = z; }
    public int getSmithTicks() { return smithTicks; }
    public void setSmithTicks(int smithTicks) { this.smithTicks = Math.max(0, smithTicks); }
    public int getSmithStepTicks() { return smithStepTicks; }
    public void setSmithStepTicks(int smithStepTicks) { this.smithStepTicks = Math.max(1, smithStepTicks); }
    public boolean isSmithActive() { return smithActive; }
    public void setSmithActive(boolean smithActive) { this.smithActive = smithActive; }
    public int getSmithTier() { return smithTier; }
    public void setSmithTier(int smithTier) { this.smithTier = smithTier; }
    @Nullable public UUID getSmithRecipient() { return smithRecipient; }
    public void setSmithRecipient(@Nullable UUID smithRecipient) { this.smithRecipient = smithRecipient; }
    public String getSmithFor() { return smithFor; }
    /**
     * null becomes "", so the field is never null.
     */
    public void setSmithFor(String smithFor) { this.smithFor = smithFor == null ? "" : smithFor; }
    public String getSmithMaterial() { return smithMaterial; }
    public void setSmithMaterial(String smithMaterial) {
        this.smithMaterial = smithMaterial == null ? "" : smithMaterial;
    }

    public int getTier() { return tier; }
    public void setTier(int tier) { this.tier = Math.max(0, tier); }
    public boolean isUpgrading() { return upgradeProgress >= 0; }
    /**
     * Reads 0 both at the start of an upgrade and when none is running; isUpgrading tells the two
     * apart.
     */
    public int getUpgradeProgress() { return Math.max(0, upgradeProgress); }
    public void setUpgradeProgress(int upgradeProgress) { this.upgradeProgress = upgradeProgress; }
    public boolean isUpgradePaid() { return upgradePaid; }
    public void setUpgradePaid(boolean upgradePaid) { this.upgradePaid = upgradePaid; }
    /** Book this slot for upgrading at progress 0. */
    public void scheduleUpgrade() { if (upgradeProgress < 0) upgradeProgress = 0; }
    /** Finish the upgrade: raise the tier and mark the slot as not yet re-placed. */
    public void completeUpgrade() {
        // Clearing placed makes the raised tier count as not yet placed, and clearing upgradePaid
        // leaves the next upgrade bill unpaid. Position, facing and variant are kept.
        tier++;
        upgradeProgress = -1;
        upgradePaid = false;
        placed = false;
    }

    /** Whether a structure variant has been rolled. */
    public boolean hasVariant() { return variant >= 0; }
    public int getVariant() { return variant; }
    public void setVariant(int variant) { this.variant = variant; }

    /** Whether a facing has been assigned (see {@link #facing}). */
    public boolean hasFacing() { return facing >= 0; }
    public int getFacing() { return facing; }
    public void setFacing(int facing) { this.facing = facing; }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Type", type);
        tag.m_128405_("BuildProgress", buildProgress);
        tag.m_128379_("Built", built);
        tag.m_128379_("ConstructionPaid", constructionPaid);
        tag.m_128405_("LandCost", landCost);
        tag.m_128379_("Placed", placed);
        // Only a positive count is saved; the missing key reads back as 0.
        if (pendingSteps > 0) tag.m_128405_("PendingSteps", pendingSteps);
        if (hasPlacedPos()) {
            tag.m_128405_("PlacedX", placedX);
            tag.m_128405_("PlacedY", placedY);
            tag.m_128405_("PlacedZ", placedZ);
        }
        tag.m_128379_("WorkerAssigned", workerAssigned);
        // Written as a double so the fractional part survives a reload.
        tag.m_128347_("WorkerXp", workerXp);
        if (hasFacing()) tag.m_128405_("Facing", facing);
        if (hasVariant()) tag.m_128405_("Variant", variant);
        // Tier 0 is omitted; the missing key reads back as 0.
        if (tier > 0) tag.m_128405_("Tier", tier);
        if (isUpgrading()) {
            tag.m_128405_("UpgradeProgress", upgradeProgress);
            tag.m_128379_("UpgradePaid", upgradePaid);
        }
        // Smithing fields are written only while a job runs or ticks remain. An idle slot reads
        // them back as zero, false or empty.
        if (smithActive || smithTicks > 0) {
            tag.m_128405_("SmithTicks", smithTicks);
            tag.m_128405_("SmithStepTicks", smithStepTicks);
            tag.m_128379_("SmithActive", smithActive);
            tag.m_128359_("SmithMaterial", smithMaterial);
            tag.m_128405_("SmithTier", smithTier);
            tag.m_128359_("SmithFor", smithFor);
            if (smithRecipient != null) tag.m_128362_("SmithRecipient", smithRecipient);
        }
        return tag;
    }

    public static StructureSlot fromNBT(CompoundTag tag) {
        StructureSlot slot = new StructureSlot(
                tag.m_128461_("Type"),
                tag.m_128451_("BuildProgress"),
                tag.m_128471_("Built"));
        if (tag.m_128403_("Id")) slot.id = tag.m_128342_("Id"); // old saves keep a fresh id
        // Saves without the flag count a built structure as paid.
        slot.constructionPaid = tag.m_128441_("ConstructionPaid")
                ? tag.m_128471_("ConstructionPaid") : slot.built;
        slot.landCost = tag.m_128451_("LandCost");
        slot.placed = tag.m_128471_("Placed");
        slot.pendingSteps = tag.m_128451_("PendingSteps");
        // PlacedY alone decides whether the anchor is read, matching toNBT, which writes all three
        // only when a position is set. Otherwise placedY keeps its sentinel.
        if (tag.m_128441_("PlacedY")) { // a placed slot carries its world anchor
            slot.placedX = tag.m_128451_("PlacedX");
            slot.placedY = tag.m_128451_("PlacedY");
            slot.placedZ = tag.m_128451_("PlacedZ");
        }
        slot.workerAssigned = tag.m_128471_("WorkerAssigned");
        slot.workerXp = tag.m_128459_("WorkerXp");
        // Set to -1 when absent, since 0 is a valid facing index; Variant below follows the same
        // rule.
        slot.facing = tag.m_128441_("Facing") ? tag.m_128451_("Facing") : -1;
        slot.variant = tag.m_128441_("Variant") ? tag.m_128451_("Variant") : -1;
        slot.tier = tag.m_128451_("Tier");
        // The key is absent while not upgrading, and -1 restores that state; 0 would mean an
        // upgrade had just started.
        slot.upgradeProgress = tag.m_128441_("UpgradeProgress")
                ? tag.m_128451_("UpgradeProgress") : -1;
        slot.upgradePaid = tag.m_128471_("UpgradePaid");
        slot.smithTicks = tag.m_128451_("SmithTicks");
        // Read raw, bypassing the setter's floor of 1, so a slot saved without the smithing block
        // loads 0 here.
        slot.smithStepTicks = tag.m_128451_("SmithStepTicks");
        slot.smithActive = tag.m_128471_("SmithActive");
        // Active jobs saved without a material default to leather.
        slot.smithMaterial = tag.m_128441_("SmithMaterial") ? tag.m_128461_("SmithMaterial")
                : (slot.smithActive ? "minecraft:leather" : "");
        slot.smithTier = tag.m_128451_("SmithTier");
        slot.smithFor = tag.m_128461_("SmithFor");
        slot.smithRecipient = tag.m_128403_("SmithRecipient") ? tag.m_128342_("SmithRecipient") : null;
        return slot;
    }
}
