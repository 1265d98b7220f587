package com.prinevex.recruitsvillages.sim;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.faction.VillageFounder;
import com.prinevex.recruitsvillages.faction.VillageNames;
import com.prinevex.recruitsvillages.materialize.StructurePlacer;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Natuerliche Generation: in einem eigenen Takt werden die Rasternetze rund um die Spieler
 * gemustert. Pro noch ungepruefem Netz wird aus Weltseed und Netzkoordinaten deterministisch ein
 * Kandidat gewuerfelt. Sind die Chunks um den Kandidaten geladen, gilt das Netz als geprueft; passt
 * der Ort (Biom, Oberflaeche, Ebenheit, Abstand), wird dort ein Dorf gegruendet.
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class NaturalGeneration {

    /** Ticks seit dem letzten Scan. */
    private static int counter;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so the counter moves once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!RecruitsVillagesConfig.NATURAL_GEN_ENABLED.get()) {
            return;
        }
        // Eigener Takt: gescannt wird nur alle GEN_SCAN_INTERVAL_TICKS Ticks.
        if (++counter < RecruitsVillagesConfig.GEN_SCAN_INTERVAL_TICKS.get()) {
            return;
        }
        // Reset only when a scan runs. While generation is disabled the counter keeps its value.
        counter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        ServerLevel level = server.m_129783_(); // die Hauptwelt
        if (level.m_6907_().isEmpty()) {
            return; // keine Spieler, keine Gen
        }

        // Spacing must be at least 1, or floorDiv below throws ArithmeticException.
        int spacing = RecruitsVillagesConfig.VILLAGE_SPACING_CHUNKS.get();
        // Der Rand klemmt unter den Abstand, damit jedes Netz einen Kandidatenbereich behaelt.
        int separation = Math.min(RecruitsVillagesConfig.VILLAGE_SEPARATION_CHUNKS.get(), spacing - 1);
        int scanR = RecruitsVillagesConfig.GEN_SCAN_RADIUS_CHUNKS.get();

        LivingVillagesSavedData data = LivingVillagesSavedData.get(server);
        for (ServerPlayer player : level.m_6907_()) {
            // The arithmetic shift floors toward negative infinity: -1 >> 4 is -1.
            int pcx = player.m_20183_().m_123341_() >> 4;
            int pcz = player.m_20183_().m_123343_() >> 4;
            // floorDiv puts negative chunks in the right region. With spacing 32, chunk -1 is
            // region -1, not 0. Regions reached from several players are filtered by
            // isRegionProcessed.
            int rxMin = Math.floorDiv(pcx - scanR, spacing);
            int rxMax = Math.floorDiv(pcx + scanR, spacing);
            int rzMin = Math.floorDiv(pcz - scanR, spacing);
            int rzMax = Math.floorDiv(pcz + scanR, spacing);
            for (int rx = rxMin; rx <= rxMax; rx++) {
                for (int rz = rzMin; rz <= rzMax; rz++) {
                    if (!data.isRegionProcessed(rx, rz)) {
                        tryRegion(level, data, rx, rz, spacing, separation);
                    }
                }
            }
        }
    }

    /** Wuerfelt den Kandidaten eines Netzes und gruendet dort gegebenenfalls ein Dorf. */
    private static void tryRegion(ServerLevel level, LivingVillagesSavedData data,
                                  int regionX, int regionZ, int spacing, int separation) {
        // Deterministischer Wurf: dieselbe Welt liefert dieselben Kandidaten; der Salt variiert sie.
        long seed = level.m_7328_() ^ RecruitsVillagesConfig.VILLAGE_SALT.get();
        // Same world and salt always give the same candidate, so a region left open retests the
        // same spot on every scan. The int region coordinate widens to long before multiplying.
        long cellSeed = seed ^ (regionX * 341873128712L) ^ (regionZ * 132897987541L);
        Random rng = new Random(cellSeed);
        // Offsets fall in [0, spacing - separation). With spacing 32 and separation 8, offsets are
        // 0..23, so candidates of neighbouring regions lie at least 9 chunks apart on each axis.
        int range = Math.max(1, spacing - separation);
        int candChunkX = regionX * spacing + rng.nextInt(range);
        int candChunkZ = regionZ * spacing + rng.nextInt(range);

        // Geprueft wird erst, wenn alle Chunks im Radius um den Kandidaten geladen sind.
        ServerChunkCache chunks = level.m_7726_();
        int rr = RecruitsVillagesConfig.CREATE_RENDER_RADIUS_CHUNKS.get();
        // Checks a square of (2rr+1)^2 chunks; rr 2 means 25 chunks.
        for (int dx = -rr; dx <= rr; dx++) {
            for (int dz = -rr; dz <= rr; dz++) {
                if (!chunks.m_5563_(candChunkX + dx, candChunkZ + dz)) {
                    return; // noch nicht geladen: das Netz bleibt offen fuer einen spaeteren Scan
                }
            }
        }
        // Ab hier gilt das Netz als geprueft, auch wenn der Ort nicht passt.
        data.markRegionProcessed(regionX, regionZ);

        // The +8 centres the candidate in its chunk: chunk 3 gives block 56.
        int cx = (candChunkX << 4) + 8;
        int cz = (candChunkZ << 4) + 8;
        int cy = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, cx, cz);
        BlockPos center = new BlockPos(cx, cy, cz);
        if (!isSuitable(level, data, center)) {
            return;
        }

        // The name depends only on the region, so it is reproducible.
        String name = VillageNames.forRegion(regionX, regionZ);
        FactionData faction = VillageFounder.found(level, name, center, true);
        // Nachholfortschritt: ein neues Dorf in einer alten Welt holt einen Teil der vergangenen Schritte nach.
        applyCatchupProgress(level, data, faction);
        RecruitsVillages.LOGGER.info("Natural generation founded '{}' at {} (region {},{})",
                name, center.m_123344_(), regionX, regionZ);
    }

    /**
     * Simuliert das neue Dorf um einen Bruchteil der bisher vergangenen Weltschritte vor. Der
     * Faktor liegt deterministisch je Dorfkennung in [min,max]; die Schrittzahl ist durch
     * CATCHUP_MAX_STEPS gekappt.
     */
    private static void applyCatchupProgress(ServerLevel level, LivingVillagesSavedData data,
                                             FactionData faction) {
        if (!RecruitsVillagesConfig.NEW_VILLAGE_CATCHUP.get()) {
            return;
        }
        long elapsed = data.getElapsedSteps();
        // A fresh world with no elapsed steps gives no catch-up.
        if (elapsed <= 0) {
            return;
        }
        double min = RecruitsVillagesConfig.CATCHUP_MIN_MULT.get();
        // Max is clamped to at least min so the factor range is never negative. Equal bounds give
        // a fixed factor.
        double max = Math.max(min, RecruitsVillagesConfig.CATCHUP_MAX_MULT.get());
        // Seeded from the faction id, so each village's factor is fixed.
        Random rng = new Random(
                faction.getId().getMostSignificantBits() ^ faction.getId().getLeastSignificantBits());
        double mult = min + rng.nextDouble() * (max - min);
        // With 1000 elapsed steps and a factor of 0.5, this gives 500 steps, then the
        // CATCHUP_MAX_STEPS cap. The cap is applied before the int cast.
        int steps = (int) Math.min(RecruitsVillagesConfig.CATCHUP_MAX_STEPS.get(),
                Math.round(elapsed * mult));
        if (steps <= 0) {
            return;
        }
        // All steps run within this one server tick, so tick time grows with the step count.
        for (int i = 0; i < steps; i++) {
            OfflineSimulation.advance(level, faction, true);
        }
        RecruitsVillages.LOGGER.info("Catch-up: '{}' born with {} step(s) of progress (world age {} x {})",
                faction.getName(), steps, elapsed, String.format("%.2f", mult));
    }

    /** Prueft Biom, Oberflaeche ohne Fluid, Hoehenunterschied und Abstand zu anderen Doerfern. */
    private static boolean isSuitable(ServerLevel level, LivingVillagesSavedData data, BlockPos center) {
        Holder<Biome> biome = level.m_204166_(center);
        boolean biomeOk = false;
        for (String entry : RecruitsVillagesConfig.GEN_BIOME_TAGS.get()) {
            // Each entry, with or without '#', is tried both as a biome tag and as a single biome
            // key.
            String id = entry.startsWith("#") ? entry.substring(1) : entry;
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl == null) {
                continue;
            }
            if (biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, rl))
                    || biome.m_203565_(ResourceKey.m_135785_(Registries.f_256952_, rl))) {
                biomeOk = true;
                break;
            }
        }
        if (!biomeOk) {
            return false; // das Biom wird nur am Mittelpunkt geprueft
        }
        // Gemessen wird ein Kreuz plus Diagonalen um den Mittelpunkt, Radius hoechstens 20 Bloecke.
        int s = Math.min(RecruitsVillagesConfig.GEN_PLOT_CHECK_RADIUS.get(), 20);
        // Integer halving: with s = 7 the diagonal samples sit 3 blocks out.
        int h = s / 2;
        int[][] pts = {{0, 0}, {s, 0}, {-s, 0}, {0, s}, {0, -s}, {h, h}, {h, -h}, {-h, h}, {-h, -h}};
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int[] p : pts) {
            int x = center.m_123341_() + p[0];
            int z = center.m_123343_() + p[1];
            // Die Oberflaeche darf kein Fluid sein.
            int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            if (!level.m_6425_(new BlockPos(x, surface - 1, z)).m_76178_()) {
                return false;
            }
            int g = StructurePlacer.terrainGround(level, x, z);
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        // The spread is max minus min over the 9 ground samples.
        if (max - min > RecruitsVillagesConfig.GEN_MAX_HEIGHT_VARIANCE.get()) {
            return false; // zu uneben
        }

        // Zu nah an einem bestehenden Dorf: kein neues.
        double minDist = RecruitsVillagesConfig.GEN_MIN_VILLAGE_DISTANCE.get();
        double minDistSqr = minDist * minDist;
        for (FactionData f : data.getFactions()) {
            // Only non-player factions block a new village by distance.
            if (f.isPlayerFaction()) {
                continue; // Spielerfraktionen zaehlen nicht
            }
            if (center.m_123331_(f.getCenterPos()) < minDistSqr) {
                return false;
            }
        }
        return true;
    }

    private NaturalGeneration() {
    }
}
