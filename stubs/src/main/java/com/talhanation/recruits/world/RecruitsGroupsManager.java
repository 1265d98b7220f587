// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsGroupsManager: the groups of every player.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class RecruitsGroupsManager {
    final Map<UUID, RecruitsGroup> groups = new LinkedHashMap<>();

    /** Makes a new group owned by the player (what Recruits' group screen does). */
    public RecruitsGroup addGroup(ServerPlayer player, String name) {
        RecruitsGroup g = new RecruitsGroup(UUID.randomUUID(), player.m_20148_(), name);
        groups.put(g.getUUID(), g);
        RecruitsSavedData.touch(player.m_284548_());
        return g;
    }

    public List<RecruitsGroup> getPlayerGroups(ServerPlayer player) {
        List<RecruitsGroup> out = new ArrayList<>();
        for (RecruitsGroup g : groups.values()) {
            if (g.getPlayerUUID().equals(player.m_20148_())) out.add(g);
        }
        return out;
    }

    @Nullable
    public RecruitsGroup getPlayersGroupByName(ServerPlayer player, String name) {
        for (RecruitsGroup g : getPlayerGroups(player)) {
            if (g.getName().equals(name)) return g;
        }
        return null;
    }

    public void addMember(UUID groupUUID, UUID recruitUUID, ServerLevel level) {
        RecruitsGroup g = groups.get(groupUUID);
        if (g != null && !g.members.contains(recruitUUID)) {
            g.members.add(recruitUUID);
            RecruitsSavedData.touch(level);
        }
    }

    public void removeMember(UUID groupUUID, UUID recruitUUID, ServerLevel level) {
        RecruitsGroup g = groups.get(groupUUID);
        if (g != null && g.members.remove(recruitUUID)) RecruitsSavedData.touch(level);
    }
}
