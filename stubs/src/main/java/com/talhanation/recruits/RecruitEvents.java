// Stand-in for the Recruits mod's com.talhanation.recruits.RecruitEvents: holds the server's groups manager.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsGroupsManager;

public class RecruitEvents {
    public static RecruitsGroupsManager recruitsGroupsManager;
}
