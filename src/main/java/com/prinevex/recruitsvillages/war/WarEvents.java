package com.prinevex.recruitsvillages.war;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.talhanation.recruits.SiegeEvent;
import com.talhanation.recruits.config.RecruitsServerConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * WarEvents — wires the Recruits hooks to {@link WarManager}.
 *
 * <p>Reacts to:</p>
 * <ul>
 *   <li>{@link LivingDeathEvent} — recruit death and player death.</li>
 *   <li>Recruits' siege lifecycle ({@link SiegeEvent}) — a claim's siege starting, ending or
 *       succeeding, and the per-tick siege damage.</li>
 *   <li>Server ticks — the strategic war loop.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class WarEvents {
    private WarEvents() {}

    /**
     * Counts END-phase server ticks toward the AI-war cadence. It resets only when the interval is
     * reached.
     */
    private static int counter;

    /**
     * When the server is about to start, set Recruits' {@code SiegeClaimsRecruitsAmount} to the
     * configured siege trigger (see {@link RecruitsVillagesConfig#SIEGE_TRIGGER_RECRUITS}). If the
     * set fails, it is logged and Recruits' own value stands.
     *
     * <p>Also, when configured, disables Recruits' noble villager spawning (see
     * {@link RecruitsVillagesConfig#DISABLE_NOBLES}) and its {@code SiegeRequiresOwnerOnline}
     * rule.</p>
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        int want = RecruitsVillagesConfig.SIEGE_TRIGGER_RECRUITS.get();
        // Each Recruits setting has its own try, so a failure on one does not stop the others from
        // being applied.
        try {
            // Written only when the value differs, so the info line appears only on an actual
            // change.
            if (RecruitsServerConfig.SiegeClaimsRecruitsAmount.get() != want) {
                RecruitsServerConfig.SiegeClaimsRecruitsAmount.set(want);
                RecruitsVillages.LOGGER.info(
                        "Set Recruits SiegeClaimsRecruitsAmount to {} (siege trigger)", want);
            }
        } catch (Exception e) {
            RecruitsVillages.LOGGER.warn("Could not set Recruits siege threshold; "
                    + "leaving it at default", e);
        }

        if (RecruitsVillagesConfig.DISABLE_NOBLES.get()) {
            try {
                if (RecruitsServerConfig.NobleVillagerSpawn.get()) {
                    RecruitsServerConfig.NobleVillagerSpawn.set(false);
                    RecruitsVillages.LOGGER.info("Disabled Recruits Noble villager spawning");
                }
            } catch (Exception e) {
                RecruitsVillages.LOGGER.warn("Could not disable Noble villager spawning", e);
            }
        }

        // Lets sieges resolve without the claim owner online, so AI sieges can end.
        if (RecruitsVillagesConfig.SIEGE_ALLOW_NO_OWNER.get()) {
            try {
                if (RecruitsServerConfig.SiegeRequiresOwnerOnline.get()) {
                    RecruitsServerConfig.SiegeRequiresOwnerOnline.set(false);
                    RecruitsVillages.LOGGER.info(
                            "Disabled Recruits SiegeRequiresOwnerOnline (AI sieges can resolve)");
                }
            } catch (Exception e) {
                RecruitsVillages.LOGGER.warn("Could not disable SiegeRequiresOwnerOnline", e);
            }
        }
    }

    /** A recruit or player has died on the server; hand the death to {@link WarManager}. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Deaths outside a ServerLevel, such as client-side ones, are ignored.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // Recruits are checked before players. Any other entity's death is not passed on.
        if (event.getEntity() instanceof AbstractRecruitEntity unit) {
            WarManager.onRecruitDeath(level, unit.m_20148_());
        } else if (event.getEntity() instanceof ServerPlayer player) {
            WarManager.onPlayerDeath(level, player.m_20148_());
        }
    }

    // --- Recruits' siege wiring ---

    /** A siege just opened. */
    @SubscribeEvent
    public static void onSiegeStart(SiegeEvent.Start event) {
        // Siege events without a level are dropped rather than passed to WarManager.
        if (event.getLevel() != null) {
            WarManager.onSiegeStart(event.getLevel(), event.getClaim());
        }
    }

    /** A siege ended. */
    @SubscribeEvent
    public static void onSiegeEnd(SiegeEvent.End event) {
        if (event.getLevel() != null) {
            WarManager.onSiegeEnd(event.getLevel(), event.getClaim());
        }
    }

    /** The besieged claim fell. */
    @SubscribeEvent
    public static void onSiegeSuccess(SiegeEvent.Success event) {
        if (event.getLevel() != null) {
            WarManager.onSiegeSuccess(event.getLevel(), event.getClaim());
        }
    }

    /** Scale the siege damage of each tick by the configured multiplier, rounding up. */
    @SubscribeEvent
    public static void onSiegeTick(SiegeEvent.Tick event) {
        double mult = RecruitsVillagesConfig.SIEGE_DAMAGE_MULTIPLIER.get();
        // A multiplier of exactly 1.0 leaves damage untouched. Otherwise the result rounds up, for
        // example 3 × 0.5 = 1.5 becomes 2, and 0 damage stays 0.
        if (mult != 1.0) {
            event.setDamage((int) Math.ceil(event.getDamage() * mult));
        }
    }

    /**
     * Ticks {@link WarManager} every server tick, and on the slower AI-war cadence lets it
     * consider AI wars (see {@link WarManager#considerAiWars}).
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks have START and END phases, so filtering on END runs this once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer currentServer = event.getServer();
        if (currentServer != null) {
            WarManager.tick(currentServer.m_129783_());
        }
        // Counted even when the server is null, so the cadence keeps time regardless.
        counter++;
        // The interval is in ticks: AI-war steps × ticks per sim step. If the product is 0 or
        // below, the check after the increment always passes and AI wars are considered every
        // tick.
        int interval = RecruitsVillagesConfig.AI_WAR_INTERVAL_STEPS.get()
                * RecruitsVillagesConfig.SIM_INTERVAL_TICKS.get();
        if (counter < interval) return;
        counter = 0;
        MinecraftServer server = event.getServer();
        if (server != null) {
            WarManager.considerAiWars(server.m_129783_());
        }
    }
}
