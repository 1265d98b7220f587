// Stand-in for the Recruits mod's com.talhanation.recruits.FactionEvent: posted on the Forge bus when a faction is made or removed.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsFaction;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public abstract class FactionEvent extends Event {
    private final RecruitsFaction faction;
    private final ServerLevel level;

    protected FactionEvent(RecruitsFaction faction, ServerLevel level) {
        this.faction = faction;
        this.level = level;
    }

    public RecruitsFaction getFaction() { return faction; }
    public ServerLevel getLevel() { return level; }

    /** Posted after a player created a faction. */
    public static class Created extends FactionEvent {
        @Nullable private final ServerPlayer creator;

        public Created(@Nullable ServerPlayer creator, RecruitsFaction faction, ServerLevel level) {
            super(faction, level);
            this.creator = creator;
        }

        @Nullable public ServerPlayer getCreator() { return creator; }
    }

    /** Posted before a faction is removed. */
    public static class Disbanded extends FactionEvent {
        public Disbanded(RecruitsFaction faction, ServerLevel level) {
            super(faction, level);
        }
    }
}
