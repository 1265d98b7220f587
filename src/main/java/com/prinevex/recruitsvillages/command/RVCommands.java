/*
 * Registers the mod's chat commands with Brigadier when Forge raises its command-registration
 * event, and sends each one to a static handler. Each handler reads its arguments, looks villages
 * up in the world's saved faction data, and hands the real work to the faction, economy, war,
 * simulation and materialization services. Every handler returns a Brigadier result: 0 when
 * nothing was done, otherwise 1 or a count such as troops hired or villages listed. Replies go
 * through say, which sends coloured feedback and returns a chosen result, and fail, which sends an
 * error and returns 0, so one expression both answers the sender and yields the result.
 */
package com.prinevex.recruitsvillages.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.materialize.MaterializationManager;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage;
import com.prinevex.recruitsvillages.network.RVNetwork;
import com.prinevex.recruitsvillages.network.RequestWarMessage;
import com.prinevex.recruitsvillages.network.VillageScreenData;
import com.prinevex.recruitsvillages.player.PlayerFactionService;
import com.prinevex.recruitsvillages.sim.Currency;
import com.prinevex.recruitsvillages.sim.Economy;
import com.prinevex.recruitsvillages.sim.SimulationTicker;
import com.prinevex.recruitsvillages.sim.Population;
import com.prinevex.recruitsvillages.war.WarManager;
import com.talhanation.recruits.FactionEvents;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The /rv… commands the tutorial book teaches, the config names and the war's chat buttons run.
 * Every /rvfaction command needs operator rank (level 2); the rest serve everyone. Each answers
 * in chat with what it did or why it refused.
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class RVCommands {

    /**
     * Forge calls this static method through the class-level subscriber annotation, so no instance
     * is ever created.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // The bare literal runs join; there are no arguments to parse.
        d.register(Commands.m_82127_("rvjoin").executes(RVCommands::join));

        // All three arguments are required, since only the group node has an executes. The integer
        // parser rejects counts below 1, so hire never sees zero or negatives. The group argument
        // is greedy and takes the rest of the line, so group names may contain spaces. It must
        // stay the last node.
        d.register(Commands.m_82127_("rvhire")
                .then(Commands.m_82129_("type", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(PlayerFactionService.hireableTypes(), b))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("group", StringArgumentType.greedyString())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                                PlayerFactionService.groupNames(c.getSource().m_81375_()), b))
                                        .executes(RVCommands::hire)))));

        // The bare form passes null, so village falls back to where the player stands. The greedy
        // argument lets village names contain spaces.
        d.register(Commands.m_82127_("rvvillage").executes(c -> village(c, null))
                .then(Commands.m_82129_("village", StringArgumentType.greedyString())
                        .executes(c -> village(c, StringArgumentType.getString(c, "village")))));

        // The permission check sits on the root literal, so players below level 2 can neither run
        // nor see any subcommand. found and create share one handler, and step without a count
        // runs one step. war and resolve take two single-token names, which Brigadier's string
        // type also accepts in quotes when a name has spaces, and they differ only in the flag
        // passed to forceWar.
        d.register(Commands.m_82127_("rvfaction").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("found").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(RVCommands::found)))
                .then(Commands.m_82127_("create").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(RVCommands::found)))
                .then(Commands.m_82127_("list").executes(RVCommands::list))
                .then(Commands.m_82127_("info").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(RVCommands::info)))
                .then(Commands.m_82127_("step").executes(c -> step(c, 1))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                .executes(c -> step(c, IntegerArgumentType.getInteger(c, "count")))))
                .then(Commands.m_82127_("materialize").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(RVCommands::materialize)))
                .then(Commands.m_82127_("dematerialize").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(RVCommands::dematerialize)))
                .then(Commands.m_82127_("remove").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(RVCommands::remove)))
                .then(Commands.m_82127_("war").then(Commands.m_82129_("attacker", StringArgumentType.string())
                        .then(Commands.m_82129_("defender", StringArgumentType.string())
                                .executes(c -> forceWar(c, false)))))
                .then(Commands.m_82127_("resolve").then(Commands.m_82129_("attacker", StringArgumentType.string())
                        .then(Commands.m_82129_("defender", StringArgumentType.string())
                                .executes(c -> forceWar(c, true))))));

        // Brigadier tries a literal that matches the next word instead of the sibling argument. So
        // input whose first word is accept, decline or defend is read as that subcommand, never as
        // a village name for declare.
        d.register(Commands.m_82127_("rvwar")
                .then(Commands.m_82127_("accept").executes(c -> answerWar(c, true)))
                .then(Commands.m_82127_("decline").executes(c -> answerWar(c, false)))
                .then(Commands.m_82127_("defend").executes(RVCommands::defend))
                .then(Commands.m_82129_("village", StringArgumentType.greedyString())
                        .executes(RVCommands::declare)));

        // Only the yes and no children can execute; a bare /rvtphome is rejected by the parser.
        d.register(Commands.m_82127_("rvtphome")
                .then(Commands.m_82127_("yes").executes(c -> tpHome(c, true)))
                .then(Commands.m_82127_("no").executes(c -> tpHome(c, false))));

        d.register(Commands.m_82127_("rvgarrison").executes(RVCommands::garrison));
    }

    // ------------------------------------------------------------------
    // Everyone
    // ------------------------------------------------------------------

    /** /rvjoin: the command form of the join phrase, with the same answers. */
    private static int join(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Needs a player as the source. From the console or a command block this lookup throws
        // CommandSyntaxException, which Brigadier reports as a command error.
        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        FactionData faction = PlayerFactionService.nearestVillage(level, player);
        // Having no village nearby is answered as grey feedback with result 0, not as an error.
        if (faction == null) return say(c, "There is no village here to join.", ChatFormatting.GRAY, 0);
        // join returns false when the village refuses the player, and that refusal is reported as
        // an error.
        if (!PlayerFactionService.join(player, level, faction)) {
            return fail(c, faction.getName() + " cannot accept you right now.");
        }
        return say(c, "You have joined " + faction.getName() + "!", ChatFormatting.GREEN, 1);
    }

    /** /rvhire type count group: personal troops paid from the player's coin, at most hireMaxPerCommand. */
    private static int hire(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        String type = StringArgumentType.getString(c, "type");
        int count = IntegerArgumentType.getInteger(c, "count");
        // The cap is read from the config on each call. A count above it is refused before
        // membership, type or coin is checked, so nothing is spent.
        int max = RecruitsVillagesConfig.HIRE_MAX_PER_COMMAND.get();
        if (count > max) return fail(c, "You can hire at most " + max + " troops in one command.");
        FactionData own = PlayerFactionService.factionOfPlayer(level, player);
        if (own == null) return fail(c, "You must be a member of a faction to hire.");
        // The typed word is mapped to a full recruit id. Null means an unknown type, and the
        // refusal lists every hireable type.
        String full = Economy.resolveRecruit(type);
        if (full == null) {
            return fail(c, "Unknown troop type '" + type + "'. For hire: "
                    + String.join(", ", PlayerFactionService.hireableTypes()) + ".");
        }
        // The per-troop cost here is used only in the messages; the charge itself happens inside
        // PlayerFactionService.hire.
        int cost = Economy.recruitCost(full);
        String coin = Currency.item().m_41466_().getString();
        // hire returns how many troops it actually took on, which can be fewer than asked when the
        // coin runs out; zero or less means none.
        int hired = PlayerFactionService.hire(player, level, own, full, count,
                StringArgumentType.getString(c, "group"));
        if (hired <= 0) return fail(c, "Not enough " + coin + " to hire a " + type + " (" + cost + " needed).");
        // Example: count 5 at cost 10 with coin for three gives "Hired 3 … for 30", then a yellow
        // "ran out after 3 of 5", and the result is 3.
        say(c, "Hired " + hired + " " + type + "(s) for " + hired * cost + " " + coin + ".", ChatFormatting.GREEN, 1);
        if (hired < count) say(c, "Your " + coin + " ran out after " + hired + " of " + count + ".", ChatFormatting.YELLOW, 1);
        return hired;
    }

    /** /rvvillage [village]: the village screen, on the named village or the one the player stands in. */
    private static int village(CommandContext<CommandSourceStack> c, @Nullable String name) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        // With no name the player's location decides the village; with a name, a case-insensitive
        // lookup decides it.
        FactionData target = name == null ? PlayerFactionService.nearestVillage(level, player) : byName(data, name);
        if (target == null) {
            // A missing nearby village is plain grey feedback, while an unknown name is an error;
            // both return 0.
            return name == null ? say(c, "There is no village here.", ChatFormatting.GRAY, 0) : unknown(c, name);
        }
        // The screen data is built on the server from the saved data and sent only to this
        // player's connection.
        RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                VillageScreenData.build(level, data, target, false, player));
        return say(c, "Opened the ledger of " + target.getName() + ".", ChatFormatting.GRAY, 1);
    }

    /** /rvwar village: declare war from the player's own village, as the screen's war request does. */
    private static int declare(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        FactionData own = PlayerFactionService.factionOfPlayer(level, player);
        if (own == null) return fail(c, "You must be a member of a faction to request war.");
        String name = StringArgumentType.getString(c, "village");
        FactionData target = byName(data, name);
        if (target == null) return unknown(c, name);
        // Faction ids are compared, not village ids, so any village of the player's own faction is
        // refused, not just the one they belong to.
        if (target.getFactionId().equals(own.getFactionId())) return fail(c, target.getName() + " is one of your own.");
        // Alliance is checked by the two team string ids before WarManager is asked.
        if (RequestWarMessage.isAlly(own.getStringID(), target.getStringID())) {
            return fail(c, "You can't declare war on an ally.");
        }
        // A refused declaration is an error. On success the handler returns 1 and adds no reply of
        // its own.
        if (!WarManager.declareWar(level, own, target, player)) {
            return fail(c, "Can't declare war right now \u2014 a war may already be under way, "
                    + "or you were repelled from this target recently.");
        }
        return 1;
    }

    /** /rvwar accept|decline: the answer to the accept window's [Yes]/[No]. */
    private static int answerWar(CommandContext<CommandSourceStack> c, boolean accept) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        // Both accept and decline report whether a war was waiting for this player's answer. When
        // none was, the player gets a grey note and result 0.
        boolean answered = accept ? WarManager.accept(player.m_284548_(), player)
                : WarManager.decline(player.m_284548_(), player);
        return answered ? 1 : say(c, "No war is waiting for your answer.", ChatFormatting.GRAY, 0);
    }

    /**
     * /rvwar defend, the [Help defend] button: the player and all their troops muster at the
     * attacked village. A player faction's member, whom that muster refuses, gets the screen's
     * defend prompt instead, to pick the groups that answer (Join Defense).
     */
    private static int defend(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        // With no village to defend, the result is set to 0 and requestDefend is never called.
        FactionData village = WarManager.defendingVillage(level, player);
        int result = village == null ? 0 : WarManager.requestDefend(level, player);
        // requestDefend returns 0 for no defence to join and 2 for the prompt case. Any other
        // value counts as success with no further reply.
        if (result == 0) return fail(c, "There's no defence to join right now.");
        if (result == 2) {
            // In the prompt case, the village screen data is wrapped as a defend prompt carrying
            // the village's name, so the player picks which groups answer.
            RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    OpenVillageScreenMessage.asDefendPrompt(VillageScreenData.build(level,
                            LivingVillagesSavedData.get(level), village, false, player), village.getName()));
        }
        return 1;
    }

    /** /rvtphome yes|no: the answer to the offer to go home after a war. */
    private static int tpHome(CommandContext<CommandSourceStack> c, boolean yes) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        // teleportHome is given the yes/no answer directly. A false return means there was no
        // offer, which gives grey feedback and result 0.
        return WarManager.teleportHome(player.m_284548_(), player, yes) ? 1
                : say(c, "You have no offer to teleport home.", ChatFormatting.GRAY, 0);
    }

    /** /rvgarrison: leave troops to hold a conquered village. */
    private static int garrison(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        // acceptGarrison encodes its outcome in the return value: -1 means no offer, -2 means the
        // offer expired, 0 means no troop could stay, and a positive value is the number of troops
        // left behind.
        int moved = WarManager.acceptGarrison(player.m_284548_(), player);
        if (moved == -1) return say(c, "You have no garrison offer.", ChatFormatting.GRAY, 0);
        if (moved == -2) return say(c, "The garrison offer has expired.", ChatFormatting.GRAY, 0);
        if (moved == 0) return say(c, "None of your troops could stay to hold it.", ChatFormatting.YELLOW, 0);
        // The number of troops left behind is also the command's result.
        return say(c, "You left " + moved + " troop(s) to hold the village.", ChatFormatting.GREEN, moved);
    }

    // ------------------------------------------------------------------
    // Operators (/rvfaction)
    // ------------------------------------------------------------------

    /** found|create name: a village at the caller's feet, materialized at once. */
    private static int found(CommandContext<CommandSourceStack> c) {
        // The level comes from the command source rather than a player, so operators can run this
        // from the console too.
        ServerLevel level = c.getSource().m_81372_();
        // The source position is floored to the block that contains it, and the village is centred
        // there.
        FactionData f = VillageFounder.found(level, StringArgumentType.getString(c, "name"),
                BlockPos.m_274446_(c.getSource().m_81371_()));
        // The new village is materialized at once instead of waiting to be brought live later.
        MaterializationManager.materialize(level, f);
        return say(c, "Founded " + f.getName() + " at " + f.getCenterPos().m_123344_() + ".", ChatFormatting.GREEN, 1);
    }

    /** list: every village with its headline figures. */
    private static int list(CommandContext<CommandSourceStack> c) {
        LivingVillagesSavedData data = LivingVillagesSavedData.get(c.getSource().m_81372_());
        // With no villages the command answers in grey and returns 0.
        if (data.size() == 0) return say(c, "There are no villages yet.", ChatFormatting.GRAY, 0);
        say(c, data.size() + " village(s):", ChatFormatting.GOLD, 1);
        for (FactionData f : data.getFactions()) {
            // A village that is not a capital shows its capital's name in brackets. The live and
            // at-war tags are added only when they apply.
            say(c, f.getName() + (f.isCapital() ? "" : " (" + data.getCapital(f).getName() + ")")
                    + " \u2014 pop " + Population.total(f) + "/" + Population.capacity(f)
                    + ", recruits " + f.getRecruitCount() + ", emeralds " + f.getEmeralds()
                    + ", food " + f.getFood() + ", at " + f.getCenterPos().m_123344_()
                    + (MaterializationManager.isMaterialized(f.getId()) ? ", live" : "")
                    + (WarManager.isAtWar(f.getId()) ? ", at war" : ""), ChatFormatting.GRAY, 1);
        }
        // The result is the number of villages listed.
        return data.size();
    }

    /** info name: the full account of one village. */
    private static int info(CommandContext<CommandSourceStack> c) {
        LivingVillagesSavedData data = LivingVillagesSavedData.get(c.getSource().m_81372_());
        String name = StringArgumentType.getString(c, "name");
        FactionData f = byName(data, name);
        if (f == null) return unknown(c, name);
        // The faction-level facts (capital, player faction, war stage) are read from the capital,
        // not from the village itself.
        FactionData capital = data.getCapital(f);
        StringBuilder built = new StringBuilder();
        StringBuilder queued = new StringBuilder();
        // Structures are split into two comma-separated lists, with a separator only when the list
        // already has text. Example: farm built, wall queued, house built gives "Built: farm,
        // house" and "Building: wall".
        for (StructureSlot s : f.getStructures()) {
            StringBuilder to = s.isBuilt() ? built : queued;
            to.append(to.length() == 0 ? "" : ", ").append(s.getType());
        }
        say(c, "\u2014 " + f.getName() + " \u2014", ChatFormatting.GOLD, 1);
        // A player faction shows that fact in place of a war stage, and the team is shown only
        // when the village's string id is not empty.
        say(c, "Faction: " + capital.getName() + (f.isCapital() ? " (capital)" : "")
                + (capital.isPlayerFaction() ? ", a player faction" : ", stage " + capital.getWarStage().name())
                + (f.getStringID().isEmpty() ? "" : ", team " + f.getStringID()), ChatFormatting.GRAY, 1);
        say(c, "Centre: " + f.getCenterPos().m_123344_() + (MaterializationManager.isMaterialized(f.getId())
                ? ", materialized" : ", not materialized") + (WarManager.isAtWar(f.getId()) ? ", at war" : "")
                + ", step " + f.getSimStep(), ChatFormatting.GRAY, 1);
        say(c, "Population: " + Population.total(f) + "/" + Population.capacity(f) + " \u2014 civilians "
                + f.getCivilianCount() + " (workers " + Population.workers(f) + "), recruits " + f.getRecruitCount()
                + (f.getLeaderUnit() == null ? ", no leader" : ", leader level " + f.getLeaderUnit().getLevel()),
                ChatFormatting.GRAY, 1);
        say(c, "Treasury: " + f.getEmeralds() + " emeralds, food " + f.getFood(), ChatFormatting.GRAY, 1);
        say(c, "Built: " + (built.length() == 0 ? "nothing" : built), ChatFormatting.GRAY, 1);
        // The last line's result of 1 becomes the command's result.
        return say(c, "Building: " + (queued.length() == 0 ? "nothing" : queued), ChatFormatting.GRAY, 1);
    }

    /** step [count]: the whole simulation advanced as the periodic tick advances it. */
    private static int step(CommandContext<CommandSourceStack> c, int count) {
        MinecraftServer server = c.getSource().m_81377_();
        // The villages are counted across the whole server, not just the source's level. With
        // none, nothing is stepped.
        if (LivingVillagesSavedData.get(server).size() == 0) return say(c, "There are no villages to simulate.", ChatFormatting.GRAY, 0);
        // Each iteration is one full periodic step; count is at least 1 from the parser or the
        // default. Example: /rvfaction step 3 runs SimulationTicker.step three times and returns
        // 3.
        for (int i = 0; i < count; i++) SimulationTicker.step(server);
        return say(c, "Advanced the simulation " + count + " step(s).", ChatFormatting.GREEN, count);
    }

    /**
     * Handles materialize name: looks the village up, brings it live in the source's level, and
     * checks afterwards that it actually became live.
     */
    private static int materialize(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().m_81372_();
        String name = StringArgumentType.getString(c, "name");
        FactionData f = byName(LivingVillagesSavedData.get(level), name);
        if (f == null) return unknown(c, name);
        // A village that is already live is answered in yellow with result 0, without calling
        // materialize again.
        if (MaterializationManager.isMaterialized(f.getId())) {
            return say(c, f.getName() + " is already materialized.", ChatFormatting.YELLOW, 0);
        }
        MaterializationManager.materialize(level, f);
        // The state is checked again after the call. A village that is still not live is reported
        // as a player faction with no garrison.
        if (!MaterializationManager.isMaterialized(f.getId())) {
            return fail(c, f.getName() + " is a player faction; it has no garrison to materialize.");
        }
        return say(c, "Materialized " + f.getName() + ".", ChatFormatting.GREEN, 1);
    }

    /**
     * Handles dematerialize name: folds a live village back into its record, and answers in yellow
     * with 0 when it is not live.
     */
    private static int dematerialize(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "name");
        FactionData f = byName(LivingVillagesSavedData.get(c.getSource().m_81372_()), name);
        if (f == null) return unknown(c, name);
        if (!MaterializationManager.isMaterialized(f.getId())) {
            return say(c, f.getName() + " is not materialized.", ChatFormatting.YELLOW, 0);
        }
        MaterializationManager.dematerialize(f);
        return say(c, "Folded " + f.getName() + " away.", ChatFormatting.GREEN, 1);
    }

    /** remove name: its live presence discarded, its record erased, and its team when no village uses it. */
    private static int remove(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().m_81372_();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        String name = StringArgumentType.getString(c, "name");
        FactionData f = byName(data, name);
        if (f == null) return unknown(c, name);
        // The village's live presence is absorbed before its record is erased, while the record
        // can still be looked up.
        MaterializationManager.absorb(f);
        data.removeFaction(f.getId());
        String team = f.getStringID();
        // An empty team id counts as still in use, so no team removal is ever tried for it.
        boolean stillUsed = team.isEmpty();
        // The scan runs after the removal, so the removed village's own team id does not keep the
        // team alive.
        for (FactionData other : data.getFactions()) stillUsed |= team.equals(other.getStringID());
        // The team is removed only when the Recruits faction manager exists.
        if (!stillUsed && FactionEvents.recruitsFactionManager != null) FactionEvents.removeTeam(level, team);
        return say(c, "Removed " + f.getName() + " from the world.", ChatFormatting.GREEN, 1);
    }

    /** war|resolve attacker defender: a forced declaration, or an abstract settlement at once. */
    private static int forceWar(CommandContext<CommandSourceStack> c, boolean resolve) {
        ServerLevel level = c.getSource().m_81372_();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        String a = StringArgumentType.getString(c, "attacker");
        String d = StringArgumentType.getString(c, "defender");
        FactionData attacker = byName(data, a);
        FactionData defender = byName(data, d);
        if (attacker == null) return unknown(c, a);
        if (defender == null) return unknown(c, d);
        // The refusal applies when the second village's faction id is the first village's capital.
        // Example: Ashby under capital Oakford against Oakford is refused as one faction.
        if (defender.getFactionId().equals(data.getCapital(attacker).getId())) {
            return fail(c, attacker.getName() + " and " + defender.getName() + " are of one faction.");
        }
        // resolve first ends any war between the pair, then settles it abstractly at once, and
        // always returns 1.
        if (resolve) {
            WarManager.endWarBetween(level, attacker, defender);
            WarManager.resolveAbstract(level, attacker, defender);
            return 1;
        }
        // A forced declaration passes no player. Its refusal message lists possible causes,
        // including the current minimum recruit count from WarManager.
        if (!WarManager.declareWar(level, attacker, defender, null)) {
            return fail(c, "Can't start that war \u2014 a side may be at war, under " + WarManager.minWarRecruits()
                    + " recruits, a player faction, or resting from its last war.");
        }
        return 1;
    }

    // ------------------------------------------------------------------

    /** A village by name, any case (names are unique regardless of case). */
    @Nullable
    private static FactionData byName(LivingVillagesSavedData data, String name) {
        // Linear scan in the saved data's iteration order, returning the first match. Only the
        // query is trimmed; stored names are compared as they are.
        for (FactionData f : data.getFactions()) {
            if (f.getName().equalsIgnoreCase(name.trim())) return f;
        }
        return null;
    }

    /**
     * Handles an unknown name as an error with result 0, and echoes the name exactly as typed.
     */
    private static int unknown(CommandContext<CommandSourceStack> c, String name) {
        return fail(c, "There is no village named " + name + ".");
    }

    /**
     * Feedback is built lazily through a supplier. The false flag keeps it from being broadcast to
     * other operators. Returning the given result lets handlers end with return say(...).
     */
    private static int say(CommandContext<CommandSourceStack> c, String text, ChatFormatting colour, int result) {
        c.getSource().m_288197_(() -> Component.m_237113_(text).m_130940_(colour), false);
        return result;
    }

    /**
     * Sends the text as a failure message, which Minecraft shows in red, and always returns 0 so
     * callers can return fail(...) directly.
     */
    private static int fail(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_81352_(Component.m_237113_(text));
        return 0;
    }

    /**
     * Private constructor, since the class holds only static handlers.
     */
    private RVCommands() {}
}
