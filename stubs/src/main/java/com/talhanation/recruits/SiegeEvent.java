// Stand-in for the Recruits mod's com.talhanation.recruits.SiegeEvent: the siege lifecycle of a claim, posted on the Forge bus.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsClaim;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class SiegeEvent extends Event {
    private final RecruitsClaim claim;
    private final ServerLevel level;

    protected SiegeEvent(RecruitsClaim claim, ServerLevel level) {
        this.claim = claim;
        this.level = level;
    }

    public RecruitsClaim getClaim() { return claim; }
    public ServerLevel getLevel() { return level; }

    /** Posted before the claim is marked under siege; canceling prevents the siege. */
    @Cancelable
    public static class Start extends SiegeEvent {
        public Start(RecruitsClaim claim, ServerLevel level) { super(claim, level); }
    }

    /** Posted every siege check; the damage left after the handlers is taken off the claim's health. */
    public static class Tick extends SiegeEvent {
        private int damage;

        public Tick(RecruitsClaim claim, ServerLevel level, int damage) {
            super(claim, level);
            this.damage = damage;
        }

        public int getDamage() { return damage; }
        public void setDamage(int damage) { this.damage = damage; }
    }

    /** Posted after the claim passed to the attackers. */
    public static class Success extends SiegeEvent {
        public Success(RecruitsClaim claim, ServerLevel level) { super(claim, level); }
    }

    /** Posted when a siege ends without success. */
    public static class End extends SiegeEvent {
        public End(RecruitsClaim claim, ServerLevel level) { super(claim, level); }
    }
}
