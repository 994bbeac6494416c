// Stand-in for the host class net.minecraft.world.World: holds only the members this mod calls.
// An in-memory world: block states, tile entities and entities by position, ticked by func_72835_b.
// No world generation, chunk files, lighting engine, sound playback or particles.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ITickable;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraft.world.storage.MapStorage;

public abstract class World implements IBlockAccess {
    public final boolean field_72995_K;
    public final Random field_73012_v = new Random(0L);
    public final List<Entity> field_72996_f = new ArrayList<>();
    public final List<TileEntity> field_147482_g = new ArrayList<>();
    public final List<EntityPlayer> field_73010_i = new ArrayList<>();
    public final WorldProvider field_73011_w;
    protected final MinecraftServer server;
    private final Map<BlockPos, IBlockState> blocks = new HashMap<>();
    private final Map<BlockPos, TileEntity> tiles = new HashMap<>();
    private final MapStorage mapStorage, perWorldStorage;
    private final WorldBorder border = new WorldBorder();
    private final ChunkProviderServer chunks = new ChunkProviderServer(this);
    private long totalTime;

    protected World(MinecraftServer server, int dimension, boolean remote, MapStorage mapStorage) {
        this.server = server;
        this.field_73011_w = new WorldProvider(dimension);
        this.field_72995_K = remote;
        this.mapStorage = mapStorage;
        this.perWorldStorage = dimension == 0 ? mapStorage : new MapStorage();
    }

    public MinecraftServer func_73046_m() { return server; }

    // Readable names used by FieldOrders.
    public long getTotalWorldTime() { return func_82737_E(); }
    public Entity getEntityByID(int id) { return func_73045_a(id); }
    public long func_82737_E() { return totalTime; }
    public MapStorage func_175693_T() { return mapStorage; }
    public MapStorage getPerWorldStorage() { return perWorldStorage; }
    public WorldBorder func_175723_af() { return border; }
    public ChunkProviderServer func_72863_F() { return chunks; }
    public int func_72800_K() { return 256; }
    @Override public WorldType func_175624_G() { return WorldType.field_77138_c; }
    @Override public Biome func_180494_b(BlockPos pos) { return Biome.PLAINS; }
    @Override public int func_175627_a(BlockPos pos, EnumFacing direction) { return 0; }

    // Blocks
    @Override public IBlockState func_180495_p(BlockPos pos) {
        IBlockState state = blocks.get(pos);
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    @Override public boolean func_175623_d(BlockPos pos) { return func_180495_p(pos).func_177230_c() == Blocks.field_150350_a; }
    public boolean func_175667_e(BlockPos pos) { return pos.func_177956_o() >= 0 && pos.func_177956_o() < 256; }
    public boolean func_175707_a(BlockPos from, BlockPos to) { return true; }
    public boolean func_175660_a(EntityPlayer player, BlockPos pos) { return border.func_177746_a(pos); }
    public boolean func_175656_a(BlockPos pos, IBlockState state) { return func_180501_a(pos, state, 3); }
    public boolean func_175698_g(BlockPos pos) { return func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3); }

    /** Sets the state; a new block gets its tile entity, a replaced block drops its own. */
    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) {
        if (!func_175667_e(pos)) return false;
        IBlockState old = func_180495_p(pos);
        if (old == state) return false;
        pos = pos.func_185334_h();
        if (state.func_177230_c() == Blocks.field_150350_a) blocks.remove(pos);
        else blocks.put(pos, state);
        Block oldBlock = old.func_177230_c(), block = state.func_177230_c();
        if (oldBlock != block) {
            if (!field_72995_K) oldBlock.func_180663_b(this, pos, old);
            if (oldBlock.hasTileEntity(old)) func_175713_t(pos);
        }
        if (block.hasTileEntity(state) && !tiles.containsKey(pos)) {
            TileEntity te = block.createTileEntity(this, state);
            if (te != null) func_175690_a(pos, te);
        }
        return true;
    }

    public void func_175685_c(BlockPos pos, Block block, boolean updateObservers) { }
    public void func_184138_a(BlockPos pos, IBlockState oldState, IBlockState newState, int flags) { }

    /** One above the highest non-air block of the column. */
    public BlockPos func_175645_m(BlockPos pos) {
        for (int y = 255; y >= 0; y--)
            if (blocks.containsKey(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p()))) return new BlockPos(pos.func_177958_n(), y + 1, pos.func_177952_p());
        return new BlockPos(pos.func_177958_n(), 0, pos.func_177952_p());
    }

    private boolean canSeeSky(BlockPos pos) { return pos.func_177956_o() >= func_175645_m(pos).func_177956_o(); }

    @Override public int func_175626_b(BlockPos pos, int lightValue) {
        int sky = canSeeSky(pos) ? 15 : 0;
        int block = Math.max(func_180495_p(pos).func_177230_c().getLightValue(func_180495_p(pos)), lightValue);
        return sky << 20 | block << 4;
    }

    public int func_175699_k(BlockPos pos) { return Math.max(canSeeSky(pos) ? 15 : 0, func_180495_p(pos).func_177230_c().getLightValue(func_180495_p(pos))); }

    @Override public boolean isSideSolid(BlockPos pos, EnumFacing side, boolean def) { return func_180495_p(pos).isSideSolid(this, pos, side); }

    // Tile entities
    @Override public TileEntity func_175625_s(BlockPos pos) { return tiles.get(pos); }

    public void func_175690_a(BlockPos pos, TileEntity te) {
        pos = pos.func_185334_h();
        func_175713_t(pos);
        te.func_145834_a(this);
        te.func_174878_a(pos);
        te.func_145829_t();
        tiles.put(pos, te);
        field_147482_g.add(te);
    }

    public void func_175713_t(BlockPos pos) {
        TileEntity te = tiles.remove(pos);
        if (te != null) {
            te.func_145843_s();
            field_147482_g.remove(te);
        }
    }

    // Entities
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        entity.field_71093_bK = field_73011_w.getDimension();
        if (entity instanceof EntityPlayer && !field_73010_i.contains(entity)) field_73010_i.add((EntityPlayer) entity);
        if (!field_72996_f.contains(entity)) field_72996_f.add(entity);
        entity.syncReadableNames();
        return true;
    }

    public void func_72900_e(Entity entity) {
        entity.func_184226_ay();
        entity.func_184210_p();
        entity.func_70106_y();
        if (entity instanceof EntityPlayer) {
            field_73010_i.remove(entity);
            field_72996_f.remove(entity);
        }
    }

    public Entity func_73045_a(int id) {
        for (Entity e : field_72996_f) if (e.func_145782_y() == id) return e;
        return null;
    }

    public <T extends Entity> List<T> func_72872_a(Class<? extends T> type, AxisAlignedBB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : field_72996_f) if (type.isInstance(e) && !e.field_70128_L && e.func_174813_aQ().func_72326_a(box)) found.add(type.cast(e));
        return found;
    }

    public List<Entity> func_72839_b(Entity except, AxisAlignedBB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : field_72996_f) if (e != except && !e.field_70128_L && e.func_174813_aQ().func_72326_a(box)) found.add(e);
        return found;
    }

    /** The collision boxes of the blocks inside the box (the entity's own box is not counted). */
    public List<AxisAlignedBB> func_184144_a(Entity entity, AxisAlignedBB box) {
        List<AxisAlignedBB> found = new ArrayList<>();
        for (int x = MathHelper.func_76128_c(box.field_72340_a); x < Math.ceil(box.field_72336_d); x++)
            for (int y = Math.max(0, MathHelper.func_76128_c(box.field_72338_b) - 1); y < Math.min(256, Math.ceil(box.field_72337_e)); y++)
                for (int z = MathHelper.func_76128_c(box.field_72339_c); z < Math.ceil(box.field_72334_f); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    IBlockState state = blocks.get(pos);
                    if (state == null || !state.func_185904_a().func_76220_a()) continue;
                    AxisAlignedBB b = state.func_177230_c().func_185496_a(state, this, pos).func_72317_d(x, y, z);
                    if (b.func_72326_a(box)) found.add(b);
                }
        return found;
    }

    public RayTraceResult func_72933_a(Vec3d start, Vec3d end) { return func_147447_a(start, end, false, false, false); }

    /** Walks the blocks along the segment and returns the first block box it meets, or null. */
    public RayTraceResult func_147447_a(Vec3d start, Vec3d end, boolean stopOnLiquid, boolean ignoreBlockWithoutBoundingBox, boolean returnLastUncollidableBlock) {
        double len = start.func_72438_d(end);
        int steps = Math.max(1, (int) Math.ceil(len * 4));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3d p = new Vec3d(start.field_72450_a + (end.field_72450_a - start.field_72450_a) * i / steps, start.field_72448_b + (end.field_72448_b - start.field_72448_b) * i / steps, start.field_72449_c + (end.field_72449_c - start.field_72449_c) * i / steps);
            BlockPos pos = new BlockPos(p);
            if (pos.equals(last)) continue;
            last = pos;
            IBlockState state = blocks.get(pos);
            if (state == null || state.func_185904_a().func_76224_d() && !stopOnLiquid) continue;
            RayTraceResult hit = state.func_177230_c().func_185496_a(state, this, pos).func_72317_d(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()).func_72327_a(start, end);
            if (hit != null) return new RayTraceResult(hit.field_72307_f, hit.field_178784_b, pos);
        }
        return null;
    }

    /** Share of sample points in the box that see the point unobstructed. */
    public float func_72842_a(Vec3d vec, AxisAlignedBB box) {
        int seen = 0, all = 0;
        for (int i = 0; i <= 2; i++)
            for (int j = 0; j <= 2; j++)
                for (int k = 0; k <= 2; k++) {
                    Vec3d p = new Vec3d(box.field_72340_a + (box.field_72336_d - box.field_72340_a) * i / 2, box.field_72338_b + (box.field_72337_e - box.field_72338_b) * j / 2, box.field_72339_c + (box.field_72334_f - box.field_72339_c) * k / 2);
                    if (func_72933_a(p, vec) == null) seen++;
                    all++;
                }
        return (float) seen / all;
    }

    // Sound and particles are not played.
    public void func_184133_a(EntityPlayer player, BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) { }
    public void func_184148_a(EntityPlayer player, double x, double y, double z, SoundEvent sound, SoundCategory category, float volume, float pitch) { }

    /** One world tick: entities (riders after their vehicles' own step), then ticking tile entities. */
    public void func_72835_b() {
        totalTime++;
        for (Entity e : new ArrayList<>(field_72996_f)) {
            if (e.field_70128_L) continue;
            Entity vehicle = e.func_184187_bx();
            if (vehicle != null && (vehicle.field_70128_L || vehicle.field_70170_p != this)) e.func_184210_p();
            e.field_70142_S = e.field_70165_t;
            e.field_70137_T = e.field_70163_u;
            e.field_70136_U = e.field_70161_v;
            e.field_70173_aa++;
            if (e.func_184218_aH()) e.func_70098_U();
            else e.func_70071_h_();
            e.syncReadableNames();
        }
        for (Entity e : new ArrayList<>(field_72996_f))
            if (e.field_70128_L && !(e instanceof EntityPlayerMP)) {
                e.func_184226_ay();
                e.func_184210_p();
                field_72996_f.remove(e);
            }
        for (TileEntity te : new ArrayList<>(field_147482_g))
            if (!te.func_145837_r() && te instanceof ITickable) ((ITickable) te).func_73660_a();
    }
}
