// Stand-in for the Recruits mod's saved data: factions, claims, diplomacy and groups of the static managers, kept in <world>/data/recruits.dat.
package com.talhanation.recruits.world;

import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class RecruitsSavedData extends SavedData {
    private static final String NAME = "recruits";

    /** Loads the saved state into the (fresh) static managers; creates an empty record when there is none. */
    public static RecruitsSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(RecruitsSavedData::load, RecruitsSavedData::new, NAME);
    }

    /** Marks the managers' state as changed so it is written at the next save. */
    public static void touch(ServerLevel level) {
        if (level != null) get(level).m_77762_();
    }

    private static RecruitsSavedData load(CompoundTag tag) {
        RecruitsFactionManager fm = FactionEvents.recruitsFactionManager;
        for (CompoundTag t : compounds(tag.m_128437_("Factions", 10))) {
            RecruitsFaction f = new RecruitsFaction(t.m_128461_("Id"), t.m_128461_("Name"),
                    t.m_128403_("Leader") ? t.m_128342_("Leader") : null, t.m_128469_("Banner"));
            f.members.addAll(split(t.m_128461_("Members")));
            fm.factions.put(f.getStringID(), f);
        }
        for (CompoundTag t : compounds(tag.m_128437_("Claims", 10))) {
            RecruitsClaim c = new RecruitsClaim(t.m_128342_("Id"), t.m_128461_("Name"),
                    fm.getFactionByStringID(t.m_128461_("Owner")));
            for (long packed : t.m_128467_("Chunks")) c.addChunk(unpack(packed));
            if (t.m_128441_("Center")) c.setCenter(unpack(t.m_128454_("Center")));
            c.setHealth(t.m_128451_("Health"));
            ClaimEvents.recruitsClaimManager.addOrUpdateClaim(null, c);
        }
        for (CompoundTag t : compounds(tag.m_128437_("Relations", 10))) {
            FactionEvents.recruitsDiplomacyManager.relations.put(t.m_128461_("Key"),
                    RecruitsDiplomacyManager.DiplomacyStatus.valueOf(t.m_128461_("Status")));
        }
        for (CompoundTag t : compounds(tag.m_128437_("Groups", 10))) {
            RecruitsGroup g = new RecruitsGroup(t.m_128342_("Id"), t.m_128342_("Player"), t.m_128461_("Name"));
            for (String m : split(t.m_128461_("Members"))) g.members.add(UUID.fromString(m));
            RecruitEvents.recruitsGroupsManager.groups.put(g.getUUID(), g);
        }
        return new RecruitsSavedData();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag factions = new ListTag();
        for (RecruitsFaction f : FactionEvents.recruitsFactionManager.factions.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", f.getStringID());
            t.m_128359_("Name", f.getTeamDisplayName());
            if (f.getTeamLeaderUUID() != null) t.m_128362_("Leader", f.getTeamLeaderUUID());
            t.m_128365_("Banner", f.getBanner());
            t.m_128359_("Members", String.join(",", f.members));
            factions.add(t);
        }
        tag.m_128365_("Factions", factions);
        ListTag claims = new ListTag();
        for (RecruitsClaim c : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Id", c.getUUID());
            t.m_128359_("Name", c.getName());
            t.m_128359_("Owner", c.getOwnerFactionStringID() == null ? "" : c.getOwnerFactionStringID());
            t.m_128388_("Chunks", c.getClaimedChunks().stream().mapToLong(RecruitsSavedData::pack).toArray());
            if (c.getCenter() != null) t.m_128356_("Center", pack(c.getCenter()));
            t.m_128405_("Health", c.getHealth());
            claims.add(t);
        }
        tag.m_128365_("Claims", claims);
        ListTag relations = new ListTag();
        for (Map.Entry<String, RecruitsDiplomacyManager.DiplomacyStatus> e
                : FactionEvents.recruitsDiplomacyManager.relations.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Key", e.getKey());
            t.m_128359_("Status", e.getValue().name());
            relations.add(t);
        }
        tag.m_128365_("Relations", relations);
        ListTag groups = new ListTag();
        for (RecruitsGroup g : RecruitEvents.recruitsGroupsManager.groups.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Id", g.getUUID());
            t.m_128362_("Player", g.getPlayerUUID());
            t.m_128359_("Name", g.getName());
            t.m_128359_("Members", String.join(",", g.members.stream().map(UUID::toString).toList()));
            groups.add(t);
        }
        tag.m_128365_("Groups", groups);
        return tag;
    }

    private static Iterable<CompoundTag> compounds(ListTag list) {
        return list.stream().map(t -> (CompoundTag) t).toList();
    }

    private static java.util.List<String> split(String joined) {
        return joined.isEmpty() ? java.util.List.of() : Arrays.asList(joined.split(","));
    }

    private static long pack(ChunkPos p) {
        return ((long) p.f_45578_ << 32) | (p.f_45579_ & 0xFFFFFFFFL);
    }

    private static ChunkPos unpack(long packed) {
        return new ChunkPos((int) (packed >> 32), (int) packed);
    }
}
