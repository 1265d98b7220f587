package com.prinevex.recruitsvillages.war;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.compat.CorpseCompat;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.RecruitUnit;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.materialize.LeaderAI;
import com.prinevex.recruitsvillages.materialize.LiveEffects;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.materialize.Mounts;
import com.prinevex.recruitsvillages.materialize.SafeSpawn;
import com.prinevex.recruitsvillages.materialize.Shields;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Currency;
import com.prinevex.recruitsvillages.sim.Population;
import com.prinevex.recruitsvillages.sim.Stores;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wars between villages, fought as a <em>live battle</em> when players are near and
 * resolved abstractly otherwise.
 *
 * <p><b>Declaring war</b> opens a brief
 * {@linkplain RecruitsVillagesConfig#ACCEPT_WINDOW_SECONDS accept window} in which
 * the attacker's online members choose (click to join) whether to deploy with the
 * army. When it closes, the field is built:
 * <ul>
 *   <li>every attacking village fields its
 *       {@linkplain RecruitsVillagesConfig#COMMITTED_FRACTION committed fraction} of
 *       recruits, and those who answered "Yes" are teleported to the field with
 *       their own recruits;</li>
 *   <li>the contested village is materialized, and the defending faction's other
 *       villages send reinforcements.</li>
 * </ul>
 *
 * <p>The war then resolves on the <em>actual entities</em>: a recruit killed in the
 * ranks leaves the war ({@link #onRecruitDeath}); a fallen player is out. An
 * attacking field that drops below the retreat threshold, is wiped out, or runs out
 * the {@linkplain RecruitsVillagesConfig#WAR_TIMEOUT_SECONDS war timeout} is
 * repelled. A claim won by the attacker's capital triggers {@link #onSiegeSuccess}
 * and occupies the village.
 *
 * <p>Multiple wars may run at once.
 */
public final class WarManager {

    /** State of one war, from declaration to its end. */
    private static final class War {
        /**
         * The declaring village, not necessarily the capital. Its name is never shown; the
         * capital's is.
         */
        final UUID attacker;
        /**
         * A conquest is credited to the war whose attacker capital's team owns the claim.
         */
        final UUID attackerCapital;
        /** Villages of the attacking faction. */
        final Set<UUID> attackerVillages = new HashSet<>();
        final UUID defender;
        /** Villages of the defending faction; those other than the contested one send reinforcements. */
        final Set<UUID> defenderVillages = new HashSet<>();
        /** Entity ids still in the attacking field. */
        final Set<UUID> attackerForce = new HashSet<>();
        /**
         * The recruits each attacker village committed to the field. On conquest each
         * village leaves a fraction of its own survivors as a garrison, per
         * {@link RecruitsVillagesConfig#CONQUEST_GARRISON_FRACTION}; the rest head home.
         */
        final Map<UUID, Set<UUID>> committedByVillage = new HashMap<>();
        /** Each attacker village's recruits called up at declaration, fielded first when the battle starts. */
        final Map<UUID, Set<UUID>> musterByVillage = new HashMap<>();
        /** Entity ids still defending. */
        final Set<UUID> defenderForce = new HashSet<>();
        /** The reinforcements each non-contested defending village sent. */
        final Map<UUID, Set<UUID>> reinforcementsByVillage = new HashMap<>();
        /**
         * Every defending village's fighters, the contested one included, for the
         * battle record. Unlike {@link #defenderForce} it never shrinks.
         */
        final Map<UUID, Set<UUID>> defenderByVillage = new HashMap<>();
        /** Player participants (by UUID) still in the field. */
        final Set<UUID> participants = new HashSet<>();
        /** Entity ids of the players' own recruits in the field, for recall. */
        final Set<UUID> personalForce = new HashSet<>();
        /** Players who joined the defence. */
        final Set<UUID> defenceParticipants = new HashSet<>();
        /** Their recruits, for recall. */
        final Set<UUID> defencePersonalForce = new HashSet<>();
        /** When {@link #restrictGroups} is set, only these recruit groups go to war. */
        final Set<UUID> committedGroups = new HashSet<>();
        /**
         * This applies only to players' personal recruits. Village levies ignore the group list.
         */
        boolean restrictGroups;
        /** When {@link #restrictSupport} is set, only these attacker villages send troops. */
        final Set<UUID> supportVillages = new HashSet<>();
        /**
         * This limits the muster and the attacking field, but never the defending reinforcements.
         */
        boolean restrictSupport;
        /**
         * This player, if online, receives the conquest loot and the garrison offer.
         */
        @Nullable UUID initiator;
        @Nullable BlockPos battlePos;
        /**
         * The accept window's end. It is used only while the war is pending.
         */
        long deadlineMillis;
        /**
         * False during the accept window and true once the field is built. Adopted wars start out
         * true.
         */
        boolean active;
        /** When the timeout clock started; reset while an undeclared siege is still running. */
        long activeSinceMillis;
        /** True for a war adopted from a siege started outside a declared war. */
        boolean undeclared;

        War(UUID attacker, UUID attackerCapital, UUID defender, @Nullable UUID initiator) {
            this.attacker = attacker;
            this.attackerCapital = attackerCapital;
            this.defender = defender;
            this.initiator = initiator;
        }
    }

    /**
     * Both pending and active wars are listed, and a war leaves the list when it ends or is
     * dropped at the window's close.
     */
    private static final List<War> WARS = new ArrayList<>();
    /**
     * This maps a recruit entity id to the war it is fighting. Entries are removed on death, when
     * the entity is pruned and when the war ends.
     */
    private static final Map<UUID, War> ENTITY_WAR = new HashMap<>();
    /** Recruit entity id → the war it has been mustered for but is not yet fighting.
     *  Cleared when the field is built or the war ends. */
    private static final Map<UUID, War> ENTITY_MUSTER = new HashMap<>();
    /** Tick counter for the fixed-rate siege-bar resync in {@link #tick}. */
    private static int siegeSyncCounter;
    private static final List<AbstractSiege> ABSTRACT_SIEGES = new ArrayList<>();

    /** A siege fought out by numbers while no player is near; starting head-counts kept for the record. */
    private static final class AbstractSiege {
        final UUID attackerId;
        final UUID defenderId;
        /**
         * The recruit counts at the siege's start. Losses are later recorded as the start minus
         * the current recruit count.
         */
        final int aStart;
        final int dStart;

        AbstractSiege(UUID attackerId, UUID defenderId, int aStart, int dStart) {
            this.attackerId = attackerId;
            this.defenderId = defenderId;
            this.aStart = aStart;
            this.dStart = dStart;
        }
    }

    /** Capital id → time its declare cooldown ends. */
    private static final Map<UUID, Long> DECLARE_COOLDOWNS = new HashMap<>();

    /** A village can wage war only if it has at least this many recruits. */
    public static int minWarRecruits() { return RecruitsVillagesConfig.WAR_MIN_RECRUITS.get(); }

    public static boolean canWageWar(FactionData village) {
        return village.getRecruitCount() >= minWarRecruits();
    }

    /** Is this village the defender of an active war or an abstract siege? */
    public static boolean isBesieged(UUID villageId) {
        for (War w : WARS) {
            // A pending war does not count as besieging. isAtWar does count pending wars.
            if (w.active && w.defender.equals(villageId)) return true;
        }
        for (AbstractSiege s : ABSTRACT_SIEGES) {
            if (s.defenderId.equals(villageId)) return true;
        }
        return false;
    }

    /** Is this village on either side of any war or abstract siege? */
    public static boolean isAtWar(UUID villageId) {
        for (War w : WARS) {
            // A village is at war from the declaration on, on either side, so a second declaration
            // is refused during the accept window too.
            if (w.defender.equals(villageId) || w.attackerVillages.contains(villageId)
                    || w.defenderVillages.contains(villageId)) {
                return true;
            }
        }
        for (AbstractSiege s : ABSTRACT_SIEGES) {
            if (s.attackerId.equals(villageId) || s.defenderId.equals(villageId)) return true;
        }
        return false;
    }

    /**
     * @return an active war's deployment binding for {@code villageId}: the contested
     *         village's centre, and the recruit ids it committed (as an attacker) or
     *         sent (as a reinforcing defender); {@code null} when it is not fighting.
     */
    @Nullable
    public static DeployBinding deployBinding(ServerLevel level, UUID villageId) {
        // The first active war that lists the village decides its binding.
        for (War w : WARS) {
            if (!w.active) continue;
            FactionData contested = data(level).getFaction(w.defender);
            if (contested == null) continue;
            if (w.attackerVillages.contains(villageId)) {
                return new DeployBinding(contested.getCenterPos(),
                        new HashSet<>(w.committedByVillage.getOrDefault(villageId, Set.of())));
            }
            // A reinforcing village, not the contested one itself.
            if (w.defenderVillages.contains(villageId) && !villageId.equals(w.defender)) {
                return new DeployBinding(contested.getCenterPos(),
                        new HashSet<>(w.reinforcementsByVillage.getOrDefault(villageId, Set.of())));
            }
        }
        return null;
    }

    /** Where an active war sends a village's fighters, and which entities go. */
    public record DeployBinding(BlockPos holdCenter, Set<UUID> committed) {}

    /**
     * Calls up each materialized attacker village's committed fraction at declaration,
     * so the same recruits are fielded first when the accept window closes
     * ({@link #startBattle}).
     */
    private static void musterAttackers(ServerLevel level, War war) {
        double frac = RecruitsVillagesConfig.COMMITTED_FRACTION.get();
        for (UUID villageId : war.attackerVillages) {
            FactionData village = data(level).getFaction(villageId);
            // Only materialized villages have entities to call up. The others are fielded from
            // scratch in startBattle.
            if (village == null || !MaterializationManager.isMaterialized(villageId) || !canWageWar(village)) {
                continue;
            }
            // Restricted wars field only the chosen villages.
            if (war.restrictSupport && !war.supportVillages.contains(villageId)) continue;
            List<AbstractRecruitEntity> present = factionRecruits(level, village);
            floatLeaderFirst(village, present);
            // Rounded up, as in startBattle, so both call up the same head-count. The leader,
            // floated to the front, is always among those called.
            int called = (int) Math.ceil(present.size() * frac);
            Set<UUID> muster = war.musterByVillage.computeIfAbsent(villageId, k -> new HashSet<>());
            for (int i = 0; i < present.size() && i < called; i++) {
                UUID id = present.get(i).m_20148_();
                muster.add(id);
                ENTITY_MUSTER.put(id, war);
            }
        }
    }

    /** Is this recruit called up for a war that has not started yet? */
    public static boolean isMustered(UUID entityId) {
        War w = ENTITY_MUSTER.get(entityId);
        // A muster counts only for a pending war still listed. A war that started or ended no
        // longer holds its recruits.
        return w != null && !w.active && WARS.contains(w);
    }

    /** Drop every muster — the field formed (or the war dissolved) and the call is spent. */
    private static void clearMuster(War war) {
        for (Set<UUID> muster : war.musterByVillage.values()) muster.forEach(ENTITY_MUSTER::remove);
        war.musterByVillage.clear();
    }

    /**
     * When an active war involving this village has no player near any of its
     * villages: ends it, dematerializes the involved villages and settles the war
     * abstractly on the survivors.
     */
    public static void settleDematerializedSiege(ServerLevel level, UUID villageId) {
        War war = activeWarInvolving(villageId);
        if (war == null || anyPlayerNearWar(level, war)) return;
        FactionData attacker = data(level).getFaction(war.attacker);
        FactionData defender = data(level).getFaction(war.defender);
        Set<UUID> involved = new HashSet<>();
        involved.add(war.defender);
        involved.addAll(war.attackerVillages);
        involved.addAll(war.defenderVillages);
        // The involved set is built and both villages are read first, while the war still names
        // them.
        endWar(level, war);
        for (UUID id : involved) {
            FactionData v = data(level).getFaction(id);
            if (v != null && MaterializationManager.isMaterialized(id)) {
                MaterializationManager.dematerialize(v);
            }
        }
        // When either side has gone missing, the war ends without any settlement.
        if (attacker != null && defender != null) {
            RecruitsVillages.LOGGER.info(
                    "A siege left render distance \u2014 settling '{}' vs '{}' by math on the survivors",
                    data(level).getCapital(attacker).getName(), defender.getName());
            resolveAbstract(level, attacker, defender);
        }
    }

    /** The active war involving a village, attacker- or defender-side. */
    @Nullable
    private static War activeWarInvolving(UUID villageId) {
        for (War w : WARS) {
            if (w.active && (w.defender.equals(villageId)
                    || w.attackerVillages.contains(villageId)
                    || w.defenderVillages.contains(villageId))) {
                return w;
            }
        }
        return null;
    }

    /** Is any player within materialize range (plus buffer) of any village in the war? */
    private static boolean anyPlayerNearWar(ServerLevel level, War war) {
        Set<UUID> involved = new HashSet<>();
        involved.add(war.defender);
        involved.addAll(war.attackerVillages);
        involved.addAll(war.defenderVillages);
        // The buffer widens the check beyond materialize range. A siege is settled by numbers only
        // once every player is that far out. Example: radius 96 plus buffer 32 gives 128, compared
        // squared as 16384.
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get()
                + RecruitsVillagesConfig.DEMATERIALIZE_BUFFER.get();
        double rSq = r * r;
        for (UUID id : involved) {
            FactionData v = data(level).getFaction(id);
            if (v == null) continue;
            BlockPos c = v.getCenterPos();
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_20275_(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 0.5) <= rSq) return true;
            }
        }
        return false;
    }

    /**
     * Declares war with the whole faction and every recruit group.
     *
     * @return whether the declaration went through.
     */
    public static boolean declareWar(ServerLevel level, FactionData attacker,
                                     FactionData defender, @Nullable ServerPlayer initiator) {
        return declareWar(level, attacker, defender, initiator, null, null);
    }

    /**
     * Declares war, optionally committing only some recruit groups and some supporting
     * villages. {@code null} means no restriction.
     *
     * @return whether the declaration went through.
     */
    public static boolean declareWar(ServerLevel level, FactionData attacker,
                                     FactionData defender, @Nullable ServerPlayer initiator,
                                     @Nullable Set<UUID> committedGroups,
                                     @Nullable Set<UUID> supportVillages) {
        if (attacker.getId().equals(defender.getId())) return false;
        FactionData attackerCapital = data(level).getCapital(attacker);
        // A village of the attacker's own faction is never a target.
        if (defender.getFactionId().equals(attackerCapital.getId())) return false;
        // One war per village: refuse while either side is already fighting.
        if (isAtWar(attacker.getId()) || isAtWar(defender.getId())) return false;
        // Player factions may declare whatever their recruit count. AI villages need
        // minWarRecruits.
        if (!attacker.isPlayerFaction() && !canWageWar(attacker)) return false;
        // Player factions are never attacked.
        if (defender.isPlayerFaction()) return false;
        // AI declarations always respect the post-war cooldown; player ones per config.
        boolean respectCooldown = initiator == null
                || RecruitsVillagesConfig.PLAYER_WAR_RESPECTS_COOLDOWN.get();
        if (respectCooldown && onDeclareCooldown(level, attacker)) {
            if (initiator != null) {
                initiator.m_213846_(Component
                        .m_237113_("Your faction is still regrouping from its last war \u2014 you can't declare another yet.")
                        .m_130940_(ChatFormatting.YELLOW));
            }
            return false;
        }
        // The diplomacy manager is needed when the battle starts, so without it no war is
        // declared.
        if (FactionEvents.recruitsDiplomacyManager == null) return false;

        RecruitsFactionBridge.ensureFaction(level, attacker);
        RecruitsFactionBridge.ensureFaction(level, defender);

        War war = new War(attacker.getId(), attackerCapital.getId(), defender.getId(),
                initiator == null ? null : initiator.m_20148_());
        for (FactionData v : data(level).getFactionVillages(attacker)) {
            war.attackerVillages.add(v.getId());
        }
        for (FactionData v : data(level).getFactionVillages(defender)) {
            war.defenderVillages.add(v.getId());
        }
        if (committedGroups != null) {
            war.committedGroups.addAll(committedGroups);
            war.restrictGroups = true;
        }
        if (supportVillages != null) {
            war.supportVillages.addAll(supportVillages);
            war.restrictSupport = true;
        }

        // Provisional battlefield; reset when the battle starts.
        war.battlePos = BlockPos.m_274446_(
                SafeSpawn.around(level, anchorOf(defender), 0, 1));
        war.deadlineMillis = System.currentTimeMillis()
                + RecruitsVillagesConfig.ACCEPT_WINDOW_SECONDS.get() * 1000L;
        // The declaring player is counted as accepted without clicking.
        if (initiator != null) war.participants.add(initiator.m_20148_());

        // The war is listed before the muster because isMustered only honours wars still in WARS.
        WARS.add(war);
        // Call up the attacker levy now; it is fielded when the window closes.
        musterAttackers(level, war);
        announce(level, attacker, defender);
        promptMembers(level, attacker, defender);
        // Offer the defending faction's members a way to join the defence.
        promptDefenders(level, defender);
        LiveEffects.ringTownHallBell(level, defender.getCenterPos());
        return true;
    }

    /**
     * The interactive half of the accept window: each online member of the attacking
     * faction runs {@code /rvwar accept} or {@code /rvwar decline} (the [Yes]/[No]
     * clickables). No answer = not deployed.
     */
    private static void promptMembers(ServerLevel level, FactionData attacker, FactionData defender) {
        if (FactionEvents.recruitsFactionManager == null) return;
        int seconds = RecruitsVillagesConfig.ACCEPT_WINDOW_SECONDS.get();
        Component yes = Component.m_237113_("[Yes]").m_130938_(s -> s
                .m_131140_(ChatFormatting.GREEN)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rvwar accept"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Deploy with your army when the timer ends"))));
        Component no = Component.m_237113_("[No]").m_130938_(s -> s
                .m_131140_(ChatFormatting.RED)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rvwar decline"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Sit this one out"))));
        Component prompt = Component.m_237113_("Your army goes to war with " + defender.getName()
                + " in " + seconds + "s. Join? ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(yes).m_7220_(Component.m_237113_(" ")).m_7220_(no);
        for (ServerPlayer member : FactionEvents.recruitsFactionManager
                .getPlayersInTeam(attacker.getStringID(), level)) {
            member.m_213846_(prompt);
        }
    }

    /** The defenders' prompt: a click to teleport to the attacked village and help defend it. */
    private static void promptDefenders(ServerLevel level, FactionData defenderVillage) {
        if (FactionEvents.recruitsFactionManager == null) return;
        Component help = Component.m_237113_("[Help defend]").m_130938_(s -> s
                .m_131140_(ChatFormatting.AQUA)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rvwar defend"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Teleport to " + defenderVillage.getName()
                                + " and help defend it"))));
        Component prompt = Component.m_237113_(defenderVillage.getName() + " is under attack! ")
                .m_130940_(ChatFormatting.RED).m_7220_(help);
        for (ServerPlayer member : FactionEvents.recruitsFactionManager
                .getPlayersInTeam(defenderVillage.getStringID(), level)) {
            member.m_213846_(prompt);
        }
    }

    /** The first war whose contested village belongs to the player's team, or {@code null}. */
    @Nullable
    private static War defendableWarFor(ServerLevel level, ServerPlayer player) {
        // A player without a team, or with an empty team name, can defend nothing.
        String team = player.m_5647_() == null ? null : player.m_5647_().m_5758_();
        if (team == null || team.isEmpty()) return null;
        // Pending wars are matched too, so the defence can be joined during the accept window.
        for (War w : WARS) {
            FactionData defVillage = data(level).getFaction(w.defender);
            if (defVillage != null && team.equals(defVillage.getStringID())) return w;
        }
        return null;
    }

    /** The attacked village the player can defend, or {@code null}. */
    @Nullable
    public static FactionData defendingVillage(ServerLevel level, ServerPlayer player) {
        War war = defendableWarFor(level, player);
        return war == null ? null : data(level).getFaction(war.defender);
    }

    /**
     * Teleports the player and their own recruits to the attacked village to defend it.
     *
     * @return 1 joined, 0 nothing to defend, 2 the player belongs to a player faction
     */
    public static int requestDefend(ServerLevel level, ServerPlayer player) {
        War war = defendableWarFor(level, player);
        if (war == null) return 0;
        FactionData faction = PlayerFactionService.factionOfPlayer(level, player);
        // Members of a player faction are refused with code 2. The group-restricted join below
        // makes no such check.
        if (faction != null && faction.isPlayerFaction()) return 2;
        joinDefense(level, player, war, null);
        return 1;
    }

    /** Joins the defence with only the recruits whose group is in {@code groups}. */
    public static boolean joinDefenseWithGroups(ServerLevel level, ServerPlayer player,
                                                Set<UUID> groups) {
        War war = defendableWarFor(level, player);
        if (war == null) return false;
        joinDefense(level, player, war, groups);
        return true;
    }

    /**
     * The defence muster, shared by the prompt's [Help defend] and the group-restricted
     * join. {@code groups} selects which recruit groups answer ({@code null} = all).
     */
    private static void joinDefense(ServerLevel level, ServerPlayer player, War war,
                                    @Nullable Set<UUID> groups) {
        FactionData defVillage = data(level).getFaction(war.defender);
        if (defVillage == null) return;

        MaterializationManager.materialize(level, defVillage);
        BlockPos hall = anchorOf(defVillage);

        List<AbstractRecruitEntity> troops = personalRecruits(level, player);
        war.defenceParticipants.add(player.m_20148_());
        // Teleport the player to the hall, then the troops around it.
        Vec3 pp = SafeSpawn.around(level, hall, 0, 2);
        player.m_8999_(level, pp.f_82479_, pp.f_82480_, pp.f_82481_, player.m_146908_(), player.m_146909_());
        // (2r + 1) chunks * 16 / 2: half the side of the square claim in blocks. For r = 2 that is
        // 40. The same formula is used for every war leash below.
        int claimRadius = (RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get() * 2 + 1) * 8;
        int slot = 1;
        int deployed = 0;
        for (AbstractRecruitEntity r : troops) {
            // The group filter only skips recruits. Everyone found still counts toward deployed
            // only if moved.
            if (groups != null && !inGroupSet(r, groups)) continue;
            Vec3 pos = SafeSpawn.around(level, hall, slot++, slot + 1);
            r.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            Mounts.follow(level, r);
            war.defencePersonalForce.add(r.m_20148_());
            // Tracked so the war-end recall clears their war state.
            war.defenderForce.add(r.m_20148_());
            ENTITY_WAR.put(r.m_20148_(), war);
            r.m_21446_(hall, claimRadius);
            r.setMovePos(hall);
            r.setShouldMovePos(true);
            deployed++;
        }
        player.m_213846_(Component
                .m_237113_("You joined the defence of " + defVillage.getName()
                        + " with " + deployed + " troop(s)!")
                .m_130940_(ChatFormatting.AQUA));
    }

    /** True when this recruit's group-UUID is in the chosen set. */
    private static boolean inGroupSet(AbstractRecruitEntity recruit, Set<UUID> groups) {
        return recruit.getGroupUUID().map(groups::contains).orElse(false);
    }

    /** Pending teleport-home offer for a player after a war ends. */
    private record TpHomeOffer(BlockPos home, List<UUID> recruitIds, long expiryMillis) {}

    private static final Map<UUID, TpHomeOffer> PENDING_TPHOME = new HashMap<>();

    /**
     * Offers the war's participants and defenders a teleport home with their own
     * recruits.
     */
    private static void promptRecall(ServerLevel level, War war) {
        // Attacker side.
        FactionData attackerVillage = data(level).getFaction(war.attacker);
        BlockPos attackerHome = attackerVillage != null ? anchorOf(attackerVillage) : null;
        // On the attacker side the declaring village's anchor is used both as the shared home and
        // as the fallback.
        promptRecallSide(level, war.participants, war.personalForce, attackerHome, attackerHome);

        // Defender side.
        FactionData defVillage = data(level).getFaction(war.defender);
        BlockPos defenderFallback = defVillage != null ? anchorOf(defVillage) : null;
        // On the defender side each player is offered their own faction's home, and recruits left
        // over go to the contested village's anchor.
        promptRecallSide(level, war.defenceParticipants, war.defencePersonalForce,
                null, defenderFallback);
    }

    /**
     * The shared recall body for one side of a war. {@code sharedHome} forces a
     * single destination for every participant (the attacker side); {@code null}
     * resolves each from the player's own faction ({@link #ownerHome}). Recruits
     * whose owner got no offer are sent to {@code fallbackHome}.
     */
    private static void promptRecallSide(ServerLevel level, Set<UUID> participants,
                                         Set<UUID> personalForce,
                                         @Nullable BlockPos sharedHome,
                                         @Nullable BlockPos fallbackHome) {
        Set<UUID> offeredOwners = new HashSet<>();
        for (UUID pid : participants) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(pid);
            if (p == null) continue;
            BlockPos home = sharedHome != null ? sharedHome : ownerHome(level, p);
            if (home == null) continue;
            offeredOwners.add(pid);
            List<UUID> mine = new ArrayList<>();
            for (UUID rid : personalForce) {
                if (level.m_8791_(rid) instanceof AbstractRecruitEntity r
                        && r.m_6084_() && r.getOwnerUUID() != null
                        && r.getOwnerUUID().equals(pid)) {
                    mine.add(rid);
                }
            }
            // The offer lasts five minutes. After that, a Yes does nothing, and the recruits
            // listed in it stay where they are.
            PENDING_TPHOME.put(pid, new TpHomeOffer(home, mine,
                    System.currentTimeMillis() + 5 * 60_000L));
            promptTeleportHome(p);
        }
        // Load the fallback chunk before sending the remaining recruits there.
        if (fallbackHome != null) {
            level.m_6325_(fallbackHome.m_123341_() >> 4, fallbackHome.m_123343_() >> 4);
        }
        int slot = 0;
        for (UUID rid : personalForce) {
            if (level.m_8791_(rid) instanceof AbstractRecruitEntity r && r.m_6084_()) {
                UUID owner = r.getOwnerUUID();
                // Recruits whose owner is offline or has no home got no offer, and they go to the
                // fallback instead. Without a fallback they stay on the field and keep their war
                // state.
                if (owner != null && offeredOwners.contains(owner)) continue;
                if (fallbackHome != null) teleportRecruitHome(level, r, fallbackHome, slot++);
            }
        }
    }

    /** Sends the Yes/No teleport-home prompt to a player. */
    private static void promptTeleportHome(ServerPlayer p) {
        Component yes = Component.m_237113_("[Yes]").m_130938_(s -> s
                .m_131140_(ChatFormatting.GREEN)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rvtphome yes"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Teleport you and your troops home"))));
        Component no = Component.m_237113_("[No]").m_130938_(s -> s
                .m_131140_(ChatFormatting.RED)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rvtphome no"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Stay here with your troops"))));
        p.m_213846_(Component.m_237113_(
                "Would you like to teleport back to your home faction? ")
                .m_130940_(ChatFormatting.GOLD).m_7220_(yes).m_7220_(Component.m_237113_(" ")).m_7220_(no));
    }

    /** A player's home is their faction's anchor. */
    @Nullable
    private static BlockPos ownerHome(ServerLevel level, ServerPlayer p) {
        FactionData fac = PlayerFactionService.factionOfPlayer(level, p);
        return fac == null ? null : anchorOf(fac);
    }

    /** Clears war state and teleports a recruit to the home anchor. */
    private static void teleportRecruitHome(ServerLevel level, AbstractRecruitEntity r,
                                            BlockPos home, int slot) {
        Vec3 pos = SafeSpawn.around(level, home, slot, slot + 1);
        r.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        Mounts.follow(level, r);
        clearWarState(r);
    }

    /**
     * Answers the teleport-home prompt: Yes brings the player and their recruits
     * home; No leaves everyone on the field. An expired offer does nothing.
     *
     * @return true if a pending teleport-home offer was consumed.
     */
    public static boolean teleportHome(ServerLevel level, ServerPlayer player, boolean yes) {
        // The offer is consumed on any answer. No is always honoured, and a late Yes also returns
        // true but moves nobody.
        TpHomeOffer offer = PENDING_TPHOME.remove(player.m_20148_());
        if (offer == null) return false;
        if (!yes) {
            player.m_213846_(Component.m_237113_("You stay with your troops.")
                    .m_130940_(ChatFormatting.GRAY));
            return true;
        }
        if (System.currentTimeMillis() > offer.expiryMillis()) return true;
        BlockPos home = offer.home();
        List<AbstractRecruitEntity> troops = new ArrayList<>();
        for (UUID rid : offer.recruitIds()) {
            if (level.m_8791_(rid) instanceof AbstractRecruitEntity r && r.m_6084_()) {
                troops.add(r);
            }
        }
        // Load the home chunk before teleporting recruits there.
        level.m_6325_(home.m_123341_() >> 4, home.m_123343_() >> 4);
        int slot = 1;
        for (AbstractRecruitEntity r : troops) {
            // The recruits are moved first and the player last, in slot 0.
            teleportRecruitHome(level, r, home, slot++);
        }
        // Then the player.
        Vec3 pp = SafeSpawn.around(level, home, 0, 2);
        player.m_8999_(level, pp.f_82479_, pp.f_82480_, pp.f_82481_, player.m_146908_(), player.m_146909_());
        player.m_213846_(Component
                .m_237113_("Teleported home with your troops.").m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /** A click on {@code /rvwar accept}. @return {@code false} if no war awaits them. */
    public static boolean accept(ServerLevel level, ServerPlayer player) {
        War war = pendingWarForMember(level, player);
        if (war == null) return false;
        war.participants.add(player.m_20148_());
        player.m_213846_(Component.m_237113_(
                "You'll deploy with the army when the timer ends.")
                .m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /** A click on {@code /rvwar decline}. @return {@code false} if no war awaits them. */
    public static boolean decline(ServerLevel level, ServerPlayer player) {
        War war = pendingWarForMember(level, player);
        if (war == null) return false;
        // Declining also withdraws an earlier acceptance, including the initiator's own.
        war.participants.remove(player.m_20148_());
        player.m_213846_(Component.m_237113_("You sit this war out.")
                .m_130940_(ChatFormatting.GRAY));
        return true;
    }

    /** The pending war this player's team is attacking in, or {@code null}. */
    @Nullable
    private static War pendingWarForMember(ServerLevel level, ServerPlayer player) {
        if (player.m_5647_() == null) return null;
        String teamName = player.m_5647_().m_5758_();
        for (War war : WARS) {
            // Only pending wars take answers. Once the battle has started, accept and decline
            // return false.
            if (war.active) continue;
            FactionData attacker = data(level).getFaction(war.attacker);
            if (attacker != null && teamName.equals(attacker.getStringID())) return war;
        }
        return null;
    }

    public static void tick(ServerLevel level) {
        // Corpse sweeps are due by time, so they are processed before the early return for no
        // wars.
        processCorpseCleanups();
        if (WARS.isEmpty()) return;

        // Every 10 ticks, re-broadcast each active war's claim so the siege bars stay in sync.
        if (++siegeSyncCounter >= 10) {
            siegeSyncCounter = 0;
            syncSiegeBars(level);
        }

        long now = System.currentTimeMillis();
        long timeout = RecruitsVillagesConfig.WAR_TIMEOUT_SECONDS.get() * 1000L;
        // The loop runs over a copy because the end paths remove wars from WARS.
        for (War war : new ArrayList<>(WARS)) {
            if (!war.active) {
                // A pending war does nothing until its accept window closes.
                if (now >= war.deadlineMillis) startBattle(level, war);
                continue;
            }

            // Drop offline players and fallen or unloaded entities, so the retreat
            // and wipe checks see the battle that actually remains.
            war.participants.removeIf(pid -> level.m_7654_().m_6846_().m_11259_(pid) == null);
            war.defenceParticipants.removeIf(pid -> level.m_7654_().m_6846_().m_11259_(pid) == null);
            war.attackerForce.removeIf(id -> pruneIfGone(level, id));
            war.defenderForce.removeIf(id -> pruneIfGone(level, id));

            // Only recruits count toward the retreat threshold. Players still on the field do not
            // keep an attack going once too few recruits remain.
            if (war.attackerForce.size() < RecruitsVillagesConfig.WAR_RETREAT_RECRUITS.get()) {
                recallForcesHome(level, war);
                // endWar leaves the force sets intact, so the repel record that follows can still
                // count survivors from them.
                endWar(level, war);
                FactionData attacker = data(level).getFaction(war.attacker);
                FactionData defender = data(level).getFaction(war.defender);
                if (attacker != null && defender != null) repel(level, war, attacker, defender);
                continue;
            }

            checkAttackerWipe(level, war);
            // The wipe check may already have ended and repelled this war. Without this test it
            // would be repelled a second time.
            if (!WARS.contains(war)) continue; // resolved by the wipe check

            // Resetting the start time each tick keeps the timeout from running while the claim
            // reports a siege. The countdown begins only after the siege flag clears.
            if (war.undeclared && stillUnderSiege(level, war.defender)) {
                // An undeclared war doesn't time out while its claim is still under siege.
                war.activeSinceMillis = now;
            }
            if (now - war.activeSinceMillis > timeout) {
                recallForcesHome(level, war);
                endWar(level, war);
                FactionData attacker = data(level).getFaction(war.attacker);
                FactionData defender = data(level).getFaction(war.defender);
                if (attacker != null && defender != null) repel(level, war, attacker, defender);
            }
        }
    }

    /** True while the village's claim is marked under siege. */
    private static boolean stillUnderSiege(ServerLevel level, UUID villageId) {
        if (ClaimEvents.recruitsClaimManager == null) return false;
        FactionData village = data(level).getFaction(villageId);
        if (village == null) return false;
        RecruitsClaim claim = ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(village.getCenterPos()));
        return claim != null && claim.isUnderSiege;
    }

    /** Re-broadcasts each active war's defender claim to all players. */
    private static void syncSiegeBars(ServerLevel level) {
        if (ClaimEvents.recruitsClaimManager == null) return;
        for (War war : WARS) {
            if (!war.active) continue;
            FactionData defender = data(level).getFaction(war.defender);
            if (defender == null) continue;
            RecruitsClaim claim = ClaimEvents.recruitsClaimManager.getClaim(
                    new ChunkPos(defender.getCenterPos()));
            if (claim != null) ClaimEvents.recruitsClaimManager.broadcastClaimUpdateToAll(level, claim);
        }
    }

    /**
     * @return {@code true} if the entity is dead or no longer loaded; it then
     *         leaves the war index.
     */
    private static boolean pruneIfGone(ServerLevel level, UUID id) {
        boolean gone = !(level.m_8791_(id) instanceof LivingEntity le) || !le.m_6084_();
        if (gone) ENTITY_WAR.remove(id);
        return gone;
    }

    /**
     * Accept window over. With no participant, no player near and neither side
     * materialized, the war is resolved abstractly; otherwise the field is built:
     * defenders, each attacker village's contingent, reinforcements, and the players
     * who accepted with their own recruits.
     */
    private static void startBattle(ServerLevel level, War war) {
        FactionData attacker = data(level).getFaction(war.attacker);
        FactionData defender = data(level).getFaction(war.defender);
        if (attacker == null || defender == null) {
            clearMuster(war);
            WARS.remove(war);
            return;
        }

        // A war is settled by numbers only when nobody accepted, no player is within materialize
        // range of either side, and neither side is materialized. If any of these holds, a live
        // field is built.
        if (war.participants.isEmpty()
                && !playerNear(level, attacker) && !playerNear(level, defender)
                && !MaterializationManager.isMaterialized(attacker.getId())
                && !MaterializationManager.isMaterialized(defender.getId())) {
            clearMuster(war);
            WARS.remove(war);
            resolveAbstract(level, attacker, defender);
            return;
        }

        // This call is not null-checked. It relies on declareWar having refused to declare while
        // the diplomacy manager was null.
        FactionEvents.recruitsDiplomacyManager.setRelation(attacker.getStringID(), defender.getStringID(),
                RecruitsDiplomacyManager.DiplomacyStatus.ENEMY, level);
        FactionEvents.recruitsDiplomacyManager.setRelation(defender.getStringID(), attacker.getStringID(),
                RecruitsDiplomacyManager.DiplomacyStatus.ENEMY, level);
        if (!attacker.isPlayerFaction()) {
            MaterializationManager.materialize(level, attacker);
        }
        MaterializationManager.materialize(level, defender);

        BlockPos target = anchorOf(defender);
        war.battlePos = BlockPos.m_274446_(SafeSpawn.around(level, target, 0, 1));

        // Contingents spawn just outside the defender's claim edge when configured.
        double edgeRadius = RecruitsVillagesConfig.SIEGE_SPAWN_AT_CLAIM_EDGE.get()
                ? claimEdgeRadius(defender) + RecruitsVillagesConfig.SIEGE_SPAWN_OUTSET_BLOCKS.get()
                : 0.0;
        int siegeMaxRise = RecruitsVillagesConfig.SIEGE_SPAWN_MAX_RISE.get();
        // This is an angle in radians, about 40 degrees. Each further attacker village's camp is
        // rotated by this much more around the claim edge.
        double contingentSpread = 0.7;

        // The contested village's own recruits defend.
        Set<UUID> besiegedForce = war.defenderByVillage.computeIfAbsent(war.defender, k -> new HashSet<>());
        for (AbstractRecruitEntity d : factionRecruits(level, defender)) {
            war.defenderForce.add(d.m_20148_());
            besiegedForce.add(d.m_20148_());
            ENTITY_WAR.put(d.m_20148_(), war);
        }

        // Attacker field: each village fields its committed fraction.
        int slot = 0;
        int contingentIndex = 0; // staggers each village's camp along the boundary
        double frac = RecruitsVillagesConfig.COMMITTED_FRACTION.get();
        for (UUID villageId : war.attackerVillages) {
            FactionData village = data(level).getFaction(villageId);
            if (village == null || !canWageWar(village)) continue;
            // Restricted wars field only the chosen villages.
            if (war.restrictSupport && !war.supportVillages.contains(villageId)) continue;
            forceLoadClaim(level, village);
            MaterializationManager.materialize(level, village);
            List<AbstractRecruitEntity> present = factionRecruits(level, village);
            floatLeaderFirst(village, present);
            // Recruits mustered at declaration go first.
            Set<UUID> called = war.musterByVillage.getOrDefault(villageId, Set.of());
            if (!called.isEmpty()) {
                // A stable sort puts the recruits mustered at declaration first, keeping the
                // floated leader at the front among them. A leader that was not mustered falls
                // behind them.
                present.sort(Comparator.comparingInt(r -> called.contains(r.m_20148_()) ? 0 : 1));
            }
            // Rounded up, so any village with recruits and a positive fraction commits at least
            // one. With 7 present and 0.5, it commits 4.
            int committed = (int) Math.ceil(present.size() * frac);
            BlockPos villageApproach = target;
            if (edgeRadius > 0.0) {
                BlockPos raw = edgeApproachPoint(target, village.getCenterPos(),
                        edgeRadius, contingentIndex * contingentSpread);
                villageApproach = BlockPos
                        .m_274446_(SafeSpawn.musterPoint(level, raw, target, siegeMaxRise));
            }
            // What THIS village committed — its own survivors are what it can leave as
            // a garrison if the capital is won (see {@link #occupy}).
            Set<UUID> villageForce = war.committedByVillage.computeIfAbsent(villageId, k -> new HashSet<>());
            int localSlot = 0;
            for (int i = 0; i < present.size() && i < committed; i++) {
                AbstractRecruitEntity recruit = present.get(i);
                deployTo(level, recruit, target, villageApproach, localSlot++);
                war.attackerForce.add(recruit.m_20148_());
                villageForce.add(recruit.m_20148_());
                ENTITY_WAR.put(recruit.m_20148_(), war);
            }
            contingentIndex++;
            RecruitsVillages.LOGGER.info(
                    "startBattle: village '{}' fields {} recruit(s), committing {}",
                    village.getName(), present.size(), committed);
        }
        // The musters are spent once the field is built. Clearing them earlier would let
        // isMustered drop recruits before they were fielded.
        clearMuster(war);

        // The defending faction's other villages send reinforcements to the hall.
        slot = sendReinforcements(level, war, defender, target, 0.0, siegeMaxRise, slot);

        // Participating players land at the approach point with their own recruits.
        BlockPos playerApproach = target;
        if (edgeRadius > 0.0) {
            BlockPos raw = edgeApproachPoint(target,
                    attacker.getCenterPos(), edgeRadius, 0);
            playerApproach = BlockPos.m_274446_(SafeSpawn.musterPoint(level, raw, target, siegeMaxRise));
        }
        for (UUID playerId : war.participants) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) continue;
            // Personal recruits found near the player or at home are all teleported to the
            // approach point.
            for (AbstractRecruitEntity owned : personalRecruits(level, player)) {
                // Restricted wars send only the committed groups.
                if (war.restrictGroups && !inCommittedGroup(owned, war)) continue;
                deployTo(level, owned, target, playerApproach, slot++);
                war.attackerForce.add(owned.m_20148_());
                war.personalForce.add(owned.m_20148_());
                ENTITY_WAR.put(owned.m_20148_(), war);
            }
            // Each player takes the next slot after their own recruits.
            Vec3 pp = SafeSpawn.around(level, playerApproach, slot++, slot + 1);
            player.m_8999_(level, pp.f_82479_, pp.f_82480_, pp.f_82481_, player.m_146908_(), player.m_146909_());
        }

        war.active = true;
        war.activeSinceMillis = System.currentTimeMillis();

        RecruitsVillages.LOGGER.info(
                "Battle begins: '{}' committed {} recruit(s) + {} member(s) vs '{}' ({} defenders)",
                attacker.getName(), war.attackerForce.size(), war.participants.size(),
                defender.getName(), war.defenderForce.size());
        broadcast(level, Component.m_237113_("The battle for " + defender.getName() + " has begun!")
                .m_130940_(ChatFormatting.RED));
        LiveEffects.warHorn(level, war.battlePos != null ? war.battlePos : defender.getCenterPos());

        // Nobody showed up to attack: the attack is repelled at once, and the defenders called up
        // are sent back.
        if (war.attackerForce.isEmpty() && war.participants.isEmpty()) {
            recallForcesHome(level, war);
            endWar(level, war);
            repel(level, war, attacker, defender);
        }
    }

    /**
     * Each defending village other than the contested one sends its committed fraction
     * of recruits to the contested village. Reinforcements join
     * {@link War#defenderForce} and are recorded for the battle report.
     *
     * @return the next free shared slot.
     */
    private static int sendReinforcements(ServerLevel level, War war, FactionData defender,
                                           BlockPos target, double edgeRadius, int siegeMaxRise,
                                           int slot) {
        double frac = RecruitsVillagesConfig.COMMITTED_FRACTION.get();
        double contingentSpread = 0.7;
        int contingentIndex = 0; // staggers the reinforcing camps along the boundary
        for (UUID villageId : war.defenderVillages) {
            // The contested village defends in place.
            if (villageId.equals(war.defender)) continue;
            FactionData village = data(level).getFaction(villageId);
            if (village == null || !canWageWar(village)) continue; // too thin to spare anyone

            forceLoadClaim(level, village);
            MaterializationManager.materialize(level, village);
            List<AbstractRecruitEntity> present = factionRecruits(level, village);
            floatLeaderFirst(village, present);
            int sent = (int) Math.ceil(present.size() * frac);
            // A zero count happens only with no recruits present or a fraction of 0 or less, and
            // such villages are left out of the record.
            if (sent <= 0) continue;
            // With an edge radius, reinforcements arrive at the claim edge facing their
            // own village, each in its own slot ring; otherwise at the hall, sharing slots.
            BlockPos arrival = target;
            if (edgeRadius > 0.0) {
                BlockPos raw = edgeApproachPoint(target,
                        village.getCenterPos(), edgeRadius, contingentIndex * contingentSpread);
                arrival = BlockPos.m_274446_(SafeSpawn.musterPoint(level, raw, target, siegeMaxRise));
            }
            Set<UUID> villageForce = war.reinforcementsByVillage.computeIfAbsent(villageId, k -> new HashSet<>());
            Set<UUID> reportForce = war.defenderByVillage.computeIfAbsent(villageId, k -> new HashSet<>());
            int localSlot = 0;
            for (int i = 0; i < present.size() && i < sent; i++) {
                AbstractRecruitEntity recruit = present.get(i);
                // Camps at the edge each start their own slot ring. At the hall all arrivals share
                // the caller's counter, which is returned.
                deployTo(level, recruit, target, arrival, edgeRadius > 0.0 ? localSlot++ : slot++);
                war.defenderForce.add(recruit.m_20148_());
                villageForce.add(recruit.m_20148_());
                reportForce.add(recruit.m_20148_());
                ENTITY_WAR.put(recruit.m_20148_(), war);
            }
            contingentIndex++;
            RecruitsVillages.LOGGER.info("Village '{}' sends {} reinforcement(s) to defend '{}'{}",
                    village.getName(), Math.min(sent, present.size()), defender.getName(),
                    edgeRadius > 0.0 ? " (arriving from the field)" : "");
        }
        return slot;
    }

    /**
     * Teleports a recruit to its slot around {@code spawnCenter} and sends it toward
     * {@code moveTarget}, with a leash long enough to reach it.
     */
    private static void deployTo(ServerLevel level, AbstractRecruitEntity recruit,
                                          BlockPos moveTarget, BlockPos spawnCenter, int slot) {
        Vec3 pos = SafeSpawn.around(level, spawnCenter, slot, Math.max(1, slot + 1));
        recruit.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        Mounts.follow(level, recruit);

        // The leash covers at least half the claim's width, and otherwise the spawn-to-target
        // distance plus 16. With CLAIM_RADIUS_CHUNKS 2 that is 40 blocks, and a 50-block approach
        // gives 66.
        int reach = Math.max((RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get() * 2 + 1) * 8,
                (int) Math.ceil(horizontalDistance(spawnCenter, moveTarget)) + 16);
        recruit.m_21446_(moveTarget, reach);
        recruit.setShouldHoldPos(false);
        recruit.setMovePos(moveTarget);
        recruit.setShouldMovePos(true);
    }

    /**
     * A point {@code edgeRadius} blocks from the defender's hall in the direction of
     * the attacking village's centre, rotated by {@code angleOffset} (radians) so
     * successive contingents spread along the boundary.
     */
    private static BlockPos edgeApproachPoint(BlockPos defenderCenter, BlockPos attackerCenter,
                                               double edgeRadius, double angleOffset) {
        double dx = attackerCenter.m_123341_() - defenderCenter.m_123341_();
        double dz = attackerCenter.m_123343_() - defenderCenter.m_123343_();
        // atan2 has no direction when the two centres coincide, so east (angle 0) is used.
        // Example: defender at x 0, z 0, attacker at x 100, z 0, radius 40 and offset 0 gives x
        // 40, z 0 at the defender's height.
        double base = (dx == 0 && dz == 0) ? 0.0 : Math.atan2(dz, dx);
        double a = base + angleOffset;
        int x = defenderCenter.m_123341_() + (int) Math.round(Math.cos(a) * edgeRadius);
        int z = defenderCenter.m_123343_() + (int) Math.round(Math.sin(a) * edgeRadius);
        return new BlockPos(x, defenderCenter.m_123342_(), z);
    }

    private static double horizontalDistance(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The live siege target for {@code entityId} — the contested village's anchor —
     * or {@code null} when it isn't fighting on either side of an active war.
     */
    @Nullable
    public static BlockPos siegeTargetFor(ServerLevel level, UUID entityId) {
        War w = ENTITY_WAR.get(entityId);
        if (w == null || !w.active) return null;
        // Both the index and the force set must agree. A recruit pruned or dead has left the set
        // even if an index entry lingers.
        if (!w.attackerForce.contains(entityId) && !w.defenderForce.contains(entityId)) return null;
        FactionData defender = data(level).getFaction(w.defender);
        return defender == null ? null : anchorOf(defender);
    }

    /** Loads a village's claim chunks before its recruits are fielded. */
    private static void forceLoadClaim(ServerLevel level, FactionData village) {
        ChunkPos c = new ChunkPos(village.getCenterPos());
        int r = RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                level.m_6325_(c.f_45578_ + dx, c.f_45579_ + dz);
            }
        }
    }

    /**
     * Distance in blocks from a village's centre to its claim edge: the larger of the
     * configured {@code CLAIM_RADIUS_CHUNKS} and the live claim's extent (max Chebyshev
     * chunks from the centre), times 16, plus half a chunk.
     */
    private static double claimEdgeRadius(FactionData defender) {
        int chunks = RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get();
        if (ClaimEvents.recruitsClaimManager != null) {
            RecruitsClaim claim = ClaimEvents.recruitsClaimManager
                    .getClaim(new ChunkPos(defender.getCenterPos()));
            if (claim != null && !claim.getClaimedChunks().isEmpty()) {
                ChunkPos c = new ChunkPos(defender.getCenterPos());
                int maxD = 0;
                for (ChunkPos cp : claim.getClaimedChunks()) {
                    maxD = Math.max(maxD,
                            Math.max(Math.abs(cp.f_45578_ - c.f_45578_), Math.abs(cp.f_45579_ - c.f_45579_)));
                }
                chunks = Math.max(chunks, maxD);
            }
        }
        // Example: 2 configured chunks and a live claim reaching 3 chunks from the centre give 3 *
        // 16 + 8 = 56 blocks.
        return chunks * 16 + 8;
    }

    @Nullable
    public static BlockPos defendHomeCenter(ServerLevel level, UUID villageId) {
        for (War w : WARS) {
            if (w.active && w.defender.equals(villageId)) {
                FactionData d = data(level).getFaction(villageId);
                return d == null ? null : anchorOf(d);
            }
        }
        return null;
    }

    // ── Recall / leash ──────────────────────────────────────────────────────────

    /** War over: teleport every surviving village contingent back to its own village. */
    private static void recallForcesHome(ServerLevel level, War war) {
        LivingVillagesSavedData store = data(level);
        int claimRadius = (RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get() * 2 + 1) * 8;
        // Personal recruits are not in these maps and are handled by the teleport-home prompt that
        // follows.
        int recalled = teleportGroupHome(level, store, war.committedByVillage, claimRadius)
                + teleportGroupHome(level, store, war.reinforcementsByVillage, claimRadius);
        for (UUID id : war.defenderForce) {
            // The contested garrison and defence recruits are not teleported. Their hold and move
            // orders are only released.
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_()) {
                clearWarState(r);
            }
        }
        promptRecall(level, war);
        if (recalled > 0) {
            RecruitsVillages.LOGGER.info("War over: recalled {} survivor(s) home", recalled);
        }
    }

    /** Teleports each village's surviving members back under its own claim. @return count sent. */
    private static int teleportGroupHome(ServerLevel level, LivingVillagesSavedData store,
                                          Map<UUID, Set<UUID>> byVillage, int claimRadius) {
        int recalled = 0;
        for (var e : byVillage.entrySet()) {
            FactionData village = store.getFaction(e.getKey());
            if (village == null) continue;
            BlockPos home = anchorOf(village);
            int slot = 0;
            for (UUID id : e.getValue()) {
                if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_()) {
                    Vec3 pos = SafeSpawn.around(level, home, slot, slot + 1);
                    r.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    Mounts.follow(level, r);
                    clearWarState(r);
                    r.m_21446_(home, claimRadius);
                    r.setMovePos(home);
                    r.setShouldMovePos(true);
                    slot++;
                    recalled++;
                }
            }
        }
        return recalled;
    }

    /** Is this recruit's group one of the war's committed groups? Ungrouped recruits are not. */
    private static boolean inCommittedGroup(AbstractRecruitEntity recruit, War war) {
        // Recruits without a group never count as committed when groups are restricted.
        return recruit.getGroupUUID().map(war.committedGroups::contains).orElse(false);
    }

    /** The player's own owned recruits, near the player or around their faction's centre. */
    private static List<AbstractRecruitEntity> personalRecruits(
            ServerLevel level, ServerPlayer player) {
        Predicate<AbstractRecruitEntity> owned = recruit -> recruit.getIsOwned()
                && recruit.getOwnerUUID() != null
                && recruit.getOwnerUUID().equals(player.m_20148_());
        // Keyed by id: a recruit can match both sweeps but counts once.
        Map<UUID, AbstractRecruitEntity> found = new LinkedHashMap<>();
        // The sweep around the player catches recruits following them, and the sweep around the
        // faction centre catches those left at home.
        for (AbstractRecruitEntity r : level.m_6443_(AbstractRecruitEntity.class,
                player.m_20191_().m_82400_(64.0), owned)) {
            found.put(r.m_20148_(), r);
        }
        FactionData fac = PlayerFactionService.factionOfPlayer(level, player);
        // The sweep around the faction centre is skipped when the centre is the BlockPos.f_121853_
        // constant.
        if (fac != null && !fac.getCenterPos().equals(BlockPos.f_121853_)) {
            BlockPos c = fac.getCenterPos();
            int chr = RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get();
            for (int dx = -chr; dx <= chr; dx++) {
                for (int dz = -chr; dz <= chr; dz++) {
                    level.m_6325_((c.m_123341_() >> 4) + dx, (c.m_123343_() >> 4) + dz);
                }
            }
            // The box reaches past the claim: with 2 chunks it is 5 * 8 + 16 = 56 blocks each way.
            AABB box = new AABB(c).m_82400_((chr * 2 + 1) * 8 + 16.0);
            for (AbstractRecruitEntity r : level.m_6443_(
                    AbstractRecruitEntity.class, box, owned)) {
                found.put(r.m_20148_(), r);
            }
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Materialized recruits of a faction's team near its centre — effectively its
     * garrison (personal recruits are excluded by the un-owned requirement).
     */
    private static List<AbstractRecruitEntity> factionRecruits(ServerLevel level, FactionData faction) {
        // An empty team id yields no recruits, so no entity is matched by that id.
        if (faction.getStringID().isEmpty()) return List.of();
        String team = faction.getStringID();
        BlockPos c = faction.getCenterPos();
        // The 32-block margin catches recruits wandering just past materialize range.
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get() + 32.0;
        AABB box = new AABB(c.m_123341_() - r, c.m_123342_() - r, c.m_123343_() - r,
                c.m_123341_() + r, c.m_123342_() + r, c.m_123343_() + r);
        // Owned recruits are left out, so a member's personal troops are never drafted into a
        // village levy.
        return level.m_6443_(AbstractRecruitEntity.class, box,
                e -> !e.getIsOwned() && e.m_5647_() != null
                        && team.equals(e.m_5647_().m_5758_()));
    }

    // ── Field resolution (live entities) ────────────────────────────────────────

    /** A recruit on either side died — remove it from the war. */
    public static void onRecruitDeath(ServerLevel level, UUID entityId) {
        War war = ENTITY_WAR.remove(entityId);
        if (war == null) return;
        war.attackerForce.remove(entityId);
        war.defenderForce.remove(entityId);
        // A death may empty the attacking field, and this check then ends the war at once rather
        // than on the next tick.
        checkAttackerWipe(level, war);
    }

    /** A player in an active war died — they leave its field. */
    public static void onPlayerDeath(ServerLevel level, UUID playerId) {
        for (War war : new ArrayList<>(WARS)) {
            // The loop runs over a copy because the wipe check may end the war. A player is
            // removed only from an active war, so a death during the accept window does not
            // withdraw an acceptance.
            if (war.active && war.participants.remove(playerId)) {
                checkAttackerWipe(level, war);
            }
        }
    }

    /** Attacker field wiped out (no recruits left, no players left) → repelled. */
    private static void checkAttackerWipe(ServerLevel level, War war) {
        if (war.active && war.attackerForce.isEmpty() && war.participants.isEmpty()) {
            recallForcesHome(level, war);
            endWar(level, war);
            FactionData attacker = data(level).getFaction(war.attacker);
            FactionData defender = data(level).getFaction(war.defender);
            if (attacker != null && defender != null) repel(level, war, attacker, defender);
        }
    }

    // ── Siege hooks ──────────────────────────────────────────────────────────────

    /**
     * A claim's siege succeeded. If the new owner is the capital of an active war's
     * attacker, that war ends in occupation; otherwise a conquest of a village
     * outside any war is adopted as an undeclared war and occupied.
     */
    public static void onSiegeSuccess(ServerLevel level, RecruitsClaim claim) {
        String newOwner = claim.getOwnerFactionStringID();
        if (newOwner == null) return;
        for (War war : new ArrayList<>(WARS)) {
            if (!war.active) continue;
            FactionData attackerCapital = data(level).getFaction(war.attackerCapital);
            // The new claim owner is matched against the attacker's capital team, not the
            // declaring village, because every village of a faction shares that team.
            if (attackerCapital != null && newOwner.equals(attackerCapital.getStringID())) {
                endWar(level, war);
                occupy(level, war);
                return;
            }
        }
        FactionData conquered = villageAtClaim(level, claim);
        FactionData capital = factionByTeam(level, newOwner);
        if (conquered == null || capital == null) return;
        // A village taken by its own faction's team is no conquest.
        if (conquered.getFactionId().equals(capital.getId())) return;
        // The adopted war is never added to WARS and only carries ids into occupy. Its committed
        // map is empty, so no attacker survivors are moved into the garrison, no cooldown starts
        // and no corpse sweep is scheduled.
        War adopted = new War(capital.getId(), capital.getId(), conquered.getId(),
                attackingPlayer(level, conquered, newOwner));
        adopted.undeclared = true;
        adopted.active = true;
        adopted.activeSinceMillis = System.currentTimeMillis();
        RecruitsVillages.LOGGER.info(
                "Undeclared conquest: '{}' took '{}' without a declared war \u2014 merging the model",
                capital.getName(), conquered.getName());
        occupy(level, adopted);
    }

    /**
     * A siege started on a village's claim outside any war: adopt it as an active
     * undeclared war, tracking the recruits and players already there and calling
     * in the defending faction's reinforcements.
     */
    public static void onSiegeStart(ServerLevel level, RecruitsClaim claim) {
        if (!RecruitsVillagesConfig.ADOPT_UNDECLARED_SIEGES.get()) return;
        FactionData defender = villageAtClaim(level, claim);
        // A village already fighting, including during a declared war's accept window, is not
        // adopted again.
        if (defender == null || isAtWar(defender.getId())) return;
        FactionData attackerCapital = attackingFaction(level, claim);
        if (attackerCapital == null) return;
        LivingVillagesSavedData store = data(level);
        FactionData defenderCapital = store.getCapital(defender);
        // No war within one faction.
        if (attackerCapital.getId().equals(defenderCapital.getId())) return;

        War war = new War(attackerCapital.getId(), attackerCapital.getId(), defender.getId(),
                attackingPlayer(level, defender, attackerCapital.getStringID()));
        war.undeclared = true;
        war.active = true;
        war.activeSinceMillis = System.currentTimeMillis();
        for (FactionData v : store.getFactionVillages(attackerCapital)) {
            war.attackerVillages.add(v.getId());
        }
        for (FactionData v : store.getFactionVillages(defenderCapital)) {
            war.defenderVillages.add(v.getId());
        }
        BlockPos target = anchorOf(defender);
        war.battlePos = BlockPos.m_274446_(SafeSpawn.around(level, target, 0, 1));
        WARS.add(war);

        Set<UUID> besieged = war.defenderByVillage.computeIfAbsent(defender.getId(), k -> new HashSet<>());
        for (AbstractRecruitEntity d : factionRecruits(level, defender)) {
            war.defenderForce.add(d.m_20148_());
            besieged.add(d.m_20148_());
            ENTITY_WAR.put(d.m_20148_(), war);
        }
        // Every recruit of the attacking team within range is counted, owned ones included,
        // without the committed fraction.
        for (AbstractRecruitEntity a : teamRecruitsNear(level, defender, attackerCapital.getStringID())) {
            war.attackerForce.add(a.m_20148_());
            war.personalForce.add(a.m_20148_());
            ENTITY_WAR.put(a.m_20148_(), war);
        }
        for (ServerPlayer p : teamPlayersNear(level, defender, attackerCapital.getStringID())) {
            war.participants.add(p.m_20148_());
        }
        // Reinforcement slots start past the fighters already counted, although the edge radius
        // below gives each camp its own ring anyway.
        int slot = deployedCount(war);
        double edgeRadius = claimEdgeRadius(defender)
                + RecruitsVillagesConfig.SIEGE_SPAWN_OUTSET_BLOCKS.get();
        sendReinforcements(level, war, defender, target, edgeRadius,
                RecruitsVillagesConfig.SIEGE_SPAWN_MAX_RISE.get(), slot);
        RecruitsVillages.LOGGER.info("Adopted an undeclared siege: '{}' is attacking '{}'",
                attackerCapital.getName(), defender.getName());
        broadcast(level, Component.m_237113_(defender.getName() + " is under attack by "
                        + attackerCapital.getName() + "!")
                .m_130940_(ChatFormatting.RED));
        LiveEffects.ringTownHallBell(level, defender.getCenterPos());
    }

    /** A siege on a claim ended. If it was an adopted undeclared war, it is recorded
     *  as repelled, the forces are recalled and the war ends. */
    public static void onSiegeEnd(ServerLevel level, RecruitsClaim claim) {
        FactionData defender = villageAtClaim(level, claim);
        if (defender == null) return;
        for (War war : new ArrayList<>(WARS)) {
            // Only undeclared wars end with their siege. A declared war ends by timeout, retreat,
            // wipe or conquest.
            if (war.undeclared && war.defender.equals(defender.getId())) {
                recordLiveBattle(level, war, false);
                recallForcesHome(level, war);
                endWar(level, war);
                RecruitsVillages.LOGGER.info(
                        "The undeclared siege of '{}' is over", defender.getName());
                return;
            }
        }
    }

    /** Total deployed fighters in a war (attackers + defenders). */
    private static int deployedCount(War war) {
        return war.attackerForce.size() + war.defenderForce.size();
    }

    /** The non-player village whose centre chunk is this claim's centre. */
    @Nullable
    private static FactionData villageAtClaim(ServerLevel level, RecruitsClaim claim) {
        ChunkPos centre = claim.getCenter();
        if (centre == null) return null;
        for (FactionData f : data(level).getFactions()) {
            if (!f.isPlayerFaction() && new ChunkPos(f.getCenterPos()).equals(centre)) return f;
        }
        return null;
    }

    /** The capital of the faction a Recruits team name maps to. */
    @Nullable
    private static FactionData factionByTeam(ServerLevel level, @Nullable String team) {
        if (team == null || team.isEmpty()) return null;
        for (FactionData f : data(level).getFactions()) {
            if (team.equals(f.getStringID())) {
                return data(level).getCapital(f);
            }
        }
        return null;
    }

    /** Who stands against the claim: the first of its attacking parties we know as a faction. */
    @Nullable
    private static FactionData attackingFaction(ServerLevel level, RecruitsClaim claim) {
        if (claim.attackingParties == null) return null;
        for (RecruitsFaction rf : claim.attackingParties) {
            FactionData f = factionByTeam(level, rf == null ? null : rf.getStringID());
            if (f != null) return f;
        }
        return null;
    }

    /** The first player of {@code team} within materialize range of {@code village}, credited as initiator. */
    @Nullable
    private static UUID attackingPlayer(ServerLevel level, FactionData village, String team) {
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get();
        BlockPos c = village.getCenterPos();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5647_() != null && team.equals(p.m_5647_().m_5758_())
                    && p.m_20275_(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 0.5) <= r * r) {
                return p.m_20148_();
            }
        }
        return null;
    }

    /** The recruits of {@code team} within materialize range of the village. */
    private static List<AbstractRecruitEntity> teamRecruitsNear(ServerLevel level,
                                                                FactionData village, String team) {
        BlockPos c = village.getCenterPos();
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get();
        AABB box = new AABB(c.m_123341_() - r, c.m_123342_() - r, c.m_123343_() - r,
                c.m_123341_() + r, c.m_123342_() + r, c.m_123343_() + r);
        return level.m_6443_(AbstractRecruitEntity.class, box,
                e -> e.m_5647_() != null && team.equals(e.m_5647_().m_5758_()));
    }

    /** The players of {@code team} within materialize range of the village. */
    private static List<ServerPlayer> teamPlayersNear(ServerLevel level, FactionData village, String team) {
        List<ServerPlayer> out = new ArrayList<>();
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get();
        BlockPos c = village.getCenterPos();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5647_() != null && team.equals(p.m_5647_().m_5758_())
                    && p.m_20275_(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 0.5) <= r * r) {
                out.add(p);
            }
        }
        return out;
    }

    /** Ends the war, pending or under way, that stands between the two villages, whichever side attacks. */
    public static void endWarBetween(ServerLevel level, FactionData a, FactionData b) {
        for (War war : new ArrayList<>(WARS)) {
            if (war.defender.equals(b.getId()) && war.attackerVillages.contains(a.getId())
                    || war.defender.equals(a.getId()) && war.attackerVillages.contains(b.getId())) {
                endWar(level, war);
            }
        }
    }

    private static void endWar(ServerLevel level, War war) {
        WARS.remove(war);
        clearMuster(war);
        // The index entries go, but the force sets stay filled for the recall and the battle
        // record.
        war.attackerForce.forEach(ENTITY_WAR::remove);
        war.defenderForce.forEach(ENTITY_WAR::remove);
        // Clean the battlefield after a delay.
        scheduleCorpseCleanup(level, war);
        // Only a declared war puts the attacker to rest.
        FactionData atk = war.undeclared ? null : data(level).getFaction(war.attacker);
        if (atk != null) restAfterWar(level, atk);
    }

    /**
     * A timed battlefield sweep: once {@link RecruitsVillagesConfig#CORPSE_CLEANUP_SECONDS}
     * elapses, corpses are cleared around the centre of every village the war touched.
     */
    private record CorpseCleanup(ServerLevel level, List<BlockPos> centers, long dueMs) {}
    /**
     * Sweeps are processed each tick by {@link #tick}, independent of any war still running.
     */
    private static final List<CorpseCleanup> CORPSE_CLEANUPS = new ArrayList<>();

    private static void scheduleCorpseCleanup(ServerLevel level, War war) {
        if (!CorpseCompat.isAvailable()) return;
        int seconds = RecruitsVillagesConfig.CORPSE_CLEANUP_SECONDS.get();
        // A timeout of 0 or less turns the sweep off.
        if (seconds <= 0) return;
        LivingVillagesSavedData store = data(level);
        Set<UUID> villages = new HashSet<>();
        villages.add(war.defender);
        villages.addAll(war.attackerVillages);
        villages.addAll(war.defenderVillages);
        List<BlockPos> centers = new ArrayList<>();
        for (UUID villageId : villages) {
            FactionData v = store.getFaction(villageId);
            if (v != null) centers.add(v.getCenterPos());
        }
        if (!centers.isEmpty()) {
            CORPSE_CLEANUPS.add(new CorpseCleanup(level, centers,
                    System.currentTimeMillis() + seconds * 1000L));
        }
    }

    /** Fires any due corpse sweeps (called every tick). */
    private static void processCorpseCleanups() {
        if (CORPSE_CLEANUPS.isEmpty()) return;
        long now = System.currentTimeMillis();
        int half = (RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get() * 2 + 1) * 8;
        CORPSE_CLEANUPS.removeIf(cleanup -> {
            if (now < cleanup.dueMs()) return false;
            int cleared = 0;
            for (BlockPos center : cleanup.centers()) {
                // The box spans the claim's width horizontally and 48 blocks up and down from each
                // centre.
                AABB box = new AABB(center).m_82377_(half, 48.0, half);
                cleared += CorpseCompat.clearCorpsesIn(cleanup.level(), box);
            }
            if (cleared > 0) {
                RecruitsVillages.LOGGER.info(
                        "Cleared {} lingering corpse(s) from the battlefield after a war", cleared);
            }
            // Every due sweep fires once and is then removed.
            return true;
        });
    }

    /** The attack failed: record it, set relations back to NEUTRAL and announce it. */
    private static void repel(ServerLevel level, War war, FactionData attacker, FactionData defender) {
        recordLiveBattle(level, war, false);
        if (FactionEvents.recruitsDiplomacyManager != null) {
            FactionEvents.recruitsDiplomacyManager.setRelation(attacker.getStringID(), defender.getStringID(),
                    RecruitsDiplomacyManager.DiplomacyStatus.NEUTRAL, level);
            FactionEvents.recruitsDiplomacyManager.setRelation(defender.getStringID(), attacker.getStringID(),
                    RecruitsDiplomacyManager.DiplomacyStatus.NEUTRAL, level);
        }
        String attackerName = data(level).getCapital(attacker).getName();
        LiveEffects.repelHorn(level, anchorOf(defender));
        RecruitsVillages.LOGGER.info("War over: '{}' repelled '{}'", defender.getName(), attackerName);
        broadcast(level, Component.m_237113_(defender.getName() + " repelled the attack from "
                        + attackerName + "!").m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Live conquest. Each attacker village leaves up to
     * {@link RecruitsVillagesConfig#CONQUEST_GARRISON_FRACTION} of its surviving
     * recruits (never its leader, within the conquered village's recruit cap) as the
     * new garrison; the rest return home. The conquered village then joins the
     * attacker's faction.
     */
    private static void occupy(ServerLevel level, War war) {
        LivingVillagesSavedData store = data(level);
        FactionData conquered = store.getFaction(war.defender);
        FactionData capital = store.getFaction(war.attackerCapital);
        if (conquered == null || capital == null) return;
        // The record is taken before the garrison is cleared and troops are moved, while the
        // battle's entities are still as the fight left them.
        recordLiveBattle(level, war, true);
        // Spoils are read before moveResources takes the capital's cut, so the initiator's bonus
        // is based on the full treasury.
        int spoils = conquered.getEmeralds();
        MaterializationManager.clearGarrison(conquered);
        // This must run before joinFaction sets the conquered village's capital id. Otherwise
        // isCapital would no longer be true and the remaining villages would still point at the
        // lost capital.
        reassignCapitalIfNeeded(store, conquered);
        double stayFrac = RecruitsVillagesConfig.CONQUEST_GARRISON_FRACTION.get();
        int claimRadius = (RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get() * 2 + 1) * 8;
        int garrisonCap = Population.recruitCap(conquered);
        int garrisoned = 0;
        for (var e : war.committedByVillage.entrySet()) {
            UUID villageId = e.getKey();
            FactionData village = store.getFaction(villageId);
            if (village == null) continue;
            // Only living, unowned troops can garrison.
            List<AbstractRecruitEntity> survivors = new ArrayList<>();
            for (UUID id : e.getValue()) {
                // Owned recruits on the field are never turned into garrison units here. Their
                // owners get the garrison offer instead.
                if (level.m_8791_(id) instanceof AbstractRecruitEntity r
                        && r.m_6084_() && !r.getIsOwned()) {
                    survivors.add(r);
                }
            }
            if (survivors.isEmpty()) continue;
            // The village's leader always returns home.
            UUID leaderEntityId = MaterializationManager.entityIdForUnit(villageId, village.getLeaderRef());
            // The stay count is rounded down and the leader does not use it up. With 5 survivors
            // and 0.5, two non-leaders stay, limited further by the cap shared across all attacker
            // villages.
            int stayCount = (int) Math.floor(survivors.size() * stayFrac);
            BlockPos villageHome = anchorOf(village);
            int assigned = 0;
            int returnSlot = 0;
            for (AbstractRecruitEntity r : survivors) {
                boolean isLeader = r.m_20148_().equals(leaderEntityId);
                clearWarState(r);
                // A unit stays only if transferEntity returns the moved roster unit. On null the
                // recruit falls through to the return-home branch.
                boolean stays = !isLeader && assigned < stayCount && garrisoned < garrisonCap;
                UUID movedUnit = stays
                        ? MaterializationManager.transferEntity(r.m_20148_(), villageId, conquered.getId())
                        : null;
                if (movedUnit != null) {
                    moveUnit(village, conquered, movedUnit);
                    r.setGroupUUID(conquered.getId());
                    r.m_21446_(conquered.getCenterPos(), claimRadius);
                    assigned++;
                    garrisoned++;
                } else {
                    Vec3 hp = SafeSpawn.around(level, villageHome, returnSlot++, returnSlot + 1);
                    r.m_6021_(hp.f_82479_, hp.f_82480_, hp.f_82481_);
                    Mounts.follow(level, r);
                    r.m_21446_(villageHome, claimRadius);
                    r.setMovePos(villageHome);
                    r.setShouldMovePos(true);
                }
            }
        }
        // The defending faction's reinforcements return to their own villages.
        teleportGroupHome(level, store, war.reinforcementsByVillage, claimRadius);
        Shields.refresh(level, conquered);
        // Commission the first garrison unit as the new leader, or leave it leaderless.
        if (!conquered.getRoster().isEmpty()) {
            // The first roster unit becomes leader, whichever village it came from.
            conquered.setLeaderRef(conquered.getRoster().get(0).getId());
            UUID newLeaderEid = MaterializationManager.entityIdForUnit(
                    conquered.getId(), conquered.getLeaderRef());
            AbstractRecruitEntity r =
                    newLeaderEid != null && level.m_8791_(newLeaderEid) instanceof AbstractRecruitEntity e ? e : null;
            LeaderAI.commission(conquered, conquered.getLeaderRef(), r);
            if (r != null) LeaderAI.dressLeader(r, conquered);
        } else {
            conquered.setLeaderRef(null);
        }
        // The claim itself was already won by siege, so only the faction data is moved here.
        joinFaction(level, store, conquered, capital, false);
        moveResources(conquered, capital, RecruitsVillagesConfig.CONQUEST_CAPITAL_RESOURCE_CUT.get());
        store.m_77762_();
        MaterializationManager.reconcileGarrison(level, conquered);
        // Reconcile again a second later.
        LiveEffects.queueTask(20, () -> MaterializationManager.reconcileGarrison(level, conquered));
        payBonus(level, war.initiator, conquered, spoils);
        offerGarrison(level, war, conquered);
        promptRecall(level, war);
        LiveEffects.conquestHorn(level, anchorOf(conquered));
        RecruitsVillages.LOGGER.info("Conquest: faction '{}' occupied '{}' ({} recruit(s) garrisoned)",
                capital.getName(), conquered.getName(), garrisoned);
        broadcast(level, Component.m_237113_(capital.getName() + " has conquered " + conquered.getName() + "!")
                .m_130940_(ChatFormatting.RED));
    }

    /**
     * Abstract conquest: the conquered roster is replaced by up to
     * {@code CONQUEST_GARRISON_FRACTION} of the attacker's committed units (never its
     * leader, within the recruit cap), then the village joins the attacker's faction
     * and hands a cut of its resources to the capital.
     */
    private static void occupyAbstract(ServerLevel level, FactionData attackerVillage, FactionData conquered) {
        LivingVillagesSavedData store = data(level);
        FactionData capital = store.getCapital(attackerVillage);
        reassignCapitalIfNeeded(store, conquered);

        double stayFrac = RecruitsVillagesConfig.CONQUEST_GARRISON_FRACTION.get();
        // The committed count is taken after the casualties, so a costly win leaves a smaller
        // garrison.
        int stayCount = (int) Math.floor(AbstractCombat.committedCount(attackerVillage) * stayFrac);
        UUID attackerLeader = attackerVillage.getLeaderRef();
        // The defender's roster is emptied before the transfer, so only the moved units garrison
        // it and the recruit cap check starts from an empty village.
        conquered.getRoster().clear();
        int garrisonCap = Population.recruitCap(conquered);
        int moved = 0;
        // The loop walks the roster from the end so that remove(i) never shifts an index not yet
        // visited. The stay count comes from the attacker's committed count after casualties. With
        // 9 committed and 0.5, 4 units move, skipping the leader.
        for (int i = attackerVillage.getRoster().size() - 1; i >= 0
                && moved < stayCount
                && conquered.getRecruitCount() < garrisonCap; i--) {
            RecruitUnit u = attackerVillage.getRoster().get(i);
            if (u.getId().equals(attackerLeader)) continue;
            attackerVillage.getRoster().remove(i);
            conquered.getRoster().add(u);
            moved++;
        }
        if (conquered.getRoster().isEmpty()) {
            conquered.setLeaderRef(null);
        } else {
            conquered.setLeaderRef(conquered.getRoster().get(0).getId());
            LeaderAI.commission(conquered, conquered.getLeaderRef(), null);
        }
        // The abstract conquest has no live claim change, so the claim is handed over here.
        joinFaction(level, store, conquered, capital, true);
        moveResources(conquered, capital, RecruitsVillagesConfig.CONQUEST_CAPITAL_RESOURCE_CUT.get());
        store.m_77762_();
        RecruitsVillages.LOGGER.info("Abstract conquest: faction '{}' occupied '{}'",
                capital.getName(), conquered.getName());
        broadcast(level, Component.m_237113_(capital.getName() + " has conquered " + conquered.getName() + "!")
                .m_130940_(ChatFormatting.RED));
    }

    /**
     * Moves the conquered village into the capital's faction: capital, team and
     * banner. Optionally transfers the claim. The old team is removed once no
     * village uses it.
     */
    private static void joinFaction(ServerLevel level, LivingVillagesSavedData store, FactionData conquered,
                                    FactionData capital, boolean transferClaim) {
        // The old team id is captured before it is overwritten. The still-used scan below then no
        // longer counts this village, only others that share the team.
        String oldTeam = conquered.getStringID();
        conquered.setCapitalId(capital.getId());
        conquered.setStringID(capital.getStringID());
        conquered.setBannerData(capital.getBannerData());
        // If the claim could not be handed to the capital's team, the faction is registered under
        // its new team instead.
        if (transferClaim && !RecruitsFactionBridge.transferClaimOwnership(level, conquered, capital.getStringID())) {
            RecruitsFactionBridge.ensureFaction(level, conquered);
        }
        // A team shared with the capital, or one with an empty id, is never removed.
        if (oldTeam.isEmpty() || oldTeam.equals(capital.getStringID())) return;
        boolean stillUsed = false;
        for (FactionData f : store.getFactions()) {
            if (oldTeam.equals(f.getStringID())) {
                stillUsed = true;
                break;
            }
        }
        if (!stillUsed) {
            FactionEvents.removeTeam(level, oldTeam);
        }
    }

    /** Moves one roster unit from one village to another. */
    private static void moveUnit(FactionData from, FactionData to, @Nullable UUID unitId) {
        if (unitId == null) return;
        var it = from.getRoster().iterator();
        while (it.hasNext()) {
            RecruitUnit u = it.next();
            if (u.getId().equals(unitId)) {
                it.remove();
                to.getRoster().add(u);
                return;
            }
        }
    }

    /** Releases a recruit from war state. */
    private static void clearWarState(AbstractRecruitEntity r) {
        r.setShouldHoldPos(false);
        r.clearHoldPos();
        r.setShouldMovePos(false);
    }

    /** Moves {@code cut} of the emeralds (as far as the target can bank them) and food. */
    private static void moveResources(FactionData from, FactionData to, double cut) {
        // The identity check stops a village from paying itself.
        if (from == to) return;
        int em = (int) Math.round(from.getEmeralds() * cut);
        int fd = (int) Math.round(from.getFood() * cut);
        // Only the emeralds the target could bank leave the source, while the food cut always
        // moves in full. With cut 0.25 and 103 emeralds, 26 are offered.
        int banked = Stores.credit(to, em);
        from.setEmeralds(from.getEmeralds() - banked);
        from.setFood(from.getFood() - fd);
        to.setFood(to.getFood() + fd);
    }

    /**
     * If the conquered village was a capital, its first remaining village becomes the
     * new capital and the others are re-pointed to it.
     */
    private static void reassignCapitalIfNeeded(LivingVillagesSavedData store, FactionData conquered) {
        if (!conquered.isCapital()) return;
        List<FactionData> orphans = new ArrayList<>();
        for (FactionData f : store.getFactions()) {
            if (f != conquered && conquered.getId().equals(f.getCapitalId())) {
                orphans.add(f);
            }
        }
        // A capital with no other villages leaves nothing to re-point.
        if (orphans.isEmpty()) return;
        FactionData newCapital = orphans.get(0);
        newCapital.setCapitalId(null);
        for (FactionData f : orphans) {
            if (f != newCapital) {
                f.setCapitalId(newCapital.getId());
            }
        }
    }

    /** Moves the village leader's entity to the front of the list, if present. */
    private static void floatLeaderFirst(FactionData village, List<AbstractRecruitEntity> present) {
        UUID leaderEntityId = MaterializationManager.entityIdForUnit(village.getId(), village.getLeaderRef());
        // A village without a leader entity keeps its list order.
        if (leaderEntityId == null) return;
        for (int i = 0; i < present.size(); i++) {
            if (present.get(i).m_20148_().equals(leaderEntityId)) {
                present.add(0, present.remove(i));
                return;
            }
        }
    }

    /** Pays the initiating player a share of the conquered village's emeralds. */
    private static void payBonus(ServerLevel level, @Nullable UUID initiator, FactionData loser, int spoils) {
        if (initiator == null) return;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(initiator);
        int bonus = (int) Math.round(spoils * RecruitsVillagesConfig.WAR_LOOT_FRACTION.get());
        // A bonus rounded to 0 is not paid and no message is sent.
        if (player != null && bonus > 0) {
            Currency.give(player, bonus);
            player.m_213846_(Component.m_237113_("+" + bonus + " " + Currency.item().m_41466_().getString()
                    + " looted from the conquest of " + loser.getName() + "!").m_130940_(ChatFormatting.GREEN));
        }
    }

    /** Pending offer to leave some of a player's own recruits as a garrison. */
    private record GarrisonOffer(UUID villageId, int cap, long expiryMillis, List<UUID> recruitIds) {}

    private static final Map<UUID, GarrisonOffer> PENDING_GARRISON = new HashMap<>();

    /**
     * Offers the initiating player to leave up to half of their surviving recruits
     * (within the village's free recruit capacity) to garrison the conquered village.
     */
    private static void offerGarrison(ServerLevel level, War war, FactionData conquered) {
        if (war.initiator == null) return;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(war.initiator);
        if (player == null) return;
        List<AbstractRecruitEntity> survivors = ownedRecruitsNear(level, player, conquered.getCenterPos());
        // A player with no owned recruits near the conquered village gets no offer.
        if (survivors.isEmpty()) return;
        // Integer division: 7 survivors and 10 free places give 3, and a single survivor gives 0,
        // which makes no offer.
        int cap = Math.min(survivors.size() / 2,
                Math.max(0, Population.recruitCap(conquered) - conquered.getRecruitCount()));
        if (cap <= 0) return;
        List<UUID> ids = new ArrayList<>();
        for (AbstractRecruitEntity r : survivors) {
            ids.add(r.m_20148_());
        }
        PENDING_GARRISON.put(player.m_20148_(),
                new GarrisonOffer(conquered.getId(), cap, System.currentTimeMillis() + 120_000L, ids));
        Component leave = Component.m_237113_("[Leave " + cap + " to hold " + conquered.getName() + "]")
                .m_130938_(s -> s
                .m_131140_(ChatFormatting.GREEN)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rvgarrison"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Transfer up to " + cap + " of your own troops to garrison "
                                + conquered.getName()))));
        player.m_213846_(Component.m_237113_("Hold " + conquered.getName() + "? ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(leave));
    }

    /**
     * Accepts the garrison offer: the player's recruits become roster units of the
     * village and their entities are removed.
     *
     * @return recruits moved, -1 no offer, -2 offer expired
     */
    public static int acceptGarrison(ServerLevel level, ServerPlayer player) {
        // The offer is removed before the expiry check, so an expired offer is used up and returns
        // -2 only once.
        GarrisonOffer offer = PENDING_GARRISON.remove(player.m_20148_());
        if (offer == null) return -1;
        if (System.currentTimeMillis() > offer.expiryMillis()) return -2;
        FactionData village = data(level).getFaction(offer.villageId());
        if (village == null) return 0;
        int bedCap = Population.recruitCap(village);
        int moved = 0;
        for (UUID id : offer.recruitIds()) {
            // The transfer stops at the offer's cap or at the village's recruit cap, whichever
            // comes first.
            if (moved >= offer.cap() || village.getRecruitCount() >= bedCap) break;
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r && r.m_6084_() && r.getIsOwned()
                    && r.getOwnerUUID() != null && r.getOwnerUUID().equals(player.m_20148_())) {
                // Each recruit becomes a roster unit with a level of at least 1, and its entity
                // and mount are then discarded.
                village.getRoster().add(RecruitUnit.create(entityTypeId(r), Math.max(1, r.getXpLevel()), 0, 1));
                releaseFromGroups(level, player, r);
                Mounts.discard(level, r);
                r.m_146870_();
                moved++;
            }
        }
        if (moved > 0) {
            data(level).m_77762_();
            if (MaterializationManager.isMaterialized(village.getId())) {
                MaterializationManager.liveSync(village);
            }
            RecruitsVillages.LOGGER.info("Player left {} troop(s) to garrison conquered village '{}'",
                    moved, village.getName());
        }
        return moved;
    }

    /** Removes the recruit from all of the player's recruit groups. */
    private static void releaseFromGroups(ServerLevel level, ServerPlayer player, AbstractRecruitEntity r) {
        if (RecruitEvents.recruitsGroupsManager == null) return;
        UUID recruitId = r.m_20148_();
        for (RecruitsGroup g : RecruitEvents.recruitsGroupsManager.getPlayerGroups(player)) {
            if (g.members != null && g.members.contains(recruitId)) {
                RecruitEvents.recruitsGroupsManager.removeMember(g.getUUID(), recruitId, level);
            }
        }
        r.setGroupUUID(null);
    }

    /** The player's living owned recruits near {@code center}. */
    private static List<AbstractRecruitEntity> ownedRecruitsNear(ServerLevel level, ServerPlayer player,
                                                                 BlockPos center) {
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get() + 32.0;
        AABB box = new AABB(center).m_82400_(r);
        return level.m_6443_(AbstractRecruitEntity.class, box,
                e -> e.getIsOwned() && e.getOwnerUUID() != null && e.getOwnerUUID().equals(player.m_20148_())
                        && e.m_6084_());
    }

    private static String entityTypeId(AbstractRecruitEntity r) {
        return EntityType.m_20613_(r.m_6095_()).toString();
    }

    // ── AI wars ─────────────────────────────────────────────────────────────────

    /**
     * Lets expanding AI factions pick the nearest eligible target in range that they
     * are strong enough to attack; a live war when a player is near or either side is
     * materialized, an abstract siege otherwise.
     */
    public static void considerAiWars(ServerLevel level) {
        if (!RecruitsVillagesConfig.AI_WAR_ENABLED.get()) return;
        double rangeSq = Math.pow(RecruitsVillagesConfig.AI_WAR_RANGE.get(), 2.0);
        double ratio = RecruitsVillagesConfig.AI_WAR_STRENGTH_RATIO.get();
        int maxPerCheck = RecruitsVillagesConfig.AI_WAR_MAX_PER_CHECK.get();
        List<FactionData> factions = new ArrayList<>(data(level).getFactions());
        for (FactionData f : factions) {
            if (f.isCapital() && !f.isPlayerFaction()) {
                // Every AI capital's stage is refreshed before any war is picked, so a faction
                // that has recovered can attack in this same pass.
                updateWarStage(level, f);
            }
        }
        Set<UUID> engaged = new HashSet<>();
        int started = 0;
        for (FactionData attacker : factions) {
            if (started >= maxPerCheck) break;
            if (engaged.contains(attacker.getId()) || isAtWar(attacker.getId()) || !canWageWar(attacker)) continue;
            FactionData attackerCap = data(level).getCapital(attacker);
            if (attackerCap.isPlayerFaction() || attackerCap.getWarStage() == FactionData.WarStage.GROWING
                    || onDeclareCooldown(level, attacker)) {
                continue;
            }
            FactionData best = null;
            double bestSq = Double.MAX_VALUE;
            for (FactionData defender : factions) {
                if (attacker == defender || engaged.contains(defender.getId())
                        || defender.getFactionId().equals(attacker.getFactionId()) || isAtWar(defender.getId())
                        || defender.isPlayerFaction()) {
                    continue;
                }
                double d = attacker.getCenterPos().m_123331_(defender.getCenterPos());
                // A defender is taken only if it is within range, strictly nearer than the current
                // best, and the attacker's power is at least ratio times the defender's power,
                // with the defender's power floored at 1. With ratio 1.5 and a defender power of
                // 0.4, the attacker needs 1.5. A ratio of 0 or less turns the strength test off.
                // The comparisons are written as negations, so a NaN power passes rather than
                // blocks.
                if (!(d > rangeSq) && !(d >= bestSq) && (!(ratio > 0.0) || !(AbstractCombat.effectivePower(attacker)
                        < ratio * Math.max(1.0, AbstractCombat.effectivePower(defender))))) {
                    best = defender;
                    bestSq = d;
                }
            }
            if (best == null) continue;
            // Both sides are marked engaged before the declaration, even if it is refused, so
            // neither is picked again this pass. The started counter also counts refused attempts
            // against maxPerCheck.
            engaged.add(attacker.getId());
            engaged.add(best.getId());
            boolean live = playerNear(level, attacker) || playerNear(level, best)
                    || MaterializationManager.isMaterialized(attacker.getId())
                    || MaterializationManager.isMaterialized(best.getId());
            if (live) {
                declareWar(level, attacker, best, null);
            } else {
                startAbstractSiege(level, attacker, best);
            }
            // An attempt counts even if declareWar refused it.
            started++;
        }
    }

    public static void startAbstractSiege(ServerLevel level, FactionData attacker, FactionData defender) {
        if (attacker.getId().equals(defender.getId())
                || defender.getFactionId().equals(data(level).getCapital(attacker).getId())) {
            return;
        }
        // The starting head-counts are taken now, before any step removes units.
        ABSTRACT_SIEGES.add(new AbstractSiege(attacker.getId(), defender.getId(),
                attacker.getRecruitCount(), defender.getRecruitCount()));
        String attackerName = data(level).getCapital(attacker).getName();
        broadcast(level, Component.m_237113_(attackerName + " is laying siege to " + defender.getName() + "!")
                .m_130940_(ChatFormatting.GOLD));
    }

    /**
     * One step of every abstract siege: casualties split by relative power. A siege
     * a player comes near turns into a declared war; a defender with no recruits is
     * occupied; an attacker below the retreat threshold breaks off.
     */
    public static void tickAbstractSieges(ServerLevel level) {
        if (ABSTRACT_SIEGES.isEmpty()) return;
        int perStep = RecruitsVillagesConfig.ABSTRACT_SIEGE_CASUALTIES_PER_STEP.get();
        int retreatAt = RecruitsVillagesConfig.WAR_RETREAT_RECRUITS.get();
        for (AbstractSiege s : new ArrayList<>(ABSTRACT_SIEGES)) {
            FactionData atk = data(level).getFaction(s.attackerId);
            FactionData def = data(level).getFaction(s.defenderId);
            if (atk == null || def == null) {
                ABSTRACT_SIEGES.remove(s);
                continue;
            }
            if (playerNear(level, atk) || playerNear(level, def)
                    || MaterializationManager.isMaterialized(atk.getId())
                    || MaterializationManager.isMaterialized(def.getId())) {
                // The siege must leave ABSTRACT_SIEGES before declareWar runs, because declareWar
                // refuses any village that isAtWar still reports as fighting. A null initiator
                // means the post-war cooldown applies, so the declaration can still be refused and
                // the siege is then simply gone.
                ABSTRACT_SIEGES.remove(s);
                declareWar(level, atk, def, null);
                continue;
            }
            double aScore = Math.max(0.01, AbstractCombat.effectivePower(atk));
            double dScore = Math.max(0.01,
                    AbstractCombat.effectivePower(def) * RecruitsVillagesConfig.DEFENDER_BONUS.get());
            // The loss split is weighted by the opponent's score. With perStep 4, aScore 1 and
            // dScore 3, the attacker loses round(4 * 3 / 4) = 3 and the defender loses 1. Both
            // scores are floored at 0.01, so a side with no power cannot make the divisor zero.
            int aLoss = (int) Math.round(perStep * dScore / (aScore + dScore));
            int dLoss = perStep - aLoss;
            // When perStep is 0 or negative, both losses come out at 0 or less. The defender then
            // loses one unit anyway, so every step moves the siege toward an end.
            if (aLoss + dLoss <= 0) dLoss = 1;
            removeWeakest(atk, aLoss);
            removeWeakest(def, dLoss);
            data(level).m_77762_();
            // The defender is checked first, so a step that empties the defender counts as a win
            // even if the attacker also fell below the retreat threshold.
            if (def.getRecruitCount() <= 0) {
                ABSTRACT_SIEGES.remove(s);
                // The defender was wiped out, so its losses equal its starting count.
                recordAbstractBattle(level, atk, def, true, s.aStart, s.aStart - atk.getRecruitCount(),
                        s.dStart, s.dStart);
                restAfterWar(level, atk);
                occupyAbstract(level, atk, def);
                continue;
            }
            if (atk.getRecruitCount() < retreatAt) {
                ABSTRACT_SIEGES.remove(s);
                recordAbstractBattle(level, atk, def, false, s.aStart, s.aStart - atk.getRecruitCount(),
                        s.dStart, s.dStart - def.getRecruitCount());
                restAfterWar(level, atk);
                String attackerName = data(level).getCapital(atk).getName();
                RecruitsVillages.LOGGER.info("Abstract siege: '{}' broke off its attack on '{}'", attackerName,
                        def.getName());
                broadcast(level, Component.m_237113_(def.getName() + " held off " + attackerName + "!")
                        .m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    /** Removes the {@code count} lowest-level units from the roster. */
    private static void removeWeakest(FactionData f, int count) {
        if (count <= 0) return;
        List<RecruitUnit> roster = f.getRoster();
        // Sorting reorders the stored roster itself, weakest first, and that order outlasts the
        // siege.
        roster.sort((a, b) -> Integer.compare(a.getLevel(), b.getLevel()));
        for (int k = 0; k < count && !roster.isEmpty(); k++) {
            roster.remove(0);
        }
    }

    /**
     * Settles a war in one roll: power times variance (the defender with its bonus);
     * the closer the result, the heavier both sides' casualties. A win occupies the
     * defender.
     */
    public static void resolveAbstract(ServerLevel level, FactionData attacker, FactionData defender) {
        if (attacker.getId().equals(defender.getId())
                || defender.getFactionId().equals(data(level).getCapital(attacker).getId())) {
            return;
        }
        // Both sides are dematerialized before the roll, so power and casualties are counted on
        // rosters rather than live entities.
        if (MaterializationManager.isMaterialized(attacker.getId())) {
            MaterializationManager.dematerialize(attacker);
        }
        if (MaterializationManager.isMaterialized(defender.getId())) {
            MaterializationManager.dematerialize(defender);
        }
        // The cooldown starts whatever the outcome.
        restAfterWar(level, attacker);
        double aScore = AbstractCombat.effectivePower(attacker) * variance(level);
        double dScore = AbstractCombat.effectivePower(defender)
                * RecruitsVillagesConfig.DEFENDER_BONUS.get() * variance(level);
        boolean attackerWon = aScore >= dScore;
        double winner = Math.max(aScore, dScore);
        double loser = Math.min(aScore, dScore);
        // With scores 10 and 8, closeness is 1 - 2 / 10 = 0.8. Equal scores give 1 and a rout
        // approaches 0. When both scores are 0, closeness is 1 and the attacker wins, since 0 >=
        // 0.
        double closeness = winner <= 0.0 ? 1.0 : 1.0 - Math.abs(winner - loser) / winner;
        double winnerLoss = closeness * RecruitsVillagesConfig.MAX_WINNER_CASUALTY.get();
        double loserCasualty = RecruitsVillagesConfig.LOSER_CASUALTY.get();
        // The loser loses at least LOSER_CASUALTY and at most everything. With LOSER_CASUALTY 0.5
        // and closeness 0.8, the loser loses 0.5 + 0.8 * 0.5 = 0.9 of its committed count.
        double loserLoss = Math.min(1.0, loserCasualty + closeness * (1.0 - loserCasualty));
        int aCommitted = AbstractCombat.committedCount(attacker);
        int dCommitted = AbstractCombat.committedCount(defender);
        int aBefore = attacker.getRecruitCount();
        int dBefore = defender.getRecruitCount();
        if (attackerWon) {
            applyCasualties(attacker, winnerLoss);
            applyCasualties(defender, loserLoss);
            recordAbstractBattle(level, attacker, defender, true, aCommitted, aBefore - attacker.getRecruitCount(),
                    dCommitted, dBefore - defender.getRecruitCount());
            occupyAbstract(level, attacker, defender);
        } else {
            applyCasualties(attacker, loserLoss);
            applyCasualties(defender, winnerLoss);
            recordAbstractBattle(level, attacker, defender, false, aCommitted, aBefore - attacker.getRecruitCount(),
                    dCommitted, dBefore - defender.getRecruitCount());
            data(level).m_77762_();
            String attackerName = data(level).getCapital(attacker).getName();
            RecruitsVillages.LOGGER.info("Abstract war: '{}' repelled '{}'", defender.getName(), attackerName);
            broadcast(level, Component.m_237113_(defender.getName() + " repelled " + attackerName
                            + " (resolved abstractly).")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    /** Removes {@code fraction} of the committed count, weakest units first. */
    private static void applyCasualties(FactionData f, double fraction) {
        int committed = AbstractCombat.committedCount(f);
        // Losses are a share of the committed count, not the whole roster. With 10 committed and
        // 0.35, round(3.5) gives 4.
        int losses = (int) Math.round(fraction * committed);
        f.getRoster().sort((a, b) -> Integer.compare(a.getLevel(), b.getLevel()));
        for (int k = 0; k < losses && !f.getRoster().isEmpty(); k++) {
            f.getRoster().remove(0);
        }
    }

    /** A random factor in [1 - v, 1 + v). */
    private static double variance(ServerLevel level) {
        double v = RecruitsVillagesConfig.COMBAT_VARIANCE.get();
        // With v = 0.2 the factor lies in [0.8, 1.2). A v of 0 makes the roll deterministic.
        return 1.0 - v + level.m_213780_().m_188500_() * (2.0 * v);
    }

    private static boolean playerNear(ServerLevel level, FactionData f) {
        double r = RecruitsVillagesConfig.MATERIALIZE_RADIUS.get();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20275_(f.getCenterPos().m_123341_() + 0.5, f.getCenterPos().m_123342_(),
                    f.getCenterPos().m_123343_() + 0.5) <= r * r) {
                return true;
            }
        }
        return false;
    }

    private static LivingVillagesSavedData data(ServerLevel level) {
        return LivingVillagesSavedData.get(level);
    }

    // ── Declare cooldown and war stage ──────────────────────────────────────────

    private static void startDeclareCooldown(ServerLevel level, FactionData faction) {
        int secs = RecruitsVillagesConfig.WAR_DECLARE_COOLDOWN_SECONDS.get();
        if (secs <= 0) return;
        // The cooldown is keyed by capital, so it binds every village of the faction.
        DECLARE_COOLDOWNS.put(data(level).getCapital(faction).getId(), System.currentTimeMillis() + secs * 1000L);
    }

    /** Seconds left on the faction's declare cooldown, rounded up; 0 when none. */
    public static int declareCooldownRemaining(ServerLevel level, FactionData faction) {
        UUID cap = data(level).getCapital(faction).getId();
        Long exp = DECLARE_COOLDOWNS.get(cap);
        if (exp == null) return 0;
        long rem = exp - System.currentTimeMillis();
        // The result is rounded up: 1001 ms left reports 2 seconds, and 1000 ms reports 1.
        return rem <= 0L ? 0 : (int) ((rem + 999L) / 1000L);
    }

    private static boolean onDeclareCooldown(ServerLevel level, FactionData faction) {
        // A configured cooldown of 0 or less disables the check, even for entries stored earlier.
        if (RecruitsVillagesConfig.WAR_DECLARE_COOLDOWN_SECONDS.get() <= 0) return false;
        UUID cap = data(level).getCapital(faction).getId();
        Long exp = DECLARE_COOLDOWNS.get(cap);
        if (exp == null) return false;
        // An expired entry is removed here, so the map does not keep stale capitals.
        if (System.currentTimeMillis() >= exp) {
            DECLARE_COOLDOWNS.remove(cap);
            return false;
        }
        return true;
    }

    /** Starts the capital's declare cooldown and, for AI factions, sets it back to growing. */
    private static void restAfterWar(ServerLevel level, FactionData faction) {
        FactionData cap = data(level).getCapital(faction);
        startDeclareCooldown(level, cap);
        if (!cap.isPlayerFaction()) {
            cap.setWarStage(FactionData.WarStage.GROWING);
        }
        data(level).m_77762_();
    }

    /** Growing while most villages are under strength; expanding again once they recover and the cooldown ends. */
    private static void updateWarStage(ServerLevel level, FactionData capital) {
        if (majorityUnderStrength(level, capital)) {
            capital.setWarStage(FactionData.WarStage.GROWING);
        } else if (capital.getWarStage() == FactionData.WarStage.GROWING && !onDeclareCooldown(level, capital)) {
            capital.setWarStage(FactionData.WarStage.EXPANDING);
        }
    }

    private static boolean majorityUnderStrength(ServerLevel level, FactionData faction) {
        List<FactionData> villages = data(level).getFactionVillages(faction);
        if (villages.isEmpty()) return false;
        int under = 0;
        for (FactionData v : villages) {
            if (v.getRecruitCount() < minWarRecruits()) under++;
        }
        // A strict majority is needed: 2 of 4 villages under strength keep the stage unchanged.
        return under * 2 > villages.size();
    }

    // ── Battle records ──────────────────────────────────────────────────────────

    /** Logs a live battle with per-village sides and losses counted from the surviving entities. */
    private static void recordLiveBattle(ServerLevel level, War war, boolean attackerWon) {
        LivingVillagesSavedData store = data(level);
        FactionData atkCap = store.getFaction(war.attackerCapital);
        FactionData defVillage = store.getFaction(war.defender);
        if (atkCap == null || defVillage == null) return;
        FactionData defCap = store.getCapital(defVillage);
        List<LivingVillagesSavedData.BattleRecord.Side> atkSides = new ArrayList<>();
        int attackerLost = sidesFor(level, store, war.committedByVillage, atkSides);
        List<LivingVillagesSavedData.BattleRecord.Side> defSides = new ArrayList<>();
        int defenderLost = sidesFor(level, store, war.defenderByVillage, defSides);
        if (!war.personalForce.isEmpty()) {
            int committed = war.personalForce.size();
            atkSides.add(new LivingVillagesSavedData.BattleRecord.Side(atkCap.getName() + " troops", committed));
            // Personal troops appear as one combined side per team, and their losses are counted
            // from whoever is still alive.
            attackerLost += committed - aliveCount(level, war.personalForce);
        }
        if (!war.defencePersonalForce.isEmpty()) {
            int committed = war.defencePersonalForce.size();
            defSides.add(new LivingVillagesSavedData.BattleRecord.Side(defCap.getName() + " defenders", committed));
            defenderLost += committed - aliveCount(level, war.defencePersonalForce);
        }
        logBattleRecord(level, atkCap, defCap, attackerWon, attackerLost, defenderLost, atkSides, defSides);
    }

    /** Adds one side per village with fighters. @return total lost. */
    private static int sidesFor(ServerLevel level, LivingVillagesSavedData store, Map<UUID, Set<UUID>> byVillage,
                                List<LivingVillagesSavedData.BattleRecord.Side> out) {
        int lost = 0;
        for (Map.Entry<UUID, Set<UUID>> e : byVillage.entrySet()) {
            // Villages that fielded nobody are left out of the record.
            if (e.getValue().isEmpty()) continue;
            FactionData v = store.getFaction(e.getKey());
            String name = v != null ? v.getName() : "?";
            int committed = e.getValue().size();
            int alive = aliveCount(level, e.getValue());
            out.add(new LivingVillagesSavedData.BattleRecord.Side(name, committed));
            lost += committed - alive;
        }
        return lost;
    }

    private static int aliveCount(ServerLevel level, Set<UUID> ids) {
        int n = 0;
        for (UUID id : ids) {
            if (level.m_8791_(id) instanceof LivingEntity le && le.m_6084_()) n++;
        }
        return n;
    }

    private static void recordAbstractBattle(ServerLevel level, FactionData attacker, FactionData defender,
                                             boolean attackerWon, int aCommitted, int aLost,
                                             int dCommitted, int dLost) {
        FactionData atkCap = data(level).getCapital(attacker);
        FactionData defCap = data(level).getCapital(defender);
        List<LivingVillagesSavedData.BattleRecord.Side> atkSides = List.of(
                new LivingVillagesSavedData.BattleRecord.Side(attacker.getName(), aCommitted));
        List<LivingVillagesSavedData.BattleRecord.Side> defSides = List.of(
                new LivingVillagesSavedData.BattleRecord.Side(defender.getName(), dCommitted));
        logBattleRecord(level, atkCap, defCap, attackerWon, aLost, dLost, atkSides, defSides);
    }

    private static void logBattleRecord(ServerLevel level, FactionData attackerCap, FactionData defenderCap,
                                        boolean attackerWon, int attackerLost, int defenderLost,
                                        List<LivingVillagesSavedData.BattleRecord.Side> atkSides,
                                        List<LivingVillagesSavedData.BattleRecord.Side> defSides) {
        data(level).logBattle(new LivingVillagesSavedData.BattleRecord(level.m_46467_(),
                attackerCap.getFactionId(), attackerCap.getName(), defenderCap.getFactionId(),
                defenderCap.getName(), attackerWon, attackerLost, defenderLost, atkSides, defSides));
    }

    /** The placed town hall's position, or the village centre. */
    private static BlockPos anchorOf(FactionData faction) {
        for (StructureSlot s : faction.getStructures()) {
            if (s.getType().equals("town_hall") && s.hasPlacedPos()) {
                return new BlockPos(s.getPlacedX(), s.getPlacedY(), s.getPlacedZ());
            }
        }
        return faction.getCenterPos();
    }

    private static void announce(ServerLevel level, FactionData attacker, FactionData defender) {
        String attackerName = data(level).getCapital(attacker).getName();
        broadcast(level, Component.m_237113_(attackerName + " has declared war on " + defender.getName() + "!")
                .m_130940_(ChatFormatting.GOLD));
    }

    private static void broadcast(ServerLevel level, Component message) {
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            p.m_213846_(message);
        }
    }

    private WarManager() {}
}
