// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer: one world folder with one flat overworld, a PlayerList and scoreboard; boot() loads the mod, posts RegisterCommandsEvent with the server's command dispatcher and starts the world, tickServer() posts ServerTickEvent START/END around the level tick, stopServer() posts ServerStoppingEvent and saves (SavedData, placed blocks, players' persistent data, level.dat seed).
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import com.talhanation.recruits.RecruitsStandIn;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.commands.Commands;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import org.slf4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String PLAYER_NAME = "Player";
    private static volatile MinecraftServer current;

    private final File worldFolder;
    private final long seed;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ServerScoreboard scoreboard;
    private int tickCount;
    private boolean running = true;

    /** The world's seed comes from <world>/level.dat, or from system property rv.seed / a random one for a new world. */
    public MinecraftServer(File worldFolder) {
        this.worldFolder = worldFolder;
        worldFolder.mkdirs();
        this.seed = readOrCreateSeed();
        this.playerList = new PlayerList(this);
        this.scoreboard = new ServerScoreboard(this);
        this.overworld = new ServerLevel(this, seed, new File(worldFolder, "data"));
        current = this;
    }

    /** The server of this process (the latest one created). */
    public static MinecraftServer current() { return current; }

    /** Creates the server, loads the mod (config from the world), starts Recruits, posts ServerAboutToStartEvent and lets the player join at spawn. */
    public static MinecraftServer boot(File worldFolder) throws IOException {
        MinecraftServer server = new MinecraftServer(worldFolder);
        ModLoader.loadMods(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.m_82094_()));
        RecruitsStandIn.start(server);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        server.joinPlayer(PLAYER_NAME);
        return server;
    }

    /** An operator joins at world spawn: added to the level (EntityJoinLevelEvent) and the list, then PlayerLoggedInEvent. */
    public ServerPlayer joinPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, id, name);
        player.m_7678_(0.5, ServerLevel.SURFACE_Y + 1, 0.5, 0f, 0f);
        try {
            CompoundTag saved = NbtIo.read(playerDataFile(id));
            if (saved != null) player.getPersistentData().m_128391_(saved);
        } catch (IOException e) {
            LOGGER.warn("Could not read player data of {}", name, e);
        }
        overworld.m_7967_(player);
        playerList.op(id);
        playerList.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public File getWorldFolder() { return worldFolder; }

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** getScoreboard */
    public ServerScoreboard m_129896_() { return scoreboard; }

    public boolean isRunning() { return running; }

    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        RecruitsStandIn.tick(this); // Recruits' own per-tick work (the periodic siege check)
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void stopServer() {
        if (!running) return;
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        overworld.m_8895_().saveAll();
        overworld.saveBlocks();
        for (ServerPlayer p : playerList.m_11314_()) {
            try {
                File f = playerDataFile(p.m_20148_());
                f.getParentFile().mkdirs();
                NbtIo.write(p.getPersistentData(), f);
            } catch (IOException e) {
                LOGGER.error("Could not save player data of {}", p.m_6302_(), e);
            }
        }
        writeLevelDat();
        LOGGER.info("Saved the world to {}", worldFolder);
    }

    /** The player's Forge persistent data, kept across restarts. */
    private File playerDataFile(UUID id) { return new File(worldFolder, "playerdata/" + id + ".dat"); }

    private long readOrCreateSeed() {
        try {
            CompoundTag tag = NbtIo.read(new File(worldFolder, "level.dat"));
            if (tag != null && tag.m_128441_("Seed")) return tag.m_128454_("Seed");
        } catch (IOException e) {
            LOGGER.warn("Could not read level.dat, starting a new seed", e);
        }
        String prop = System.getProperty("rv.seed");
        long s = prop != null ? Long.parseLong(prop.trim()) : new Random().nextLong();
        writeLevelDat(s);
        return s;
    }

    private void writeLevelDat() { writeLevelDat(seed); }

    private void writeLevelDat(long s) {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Seed", s);
        try {
            NbtIo.write(tag, new File(worldFolder, "level.dat"));
        } catch (IOException e) {
            LOGGER.error("Could not write level.dat", e);
        }
    }
}
