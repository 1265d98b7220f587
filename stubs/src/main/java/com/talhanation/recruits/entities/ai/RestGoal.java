// Stand-in for the Recruits mod's com.talhanation.recruits.entities.ai.RestGoal: the goal (held in a recruit's goal selector) that would let it sleep; no AI runs here.
package com.talhanation.recruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class RestGoal extends Goal {
    public RestGoal(AbstractRecruitEntity recruit) { }
}
