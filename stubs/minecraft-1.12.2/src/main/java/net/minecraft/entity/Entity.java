// Stand-in for the host class net.minecraft.entity.Entity: holds only the members this mod calls.
// Movement is a plain sweep against full-block collision boxes; no rendering state beyond what callers read.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

/**
 * Differs from Minecraft's Entity in several ways. Each entity's random comes from one fixed-seed
 * generator, so runs repeat, where Minecraft seeds each entity's random on its own. The default
 * name is an untranslated key built from the Java class name, where Minecraft translates a key
 * built from the registered entity name. The tick only saves the previous position and rotation
 * and counts down two timers, with no water, fire damage or portal handling. The water and lava
 * tests look at one block rather than the whole bounding box. The same-team check always gives
 * false.
 */
public abstract class Entity {
    private static int nextEntityId;
    public World field_70170_p;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70169_q, field_70167_r, field_70166_s;
    public double field_70142_S, field_70137_T, field_70136_U;
    public double field_70159_w, field_70181_x, field_70179_y;
    public float field_70177_z, field_70125_A, field_70126_B, field_70127_C;
    public float field_70130_N = 0.6F, field_70131_O = 1.8F;
    public boolean field_70122_E, field_70123_F, field_70128_L, field_70145_X;
    public int field_70173_aa, field_70172_ad, field_71093_bK;
    /** Seeds each entity's random in creation order, so that a run repeats. */
    private static final Random SEEDS = new Random(0L);
    public Random field_70146_Z = new Random(SEEDS.nextLong());
    /** Readable names FieldOrders reads; the world copies the SRG fields into them each tick. */
    public double posX, posY, posZ, lastTickPosX, lastTickPosY, lastTickPosZ;
    public float rotationYaw;
    public int dimension;
    protected EntityDataManager field_70180_af;
    private int entityId = nextEntityId++;
    private UUID uuid = new UUID(field_70146_Z.nextLong(), field_70146_Z.nextLong());
    private AxisAlignedBB box = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    private Entity ridingEntity;
    private final List<Entity> passengers = new ArrayList<>();
    private NBTTagCompound customEntityData;
    private boolean sneaking, sprinting, invisible;
    private int fire;
    private String customName = "";

    public Entity(World world) {
        field_70170_p = world;
        if (world != null) field_71093_bK = world.field_73011_w.getDimension();
        func_70107_b(0, 0, 0);
        field_70180_af = new EntityDataManager(this);
        func_70088_a();
    }

    protected abstract void func_70088_a();
    protected abstract void func_70037_a(NBTTagCompound tag);
    protected abstract void func_70014_b(NBTTagCompound tag);

    /** One tick of the entity; the world advances ticksExisted and lastTickPos before calling it. */
    public void func_70071_h_() {
        field_70169_q = field_70165_t;
        field_70167_r = field_70163_u;
        field_70166_s = field_70161_v;
        field_70126_B = field_70177_z;
        field_70127_C = field_70125_A;
        if (fire > 0) fire--;
        if (field_70172_ad > 0) field_70172_ad--;
    }

    public void func_70106_y() { field_70128_L = true; }
    public boolean func_70089_S() { return !field_70128_L; }
    public int func_145782_y() { return entityId; }
    public void func_145769_d(int id) { entityId = id; }
    public UUID func_110124_au() { return uuid; }
    public void func_184221_a(UUID id) { uuid = id; }
    public String func_70005_c_() { return func_145818_k_() ? customName : "entity." + getClass().getSimpleName() + ".name"; }
    public void func_96094_a(String name) { customName = name; }
    public boolean func_145818_k_() { return !customName.isEmpty(); }
    public ITextComponent func_145748_c_() { return new net.minecraft.util.text.TextComponentString(func_70005_c_()); }

    // Readable names used by FieldOrders.
    public UUID getUniqueID() { return func_110124_au(); }
    public boolean isEntityAlive() { return func_70089_S(); }

    /** Copies the SRG-named position fields into the readable ones. */
    public void syncReadableNames() {
        posX = field_70165_t;
        posY = field_70163_u;
        posZ = field_70161_v;
        lastTickPosX = field_70142_S;
        lastTickPosY = field_70137_T;
        lastTickPosZ = field_70136_U;
        rotationYaw = field_70177_z;
        dimension = field_71093_bK;
    }

    public NBTTagCompound getEntityData() {
        if (customEntityData == null) customEntityData = new NBTTagCompound();
        return customEntityData;
    }

    public void func_70105_a(float width, float height) {
        field_70130_N = width;
        field_70131_O = height;
        func_70107_b(field_70165_t, field_70163_u, field_70161_v);
    }

    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        float w = field_70130_N / 2.0F;
        box = new AxisAlignedBB(x - w, y, z - w, x + w, y + field_70131_O, z + w);
    }

    /** The client's position update from the server: placed at once. */
    public void func_180426_a(double x, double y, double z, float yaw, float pitch, int increments, boolean teleport) {
        func_70107_b(x, y, z);
        field_70177_z = yaw;
        field_70125_A = pitch;
    }

    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70169_q = field_70142_S = x;
        field_70167_r = field_70137_T = y;
        field_70166_s = field_70136_U = z;
        field_70126_B = field_70177_z = yaw;
        field_70127_C = field_70125_A = pitch;
        func_70107_b(x, y, z);
    }

    public AxisAlignedBB func_174813_aQ() { return box; }
    public AxisAlignedBB func_184177_bl() { return box; }

    /** Moves by the offset, stopped by the collision boxes of solid blocks (none when noClip). */
    public void func_70091_d(MoverType type, double dx, double dy, double dz) {
        if (field_70145_X) {
            func_70107_b(field_70165_t + dx, field_70163_u + dy, field_70161_v + dz);
            return;
        }
        double wantX = dx, wantY = dy, wantZ = dz;
        List<AxisAlignedBB> boxes = field_70170_p.func_184144_a(this, box.func_72314_b(Math.abs(dx), Math.abs(dy), Math.abs(dz)).func_72317_d(dx / 2, dy / 2, dz / 2));
        AxisAlignedBB b = box;
        for (AxisAlignedBB o : boxes) dy = clip(1, b, o, dy);
        b = b.func_72317_d(0, dy, 0);
        for (AxisAlignedBB o : boxes) dx = clip(0, b, o, dx);
        b = b.func_72317_d(dx, 0, 0);
        for (AxisAlignedBB o : boxes) dz = clip(2, b, o, dz);
        b = b.func_72317_d(0, 0, dz);
        field_70165_t = (b.field_72340_a + b.field_72336_d) / 2.0D;
        field_70163_u = b.field_72338_b;
        field_70161_v = (b.field_72339_c + b.field_72334_f) / 2.0D;
        box = b;
        field_70123_F = wantX != dx || wantZ != dz;
        field_70122_E = wantY != dy && wantY < 0.0D;
        if (wantX != dx) field_70159_w = 0;
        if (wantY != dy) field_70181_x = 0;
        if (wantZ != dz) field_70179_y = 0;
    }

    private static double clip(int axis, AxisAlignedBB b, AxisAlignedBB o, double d) {
        double[] bl = {b.field_72340_a, b.field_72338_b, b.field_72339_c}, bh = {b.field_72336_d, b.field_72337_e, b.field_72334_f};
        double[] ol = {o.field_72340_a, o.field_72338_b, o.field_72339_c}, oh = {o.field_72336_d, o.field_72337_e, o.field_72334_f};
        for (int i = 0; i < 3; i++) if (i != axis && (bh[i] <= ol[i] || bl[i] >= oh[i])) return d;
        if (d > 0 && bh[axis] <= ol[axis]) return Math.min(d, ol[axis] - bh[axis]);
        if (d < 0 && bl[axis] >= oh[axis]) return Math.max(d, oh[axis] - bl[axis]);
        return d;
    }

    public Vec3d func_174791_d() { return new Vec3d(field_70165_t, field_70163_u, field_70161_v); }
    public BlockPos func_180425_c() { return new BlockPos(field_70165_t, field_70163_u + 0.5D, field_70161_v); }
    public float func_70047_e() { return field_70131_O * 0.85F; }

    public Vec3d func_174824_e(float partial) {
        double x = field_70169_q + (field_70165_t - field_70169_q) * partial;
        double y = field_70167_r + (field_70163_u - field_70167_r) * partial;
        double z = field_70166_s + (field_70161_v - field_70166_s) * partial;
        return new Vec3d(x, y + func_70047_e(), z);
    }

    public Vec3d func_70040_Z() { return func_70676_i(1.0F); }

    public Vec3d func_70676_i(float partial) {
        float yaw = field_70126_B + (field_70177_z - field_70126_B) * partial, pitch = field_70127_C + (field_70125_A - field_70127_C) * partial;
        float cy = (float) Math.cos(-yaw * 0.017453292F - (float) Math.PI), sy = (float) Math.sin(-yaw * 0.017453292F - (float) Math.PI);
        float cp = (float) -Math.cos(-pitch * 0.017453292F), sp = (float) Math.sin(-pitch * 0.017453292F);
        return new Vec3d(sy * cp, sp, cy * cp);
    }

    public EnumFacing func_174811_aO() { return EnumFacing.func_176731_b(MathHelper.func_76128_c(field_70177_z * 4.0F / 360.0F + 0.5D) & 3); }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x, dy = field_70163_u - y, dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_70068_e(Entity e) { return func_70092_e(e.field_70165_t, e.field_70163_u, e.field_70161_v); }
    public float func_70032_d(Entity e) { return (float) Math.sqrt(func_70068_e(e)); }
    public double func_174831_c(BlockPos p) { return func_70092_e(p.func_177958_n(), p.func_177956_o(), p.func_177952_p()); }
    public double func_174818_b(BlockPos p) { return func_70092_e(p.func_177958_n() + 0.5D, p.func_177956_o() + 0.5D, p.func_177952_p() + 0.5D); }

    public boolean func_70097_a(DamageSource source, float amount) { return false; }
    public boolean func_174816_a(net.minecraft.world.Explosion explosion, World world, BlockPos pos, net.minecraft.block.state.IBlockState state, float power) { return true; }
    public boolean func_70067_L() { return false; }
    public boolean func_184230_a(EntityPlayer player, EnumHand hand) { return false; }
    public boolean func_70093_af() { return sneaking; }
    public void func_70095_a(boolean value) { sneaking = value; }
    public boolean func_70051_ag() { return sprinting; }
    public boolean func_82150_aj() { return invisible; }
    public void func_82142_c(boolean value) { invisible = value; }
    public void func_70015_d(int seconds) { fire = Math.max(fire, seconds * 20); }
    public boolean func_184191_r(Entity other) { return false; }
    public void func_145747_a(ITextComponent message) { }
    public boolean func_70003_b(int level, String command) { return false; }
    public MinecraftServer func_184102_h() { return field_70170_p.func_73046_m(); }
    public int func_70070_b() { return field_70170_p.func_175626_b(new BlockPos(field_70165_t, field_70163_u + func_70047_e(), field_70161_v), 0); }

    public boolean func_70090_H() { return field_70170_p.func_180495_p(func_180425_c()).func_185904_a() == net.minecraft.block.material.Material.field_151586_h; }
    public boolean func_180799_ab() { return field_70170_p.func_180495_p(func_180425_c()).func_185904_a() == net.minecraft.block.material.Material.field_151587_i; }

    public EntityItem func_70099_a(ItemStack stack, float offsetY) {
        if (stack.func_190926_b()) return null;
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u + offsetY, field_70161_v, stack);
        field_70170_p.func_72838_d(item);
        return item;
    }

    // Riding: a passenger is carried at the vehicle's position, three quarters of its height up.
    public Entity func_184187_bx() { return ridingEntity; }
    public List<Entity> func_184188_bt() { return passengers.isEmpty() ? java.util.Collections.emptyList() : new ArrayList<>(passengers); }
    public boolean func_184218_aH() { return ridingEntity != null; }
    public boolean func_184207_aI() { return !passengers.isEmpty(); }
    public boolean func_184223_x(Entity e) { return passengers.contains(e); }
    public Entity func_184179_bs() { return passengers.isEmpty() ? null : passengers.get(0); }

    /**
     * Mounts the vehicle, unless the vehicle is this or rides this, the vehicle has no room for
     * this passenger (checked unless forced), or an EntityMountEvent listener cancels.
     */
    public boolean func_184205_a(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle.ridingEntity == this || (!force && !vehicle.func_184219_q(this))) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, vehicle, field_70170_p, true))) return false;
        if (ridingEntity != null) func_184210_p();
        ridingEntity = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void func_184210_p() {
        if (ridingEntity != null) {
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, ridingEntity, field_70170_p, false))) return;
            Entity vehicle = ridingEntity;
            ridingEntity = null;
            vehicle.passengers.remove(this);
        }
    }

    public void func_184226_ay() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.func_184210_p();
    }

    /** The world's step for a riding entity: its own tick, then placed on its vehicle by the vehicle. */
    public void func_70098_U() {
        field_70159_w = field_70181_x = field_70179_y = 0;
        func_70071_h_();
        if (ridingEntity != null) ridingEntity.func_184232_k(this);
    }

    /** Whether the passenger fits: by default a vehicle carries one. */
    protected boolean func_184219_q(Entity passenger) { return passengers.isEmpty(); }

    /** Places a passenger: by default three quarters of the vehicle's height up. */
    public void func_184232_k(Entity passenger) {
        if (func_184223_x(passenger)) passenger.func_70107_b(field_70165_t, field_70163_u + field_70131_O * 0.75D, field_70161_v);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + entityId + " @ " + field_70165_t + ", " + field_70163_u + ", " + field_70161_v + "]";
    }
}
