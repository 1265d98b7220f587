package com.prinevex.recruitsvillages.network;

import com.prinevex.recruitsvillages.client.ClientHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/** Full village UI sync. With {@code refresh=false} it opens the screen.
 *  With {@code refresh=true} it updates the already-open screen in place. */
public final class OpenVillageScreenMessage {

    /** One recruit on a village's roster, sent for the tooltip. */
    public static final class RecruitInfo {
        public final String typeId;
        public final int level;
        /**
         * Sent with its length first, so any number of armour ids round-trips, including none. The
         * array is stored as passed, not copied.
         */
        public final String[] armourIds;
        public final String weaponId;
        public final boolean leader;       // leader-level recruit
        public final int role;
        public final int party;
        public final String title;         // custom name/title for the tooltip

        public RecruitInfo(String typeId, int level, String[] armourIds, String weaponId,
                           boolean leader, int role, int party, String title) {
            this.typeId = typeId;
            this.level = level;
            this.armourIds = armourIds;
            this.weaponId = weaponId;
            this.leader = leader;
            this.role = role;
            this.party = party;
            this.title = title;
        }
    }

    /** One villager job line with its worker count, efficiency level and XP. */
    public static final class WorkerInfo {
        public final String job;       // display name
        public final String itemId;    // tooltip item id
        public final int count;
        public final int level;
        public final int xp;
        public final int xpFloor;      // XP floor for this tier
        public final int xpForNext;    // XP needed to reach the next tier
        public WorkerInfo(String job, String itemId, int count, int level, int xp, int xpFloor, int xpForNext) {
            this.job = job; this.itemId = itemId; this.count = count;
            this.level = level; this.xp = xp; this.xpFloor = xpFloor; this.xpForNext = xpForNext;
        }
    }

    /** Live smithing status for the SMITHY building: whether it is present, an active job's
     *  armour-piece progress, the leather carried toward it, and whether all warriors are armoured. */
    public static final class SmithInfo {
        public final boolean present;    // SMITHY present
        public final boolean active;     // an armour job in progress
        public final int ticks;
        public final int total;
        public final int stepTicks;
        public final int piece;          // current piece index
        /** Cured leather carried toward the active job. */
        public final int leather;
        /** Total cured leather one full armour set costs. */
        public final int leatherPerSet;
        /** Every equipped warrior is fully armoured. */
        public final boolean allArmoured;
        public SmithInfo(boolean present, boolean active, int ticks, int total, int stepTicks, int piece,
                         int leather, int leatherPerSet, boolean allArmoured) {
            this.present = present; this.active = active; this.ticks = ticks; this.total = total;
            this.stepTicks = stepTicks; this.piece = piece; this.leather = leather;
            this.leatherPerSet = leatherPerSet; this.allArmoured = allArmoured;
        }
        public static SmithInfo none() { return new SmithInfo(false, false, 0, 0, 1, 0, 0, 0, false); }
    }

    /** One material stock line: the item id and how much of it is held. */
    public static final class MaterialInfo {
        public final String itemId;
        public final int count;
        public MaterialInfo(String itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }
    }

    /**
     * One village's full state as shown on the screen. The constructor stores every list and the
     * taxRates array as the caller passed them.
     */
    public static final class VillageInfo {
        public final UUID id;
        public final String name;
        public final boolean capital;
        public final int civilians;          // worker-settled pop
        public final int jobless;            // idle civilians
        public final int recruits;           // recruit-settled pop
        public final int capacity;           // max settled population
        public final int emeralds;           // village treasury balance
        public final int leather;            // cured-leather stock
        public final List<WorkerInfo> workers;   // workers, by job
        public final List<MaterialInfo> materials; // carried building materials
        public final List<MaterialInfo> stock;     // building-material stock
        public final int maxTreasury;        // treasury cap
        /** % treasury credit bonus from staffed workers. */
        public final int workBonus;
        public final SmithInfo smith;        // SMITHY detail
        /** Every village recruit on this roster, with tooltips. */
        public final List<RecruitInfo> roster;
        /** Tax rate per tier box for the 6 boxes (0 Jobless, 1-5 workers). */
        public final int[] taxRates;
        public final int taxProgress;        // shared tax-tick countdown
        public final int taxInterval;
        public final int taxEtaSeconds;      // seconds until the next tax tick
        /** Capital construction & growth. */
        public final String buildType;
        public final int buildProgress;
        /** Build target for the active project. */
        public final int buildThreshold;
        public final int buildCost;          // cost per house, shown by the Expand button
        public final int buildChunkCost;     // cost per land chunk claim, shown on its button
        public final int buildEtaSeconds;    // seconds until the next house/chunk
        public final List<String> builtTypes; // building types already raised
        /** Harvest progress toward the weigh-in. */
        public final int harvestProgress;
        public final int harvestInterval;    // the weigh-in interval, for the bar's max
        public final int harvestEtaSeconds;  // seconds until the next weigh-in
        /** Growth-tick progress toward the next population tick. */
        public final int popProgress;
        public final int popInterval;
        public final int popEtaSeconds;      // seconds until the capital grows
        /** Whether the managing player belongs to this village's faction. */
        public final boolean playerFaction;

        public VillageInfo(UUID id, String name, boolean capital, int civilians, int jobless, int recruits,
                           int capacity, int emeralds, int leather, List<WorkerInfo> workers,
                           List<MaterialInfo> materials, List<MaterialInfo> stock, int maxTreasury,
                           int workBonus, List<RecruitInfo> roster, int[] taxRates,
                           int taxProgress, int taxInterval, int taxEtaSeconds,
                           String buildType, int buildProgress, int buildThreshold, int buildCost, int buildChunkCost,
                           int buildEtaSeconds, List<String> builtTypes,
                           int harvestProgress, int harvestInterval, int harvestEtaSeconds,
                           int popProgress, int popInterval, int popEtaSeconds,
                           boolean playerFaction, SmithInfo smith) {
            this.id = id; this.name = name; this.capital = capital;
            this.civilians = civilians; this.jobless = jobless; this.recruits = recruits;
            this.capacity = capacity; this.emeralds = emeralds; this.leather = leather;
            this.workers = workers; this.materials = materials; this.stock = stock;
            this.maxTreasury = maxTreasury;
            this.workBonus = workBonus;
            this.roster = roster;
            this.taxRates = taxRates; this.taxProgress = taxProgress; this.taxInterval = taxInterval;
            this.taxEtaSeconds = taxEtaSeconds;
            this.buildType = buildType; this.buildProgress = buildProgress;
            this.buildThreshold = buildThreshold; this.buildCost = buildCost;
            this.buildChunkCost = buildChunkCost; this.buildEtaSeconds = buildEtaSeconds;
            this.builtTypes = builtTypes;
            this.harvestProgress = harvestProgress; this.harvestInterval = harvestInterval;
            this.harvestEtaSeconds = harvestEtaSeconds;
            this.popProgress = popProgress; this.popInterval = popInterval; this.popEtaSeconds = popEtaSeconds;
            this.playerFaction = playerFaction;
            this.smith = smith;
        }

        /** Entries in each tier box: index 0 = Jobless, 1..5 = worker lines at that level. */
        public int[] villagersByTier() {
            // Example: jobless 3 and worker lines at levels 1, 1 and 4 give [3, 2, 0, 0, 1, 0].
            int[] c = new int[6];
            c[0] = jobless;
            for (WorkerInfo w : workers) {
                // Each line is one staffed building, so one worker, as the tax counts them; w.count
                // is the line's yield per load, not a head-count.
                // Lines whose level is outside 1..5 are left out of every box.
                if (w.level >= 1 && w.level <= 5) c[w.level]++;
            }
            return c;
        }

        /** The village tax total: sum of each tier's tax rate times its count. */
        public int taxTotal() {
            int[] counts = villagersByTier();
            int total = 0;
            // Example: counts [3, 2, 0, 0, 1, 0] with rates [1, 2, 3, 4, 5, 6] give 3*1 + 2*2 +
            // 1*5 = 12.
            for (int t = 0; t <= 5; t++) total += counts[t] * taxRates[t];
            return total;
        }

        /** Total settled population (civilians + recruits) at this village. */
        public int population() { return civilians + recruits; }

        /** Civilians currently holding a job (the rest are jobless). */
        public int employed() { return Math.max(0, civilians - jobless); }
    }

    /** One recorded battle: opposing faction, who won, each side's losses and committed villages. */
    public static final class BattleInfo {
        /** One village's committed force in a clash (its name + how many it fielded). */
        public static final class Side {
            public final String name;
            public final int committed;
            public Side(String name, int committed) { this.name = name; this.committed = committed; }
        }
        public final String opponent;   // the other faction
        public final boolean attacked;  // was our faction the aggressor
        public final boolean won;
        public final String attackerFaction;   // the attacking faction's name
        public final String defenderFaction;   // the defending faction's name
        /** Losses on each side. */
        public final int attackerLost;
        public final int defenderLost;
        /** Every attacking village + its committed count, and likewise defending. */
        public final List<Side> attackerVillages;
        public final List<Side> defenderVillages;
        public BattleInfo(String opponent, boolean attacked, boolean won,
                          String attackerFaction, String defenderFaction, int attackerLost, int defenderLost,
                          List<Side> attackerVillages, List<Side> defenderVillages) {
            this.opponent = opponent; this.attacked = attacked; this.won = won;
            this.attackerFaction = attackerFaction; this.defenderFaction = defenderFaction;
            this.attackerLost = attackerLost; this.defenderLost = defenderLost;
            this.attackerVillages = attackerVillages; this.defenderVillages = defenderVillages;
        }
    }

    /** One raidable enemy village: id, name, and its owner's faction name. */
    public static final class WarTargetInfo {
        public final UUID villageId;
        public final String villageName;
        public final String factionName;
        public WarTargetInfo(UUID villageId, String villageName, String factionName) {
            this.villageId = villageId; this.villageName = villageName; this.factionName = factionName;
        }
    }

    /** One hireable type: type id + a ready-to-show label + the price. */
    public static final class HireOptionInfo {
        public final String type;
        public final String displayName;
        public final int cost;
        public HireOptionInfo(String type, String displayName, int cost) {
            this.type = type; this.displayName = displayName; this.cost = cost;
        }
    }

    /** One named recruit group + a member count. */
    public static final class CommitGroupInfo {
        public final String name;
        public final int count;
        public CommitGroupInfo(String name, int count) { this.name = name; this.count = count; }
    }

    /** One own village that could support a raid + the recruits it has. */
    public static final class SupportVillageInfo {
        public final UUID id;
        public final String name;
        public final int recruits;
        public SupportVillageInfo(UUID id, String name, int recruits) {
            this.id = id; this.name = name; this.recruits = recruits;
        }
    }

    public final String factionName;
    /**
     * openedIndex selects the entry in this list that the screen was opened on.
     */
    public final List<VillageInfo> villages;
    /** Recent war battles involving this village's faction. */
    public final List<BattleInfo> battleLog;
    /** Raidable enemy villages. */
    public final List<WarTargetInfo> warTargets;
    /** Hireable types (with prices). */
    public final List<HireOptionInfo> hireOptions;
    /** Recruit groups this village's faction owns. */
    public final List<String> groups;
    /** Recruit groups, each with its member count. */
    public final List<CommitGroupInfo> commitGroups;
    /** Other own villages that could support a raid. */
    public final List<SupportVillageInfo> supportVillages;
    /** The active war's stage. */
    public final String warStage;
    /** Seconds left on the war stage cooldown, and the cooldown's full length. */
    public final int warCooldownSeconds;
    public final int warCooldownTotal;
    /** True when this open asks the player to pick which own village defends. */
    public final boolean defendPrompt;
    /** The besieged village's name (the defend prompt's title). */
    public final String defendVillage;
    /** The mod's currency item id. */
    public final String currencyId;
    /** {@code openedIndex} = which entry is the village this screen was opened on. */
    public final int openedIndex;
    /** {@code refresh=true} updates the open screen in place rather than (re)opening it. */
    public final boolean refresh;
    /** Whether the managing player belongs to this village's faction. */
    public final boolean member;

    /**
     * Lists are kept as passed. A copy made by asDefendPrompt therefore shares them with its
     * source.
     */
    public OpenVillageScreenMessage(String factionName, int openedIndex, boolean refresh,
                                    List<VillageInfo> villages, boolean member, List<BattleInfo> battleLog,
                                    List<WarTargetInfo> warTargets, List<HireOptionInfo> hireOptions,
                                    List<String> groups, List<CommitGroupInfo> commitGroups,
                                    List<SupportVillageInfo> supportVillages, String warStage,
                                    int warCooldownSeconds, int warCooldownTotal, boolean defendPrompt,
                                    String defendVillage, String currencyId) {
        this.factionName = factionName;
        this.openedIndex = openedIndex;
        this.refresh = refresh;
        this.villages = villages;
        this.member = member;
        this.battleLog = battleLog;
        this.warTargets = warTargets;
        this.hireOptions = hireOptions;
        this.groups = groups;
        this.commitGroups = commitGroups;
        this.supportVillages = supportVillages;
        this.warStage = warStage;
        this.warCooldownSeconds = warCooldownSeconds;
        this.warCooldownTotal = warCooldownTotal;
        this.defendPrompt = defendPrompt;
        this.defendVillage = defendVillage;
        this.currencyId = currencyId;
    }

    /** A copy of this message flipped into the defend prompt for {@code village}
     *  (the rest of the payload is unchanged). */
    public static OpenVillageScreenMessage asDefendPrompt(OpenVillageScreenMessage m, String village) {
        // Only defendPrompt and defendVillage change. refresh is carried over, so a refresh
        // message stays a refresh, and all lists are shared with m.
        return new OpenVillageScreenMessage(m.factionName, m.openedIndex, m.refresh, m.villages,
                m.member, m.battleLog, m.warTargets, m.hireOptions, m.groups, m.commitGroups,
                m.supportVillages, m.warStage, m.warCooldownSeconds, m.warCooldownTotal, true,
                village, m.currencyId);
    }

    /**
     * The order of writes here is the wire format. decode must read the same fields in the same
     * order, pairing m_130070_ with m_130277_, m_130130_ with m_130242_, m_130077_ with m_130259_
     * and writeInt with readInt. Every list is preceded by its size.
     */
    public static void encode(OpenVillageScreenMessage m, FriendlyByteBuf buf) {
        buf.m_130070_(m.factionName);
        buf.m_130130_(m.openedIndex);
        buf.writeBoolean(m.refresh);
        buf.m_130130_(m.villages.size());
        for (VillageInfo v : m.villages) {
            buf.m_130077_(v.id);
            buf.m_130070_(v.name);
            buf.writeBoolean(v.capital);
            buf.m_130130_(v.civilians);
            buf.m_130130_(v.jobless);
            buf.m_130130_(v.recruits);
            buf.m_130130_(v.capacity);
            buf.m_130130_(v.emeralds);
            buf.m_130130_(v.leather);
            // No count precedes the tax rates, unlike every list below. The reader's fixed 6 is
            // the only framing, so this array's length has to stay 6.
            for (int r : v.taxRates) buf.m_130130_(r);
            buf.m_130130_(v.taxProgress);
            buf.m_130130_(v.taxInterval);
            // taxEtaSeconds is written with writeInt, not m_130130_, and decode reads it with
            // readInt. The two sides have to be changed together.
            buf.writeInt(v.taxEtaSeconds);
            buf.m_130130_(v.workers.size());
            for (WorkerInfo wi : v.workers) {
                buf.m_130070_(wi.job);
                buf.m_130070_(wi.itemId);
                buf.m_130130_(wi.count);
                buf.m_130130_(wi.level);
                buf.m_130130_(wi.xp);
                buf.m_130130_(wi.xpFloor);
                // The only WorkerInfo field written with writeInt; decode reads it back with
                // readInt at the same spot.
                buf.writeInt(wi.xpForNext);
            }
            buf.m_130130_(v.materials.size());
            for (MaterialInfo mi : v.materials) {
                buf.m_130070_(mi.itemId);
                buf.m_130130_(mi.count);
            }
            buf.m_130130_(v.stock.size());
            for (MaterialInfo si : v.stock) {
                buf.m_130070_(si.itemId);
                buf.m_130130_(si.count);
            }
            buf.m_130130_(v.maxTreasury);
            buf.m_130130_(v.workBonus);
            buf.m_130130_(v.roster.size());
            for (RecruitInfo ri : v.roster) {
                buf.m_130070_(ri.typeId);
                buf.m_130130_(ri.level);
                buf.m_130130_(ri.armourIds.length);
                for (String armourId : ri.armourIds) buf.m_130070_(armourId);
                buf.m_130070_(ri.weaponId);
                buf.writeBoolean(ri.leader);
                buf.m_130130_(ri.role);
                // party goes out with writeInt while role uses m_130130_. decode mirrors each
                // choice field by field.
                buf.writeInt(ri.party);
                buf.m_130070_(ri.title);
            }
            buf.m_130070_(v.buildType);
            buf.m_130130_(v.buildProgress);
            buf.m_130130_(v.buildThreshold);
            buf.m_130130_(v.buildCost);
            buf.m_130130_(v.buildChunkCost);
            buf.writeInt(v.buildEtaSeconds);
            buf.m_130130_(v.builtTypes.size());
            for (String bt : v.builtTypes) buf.m_130070_(bt);
            buf.m_130130_(v.harvestProgress);
            buf.m_130130_(v.harvestInterval);
            buf.writeInt(v.harvestEtaSeconds);
            // Smithing status.
            buf.writeBoolean(v.smith.present);
            buf.writeBoolean(v.smith.active);
            buf.m_130130_(v.smith.ticks);
            buf.m_130130_(v.smith.total);
            buf.m_130130_(v.smith.stepTicks);
            buf.m_130130_(v.smith.piece);
            buf.m_130130_(v.smith.leather);
            buf.m_130130_(v.smith.leatherPerSet);
            buf.writeBoolean(v.smith.allArmoured);
            buf.m_130130_(v.popProgress);
            buf.m_130130_(v.popInterval);
            buf.writeInt(v.popEtaSeconds);
            // playerFaction is the last per-village field. member, written once after the loop, is
            // the message-level flag.
            buf.writeBoolean(v.playerFaction);
        }
        // member comes after all villages, so decode can read it only once the village loop has
        // consumed every entry.
        buf.writeBoolean(m.member);
        buf.m_130130_(m.battleLog.size());
        for (BattleInfo bi : m.battleLog) {
            buf.m_130070_(bi.opponent);
            buf.writeBoolean(bi.attacked);
            buf.writeBoolean(bi.won);
            buf.m_130070_(bi.attackerFaction);
            buf.m_130070_(bi.defenderFaction);
            buf.m_130130_(bi.attackerLost);
            buf.m_130130_(bi.defenderLost);
            buf.m_130130_(bi.attackerVillages.size());
            for (BattleInfo.Side s : bi.attackerVillages) { buf.m_130070_(s.name); buf.m_130130_(s.committed); }
            buf.m_130130_(bi.defenderVillages.size());
            for (BattleInfo.Side s : bi.defenderVillages) { buf.m_130070_(s.name); buf.m_130130_(s.committed); }
        }
        buf.m_130130_(m.warTargets.size());
        for (WarTargetInfo wt : m.warTargets) {
            buf.m_130077_(wt.villageId);
            buf.m_130070_(wt.villageName);
            buf.m_130070_(wt.factionName);
        }
        buf.m_130130_(m.hireOptions.size());
        for (HireOptionInfo ho : m.hireOptions) {
            buf.m_130070_(ho.type);
            buf.m_130070_(ho.displayName);
            buf.m_130130_(ho.cost);
        }
        buf.m_130130_(m.groups.size());
        for (String g : m.groups) buf.m_130070_(g);
        buf.m_130130_(m.commitGroups.size());
        for (CommitGroupInfo cg : m.commitGroups) {
            buf.m_130070_(cg.name);
            buf.m_130130_(cg.count);
        }
        buf.m_130130_(m.supportVillages.size());
        for (SupportVillageInfo sv : m.supportVillages) {
            buf.m_130077_(sv.id);
            buf.m_130070_(sv.name);
            buf.m_130130_(sv.recruits);
        }
        buf.m_130070_(m.warStage);
        buf.m_130130_(m.warCooldownSeconds);
        buf.m_130130_(m.warCooldownTotal);
        buf.writeBoolean(m.defendPrompt);
        // Written whether or not defendPrompt is set, so decode always reads a string here.
        buf.m_130070_(m.defendVillage);
        buf.m_130070_(m.currencyId);
    }

    /**
     * Mirrors encode read for read. Each list is rebuilt from the count sent ahead of it, so a
     * count of 0 gives an empty list.
     */
    public static OpenVillageScreenMessage decode(FriendlyByteBuf buf) {
        String factionName = buf.m_130277_();
        int openedIndex = buf.m_130242_();
        boolean refresh = buf.readBoolean();
        int n = buf.m_130242_();
        // The initial capacity comes straight from the count read off the stream.
        List<VillageInfo> villages = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130277_();
            boolean capital = buf.readBoolean();
            int civilians = buf.m_130242_();
            int jobless = buf.m_130242_();
            int recruits = buf.m_130242_();
            int capacity = buf.m_130242_();
            int emeralds = buf.m_130242_();
            int leather = buf.m_130242_();
            int[] taxRates = new int[6];
            for (int r = 0; r < 6; r++) taxRates[r] = buf.m_130242_();
            int taxProgress = buf.m_130242_();
            int taxInterval = buf.m_130242_();
            int taxEta = buf.readInt();
            int wn = buf.m_130242_();
            List<WorkerInfo> workers = new ArrayList<>(wn);
            for (int w = 0; w < wn; w++) {
                String wj = buf.m_130277_();
                String wi = buf.m_130277_();
                int wc = buf.m_130242_();
                int wl = buf.m_130242_();
                int wx = buf.m_130242_();
                int wfl = buf.m_130242_();
                int wnx = buf.readInt();
                workers.add(new WorkerInfo(wj, wi, wc, wl, wx, wfl, wnx));
            }
            int mn = buf.m_130242_();
            List<MaterialInfo> materials = new ArrayList<>(mn);
            for (int mi = 0; mi < mn; mi++) {
                // Java evaluates arguments left to right, so the item id is read before the count,
                // matching encode.
                materials.add(new MaterialInfo(buf.m_130277_(), buf.m_130242_()));
            }
            int sn = buf.m_130242_();
            List<MaterialInfo> stock = new ArrayList<>(sn);
            for (int si = 0; si < sn; si++) {
                stock.add(new MaterialInfo(buf.m_130277_(), buf.m_130242_()));
            }
            int maxTreasury = buf.m_130242_();
            int workBonus = buf.m_130242_();
            int rn = buf.m_130242_();
            List<RecruitInfo> roster = new ArrayList<>(rn);
            for (int ri = 0; ri < rn; ri++) {
                String typeId = buf.m_130277_();
                int level = buf.m_130242_();
                int an = buf.m_130242_();
                String[] armour = new String[an];
                // Reads exactly the count sent before the armour ids, matching encode's
                // length-first write.
                for (int ai = 0; ai < an; ai++) armour[ai] = buf.m_130277_();
                String weapon = buf.m_130277_();
                boolean leader = buf.readBoolean();
                int role = buf.m_130242_();
                int party = buf.readInt();
                String title = buf.m_130277_();
                roster.add(new RecruitInfo(typeId, level, armour, weapon, leader, role, party, title));
            }
            String buildType = buf.m_130277_();
            int buildProgress = buf.m_130242_();
            int buildThreshold = buf.m_130242_();
            int buildCost = buf.m_130242_();
            int buildChunkCost = buf.m_130242_();
            int buildEtaSeconds = buf.readInt();
            int btn = buf.m_130242_();
            List<String> builtTypes = new ArrayList<>(btn);
            for (int bi = 0; bi < btn; bi++) builtTypes.add(buf.m_130277_());
            int harvestProgress = buf.m_130242_();
            int harvestInterval = buf.m_130242_();
            int harvestEtaSeconds = buf.readInt();
            // The nine reads happen in the stream's order because Java evaluates arguments left to
            // right. That order matches SmithInfo's parameters: present, active, ticks, total,
            // stepTicks, piece, leather, leatherPerSet, allArmoured. Reordering the parameters or
            // these calls breaks the match.
            SmithInfo smith = new SmithInfo(buf.readBoolean(), buf.readBoolean(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
            int popProgress = buf.m_130242_();
            int popInterval = buf.m_130242_();
            int popEtaSeconds = buf.readInt();
            boolean playerFaction = buf.readBoolean();
            // The arguments follow the constructor's order, not the read order. Taxes are read
            // before workers but passed after roster, and smith is read before the population
            // fields but passed last.
            villages.add(new VillageInfo(id, name, capital, civilians, jobless, recruits, capacity, emeralds, leather, workers,
                    materials, stock, maxTreasury, workBonus, roster, taxRates, taxProgress, taxInterval, taxEta, buildType, buildProgress,
                    buildThreshold, buildCost, buildChunkCost, buildEtaSeconds, builtTypes,
                    harvestProgress, harvestInterval, harvestEtaSeconds, popProgress, popInterval, popEtaSeconds, playerFaction, smith));
        }
        boolean member = buf.readBoolean();
        int bn = buf.m_130242_();
        List<BattleInfo> battleLog = new ArrayList<>(bn);
        for (int i = 0; i < bn; i++) {
            String opponent = buf.m_130277_();
            boolean attacked = buf.readBoolean();
            boolean won = buf.readBoolean();
            String attackerFaction = buf.m_130277_();
            String defenderFaction = buf.m_130277_();
            int attackerLost = buf.m_130242_();
            int defenderLost = buf.m_130242_();
            int ac = buf.m_130242_();
            List<BattleInfo.Side> attackerVillages = new ArrayList<>(ac);
            // As with materials, the name is read before the committed count only because of
            // left-to-right argument evaluation.
            for (int k = 0; k < ac; k++) attackerVillages.add(new BattleInfo.Side(buf.m_130277_(), buf.m_130242_()));
            int dc = buf.m_130242_();
            List<BattleInfo.Side> defenderVillages = new ArrayList<>(dc);
            for (int k = 0; k < dc; k++) defenderVillages.add(new BattleInfo.Side(buf.m_130277_(), buf.m_130242_()));
            battleLog.add(new BattleInfo(opponent, attacked, won, attackerFaction, defenderFaction, attackerLost, defenderLost,
                    attackerVillages, defenderVillages));
        }
        int tn = buf.m_130242_();
        List<WarTargetInfo> warTargets = new ArrayList<>(tn);
        for (int i = 0; i < tn; i++) {
            // The UUID, the village name and then the faction name, in that order. This mirrors
            // encode through left-to-right argument evaluation.
            warTargets.add(new WarTargetInfo(buf.m_130259_(), buf.m_130277_(), buf.m_130277_()));
        }
        int hn = buf.m_130242_();
        List<HireOptionInfo> hireOptions = new ArrayList<>(hn);
        for (int i = 0; i < hn; i++) {
            hireOptions.add(new HireOptionInfo(buf.m_130277_(), buf.m_130277_(), buf.m_130242_()));
        }
        int gn = buf.m_130242_();
        List<String> groups = new ArrayList<>(gn);
        for (int i = 0; i < gn; i++) groups.add(buf.m_130277_());
        int cn = buf.m_130242_();
        List<CommitGroupInfo> commitGroups = new ArrayList<>(cn);
        for (int i = 0; i < cn; i++) commitGroups.add(new CommitGroupInfo(buf.m_130277_(), buf.m_130242_()));
        int svn = buf.m_130242_();
        List<SupportVillageInfo> supportVillages = new ArrayList<>(svn);
        for (int i = 0; i < svn; i++) {
            // The UUID, then the name, then the recruit count, in encode's order through
            // left-to-right argument evaluation.
            supportVillages.add(new SupportVillageInfo(buf.m_130259_(), buf.m_130277_(), buf.m_130242_()));
        }
        String warStage = buf.m_130277_();
        int warCooldownSeconds = buf.m_130242_();
        int warCooldownTotal = buf.m_130242_();
        boolean defendPrompt = buf.readBoolean();
        String defendVillage = buf.m_130277_();
        String currencyId = buf.m_130277_();
        return new OpenVillageScreenMessage(factionName, openedIndex, refresh, villages, member, battleLog, warTargets, hireOptions,
                groups, commitGroups, supportVillages, warStage, warCooldownSeconds, warCooldownTotal, defendPrompt,
                defendVillage, currencyId);
    }

    /**
     * Runs the screen change as queued work on the receiving side rather than inline in the
     * network callback.
     */
    public static void handle(OpenVillageScreenMessage m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Anywhere but the client dist the queued task does nothing, so ClientHooks is called
            // only on a client.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                // refresh=true updates the screen already open, and false opens it. Which one runs
                // depends only on the flag the sender set.
                if (m.refresh) ClientHooks.updateVillageScreen(m);
                else ClientHooks.openVillageScreen(m);
            }
        });
        // Marked handled in every case, including when the dist check skips the work.
        context.setPacketHandled(true);
    }
}
