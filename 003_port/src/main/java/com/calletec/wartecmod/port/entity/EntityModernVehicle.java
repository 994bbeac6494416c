/*
 * Runs a deployable ground vehicle whose ModernVehicleProfile makes it either a rocket launcher
 * (isMlrs) or an air-defense launcher or radar. Each serverTick steps deployment and turret
 * stowing, counts down reload, cooldown and cap timers and draws battery charge. Only when the
 * vehicle is fully deployed, stationary and supported does it hand off to tickQueue or
 * tickDefense. GUI actions, designators and planning commands fill a deque of ShotOrder entries,
 * and tickQueue fires one of them per ready tick. tickDefense instead reserves a threat, opens a
 * slot cap and launches an interceptor. Values other sides read are mirrored into data-manager
 * parameters, and the rest persists through NBT.
 */
package com.calletec.wartecmod.port.entity;

import com.hbm.api.energymk2.IBatteryItem;
import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.content.ArtilleryTargetDesignatorItem;
import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.integration.AirDefenseFireControl;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.OperationalChunks;
import com.calletec.wartecmod.port.integration.VlsInterceptorGuidance;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningControl;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Inventory layout: indices 0 to slots-1 hold single missiles, index slots holds the battery and
 * slots+1 the designator, so the exposed size is slots+2 inside a fixed 42-entry list.
 */
public final class EntityModernVehicle extends EntityWarTechGroundVehicle {
    /**
     * Deployment progress in ticks, moved one step per serverTick between 0 and the profile's
     * prepareTicks; getDeployment turns it into a fraction.
     */
    private static final DataParameter<Integer> DEPLOY = EntityDataManager.func_187226_a(EntityModernVehicle.class, DataSerializers.field_187192_b);
    /**
     * Turret yaw in degrees relative to the hull, kept wrapped by aimAt and driven back to 0
     * before the vehicle can retract.
     */
    private static final DataParameter<Float> TURRET = EntityDataManager.func_187226_a(EntityModernVehicle.class, DataSerializers.field_187193_c);
    /**
     * Index of the slot whose cap is open or closing, or -1 when none; CAP_TICKS counts its
     * opening from 0 to 30 in steps of 5.
     */
    private static final DataParameter<Integer> CAP_SLOT = EntityDataManager.func_187226_a(EntityModernVehicle.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> CAP_TICKS = EntityDataManager.func_187226_a(EntityModernVehicle.class, DataSerializers.field_187192_b);
    /**
     * Queue length mirrored by syncQueue so getQueuedShots and readiness can read it without the
     * deque.
     */
    private static final DataParameter<Integer> QUEUED = EntityDataManager.func_187226_a(EntityModernVehicle.class, DataSerializers.field_187192_b);
    /**
     * Holds Low and High bitmasks of loaded missile slots (bits for slots 0-31 and 32 onward) plus
     * the reload counter, rebuilt whole by syncStores.
     */
    private static final DataParameter<NBTTagCompound> VISUAL = EntityDataManager.func_187226_a(EntityModernVehicle.class, DataSerializers.field_192734_n);
    /**
     * Compound with rows T0 to T5, each holding X, Y, Z and a Revision counter, plus one Radius
     * shared by all rows.
     */
    private static final DataParameter<NBTTagCompound> TARGETS = EntityDataManager.func_187226_a(EntityModernVehicle.class, DataSerializers.field_192734_n);

    private final NonNullList<ItemStack> stores = NonNullList.func_191197_a(42, ItemStack.field_190927_a);
    /**
     * Pending launcher shots in firing order; tickQueue fires only the head, and several guards
     * refuse new targets or salvos while it is non-empty.
     */
    private final Deque<ShotOrder> queue = new ArrayDeque<>();
    /**
     * Ticks left after a missile slot was set; blocks salvos and both fire loops until it reaches
     * 0.
     */
    private int reload;
    /**
     * Ticks until the next launch is allowed, set from the profile interval or a planning order's
     * longer interval.
     */
    private int cooldown;
    private int shotSerial;
    /**
     * Entity id of the threat this launcher holds a tracking reservation on, or -1; releasePending
     * runs when it is dropped so the reservation is freed.
     */
    private int pendingTarget = -1;
    /**
     * Bumped on each importTarget call so an earlier designator lookup finds its captured revision
     * stale and programs nothing.
     */
    private int importRevision;
    /**
     * Ticks the open cap stays held after an interceptor launch before CAP_TICKS starts closing.
     */
    private int capHold;
    /**
     * World time after which tickQueue abandons the whole queue; it also ends the chunk-hold
     * request.
     */
    private long queueDeadline;
    /**
     * Pairs of previous and latest synced values, refreshed once per tick so callers can
     * interpolate between them with a partial tick.
     */
    private float previousTurretYaw;
    private float shownTurretYaw;
    private float previousCapTicks;
    private float shownCapTicks;

    @Override
    public void func_70071_h_() {
        // Where field_72995_K is set, the latest yaw shifts into previous before the new value is
        // read; while field_70173_aa is below 2 both are made equal so a new vehicle does not
        // sweep in from zero.
        if (field_70170_p.field_72995_K) {
            previousTurretYaw = shownTurretYaw;
            shownTurretYaw = getTurretYaw();
            if (field_70173_aa < 2) previousTurretYaw = shownTurretYaw;
        }
        // Same two-value history for cap ticks, feeding getCapSeconds(partial).
        if (field_70170_p.field_72995_K) {
            previousCapTicks = shownCapTicks;
            shownCapTicks = field_70180_af.func_187225_a(CAP_TICKS).intValue();
            if (field_70173_aa < 2) previousCapTicks = shownCapTicks;
        }
        super.func_70071_h_();
    }

    /**
     * Blends the stored history through AirDefenseTraverse.interpolate where field_72995_K is set;
     * elsewhere the partial tick is ignored and the synced yaw is returned.
     */
    public float getTurretYaw(float partial) {
        return field_70170_p.field_72995_K
                ? AirDefenseTraverse.interpolate(previousTurretYaw, shownTurretYaw, partial)
                : getTurretYaw();
    }

    /**
     * Maximum degrees the turret moves per aimAt call or stowing step: 2 for launcher profiles, 7
     * for BUK_M3, 9 for other defense profiles.
     */
    public float traverseSpeed() {
        return modernProfile().isMlrs() ? 2.0F : modernProfile() == ModernVehicleProfile.BUK_M3 ? 7.0F : 9.0F;
    }

    /**
     * Starts as MODERN_GRAD with legacy fire mode 0, which keeps tickDefense from engaging until
     * action 5 toggles it.
     */
    public EntityModernVehicle(World world) {
        super(world, WarTechEntityProfile.MODERN_GRAD);
        setLegacyFireMode(0);
    }

    /**
     * Applies the chosen kind's entity profile after the base constructor, so modernProfile
     * resolves to that kind.
     */
    public EntityModernVehicle(World world, ModernVehicleProfile kind) {
        this(world);
        setProfile(kind.entity);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        field_70180_af.func_187214_a(DEPLOY, 0);
        field_70180_af.func_187214_a(TURRET, 0.0F);
        field_70180_af.func_187214_a(CAP_SLOT, -1);
        field_70180_af.func_187214_a(CAP_TICKS, 0);
        field_70180_af.func_187214_a(QUEUED, 0);
        field_70180_af.func_187214_a(VISUAL, new NBTTagCompound());
        field_70180_af.func_187214_a(TARGETS, new NBTTagCompound());
    }

    /**
     * Falls back to GRAD when the entity profile has no matching ModernVehicleProfile, so callers
     * get a profile in every case.
     */
    public ModernVehicleProfile modernProfile() {
        ModernVehicleProfile p = ModernVehicleProfile.of(getProfile());
        return p == null ? ModernVehicleProfile.GRAD : p;
    }

    /**
     * Fraction of deployment, e.g. DEPLOY 10 with prepareTicks 40 gives 0.25; several checks
     * demand exactly 1.0.
     */
    public float getDeployment() {
        return (float) field_70180_af.func_187225_a(DEPLOY).intValue() / modernProfile().prepareTicks;
    }

    public float getTurretYaw() {
        return field_70180_af.func_187225_a(TURRET);
    }

    public int getCapSlot() {
        return field_70180_af.func_187225_a(CAP_SLOT);
    }

    /**
     * Converts cap ticks to seconds at 20 ticks per second, e.g. 30 ticks reads 1.5.
     */
    public float getCapSeconds() {
        return (float) field_70180_af.func_187225_a(CAP_TICKS).intValue() / 20.0F;
    }

    /**
     * Linear blend of the last two cap samples, e.g. previous 10, shown 15 and partial 0.4 give 12
     * ticks, or 0.6 seconds.
     */
    public float getCapSeconds(float partial) {
        return field_70170_p.field_72995_K
                ? (previousCapTicks + (shownCapTicks - previousCapTicks) * partial) / 20.0F
                : getCapSeconds();
    }

    public int getQueuedShots() {
        return field_70180_af.func_187225_a(QUEUED);
    }

    /**
     * Reads the reload copy in VISUAL, which syncStores refreshes every 10 ticks while reloading,
     * so it can trail the reload field by a few ticks.
     */
    public int getReloadTicks() {
        return field_70180_af.func_187225_a(VISUAL).func_74762_e("Reload");
    }

    /**
     * HIMARS keeps one target row per missile slot; every other profile shares row 0.
     */
    public int targetCount() {
        return modernProfile() == ModernVehicleProfile.HIMARS ? 6 : 1;
    }

    /**
     * True only for an in-range row whose key holds a compound tag (type id 10).
     */
    public boolean hasTarget(int row) {
        return row >= 0 && row < targetCount() && field_70180_af.func_187225_a(TARGETS).func_150297_b("T" + row, 10);
    }

    /**
     * An absent row yields an empty compound whose integers read as 0, so callers check hasTarget
     * first.
     */
    public BlockPos getTarget(int row) {
        NBTTagCompound t = field_70180_af.func_187225_a(TARGETS).func_74775_l("T" + row);
        return new BlockPos(t.func_74762_e("X"), t.func_74762_e("Y"), t.func_74762_e("Z"));
    }

    public int getAreaRadius() {
        return field_70180_af.func_187225_a(TARGETS).func_74762_e("Radius");
    }

    public int getTargetRevision(int row) {
        return field_70180_af.func_187225_a(TARGETS).func_74775_l("T" + row).func_74762_e("Revision");
    }

    /**
     * Tests one bit of the synced masks, e.g. slot 35 checks bit 3 of High and slot 4 checks bit 4
     * of Low.
     */
    public boolean isLoaded(int slot) {
        NBTTagCompound v = field_70180_af.func_187225_a(VISUAL);
        return slot < 32 ? (v.func_74762_e("Low") & 1 << slot) != 0
                : (v.func_74762_e("High") & 1 << slot - 32) != 0;
    }

    /**
     * Counts set bits over the profile's missile slots, so it reflects the last syncStores rather
     * than the live stores list.
     */
    public int loadedCount() {
        int n = 0;
        for (int i = 0; i < modernProfile().slots; i++) if (isLoaded(i)) n++;
        return n;
    }

    /**
     * Needs management rights and func_70068_e(player) no more than 196.0, which is 14 times 14;
     * canRemoteOperate leaves out this distance test.
     */
    public boolean canOperate(EntityPlayer player) {
        return canRemoteOperate(player) && func_70068_e(player) <= 196.0D;
    }

    public boolean canRemoteOperate(EntityPlayer player) {
        return canManage(player);
    }

    @Override public boolean func_70300_a(EntityPlayer player) { return canOperate(player); }

    /**
     * Defense vehicles are the non-launcher kinds; tier selects the interceptor class, and tier 2
     * engages out to 250 instead of 100.
     */
    @Override public boolean isDefenseVehicle() { return !modernProfile().isMlrs(); }
	@Override public int getRequiredInterceptorTier() { return modernProfile().tier; }
	@Override public int getDefenseEngagementRange() { return modernProfile().tier == 2 ? 250 : 100; }
    /**
     * The battery sits right after the missile slots; launcher profiles cap stored power at
     * 250000, defense ones at 1200000.
     */
    @Override public int getBatterySlot() { return modernProfile().slots; }
    @Override public int getEnergyCapacity() { return modernProfile().isMlrs() ? 250000 : 1200000; }

    public boolean programTarget(EntityPlayer player, int row, int x, int y, int z, int radius) {
        return canOperate(player) && setTarget(player, row, x, y, z, radius);
    }

    /**
     * Rejects while shots are queued, on non-launcher profiles, for rows beyond targetCount,
     * heights outside 0 to func_72800_K or points outside the world border; the horizontal
     * distance must then pass the ammunition profile's accepts test, else the player is told
     * range.
     */
    private boolean setTarget(EntityPlayer player, int row, int x, int y, int z, int radius) {
        if (!queue.isEmpty() || !modernProfile().isMlrs() || row < 0 || row >= targetCount()
                || y < 0 || y >= field_70170_p.func_72800_K()
                || !field_70170_p.func_175723_af().func_177746_a(new BlockPos(x, y, z))) return false;
        // Casts the profile's ammunition item to MissileItem; its profile picks the
        // ModernMissileProfile that decides accepted distances.
        ModernMissileProfile missile = ModernMissileProfile.of(((MissileItem) modernProfile().ammunition()).getProfile());
        if (!missile.accepts(Math.hypot((double) x - field_70165_t, (double) z - field_70161_v))) {
            tell(player, "range"); return false;
        }
        writeTarget(row, x, y, z, radius); return true;
    }

    /**
     * Edits a copy of the synced compound and sets it back so the data manager sees a new value;
     * the row's Revision becomes the old value plus 1 (a first write gives 1), and Radius, shared
     * by all rows, is clamped to 0-120.
     */
    private void writeTarget(int row, int x, int y, int z, int radius) {
        NBTTagCompound targets = field_70180_af.func_187225_a(TARGETS).func_74737_b();
        NBTTagCompound target = new NBTTagCompound();
        target.func_74768_a("X", x); target.func_74768_a("Y", y); target.func_74768_a("Z", z);
        target.func_74768_a("Revision", targets.func_74775_l("T" + row).func_74762_e("Revision") + 1);
        targets.func_74782_a("T" + row, target);
        targets.func_74768_a("Radius", MathHelper.func_76125_a(radius, 0, 120));
        field_70180_af.func_187227_b(TARGETS, targets);
    }

    /**
     * Reads the designator in slot slots+1 and resolves its saved point through DesignatorCompat;
     * the guard lambda lets the callback program only while the operator still qualifies, the
     * queue is empty, no newer import began and the designator slot still equals the snapshot.
     */
    public boolean importTarget(EntityPlayer player, int row) {
        if (!canOperate(player) || !(field_70170_p instanceof WorldServer) || !queue.isEmpty()
                || row < 0 || row >= targetCount()) return false;
        ItemStack stack = func_70301_a(modernProfile().slots + 1);
        ItemStack snapshot = stack.func_77946_l();
        int revision = ++importRevision;
        return DesignatorCompat.resolveSavedTarget((WorldServer) field_70170_p, snapshot.func_77946_l(), Double.NaN,
            () -> canOperate(player) && queue.isEmpty() && revision == importRevision
                && ItemStack.func_77989_b(func_70301_a(modernProfile().slots + 1), snapshot),
            point -> programTarget(player, row, MathHelper.func_76128_c(point.field_72450_a),
                MathHelper.func_76128_c(point.field_72448_b), MathHelper.func_76128_c(point.field_72449_c), getAreaRadius()));
    }

    /**
     * Timers, cap closing and charging run every tick even while stowed; the early return below
     * skips only the fire loops.
     */
    @Override protected void serverTick(WarTechEntityProfile ignored) {
        super.serverTick(ignored);
        ModernVehicleProfile kind = modernProfile();
        int progress = field_70180_af.func_187225_a(DEPLOY);
        int desired = isDeployed() ? kind.prepareTicks : 0;
        boolean aligned = true;
        // While stowing, non-radar turrets step back toward yaw 0 by at most traverseSpeed, e.g.
        // 20 at speed 9 goes 11, 2, 0; once progress is 0 the yaw is set straight to 0.
        if (!isDeployed() && !kind.isRadar()) {
            float yaw = MathHelper.func_76142_g(getTurretYaw());
            float next = progress == 0 ? 0.0F
                    : yaw - MathHelper.func_76131_a(yaw, -traverseSpeed(), traverseSpeed());
            field_70180_af.func_187227_b(TURRET, next);
            aligned = Math.abs(next) < 0.001F;
        }
        // Deployment advances whenever the goal is higher but retracts only once the turret
        // reports aligned; radar kinds skip the turret step and stay aligned.
        if (progress != desired && (desired > progress || aligned))
            field_70180_af.func_187227_b(DEPLOY, progress + (desired > progress ? 1 : -1));
        if (reload > 0) reload--;
        if (cooldown > 0) cooldown--;
        // Refreshes VISUAL every 10 ticks during reload and again once reload has ended, so the
        // synced Reload reaches 0.
        if ((reload > 0 && field_70173_aa % 10 == 0) || (reload == 0 && getReloadTicks() > 0)) syncStores();
        // Cap closing runs only with no pending target: capHold counts down first, then CAP_TICKS
        // drops 5 per tick, and at 0 the slot is cleared; e.g. capHold 12 and 30 cap ticks take 12
        // + 6 + 1 ticks.
        if (pendingTarget < 0 && getCapSlot() >= 0) {
            if (capHold > 0) capHold--;
            else if (field_70180_af.func_187225_a(CAP_TICKS) > 0)
                field_70180_af.func_187227_b(CAP_TICKS, Math.max(0, field_70180_af.func_187225_a(CAP_TICKS) - 5));
            else field_70180_af.func_187227_b(CAP_SLOT, -1);
        }

        // Drops planning orders whose operation and step PlanningControl.live no longer reports;
        // an emptied queue goes through cancelQueue so a pending target is released too.
        boolean revoked = queue.removeIf(order -> order.operation != null
                && !PlanningControl.live(field_70170_p, order.operation, order.step));
        if (revoked) {
            if (queue.isEmpty()) cancelQueue();
            syncQueue();
        }
        // Renews the chunk hold once a second, on ticks where field_70173_aa % 20 is 1, while
        // orders remain.
        if (!queue.isEmpty() && field_70170_p instanceof WorldServer && field_70173_aa % 20 == 1) holdQueueChunks();
        charge();

        // Stowed, still preparing, unsupported or moving faster than 0.01 switches the vehicle
        // off, clears contacts, frees a reservation and removes a defense radar entry before
        // skipping the fire loops.
        if (!isDeployed() || progress < kind.prepareTicks || !hasGroundSupport()
                || Math.abs(getDriveSpeed()) > 0.01D) {
            setLegacyOperational(false); setLegacyContacts(0); releasePending();
            if (!kind.isMlrs()) MissileTrackingService.removeRadar(field_70170_p, func_145782_y());
            return;
        }
        if (kind.isMlrs()) tickQueue(); else tickDefense();
    }

    /**
     * Moves the smallest of battery charge, discharge rate and free capacity, e.g. charge 100000,
     * rate 5000 and 249000 of 250000 stored move 1000.
     */
    private void charge() {
        ItemStack stack = func_70301_a(getBatterySlot());
        if (stack.func_77973_b() instanceof IBatteryItem) {
            IBatteryItem b = (IBatteryItem) stack.func_77973_b();
            long amount = Math.min(Math.min(b.getCharge(stack), b.getDischargeRate(stack)), getEnergyCapacity() - getLegacyPower());
            if (amount > 0) { b.dischargeBattery(stack, amount); setLegacyPower(getLegacyPower() + (int) amount); }
        }
    }

    /**
     * Counts live missiles in field_72996_f tagged with this vehicle's UUID under ModernLauncher;
     * with interceptors true it counts INTERCEPTOR-family missiles that still track an entity,
     * with false the other families.
     */
    private int liveFlights(boolean interceptors) {
        int count = 0;
        for (net.minecraft.entity.Entity e : field_70170_p.field_72996_f) {
            if (!e.field_70128_L && e.getEntityData().func_186855_b("ModernLauncher")
                    && func_110124_au().equals(e.getEntityData().func_186857_a("ModernLauncher"))
                    && e instanceof EntityWarTechMissile
                    && ((EntityWarTechMissile) e).getMissileSpecification().getFlightFamily()
                    == LegacyMissileSpecification.FlightFamily.INTERCEPTOR == interceptors
                    && (!interceptors || ((EntityWarTechMissile) e).getTrackedEntityId() >= 0)) count++;
        }
        return count;
    }

    /**
     * Fires at most one order per call; a failing gate returns without consuming it, so the same
     * order retries next tick.
     */
    private void tickQueue() {
        if (queue.isEmpty()) return;
        // Past the deadline the whole queue is cancelled, not just the head.
        if (field_70170_p.func_82737_E() > queueDeadline) { cancelQueue(); return; }
        // Waits for cooldown and reload, 2500 power per shot, fewer than 12 own non-interceptor
        // flights and more than 8 free MissileChunkLoader flight slots.
        if (cooldown > 0 || reload > 0 || getLegacyPower() < 2500 || liveFlights(false) >= 12
                || MissileChunkLoader.availableFlightSlots(field_70170_p) <= 8) return;
        ShotOrder order = queue.peek();
        // An order whose id the salvo ledger already holds is discarded and its slot emptied
        // without spawning, so one order id launches at most once.
        if (ModernSalvoLedger.contains(field_70170_p, order.id)) {
            stores.set(order.slot, ItemStack.field_190927_a); queue.remove(); syncStores(); syncQueue(); return;
        }
        // A slot emptied since queuing drops its order without firing.
        if (func_70301_a(order.slot).func_190926_b()) { queue.remove(); syncQueue(); return; }
        // Swings the turret one step per tick until within 2 degrees of the target column.
        if (!aimAt(order.target.func_177958_n(), order.target.func_177952_p())) return;
        ModernLaunchGeometry.Shot shot = ModernLaunchGeometry.shot(this, order.slot);
        EntityWarTechMissile missile = LegacyEntityFactory.missile(field_70170_p,
                ((MissileItem) modernProfile().ammunition()).getProfile());
        missile.func_70107_b(shot.origin.field_72450_a, shot.origin.field_72448_b, shot.origin.field_72449_c);
        missile.setOwnerIdentity(getOwnerUuid(), getOwnerTeam());
        missile.setVisual("missile/" + missile.getMissileProfile().getIntentPath(),
                ((MissileItem) stores.get(order.slot).func_77973_b()).getVariant(stores.get(order.slot)));
        missile.configureLegacyGroundLaunch(order.target.func_177958_n(), order.target.func_177956_o(), order.target.func_177952_p());
        missile.configureModernVisual(shot.scale, false, shot.direction, shot.scale[1] + 0.25F);
        missile.field_70159_w = shot.direction.field_72450_a;
        missile.field_70181_x = shot.direction.field_72448_b;
        missile.field_70179_y = shot.direction.field_72449_c;
        // Yaw and pitch come from the launch direction, e.g. direction (0, 0.5, 0.866) gives yaw 0
        // and pitch -30 degrees.
        missile.field_70177_z = (float) Math.toDegrees(Math.atan2(shot.direction.field_72450_a, shot.direction.field_72449_c));
        missile.field_70125_A = (float) -Math.toDegrees(Math.asin(shot.direction.field_72448_b));
        // The UUID tag lets liveFlights count this flight, and ModernShot ties it to the order id.
        missile.getEntityData().func_186854_a("ModernLauncher", func_110124_au());
        missile.getEntityData().func_186854_a("ModernShot", order.id);
        PlanningHooks.stamp(missile, order.operation, order.step);
        // Marked exact only for a single-row vehicle with a radius whose shot point equals row 0,
        // such as the unshifted first point of a spread.
        missile.getEntityData().func_74757_a("ModernExactAim", order.target.equals(getTarget(0)) && targetCount() == 1 && getAreaRadius() > 0);
        // A refused spawn leaves the order, store and power untouched, so the shot retries on a
        // later tick.
        if (!MissileChunkLoader.spawnFlight(missile)) return;
        PlanningHooks.emitted(missile);
        ModernSalvoLedger.commit(field_70170_p, order.id);
        stores.set(order.slot, ItemStack.field_190927_a);
        queue.remove();
        // A planning interval can stretch the gap beyond the profile interval but cannot shorten
        // it.
        cooldown = Math.max(modernProfile().interval, order.interval);
        shotSerial++;
        setLegacyPower(getLegacyPower() - 2500);
        syncStores();
        syncQueue();
        launchEffects(shot);
    }

    /**
     * Needs at least 20% health and 120 power, which it spends each online tick; below either it
     * goes offline and frees its radar entry and reservation.
     */
    private void tickDefense() {
        ModernVehicleProfile kind = modernProfile();
        boolean online = getHealthValue() >= getHealthCapacity() * 0.2F && getLegacyPower() >= 120;
        setLegacyOperational(online);
        if (!online) { MissileTrackingService.removeRadar(field_70170_p, func_145782_y()); setLegacyContacts(0); releasePending(); return; }
        setLegacyPower(getLegacyPower() - 120);
        // Radar and OSA kinds sweep every 10 ticks on the tick matching their entity id modulo 10,
        // spreading vehicles apart; range is 850 or 220 and drops to 72% (e.g. 612) under half
        // health.
        if ((kind.isRadar() || kind == ModernVehicleProfile.OSA) && field_70173_aa % 10 == Math.floorMod(func_145782_y(), 10)) {
            double range = kind.isRadar() ? 850.0D : 220.0D;
            double ceiling = kind.isRadar() ? 650.0D : 180.0D;
            if (getHealthValue() < getHealthCapacity() * 0.5F) range *= 0.72D;
            setLegacyContacts(MissileTrackingService.updateRadarSweep(field_70170_p, func_145782_y(), field_70165_t, field_70163_u + 3.0D, field_70161_v, range, ceiling, 24, getOwnerTeam(), 1));
            int[] blips = MissileTrackingService.getRadarBlips(field_70170_p, func_145782_y(), field_70165_t, field_70161_v, 16);
            // Copies up to 16 blips and zeroes the rest so stale ones do not remain.
            for (int i = 0; i < 16; i++) setLegacyBlip(i, i < blips.length ? blips[i] : 0);
        }
        // BUK_M3 builds its own contact list from eligible entities every 10 ticks, storing at
        // most 16 blips and reporting at most 24 contacts.
        if (kind == ModernVehicleProfile.BUK_M3 && field_70173_aa % 10 == 0) {
            int contacts = 0;
            for (net.minecraft.entity.Entity e : field_70170_p.field_72996_f) if (eligible(e)) {
                // Packs rounded x and z offsets as two 16-bit halves, e.g. dx -3 and dz 5 become
                // 0xFFFD0005.
                if (contacts < 16) setLegacyBlip(contacts, ((int) Math.round(e.field_70165_t - field_70165_t) & 0xFFFF) << 16 | (int) Math.round(e.field_70161_v - field_70161_v) & 0xFFFF);
                contacts++;
            }
            for (int i = Math.min(contacts, 16); i < 16; i++) setLegacyBlip(i, 0);
            setLegacyContacts(Math.min(24, contacts));
        }
        // When armed but idle, the turret pre-aims at a lead point on the threat
        // findTrackingThreat returns, so an engagement starts closer to alignment.
        if (!kind.isRadar() && getLegacyFireMode() != 0 && pendingTarget < 0 && getCapSlot() < 0) {
            net.minecraft.entity.Entity tracked = MissileTrackingService.findTrackingThreat(field_70170_p, func_174791_d().func_72441_c(0, 3, 0), kind.tier, getDefenseEngagementRange(), launcherKey(), getOwnerTeam(), -1, false);
            if (tracked != null) {
                net.minecraft.util.math.Vec3d lead = AirDefenseFireControl.lead(tracked, func_174791_d().func_72441_c(0, 3, 0), ModernLaunchGeometry.capDelay(kind, 0), kind.tier);
                aimAt(lead.field_72450_a, lead.field_72449_c);
            }
        }
        // Launching needs a non-radar kind, fire mode on, no cooldown or reload, 50000 power and a
        // free channel: two live interceptors for BUK_M3, one otherwise.
        if (kind.isRadar() || getLegacyFireMode() == 0 || cooldown > 0 || reload > 0 || getLegacyPower() < 50000
                || liveFlights(true) >= (kind == ModernVehicleProfile.BUK_M3 ? 2 : 1)) return;
        // With a reserved target the launcher renews the reservation, re-aims at its lead point
        // and opens the cap; losing eligibility or the reservation releases it.
        if (pendingTarget >= 0) {
            net.minecraft.entity.Entity target = field_70170_p.func_73045_a(pendingTarget);
            if (!eligible(target) || !MissileTrackingService.holdReservation(field_70170_p, pendingTarget, launcherKey())) {
                releasePending(); return;
            }
            net.minecraft.util.math.Vec3d lead = AirDefenseFireControl.lead(target, func_174791_d().func_72441_c(0, 3, 0), ModernLaunchGeometry.capDelay(kind, field_70180_af.func_187225_a(CAP_TICKS)), kind.tier);
            if (!aimAt(lead.field_72450_a, lead.field_72449_c)) return;
            // The cap opens 5 ticks per aligned tick up to 30; BUK_M3 waits for the full 30, six
            // aligned ticks, while other kinds launch on the first aligned tick.
            int ticks = Math.min(30, field_70180_af.func_187225_a(CAP_TICKS) + 5);
            field_70180_af.func_187227_b(CAP_TICKS, ticks);
            if (kind == ModernVehicleProfile.BUK_M3 && ticks < 30) return;
            launchInterceptor(target, field_70180_af.func_187225_a(CAP_SLOT));
            return;
        }
        // A cap still open or closing from the last launch blocks picking a new target.
        if (getCapSlot() >= 0) return;
        int slot = -1;
        // Takes the lowest non-empty missile slot; with none loaded nothing is reserved.
        for (int i = 0; i < kind.slots; i++) if (!stores.get(i).func_190926_b()) { slot = i; break; }
        if (slot < 0) return;
        net.minecraft.entity.Entity target = reserveDefenseTarget();
        if (target == null) return;
        // The reservation succeeded, so remember the target and start the chosen slot's cap from
        // zero.
        pendingTarget = target.func_145782_y();
        field_70180_af.func_187227_b(CAP_SLOT, slot);
        field_70180_af.func_187227_b(CAP_TICKS, 0);
    }

    /**
     * Asks MissileTrackingService for a launchable threat within range and a window of 24 plus cap
     * delay, filtered by eligible, then reserves it under this launcher's key; a failed
     * reservation returns null.
     */
    private net.minecraft.entity.Entity reserveDefenseTarget() {
        net.minecraft.entity.Entity e = MissileTrackingService.findLaunchThreat(field_70170_p,
                func_174791_d().func_72441_c(0, 3, 0), modernProfile().tier, getDefenseEngagementRange(),
                launcherKey(), getOwnerTeam(), false,
                24 + ModernLaunchGeometry.capDelay(modernProfile(), 0), this::eligible);
        if (eligible(e)) return MissileTrackingService.tryReserve(field_70170_p, e.func_145782_y(), launcherKey()) ? e : null;
        return null;
    }

    /**
     * Excludes null, self, dead entities, strategic missiles, friendly or owned entities, threats
     * this tier cannot engage or of higher tier; the rest need a defense contact from a sensor 3
     * above the vehicle and a launch solution within 24 plus the current cap delay.
     */
    private boolean eligible(net.minecraft.entity.Entity e) {
        ModernVehicleProfile kind = modernProfile();
        if (e == null || e == this || e.field_70128_L || e instanceof EntityStrategicMissile
                || isFriendlyOrOwner(e) || !MissileTrackingService.canInterceptorEngage(e, kind.tier, getDefenseEngagementRange())
                || MissileTrackingService.getThreatTier(e) > kind.tier) return false;
        net.minecraft.util.math.Vec3d sensor = func_174791_d().func_72441_c(0, 3, 0);
        return MissileTrackingService.hasDefenseContact(field_70170_p, e, sensor, getOwnerTeam(), false)
                && AirDefenseFireControl.canLaunch(e, sensor, getDefenseEngagementRange(), kind.tier,
                        24 + ModernLaunchGeometry.capDelay(kind, field_70180_af.func_187225_a(CAP_TICKS)));
    }

    /**
     * Fixed high 32-bit marker ORed with the entity id masked to 32 unsigned bits, so a negative
     * id cannot spill into the high half.
     */
    private long launcherKey() { return 0x4D4F444E00000000L | (func_145782_y() & 0xFFFFFFFFL); }

    /**
     * Stage reads exit while capHold runs, opening while cap ticks are above 0, tracking with a
     * pending target, and guard otherwise.
     */
    @Override public net.minecraft.nbt.NBTTagCompound commandDefenseTelemetry() {
        NBTTagCompound n = super.commandDefenseTelemetry();
        n.func_74772_a("Key", launcherKey()); n.func_74768_a("Cooldown", Math.max(cooldown, reload));
        n.func_74768_a("Pending", pendingTarget); n.func_74768_a("Delay", 24 + ModernLaunchGeometry.capDelay(modernProfile(), field_70180_af.func_187225_a(CAP_TICKS)));
        n.func_74757_a("Deployed", getDeployment() >= 1.0F && hasGroundSupport());
        n.func_74768_a("Channels", liveFlights(true));
        n.func_74768_a("MaxChannels", modernProfile() == ModernVehicleProfile.BUK_M3 ? 2 : 1);
        n.func_74778_a("Stage", capHold > 0 ? "exit" : field_70180_af.func_187225_a(CAP_TICKS) > 0 ? "opening" : pendingTarget >= 0 ? "tracking" : "guard");
        return n;
    }

    /**
     * Commits only after the spawn: if spawnFlight refuses, the slot, pending target, cooldown and
     * power stay as they were.
     */
    private void launchInterceptor(net.minecraft.entity.Entity target, int slot) {
        ModernLaunchGeometry.Shot shot = ModernLaunchGeometry.shot(this, slot);
        EntityWarTechMissile missile = LegacyEntityFactory.missile(field_70170_p,
                modernProfile().tier == 2 ? MissileProfile.ANTI_AIR_TIER_2 : MissileProfile.ANTI_AIR_TIER_1);
        missile.func_70107_b(shot.origin.field_72450_a, shot.origin.field_72448_b, shot.origin.field_72449_c);
        missile.setOwnerIdentity(getOwnerUuid(), getOwnerTeam());
        missile.setVisual("missile/anti_air_tier_" + modernProfile().tier, 0);
        boolean malfunction = VlsInterceptorGuidance.configureMobileLaunch(missile, target, modernProfile().tier, false);
        missile.configureModernVisual(shot.scale, true, shot.direction, shot.scale[1] + 0.25F);
        missile.configureModernExit(modernProfile(), slot);
        missile.field_70159_w = shot.direction.field_72450_a;
        missile.field_70181_x = shot.direction.field_72448_b;
        missile.field_70179_y = shot.direction.field_72449_c;
        missile.field_70177_z = (float) Math.toDegrees(Math.atan2(shot.direction.field_72450_a, shot.direction.field_72449_c));
        missile.field_70125_A = (float) -Math.toDegrees(Math.asin(shot.direction.field_72448_b));
        missile.getEntityData().func_186854_a("ModernLauncher", func_110124_au());
        if (!MissileChunkLoader.spawnFlight(missile)) return;
        PlanningHooks.defenseShot(field_70170_p, this, missile, target);
        // On a reported malfunction the reservation is released and the target deferred; otherwise
        // the reservation is confirmed against the new missile's id.
        if (malfunction) { MissileTrackingService.releaseReservation(field_70170_p, target.func_145782_y(), launcherKey()); MissileTrackingService.deferTarget(field_70170_p, target.func_145782_y()); }
        else MissileTrackingService.confirmReservation(field_70170_p, target.func_145782_y(), launcherKey(), missile.func_145782_y());
        stores.set(slot, ItemStack.field_190927_a);
        pendingTarget = -1;
        cooldown = modernProfile().interval;
        // Holds the cap open for the missile's ExitTicks plus 2 before serverTick starts closing
        // it.
        capHold = missile.getModernVisual().func_74762_e("ExitTicks") + 2;
        setLegacyPower(getLegacyPower() - 50000);
        syncStores();
        launchEffects(shot);
    }

    private void launchEffects(ModernLaunchGeometry.Shot shot) {
        playLegacySound("wartecmod:weapon.ballisticmissiletakeoff", net.minecraft.init.SoundEvents.field_187539_bB,
                modernProfile().isMlrs() ? 8.0F : 10.0F, 0.8F);
        VlsInterceptorGuidance.spawnLaunchSmoke(field_70170_p, shot.origin.field_72450_a, shot.origin.field_72448_b,
                shot.origin.field_72449_c, Math.max(1, modernProfile().tier));
    }

    /**
     * Frees any reservation but clears the cap slot only when it is fully closed and not held,
     * leaving a closing cap to serverTick.
     */
    private void releasePending() {
        if (pendingTarget >= 0) MissileTrackingService.releaseReservation(field_70170_p, pendingTarget, launcherKey());
        pendingTarget = -1;
        if (capHold == 0 && field_70180_af.func_187225_a(CAP_TICKS) == 0) field_70180_af.func_187227_b(CAP_SLOT, -1);
    }

    /**
     * Rebuilds the loaded-slot masks from stores, e.g. slots 0 and 33 loaded give Low 1 and High
     * 2; it writes nothing where field_72995_K is set.
     */
    private void syncStores() {
        if (field_70170_p == null || field_70170_p.field_72995_K) return;
        int low = 0, high = 0;
        for (int i = 0; i < modernProfile().slots; i++) if (!stores.get(i).func_190926_b()) {
            if (i < 32) low |= 1 << i; else high |= 1 << i - 32;
        }
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("Low", low); tag.func_74768_a("High", high); tag.func_74768_a("Reload", reload);
        field_70180_af.func_187227_b(VISUAL, tag);
    }
    private void syncQueue() { field_70180_af.func_187227_b(QUEUED, queue.size()); }

    /**
     * Requests a chunk hold keyed by this vehicle's UUID around its position; the first lambda
     * keeps it while alive, queued and before the deadline, the second reports it done once the
     * queue empties.
     */
    private boolean holdQueueChunks() {
        return field_70170_p instanceof WorldServer && OperationalChunks.requestUntil(
                (WorldServer) field_70170_p, func_180425_c(), 1, "modern-queue:" + func_110124_au(),
                () -> !field_70128_L && !queue.isEmpty() && field_70170_p.func_82737_E() <= queueDeadline, queue::isEmpty);
    }

    /**
     * Turns toward a world x/z by at most traverseSpeed degrees relative to hull yaw field_70177_z
     * and reports success within 2 degrees; e.g. from 0 wanting 20 at speed 9 it moves to 9, 18,
     * then 20.
     */
    private boolean aimAt(double x, double z) {
        float wanted = MathHelper.func_76142_g((float) Math.toDegrees(Math.atan2(field_70165_t - x, z - field_70161_v)) - field_70177_z);
        float current = getTurretYaw();
        float difference = MathHelper.func_76142_g(wanted - current);
        field_70180_af.func_187227_b(TURRET, MathHelper.func_76142_g(current + MathHelper.func_76131_a(difference, -traverseSpeed(), traverseSpeed())));
        return Math.abs(MathHelper.func_76142_g(wanted - getTurretYaw())) < 2.0F;
    }

    /**
     * Clears all orders and also drops any pending defense target.
     */
    private void cancelQueue() { queue.clear(); syncQueue(); releasePending(); }

    /**
     * Fails when func_70090_H or func_180799_ab is true; otherwise needs a collision box in a thin
     * slab under the hull, inset 0.05 at the sides, from 0.15 below to 0.002 above the bottom.
     */
    public boolean hasGroundSupport() {
        AxisAlignedBB b = func_174813_aQ();
        return !func_70090_H() && !func_180799_ab() && !field_70170_p.func_184144_a(null,
                new AxisAlignedBB(b.field_72340_a + 0.05D, b.field_72338_b - 0.15D,
                        b.field_72339_c + 0.05D, b.field_72336_d - 0.05D, b.field_72338_b + 0.002D,
                        b.field_72334_f - 0.05D)).isEmpty();
    }

    /**
     * Action 1 toggles deployment only when idle, and deploying also needs support and no
     * movement; 3 mounts a fully stowed vehicle without riders; 4 cancels the queue; 5 toggles
     * defense fire mode and frees a pending target when turning off.
     */
    @Override public boolean handleLegacyGuiAction(int action, EntityPlayer player) {
        if (!canOperate(player)) return false;
        if (action == 1 && queue.isEmpty() && pendingTarget < 0 && getCapSlot() < 0) {
            if (!isDeployed() && (!hasGroundSupport() || Math.abs(getDriveSpeed()) > 0.01D)) {
                tell(player, "stop");
                return false;
            }
            setDeployed(!isDeployed());
            func_184226_ay();
            return true;
        }
        if (action == 3 && !isDeployed() && getDeployment() == 0.0F && !func_184207_aI()) {
            player.func_71053_j();
            return player.func_184205_a(this, true);
        }
        if (action == 4) {
            cancelQueue();
            return true;
        }
        if (action == 5 && !modernProfile().isMlrs()) {
            setLegacyFireMode(getLegacyFireMode() == 0 ? 1 : 0);
            if (getLegacyFireMode() == 0) releasePending();
            return true;
        }
        // Other accepted codes start a salvo: 0 fires every loaded slot, 2 one shot, and 30-69 up
        // to action-29 shots, e.g. 33 fires up to 4.
        if (action != 0 && action != 2 && (action < 30 || action > 69)) return false;
        return beginSalvo(player, action == 2 ? 1 : action >= 30 ? action - 29 : modernProfile().slots);
    }

    /**
     * Queues one order per loaded slot in slot order until limit is reached; a missing target row
     * or an out-of-range point cancels the whole salvo.
     */
    private boolean beginSalvo(EntityPlayer player, int limit) {
        if (!modernProfile().isMlrs() || !queue.isEmpty() || !isDeployed() || getDeployment() != 1.0F
                || reload != 0 || !hasGroundSupport() || Math.abs(getDriveSpeed()) >= 0.01D
                || getLegacyPower() < 2500 || loadedCount() <= 0) return false;
        ModernMissileProfile profile = ModernMissileProfile.of(((MissileItem) modernProfile().ammunition()).getProfile());
        for (int slot = 0; slot < modernProfile().slots; slot++) {
            if (stores.get(slot).func_190926_b()) continue;
            // HIMARS uses the slot's own row; others share row 0.
            int row = targetCount() == 6 ? slot : 0;
            if (!hasTarget(row)) { tell(player, "target"); cancelQueue(); return false; }
            BlockPos point = getTarget(row);
            // With one row and a radius, each order after the first is offset by angle slot*2.3999
            // radians and distance radius*sqrt(slot/(slots-1)); e.g. slot 1, radius 40 and 5 slots
            // give distance 20 at 2.4 radians, offset (-15, 0, 14).
            if (targetCount() == 1 && !queue.isEmpty() && getAreaRadius() > 0) {
                double a = slot * 2.399963229728653D;
                double r = getAreaRadius() * Math.sqrt((double) slot / Math.max(1, modernProfile().slots - 1));
                point = point.func_177982_a((int) Math.round(Math.cos(a) * r), 0,
                        (int) Math.round(Math.sin(a) * r));
            }
            if (!field_70170_p.func_175723_af().func_177746_a(point)
                    || !profile.accepts(Math.hypot(point.func_177958_n() - field_70165_t, point.func_177952_p() - field_70161_v))) {
                tell(player, "range"); cancelQueue(); return false;
            }
            queue.add(new ShotOrder(slot, point, java.util.UUID.randomUUID()));
            if (queue.size() >= limit) break;
        }
        // A salvo gets 3600 ticks to finish; failing to get the chunk hold cancels it and tells
        // the player busy.
        queueDeadline = field_70170_p.func_82737_E() + 3600L;
        if (!queue.isEmpty() && !holdQueueChunks()) { cancelQueue(); tell(player, "busy"); return false; }
        syncQueue();
        return !queue.isEmpty();
    }

    /**
     * Each designation adds one shot for the lowest loaded slot not already queued and writes the
     * point to that slot's target row, resetting the shared radius to 0.
     */
    @Override public boolean acceptArtilleryDesignatorTarget(EntityPlayer player, BlockPos point) {
        if (!modernProfile().isMlrs() || !canRemoteOperate(player)) { tell(player, "denied"); return false; }
        if (!isDeployed()) { tell(player, "deploy"); return false; }
        if (!hasGroundSupport() || Math.abs(getDriveSpeed()) > 0.01D) { tell(player, "stop"); return false; }
        if (loadedCount() == 0) { tell(player, "empty"); return false; }
        if (getDeployment() != 1.0F || reload > 0) return false;
        BitSet reserved = new BitSet(modernProfile().slots);
        for (ShotOrder order : queue) reserved.set(order.slot);
        int slot = 0;
        while (slot < modernProfile().slots && (stores.get(slot).func_190926_b() || reserved.get(slot))) slot++;
        if (slot >= modernProfile().slots) return false;
        // Power must cover every queued shot plus this one, e.g. 2 queued needs 7500.
        if (getLegacyPower() < 2500 * (queue.size() + 1)) { tell(player, "power"); return false; }
        ModernMissileProfile missile = ModernMissileProfile.of(((MissileItem) modernProfile().ammunition()).getProfile());
        if (point.func_177956_o() < 0 || point.func_177956_o() >= field_70170_p.func_72800_K()
                || !field_70170_p.func_175723_af().func_177746_a(point)
                || !missile.accepts(Math.hypot(point.func_177958_n() - field_70165_t, point.func_177952_p() - field_70161_v))) {
            tell(player, "range"); return false;
        }
        boolean first = queue.isEmpty();
        ShotOrder order = new ShotOrder(slot, point, java.util.UUID.randomUUID());
        queue.add(order);
        queueDeadline = field_70170_p.func_82737_E() + 3600L;
        // Only the first order requests the chunk hold; if that fails the new order is taken back.
        if (first && !holdQueueChunks()) { queue.removeLast(); syncQueue(); tell(player, "busy"); return false; }
        writeTarget(targetCount() == 6 ? slot : 0, point.func_177958_n(), point.func_177956_o(), point.func_177952_p(), 0);
        syncQueue();
        return true;
    }

    /**
     * Off-hand use and the side where field_72995_K is set return early; after that come repair,
     * salvage when idle and stopped, hand-loading defense missiles, designator linking or
     * resolving while sneaking, battery items to the parent, and otherwise GUI 85.
     */
    @Override public boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        if (hand != EnumHand.MAIN_HAND) return true;
        if (field_70170_p.field_72995_K) return true;
        if (!canOperate(player)) { tell(player, "denied"); return true; }
        ItemStack held = player.func_184586_b(hand);
        if (tryRepairDefense(player, held)) return true;
        if (queue.isEmpty() && pendingTarget < 0 && Math.abs(getDriveSpeed()) < 0.01D && trySalvage(player, held, hasGroundSupport())) return true;
        // Defense kinds load one copy into the first empty slot, only while fully stowed; creative
        // players keep the held stack.
        if (!modernProfile().isMlrs() && !held.func_190926_b() && held.func_77973_b() == modernProfile().ammunition()) {
            if (isDeployed() || getDeployment() > 0.0F) { tell(player, "stow"); return true; }
            for (int i = 0; i < modernProfile().slots; i++) if (stores.get(i).func_190926_b()) {
                ItemStack loaded = held.func_77946_l(); loaded.func_190920_e(1); func_70299_a(i, loaded);
                if (!player.field_71075_bZ.field_75098_d) held.func_190918_g(1); return true;
            }
            tell(player, "full"); return true;
        }
        if (held.func_77973_b() instanceof ArtilleryTargetDesignatorItem && modernProfile().isMlrs() && player.func_70093_af()) {
            ((ArtilleryTargetDesignatorItem) held.func_77973_b()).linkTo(this, player, held); return true;
        }
        if (DesignatorCompat.isDesignator(held) && modernProfile().isMlrs() && player.func_70093_af()) {
            int row = 0;
            // HIMARS picks the first row without a target, stopping at row 5; others use row 0.
            if (targetCount() == 6) while (row < 5 && hasTarget(row)) row++;
            int selected = row;
            DesignatorCompat.resolveForEntity(this, player, hand,
                    p -> programTarget(player, selected, p.func_177958_n(), p.func_177956_o(), p.func_177952_p(), getAreaRadius()));
            return true;
        }
        if (held.func_77973_b() instanceof IBatteryItem) return super.func_184230_a(player, hand);
        player.openGui(WarTechReforged.instance, 85, field_70170_p, func_145782_y(), 0, 0);
        return true;
    }

    private static void tell(EntityPlayer player, String key) {
        if (player != null) player.func_145747_a(new net.minecraft.util.text.TextComponentTranslation("calletec.modern.error." + key));
    }

    /**
     * Returns the first failing condition in a fixed priority, so a moving vehicle reports stop
     * even while stowed, and target means some loaded slot lacks its row.
     */
    public String readiness() {
        if (getQueuedShots() > 0) return "firing";
        if (!hasGroundSupport() || Math.abs(getDriveSpeed()) > 0.01D) return "stop";
        if (!isDeployed()) return "stowed";
        if (getDeployment() < 1.0F) return "preparing";
        if (getReloadTicks() > 0) return "reload";
        if (getLegacyPower() < 2500) return "power";
        if (loadedCount() == 0) return "empty";
        for (int slot = 0; slot < modernProfile().slots; slot++)
            if (isLoaded(slot) && !hasTarget(targetCount() == 6 ? slot : 0)) return "target";
        return "ready";
    }

    @Override public int func_70302_i_() { return modernProfile().slots + 2; }
    @Override public boolean func_191420_l() { for (int i = 0; i < func_70302_i_(); i++) if (!stores.get(i).func_190926_b()) return false; return true; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < func_70302_i_() ? stores.get(slot) : ItemStack.field_190927_a; }
    @Override public ItemStack func_70298_a(int slot, int count) { if (slot < 0 || slot >= func_70302_i_()) return ItemStack.field_190927_a; ItemStack stack = ItemStackHelper.func_188382_a(stores, slot, count); syncStores(); return stack; }
    @Override public ItemStack func_70304_b(int slot) { return func_70298_a(slot, 64); }
    /**
     * Any write to a missile slot, including clearing it, restarts reload; non-empty stacks are
     * trimmed to one.
     */
    @Override public void func_70299_a(int slot, ItemStack stack) { if (slot < 0 || slot >= func_70302_i_()) return; stores.set(slot, stack); if (!stack.func_190926_b()) stack.func_190920_e(1); if (slot < modernProfile().slots) reload = modernProfile().reloadTicks; syncStores(); }
    /**
     * The battery slot takes battery items, the designator slot takes designators only on launcher
     * kinds, and missile slots take the profile's ammunition only when fully stowed, unqueued and
     * without a pending target.
     */
    @Override public boolean func_94041_b(int slot, ItemStack stack) {
        if (stack.func_190926_b()) return false;
        if (slot == getBatterySlot()) return stack.func_77973_b() instanceof IBatteryItem;
        if (slot == getBatterySlot() + 1) return modernProfile().isMlrs() && DesignatorCompat.isDesignator(stack);
        return slot >= 0 && slot < modernProfile().slots && !isDeployed() && getDeployment() == 0.0F
                && queue.isEmpty() && pendingTarget < 0 && stack.func_77973_b() == modernProfile().ammunition();
    }
    @Override public int func_70297_j_() { return 1; }
    /**
     * Clearing also cancels queued shots, so no order is left pointing at an emptied slot.
     */
    @Override public void func_174888_l() { stores.clear(); cancelQueue(); syncStores(); }
    /**
     * Only defense kinds take damage of their full health capacity plus 1 from this call.
     */
    @Override public void destroyByAntiRadiationMissile() { if (isDefenseVehicle()) func_70097_a(net.minecraft.util.DamageSource.field_76377_j, getHealthCapacity() + 1.0F); }
    /**
     * Before removal, on the side where field_72995_K is false, the queue, reservation and radar
     * entry are released.
     */
    @Override public void func_70106_y() { if (field_70170_p != null && !field_70170_p.field_72995_K) { cancelQueue(); MissileTrackingService.removeRadar(field_70170_p, func_145782_y()); } super.func_70106_y(); }
    @Override public net.minecraft.util.math.AxisAlignedBB func_184177_bl() { return func_174813_aQ().func_72314_b(14.0D, 18.0D, 14.0D); }

    /**
     * Saves stores, deployment, yaw, targets, timers, cap state and each queued order; the pending
     * target and its reservation are not saved.
     */
    @Override protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        NBTTagCompound inventory = new NBTTagCompound();
        ItemStackHelper.func_191282_a(inventory, stores);
        tag.func_74782_a("ModernStores", inventory);
        tag.func_74768_a("ModernDeployment", field_70180_af.func_187225_a(DEPLOY));
        tag.func_74776_a("ModernTurretYaw", getTurretYaw());
        tag.func_74782_a("ModernTargets", field_70180_af.func_187225_a(TARGETS).func_74737_b());
        tag.func_74768_a("ModernReload", reload); tag.func_74768_a("ModernCooldown", cooldown); tag.func_74772_a("ModernDeadline", queueDeadline);
        tag.func_74768_a("ModernCapSlot", getCapSlot()); tag.func_74768_a("ModernCapTicks", field_70180_af.func_187225_a(CAP_TICKS));
        tag.func_74768_a("ModernCapHold", capHold);
        tag.func_74768_a("ModernShotSerial", shotSerial);
        NBTTagList orders = new NBTTagList();
        for (ShotOrder order : queue) orders.func_74742_a(order.write());
        tag.func_74782_a("ModernQueue", orders);
    }

    /**
     * Values are clamped on read: deployment to 0-prepareTicks, cap ticks to 0-30, capHold to
     * 0-128, and negative timers to 0.
     */
    @Override protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        ItemStackHelper.func_191283_b(tag.func_74775_l("ModernStores"), stores);
        field_70180_af.func_187227_b(DEPLOY, MathHelper.func_76125_a(tag.func_74762_e("ModernDeployment"), 0, modernProfile().prepareTicks));
        field_70180_af.func_187227_b(TURRET, tag.func_74760_g("ModernTurretYaw")); field_70180_af.func_187227_b(TARGETS, tag.func_74775_l("ModernTargets").func_74737_b());
        reload = Math.max(0, tag.func_74762_e("ModernReload")); cooldown = Math.max(0, tag.func_74762_e("ModernCooldown"));
        queueDeadline = tag.func_74763_f("ModernDeadline"); shotSerial = tag.func_74762_e("ModernShotSerial"); queue.clear();
        NBTTagList orders = tag.func_150295_c("ModernQueue", 10); Set<Integer> slots = new HashSet<>();
        // Keeps at most 40 orders, dropping out-of-range slots and any repeat of a slot already
        // queued.
        for (int i = 0; i < Math.min(40, orders.func_74745_c()); i++) { ShotOrder order = ShotOrder.read(orders.func_150305_b(i)); if (order.slot >= 0 && order.slot < modernProfile().slots && slots.add(order.slot)) queue.add(order); }
        // Reservations are not restored, so the pending target restarts empty.
        pendingTarget = -1;
        int cap = tag.func_74764_b("ModernCapSlot") ? tag.func_74762_e("ModernCapSlot") : -1;
        field_70180_af.func_187227_b(CAP_SLOT, cap >= 0 && cap < modernProfile().slots ? cap : -1); field_70180_af.func_187227_b(CAP_TICKS, MathHelper.func_76125_a(tag.func_74762_e("ModernCapTicks"), 0, 30));
        capHold = MathHelper.func_76125_a(tag.func_74762_e("ModernCapHold"), 0, 128);
        syncStores(); syncQueue();
    }

    /**
     * One queued launcher shot: slot, target block and a random id for the salvo ledger; planning
     * orders also carry operation, step and interval.
     */
    private static final class ShotOrder {
        final int slot; final BlockPos target; final java.util.UUID id;
        java.util.UUID operation, step;
        int interval;
        ShotOrder(int slot, BlockPos target, java.util.UUID id) { this.slot = slot; this.target = target; this.id = id; }
        /**
         * Planning fields are written only when a step is set; Target is stored as a packed long.
         */
        NBTTagCompound write() { NBTTagCompound tag = new NBTTagCompound(); tag.func_74768_a("Slot", slot); tag.func_74772_a("Target", target.func_177986_g()); tag.func_186854_a("Id", id); if (step != null) { tag.func_186854_a("PlanStep", step); tag.func_186854_a("PlanOperation", operation); tag.func_74768_a("PlanInterval", interval); } return tag; }
        /**
         * Orders without an Id get a fresh random one, and planning data returns only when both
         * step and operation exist, with interval clamped to 1-72000.
         */
        static ShotOrder read(NBTTagCompound tag) { ShotOrder s = new ShotOrder(tag.func_74762_e("Slot"), BlockPos.func_177969_a(tag.func_74763_f("Target")), tag.func_186855_b("Id") ? tag.func_186857_a("Id") : java.util.UUID.randomUUID()); if (tag.func_186855_b("PlanStep") && tag.func_186855_b("PlanOperation")) { s.step = tag.func_186857_a("PlanStep"); s.operation = tag.func_186857_a("PlanOperation"); s.interval = MathHelper.func_76125_a(tag.func_74762_e("PlanInterval"), 1, 72000); } return s; }
    }

    /**
     * Removes every order of the given operation; an emptied queue goes through cancelQueue,
     * otherwise only the count is resynced.
     */
    public void revokePlanning(java.util.UUID id) { if (queue.removeIf(order -> id.equals(order.operation))) { if (queue.isEmpty()) cancelQueue(); else syncQueue(); } }

    /**
     * PREPARE deploys when supported, stopped and without riders; LAUNCH queues exactly count
     * shots at one point and returns false unless every gate passes, including 2500 power per shot
     * and enough loaded slots.
     */
    public boolean planningOrder(PlanningCommand command, AttackOperation.Action action, BlockPos point, int preferredSlot, int count, int interval) {
        if (field_70170_p.field_72995_K || !command.owns(this)) return false;
        if (action == AttackOperation.Action.PREPARE) {
            if (hasGroundSupport() && !(Math.abs(getDriveSpeed()) > 0.01D) && !func_184207_aI()) { setDeployed(true); return true; }
            return false;
        }
        if (action != AttackOperation.Action.LAUNCH || !modernProfile().isMlrs() || !isDeployed() || getDeployment() != 1.0F || reload > 0 || !hasGroundSupport() || Math.abs(getDriveSpeed()) > 0.01D || !queue.isEmpty()) return false;
        ModernMissileProfile p = ModernMissileProfile.of(((MissileItem) modernProfile().ammunition()).getProfile());
        if (!field_70170_p.func_175723_af().func_177746_a(point) || !p.accepts(Math.hypot(point.func_177958_n() - field_70165_t, point.func_177952_p() - field_70161_v)) || getLegacyPower() < 2500 * count || loadedCount() < count) return false;
        // A preferred slot is accepted only for a single shot into a loaded slot.
        if (preferredSlot >= 0 && (count != 1 || !isLoaded(preferredSlot))) return false;
        for (int slot = 0; slot < modernProfile().slots && queue.size() < count; slot++) if (isLoaded(slot) && (preferredSlot < 0 || preferredSlot == slot)) {
            ShotOrder s = new ShotOrder(slot, point, java.util.UUID.randomUUID()); s.operation = command.operation; s.step = command.step; s.interval = interval; queue.add(s);
            writeTarget(targetCount() == 6 ? slot : 0, point.func_177958_n(), point.func_177956_o(), point.func_177952_p(), 0);
        }
        // Deadline is count*interval+1200 clamped to 3600-72000, e.g. 4 shots at 200 give 2000 so
        // 3600, and 10 at 1000 give 11200.
        queueDeadline = field_70170_p.func_82737_E() + Math.min(72000L, Math.max(3600L, (long) count * interval + 1200L));
        // Falling short of count, or failing to get the chunk hold, cancels every order just
        // added.
        if (queue.size() != count || !holdQueueChunks()) { cancelQueue(); return false; }
        syncQueue(); return true;
    }
}
