// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerLevel: a flat overworld (block map over generated layers, saved with the world), its entities, clock, saved data and chunks.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Holds one flat world in plain maps rather than chunk storage: a read of a position that was
 * never written gives the layered terrain from generated(), and every entity query scans the whole
 * entity map.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Top of the generated ground: grass at this Y, air above. */
    public static final int SURFACE_Y = 63;
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    private final MinecraftServer server;
    private final long seed;
    private final RandomSource random;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final PoiManager poiManager = new PoiManager();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private long gameTime;
    private long dayTime;

    public ServerLevel(MinecraftServer server, long seed, File dataFolder) {
        this.server = server;
        this.seed = seed;
        this.random = RandomSource.m_216335_(seed);
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.blocksFile = new File(dataFolder.getParentFile(), "blocks.dat");
        loadBlocks();
    }

    // ---- the placed blocks, kept with the world (<world>/blocks.dat) as a real world keeps its chunks ----

    private final File blocksFile;

    /** Writes every block that differs from the flat terrain: positions, and a palette of states by block id and property values. */
    public synchronized void saveBlocks() {
        List<String> palette = new ArrayList<>();
        Map<BlockState, Integer> index = new HashMap<>();
        long[] keys = new long[blocks.size()], states = new long[blocks.size()];
        int i = 0;
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            keys[i] = e.getKey();
            states[i++] = index.computeIfAbsent(e.getValue(), st -> { palette.add(encode(st)); return palette.size() - 1; });
        }
        ListTag names = new ListTag();
        for (String name : palette) names.add(StringTag.m_129297_(name));
        CompoundTag root = new CompoundTag();
        root.m_128388_("Pos", keys);
        root.m_128388_("State", states);
        root.m_128365_("Palette", names);
        try {
            NbtIo.write(root, blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the blocks", e);
        }
    }

    private void loadBlocks() {
        CompoundTag root;
        try {
            root = NbtIo.read(blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load the blocks", e);
        }
        if (root == null) return;
        ListTag names = root.m_128437_("Palette", 8);
        long[] keys = root.m_128467_("Pos"), states = root.m_128467_("State");
        for (int i = 0; i < keys.length; i++) {
            long k = keys[i];
            BlockState state = decode(((StringTag) names.get((int) states[i])).m_7916_());
            int x = (int) (k >> 38), z = (int) (k << 26 >> 38), y = (int) (k << 52 >> 52);
            blocks.put(k, state);
            columnTop.merge(column(x, z), y, Math::max);
            poiManager.blockChanged(new BlockPos(x, y, z), generated(y), state);
        }
    }

    /** "namespace:path|value,value…" with the values in the block's property order. */
    private static String encode(BlockState state) {
        StringBuilder sb = new StringBuilder(state.m_60734_().id().toString()).append('|');
        List<Property<?>> props = state.m_60734_().properties();
        for (int i = 0; i < props.size(); i++) sb.append(i > 0 ? "," : "").append(valueName(state, props.get(i)));
        return sb.toString();
    }

    private static BlockState decode(String s) {
        int bar = s.indexOf('|');
        Block block = Blocks.byId(new ResourceLocation(s.substring(0, bar)));
        BlockState state = block.m_49966_();
        String[] values = s.substring(bar + 1).split(",");
        List<Property<?>> props = block.properties();
        for (int i = 0; i < props.size(); i++) state = withValue(state, props.get(i), values[i]);
        return state;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> p) {
        return String.valueOf(state.m_61143_(p));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String name) {
        for (T v : p.getPossibleValues()) if (String.valueOf(v).equals(name)) return state.m_61124_(p, v);
        return state;
    }

    // ---- blocks ----

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    private static long column(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    /** The generated flat terrain at a height. */
    private static BlockState generated(int y) {
        if (y < MIN_Y || y > SURFACE_Y) return Blocks.f_50016_.m_49966_();
        if (y == MIN_Y) return Blocks.f_50752_.m_49966_();
        if (y == SURFACE_Y) return Blocks.f_50440_.m_49966_();
        if (y >= SURFACE_Y - 2) return Blocks.f_50493_.m_49966_();
        return Blocks.f_50069_.m_49966_();
    }

    /**
     * Positions outside the build height are not checked here, so they read as the generated
     * terrain for that height, where the real level returns void air.
     */
    @Override
    public synchronized BlockState m_8055_(BlockPos pos) {
        int y = pos.getY();
        BlockState set = blocks.get(key(pos.getX(), y, pos.getZ()));
        return set != null ? set : generated(y);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** setBlock: false outside the build height or when nothing changes. */
    @Override
    public synchronized boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags argument is never read, so no neighbour updates, block entities, lighting or
        // client updates follow, though the real setBlock drives those from these flags.
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (y < MIN_Y || y >= MAX_Y) return false;
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        long k = key(x, y, z);
        if (state.equals(generated(y))) blocks.remove(k);
        else blocks.put(k, state);
        columnTop.merge(column(x, z), y, Math::max);
        poiManager.blockChanged(pos, old, state);
        return true;
    }

    @Override
    public synchronized int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(SURFACE_Y, columnTop.getOrDefault(column(x, z), MIN_Y));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = top; y >= MIN_Y; y--) {
            if (type.counts(m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    @Override public int m_141937_() { return MIN_Y; }

    @Override public int m_151558_() { return MAX_Y; }

    /**
     * Every position is plains here, while the real level returns the biome its generator placed.
     */
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return Biome.PLAINS; }

    @Override public boolean m_5776_() { return false; }

    // ---- entities ----

    /** addFreshEntity: posts EntityJoinLevelEvent; a canceled event (or a UUID already present) keeps it out. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.isRemoved()) return false;
        synchronized (this) {
            if (entities.containsKey(entity.m_20148_())) return false;
        }
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        synchronized (this) {
            entities.put(entity.m_20148_(), entity);
        }
        return true;
    }

    public synchronized void removeEntity(Entity entity) { entities.remove(entity.m_20148_(), entity); }

    /** A snapshot of every entity in the level. */
    public synchronized List<Entity> allEntities() { return new ArrayList<>(entities.values()); }

    /** getEntity */
    @Nullable
    public synchronized Entity m_8791_(UUID id) { return entities.get(id); }

    /** players */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (!type.isInstance(e)) continue;
            T t = type.cast(e);
            if (intersects(box, e.m_20191_()) && filter.test(t)) out.add(t);
        }
        return out;
    }

    private static boolean intersects(AABB a, AABB b) {
        // Boxes that only touch count as intersecting here because the tests use <= and >=, while
        // Minecraft's AABB.intersects compares strictly.
        return a.f_82288_ <= b.f_82291_ && a.f_82291_ >= b.f_82288_
                && a.f_82289_ <= b.f_82292_ && a.f_82292_ >= b.f_82289_
                && a.f_82290_ <= b.f_82293_ && a.f_82293_ >= b.f_82290_;
    }

    // ---- effects: accepted and dropped ----

    /** sendParticles: nothing is drawn or sent (no caller reads the count). */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        // Always 0, where the real method returns how many players the particles were sent to.
        return 0;
    }

    // ---- time, chunks, services ----

    /** Advances game time and day time by one tick. */
    public synchronized void tick() {
        // Both clocks always advance; the real tick advances day time only while the daylight
        // cycle game rule is on, and it also runs entities, blocks and weather.
        gameTime++;
        dayTime++;
    }

    @Override public synchronized long m_46467_() { return gameTime; }

    @Override
    public synchronized boolean m_46462_() {
        // Night is a fixed window of each 24000-tick day, so day time 37000 gives 13000 and counts
        // as night, while the real level derives night from sky darkness, which weather also
        // changes.
        long t = dayTime % 24000L;
        return t >= 13000L && t < 23000L;
    }

    @Override
    public boolean m_46749_(BlockPos pos) {
        return chunkSource.m_5563_(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** getChunk: loads the chunk. */
    public ChunkAccess m_6325_(int x, int z) { return chunkSource.load(x, z); }

    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }

    @Override public RandomSource m_213780_() { return random; }

    /** getSeed */
    public long m_7328_() { return seed; }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public ServerScoreboard m_6188_() { return server.m_129896_(); }

    /** getCurrentDifficultyAt: normal difficulty. */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(2.0F); }

    /** isRaided: the stand-in has no raids. */
    public boolean m_8843_(BlockPos pos) { return false; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getPoiManager */
    public PoiManager m_8904_() { return poiManager; }

    /** getStructureManager */
    public StructureTemplateManager m_215082_() { return structureManager; }
}
