// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsGroup: a player's named group of recruits.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecruitsGroup {
    private final UUID uuid;
    private final UUID playerUUID;
    private final String name;
    public List<UUID> members = new ArrayList<>();

    public RecruitsGroup(UUID uuid, UUID playerUUID, String name) {
        this.uuid = uuid;
        this.playerUUID = playerUUID;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }
    public UUID getPlayerUUID() { return playerUUID; }
    public String getName() { return name; }
}
