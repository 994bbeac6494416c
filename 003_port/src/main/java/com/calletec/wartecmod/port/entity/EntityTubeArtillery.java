/*
 * Models a tube artillery piece whose server side owns aiming, deployment, reload, battery
 * charging and six inventory slots. After each change it copies them into one NBT snapshot held in
 * a watched data parameter, which the client and the public accessors read. Firing is a two-stage
 * process. reserve() checks readiness, marks a shot pending with a deadline and holds nearby
 * chunks. Then each server tick slews the gun toward an iteratively solved ballistic angle and
 * launches a shell once aligned. cancel() drops the pending shot and any planning link.
 * Server-side changes must be followed by sync() before readers see them.
 */
package com.calletec.wartecmod.port.entity;

import com.hbm.api.energymk2.IBatteryItem;
import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.content.ArtilleryTargetDesignatorItem;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.OperationalChunks;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningControl;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Tube artillery piece: server-owned aiming, slewing, elevation limits, deployment state,
 * ammunition slots and iterative trajectory solving.
 */
public final class EntityTubeArtillery extends EntityWarTechGroundVehicle {
    /**
     * Snapshot written by sync(); accessors such as reloadTicks(), target() and isFiring() read it
     * rather than the fields, so on the server they show values as of the last sync.
     */
    private static final DataParameter<NBTTagCompound> STATE =
            EntityDataManager.func_187226_a(EntityTubeArtillery.class, DataSerializers.field_192734_n);
    /**
     * Slots 0-3 hold shells (the setter caps them at 16), slot 4 a battery drained into stored
     * power each server tick, and slot 5 a designator read by importTarget().
     */
    private final NonNullList<ItemStack> stores = NonNullList.func_191197_a(
            6,
            ItemStack.field_190927_a);
    private int deployment;
    private int reload;
    /**
     * Starts at 1000 so a new piece counts as long past its last shot; shotSeconds() treats 33 or
     * more as no recent shot, and salvage and deploy toggling need at least 32.
     */
    private int shotAge = 1_000;
    private int selected;
    /**
     * -1 means no reserved slot; a reserved shot always uses 0-3.
     */
    private int pendingSlot = -1;
    private float yaw;
    private float pitch;
    private float oldYaw;
    private float oldPitch;
    private BlockPos target;
    private boolean pending;
    /**
     * World time after which a pending shot is cancelled; reserve() sets it 1200 ticks ahead.
     */
    private long deadline;
    /**
     * Set only by planningOrder() after a successful reserve, and cleared together with step by
     * cancel().
     */
    private UUID operation;
    private UUID step;
    /**
     * Empty means no fault; readiness() reports a non-empty value before any other check.
     * tickShot() sets "trajectory", "muzzle" or "busy".
     */
    private String failure = "";

    @Override
    public NBTTagCompound productionChassis() {
        // Carries only reload, shot age, selected slot and target; the pending shot, angles and
        // inventory are not part of this tag.
        NBTTagCompound tag = super.productionChassis();
        tag.func_74768_a("TubeReload", reload);
        tag.func_74768_a("TubeShotAge", shotAge);
        tag.func_74768_a("TubeSelected", selected);
        if (target != null) tag.func_74772_a("TubeTarget", target.func_177986_g());
        return tag;
    }

    @Override
    public void restoreProductionChassis(NBTTagCompound tag) {
        super.restoreProductionChassis(tag);
        // Clamped to the current profile's reload time, so a tag written under a longer reload
        // cannot leave a larger countdown.
        reload = MathHelper.func_76125_a(tag.func_74762_e("TubeReload"), 0, tubeProfile().reloadTicks);
        shotAge = MathHelper.func_76125_a(tag.func_74762_e("TubeShotAge"), 0, 1_000);
        selected = MathHelper.func_76125_a(tag.func_74762_e("TubeSelected"),
                0, 3);
        target = tag.func_74764_b("TubeTarget") ? BlockPos.func_177969_a(tag.func_74763_f("TubeTarget")) : null;
        sync();
    }

    @Override
    public boolean trySalvage(EntityPlayer player, ItemStack tool, boolean stopped) {
        // Refused while a shot is pending, within 32 ticks of a shot or while moving; the stopped
        // flag passed on also requires the piece to be grounded.
        if (pending || shotAge < 32 || Math.abs(getDriveSpeed()) > .01D) return false;
        return super.trySalvage(player, tool, stopped && grounded());
    }

    public EntityTubeArtillery(World world) {
        super(world, WarTechEntityProfile.ARTILLERY_D30);
        // Starts with no stored power; the battery in slot 4 fills it up to getEnergyCapacity().
        setLegacyPower(0);
    }

    public EntityTubeArtillery(World world, TubeArtilleryProfile profile) {
        this(world);
        setProfile(profile.entity);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        field_70180_af.func_187214_a(STATE, new NBTTagCompound());
    }

    public TubeArtilleryProfile tubeProfile() {
        TubeArtilleryProfile known = TubeArtilleryProfile.of(getProfile());
        // Unknown profiles fall back to D30, so callers never receive null.
        return known == null ? TubeArtilleryProfile.D30 : known;
    }

    private NBTTagCompound state() {
        return field_70180_af.func_187225_a(STATE);
    }

    public float gunYaw(float partial) {
        // On the client, interpolates between the previous and current tick's synced yaw; on the
        // server, returns the live field.
        return field_70170_p.field_72995_K
                ? AirDefenseTraverse.interpolate(oldYaw, yaw, partial) : yaw;
    }

    public float gunPitch(float partial) {
        return field_70170_p.field_72995_K
                ? oldPitch + (pitch - oldPitch) * partial : pitch;
    }

    public float shotSeconds(float partial) {
        int ticks = field_70170_p.field_72995_K ? shotAge : state().func_74762_e("ShotAge");
        // Client uses its per-tick copy, server the synced value. Example: 10 ticks with partial
        // 0.5 gives 10.5 / 20 = 0.525 seconds; from 33 ticks on it returns -1.
        return ticks + partial < 33 ? (ticks + partial) / 20F : -1F;
    }

    public int deploymentTicks() {
        return state().func_74762_e("Deployment");
    }

    public int reloadTicks() {
        return state().func_74762_e("Reload");
    }

    public int selectedSlot() {
        return state().func_74762_e("Selected");
    }

    public boolean isFiring() {
        return state().func_74767_n("Pending");
    }

    public BlockPos target() {
        return state().func_74764_b("Target") ? BlockPos.func_177969_a(state().func_74763_f("Target")) : null;
    }

    public int ammunitionCount() {
        return state().func_74762_e("Ammo");
    }

    public boolean grounded() {
        AxisAlignedBB box = func_174813_aQ();
        // True when not in water or lava and some collision box lies in a thin slab from 0.15
        // below the base to just above it, inset 0.05 on each horizontal side.
        return !func_70090_H() && !func_180799_ab() && !field_70170_p.func_184144_a(null,
                new AxisAlignedBB(box.field_72340_a + .05D, box.field_72338_b - .15D,
                        box.field_72339_c + .05D, box.field_72336_d - .05D,
                        box.field_72338_b + .002D, box.field_72334_f - .05D)).isEmpty();
    }

    @Override
    public void func_70071_h_() {
        // Client shifts the current angles into the old ones and reads the new synced values,
        // which gunYaw() and gunPitch() then interpolate between.
        if (field_70170_p.field_72995_K) {
            oldYaw = yaw;
            oldPitch = pitch;
            yaw = state().func_74760_g("Yaw");
            pitch = state().func_74760_g("Pitch");
            shotAge = state().func_74762_e("ShotAge");
            // During the first two ticks the old angles are set equal to the new ones, so the gun
            // does not swing in from zero.
            if (field_70173_aa < 2) {
                oldYaw = yaw;
                oldPitch = pitch;
            }
        }
        super.func_70071_h_();
    }

    @Override
    public boolean canDriveFromPanel() {
        // Only the CAESAR profile can be driven from the panel, and only when fully stowed with no
        // shot pending.
        return tubeProfile() == TubeArtilleryProfile.CAESAR && deploymentTicks() == 0
                && !isFiring() && super.canDriveFromPanel();
    }

    @Override public int getBatterySlot() { return 4; }
    @Override public int getEnergyCapacity() { return 100_000; }

    @Override
    public int getMissionRange() {
        return tubeProfile().range;
    }

    @Override
    public boolean func_70300_a(EntityPlayer player) {
        // The value compared is a squared distance, so 196 means within 14 blocks.
        return canManage(player) && func_70068_e(player) <= 196D;
    }

    @Override
    public AxisAlignedBB func_184177_bl() {
        // Box widened by 9 blocks on every axis around the collision box.
        return func_174813_aQ().func_72314_b(9D, 9D, 9D);
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile) {
        super.serverTick(profile);
        // Order per tick: countdowns, battery transfer, deployment, pending-shot checks, firing,
        // then sync().
        if (reload > 0) reload--;
        shotAge = Math.min(1_000, shotAge + 1);
        ItemStack storedBattery = stores.get(4);
        if (storedBattery.func_77973_b() instanceof IBatteryItem) {
            IBatteryItem battery = (IBatteryItem) storedBattery.func_77973_b();
            // Moves the least of the charge, the discharge rate and the free capacity. Example:
            // charge 5000, rate 1000, power 99,500 gives min(5000, 1000, 500) = 500.
            long move = Math.min(battery.getCharge(storedBattery), battery.getDischargeRate(storedBattery));
            move = Math.min(move, getEnergyCapacity() - getLegacyPower());
            if (move > 0L) {
                battery.dischargeBattery(storedBattery, move);
                // The cast cannot overflow, because move never exceeds the free capacity of at
                // most 100,000.
                setLegacyPower(getLegacyPower() + (int) move);
            }
        }
        int wantedDeploy = isDeployed() ? tubeProfile().prepareTicks : 0;
        // When stowed, the gun returns to 0 degrees yaw at 2 per tick and 0 pitch at 1 per tick,
        // and deployment counts down only once both are near zero; when deployed it counts up to
        // prepareTicks.
        if (!isDeployed()) {
            yaw = approach(yaw, 0F, 2F, true);
            pitch = approach(pitch, 0F, 1F, false);
            if (Math.abs(yaw) < .01F && pitch < .01F)
                deployment = Math.max(0, deployment - 1);
        } else {
            deployment = Math.min(wantedDeploy, deployment + 1);
        }
        // A pending shot is dropped once its deadline passes or its planning step is no longer
        // live.
        if (pending && (field_70170_p.func_82737_E() > deadline
                || operation != null && !PlanningControl.live(field_70170_p, operation, step))) cancel();
        // Renews the chunk hold once a second, when the tick count modulo 20 equals 1.
        if (pending && field_70170_p instanceof WorldServer && field_70173_aa % 20 == 1) hold();
        // Aiming and firing run only while the base is ready; otherwise the shot waits until the
        // deadline.
        if (pending && readyBase()) tickShot();
        sync();
    }

    private static float approach(float current, float wanted, float maxStep, boolean yaw) {
        // Yaw wraps the difference into -180 to 180 so the gun turns the short way. Example:
        // current 170, wanted -170 gives a delta of 20, so step 2 yields 172. Pitch uses the raw
        // difference.
        float delta = yaw ? MathHelper.func_76142_g(wanted - current) : wanted - current;
        current += MathHelper.func_76131_a(delta, -maxStep, maxStep);
        return yaw ? MathHelper.func_76142_g(current) : current;
    }

    private boolean readyBase() {
        // Needs full deployment, ground contact, no riders and a near-zero drive speed.
        return isDeployed() && deployment >= tubeProfile().prepareTicks && grounded()
                && !func_184207_aI() && Math.abs(getDriveSpeed()) < .01D;
    }

    public String readiness() {
        // Checks run in order and the first match wins; the local variable shadows the field and
        // reads the synced snapshot, so this also works on the client.
        String failure = state().func_74779_i("Failure");
        if (!failure.isEmpty()) return failure;
        if (isFiring()) return "firing";
        if (!grounded() || Math.abs(getDriveSpeed()) > .01D) return "stop";
        if (!isDeployed()) return "stowed";
        if (deploymentTicks() < tubeProfile().prepareTicks) return "preparing";
        if (reloadTicks() > 0) return "reload";
        if (getLegacyPower() < 500) return "power";
        if (ammunitionCount() == 0 || state().func_74762_e("SelectedCount") == 0) return "empty";
        if (target() == null) return "target";
        return "ready";
    }

    private void tickShot() {
        // Aborts if the target has left the accepted range, or if the reserved slot is invalid or
        // no longer holds a shell, for example because it was emptied after reservation.
        if (target == null || !validTarget(target) || pendingSlot < 0
                || pendingSlot >= 4
                || !ammo(stores.get(pendingSlot))) { cancel(); return; }
        // Aims at the horizontal centre of the block, a quarter block above its base.
        Vec3d targetVec = new Vec3d(target).func_72441_c(.5D, .25D, .5D);
        float desiredYaw = yaw;
        float desiredPitch = pitch;
        Vec3d velocity = null;
        // Refine the gun angles until the muzzle direction matches the solved launch velocity.
        for (int iteration = 0; iteration < 6; iteration++) {
            // The muzzle position (probe[0]) and unit direction (probe[1]) move with the angles,
            // so each of the six fixed passes re-solves from the new muzzle. It corrects yaw by
            // the wrapped heading difference and pitch by the solved elevation minus the barrel's
            // current elevation.
            Vec3d[] probe = TubeArtilleryGeometry.muzzle(this, desiredYaw, desiredPitch);
            velocity = TubeArtilleryBallistics.solve(probe[0], targetVec, tubeProfile().speed);
            if (velocity == null) { cancel(); failure = "trajectory"; return; }
            float probeYaw = (float) Math.toDegrees(Math.atan2(-probe[1].field_72450_a, probe[1].field_72449_c));
            float solvedYaw = (float) Math.toDegrees(Math.atan2(-velocity.field_72450_a, velocity.field_72449_c));
            desiredYaw = MathHelper.func_76142_g(desiredYaw + MathHelper.func_76142_g(solvedYaw - probeYaw));
            desiredPitch += Math.toDegrees(Math.atan2(velocity.field_72448_b,
                    Math.hypot(velocity.field_72450_a, velocity.field_72449_c)))
                    - Math.toDegrees(Math.asin(probe[1].field_72448_b));
        }
        // cancel() clears failure, so the reason is written after it. Elevations outside 0-70
        // degrees cannot be reached.
        if (desiredPitch < 0F || desiredPitch > 70F) { cancel(); failure = "trajectory"; return; }
        // Slew limits per tick: yaw 1.2 degrees for D30 and 2 for other profiles, pitch 0.85 for
        // all.
        yaw = approach(yaw, desiredYaw,
                tubeProfile() == TubeArtilleryProfile.D30 ? 1.2F : 2F, true);
        pitch = approach(pitch, desiredPitch, .85F, false);
        // Fires only when reloaded, with at least 500 power and within 0.12 degrees on both axes;
        // otherwise the gun keeps slewing on later ticks.
        if (reload > 0 || getLegacyPower() < 500
                || Math.abs(MathHelper.func_76142_g(desiredYaw - yaw)) > .12D
                || Math.abs(desiredPitch - pitch) > .12D) return;
        // Solves again from the actual angles, so the shell leaves from the real muzzle position.
        Vec3d[] probe = TubeArtilleryGeometry.muzzle(this, yaw, pitch);
        velocity = TubeArtilleryBallistics.solve(probe[0], targetVec, tubeProfile().speed);
        if (velocity == null) { cancel(); return; }
        // Traces 1.2 blocks along the barrel; any hit records "muzzle" but keeps the shot pending,
        // so it retries each tick until the deadline.
        if (field_70170_p.func_147447_a(probe[0], probe[0].func_178787_e(probe[1].func_186678_a(1.2D)),
                false, true, false) != null) { failure = "muzzle"; return; }
        failure = "";
        EntityWarTechArtilleryProjectile shell = new EntityWarTechArtilleryProjectile(field_70170_p);
        // The slot's stack is passed before one shell is taken from it, which happens only after a
        // successful spawn.
        shell.configure(0, stores.get(pendingSlot), targetVec.field_72450_a,
                targetVec.field_72448_b, targetVec.field_72449_c);
        shell.configureTubeArtillery(tubeProfile());
        shell.setWhistle(true);
        shell.setOwnerIdentity(getOwnerUuid(), getOwnerTeam());
        shell.func_70107_b(probe[0].field_72450_a, probe[0].field_72448_b, probe[0].field_72449_c);
        shell.field_70159_w = velocity.field_72450_a;
        shell.field_70181_x = velocity.field_72448_b;
        shell.field_70179_y = velocity.field_72449_c;
        // Shell rotation is derived from its velocity; the previous-rotation fields are set equal
        // so the first frame does not interpolate from zero.
        shell.field_70177_z = (float) Math.toDegrees(Math.atan2(-velocity.field_72450_a, velocity.field_72449_c));
        shell.field_70125_A = (float) -Math.toDegrees(Math.atan2(velocity.field_72448_b,
                Math.hypot(velocity.field_72450_a, velocity.field_72449_c)));
        shell.field_70126_B = shell.field_70177_z;
        shell.field_70127_C = shell.field_70125_A;
        if (operation != null) PlanningHooks.stamp(shell, operation, step);
        // If the spawn is refused, "busy" is recorded and nothing is consumed; the shot stays
        // pending and retries.
        if (!MissileChunkLoader.spawnFlight(shell)) { failure = "busy"; return; }
        stores.get(pendingSlot).func_190918_g(1);
        setLegacyPower(getLegacyPower() - 500);
        reload = tubeProfile().reloadTicks;
        shotAge = 0;
        field_70170_p.func_184148_a(null, field_70165_t, field_70163_u, field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("hbm:turret.jeremy_fire")),
                SoundCategory.BLOCKS, 8F, tubeProfile() == TubeArtilleryProfile.D30 ? 1.05F : .82F);
        if (field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) field_70170_p;
            world.func_175739_a(EnumParticleTypes.SMOKE_LARGE, probe[0].field_72450_a,
                    probe[0].field_72448_b, probe[0].field_72449_c, 22, .16D, .16D, .16D, .08D);
            world.func_175739_a(EnumParticleTypes.FLAME, probe[0].field_72450_a,
                    probe[0].field_72448_b, probe[0].field_72449_c, 6, .08D, .08D, .08D, .04D);
        }
        // Ends the pending state, which also meets the chunk hold's release condition.
        cancel();
        sync();
    }

    private boolean validTarget(BlockPos pos) {
        // Needs a height within world bounds, a position inside the world border, and a horizontal
        // distance from the piece to the block centre that the profile accepts.
        return pos != null && pos.func_177956_o() >= 0 && pos.func_177956_o() < field_70170_p.func_72800_K()
                && field_70170_p.func_175723_af().func_177746_a(pos) && tubeProfile().accepts(
                Math.hypot(pos.func_177958_n() + .5D - field_70165_t,
                        pos.func_177952_p() + .5D - field_70161_v));
    }

    public boolean programTarget(EntityPlayer player, BlockPos pos) {
        // Server only, for a player within reach who may manage the piece, and never while a shot
        // is pending.
        if (field_70170_p.field_72995_K || !func_70300_a(player) || pending) return false;
        if (!validTarget(pos)) { tell(player, "range", tubeProfile().minimumRange, tubeProfile().range); return false; }
        failure = "";
        target = pos;
        sync();
        return true;
    }

    public boolean importTarget(EntityPlayer player) {
        if (!func_70300_a(player) || pending || !(field_70170_p instanceof WorldServer)) return false;
        // The copy lets the guard re-check, when the target resolves, that the player is still in
        // reach, no shot is pending and slot 5 still holds a matching designator.
        ItemStack expected = stores.get(5).func_77946_l();
        return DesignatorCompat.resolveSavedTarget((WorldServer) field_70170_p, expected,
                Double.NaN, () -> func_70300_a(player) && !pending
                        && ItemStack.func_77989_b(expected, stores.get(5)),
                point -> programTarget(player, new BlockPos(point)));
    }

    private boolean reserve(int slot) {
        // Same readiness gates as readiness(), checked against the live fields.
        if (pending || !readyBase() || reload > 0 || getLegacyPower() < 500 || !validTarget(target)) return false;
        // A negative slot means the GUI-selected slot.
        if (slot < 0) slot = selected;
        if (slot < 0 || slot >= 4
                || !ammo(stores.get(slot))) return false;
        pendingSlot = slot;
        pending = true;
        failure = "";
        deadline = field_70170_p.func_82737_E() + 1_200L;
        // If no chunk hold can be obtained, the reservation is undone.
        if (!hold()) { cancel(); return false; }
        sync();
        return true;
    }

    private boolean hold() {
        // Holds chunks under a key unique to this entity while it is alive, the shot is pending
        // and the deadline has not passed; the second condition releases the hold once nothing is
        // pending.
        return field_70170_p instanceof WorldServer && OperationalChunks.requestUntil(
                (WorldServer) field_70170_p, func_180425_c(), 1, "tube-arty:" + func_110124_au(),
                () -> !field_70128_L && pending && field_70170_p.func_82737_E() <= deadline,
                () -> !pending);
    }

    /**
     * Does not sync; callers or the next server tick publish the change.
     */
    private void cancel() {
        pending = false;
        pendingSlot = -1;
        step = null;
        operation = null;
        failure = "";
    }

    @Override
    public boolean acceptArtilleryDesignatorTarget(EntityPlayer player, BlockPos pos) {
        // Checks run in order, each with its own message except the silent refusal while pending
        // or reloading.
        if (field_70170_p.field_72995_K || !canManage(player)) { tell(player, "denied"); return false; }
        if (!isDeployed()) { tell(player, "deploy"); return false; }
        if (pending || reload > 0) return false;
        if (!validTarget(pos)) { tell(player, "range", tubeProfile().minimumRange, tubeProfile().range); return false; }
        // The target is kept even if the reservation below fails.
        target = pos;
        boolean fired = reserve(-1);
        if (!fired) tell(player, readiness());
        return fired;
    }

    @Override
    public boolean handleLegacyGuiAction(int code, EntityPlayer player) {
        if (!func_70300_a(player) || field_70170_p.field_72995_K) return false;
        // Codes: 0 fires, 1 toggles deployment, 2 cancels, 3 closes the screen and mounts the
        // player, and 10-13 select ammunition slots 0-3.
        if (code == 0) { boolean ok = reserve(-1); if (!ok) tell(player, readiness()); return ok; }
        if (code == 1) {
            // Toggling needs the same idle conditions as salvage, plus no riders and ground
            // contact.
            if (pending || shotAge < 32 || func_184207_aI()
                    || Math.abs(getDriveSpeed()) > .01D || !grounded()) return false;
            setDeployed(!isDeployed());
            sync();
            return true;
        }
        if (code == 2) { cancel(); sync(); return true; }
        if (code == 3 && canDriveFromPanel()) { player.func_71053_j(); return player.func_184205_a(this, true); }
        if (code >= 10 && code < 14 && !pending) {
            selected = code - 10;
            sync();
            return true;
        }
        return false;
    }

    @Override
    public boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        // Client and off-hand uses are consumed without action.
        if (field_70170_p.field_72995_K || hand != EnumHand.MAIN_HAND) return true;
        if (!func_70300_a(player)) { tell(player, "denied"); return true; }
        ItemStack held = player.func_184586_b(hand);
        // Salvage with the held item is tried first; sneaking with a linking designator or a
        // compatible designator comes next; anything else opens GUI 89.
        if (!pending && shotAge >= 32 && Math.abs(getDriveSpeed()) < .01D
                && trySalvage(player, held, grounded())) return true;
        if (held.func_77973_b() instanceof ArtilleryTargetDesignatorItem && player.func_70093_af()) {
            ((ArtilleryTargetDesignatorItem) held.func_77973_b()).linkTo(this, player, held);
            return true;
        }
        if (DesignatorCompat.isDesignator(held) && player.func_70093_af()) {
            DesignatorCompat.resolveForEntity(this, player, hand,
                    point -> programTarget(player, point));
            return true;
        }
        player.openGui(WarTechReforged.instance, 89,
                field_70170_p, func_145782_y(), 0, 0);
        return true;
    }

    private void sync() {
        // Runs only on the server once a world is set.
        if (field_70170_p == null || field_70170_p.field_72995_K) return;
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("Failure", failure);
        tag.func_74768_a("Deployment", deployment);
        tag.func_74768_a("Reload", reload);
        tag.func_74768_a("ShotAge", shotAge);
        tag.func_74768_a("Selected", selected);
        // SelectedCount covers only the selected slot, while Ammo sums slots 0-3.
        tag.func_74768_a("SelectedCount", stores.get(selected).func_190916_E());
        tag.func_74757_a("Pending", pending);
        tag.func_74776_a("Yaw", yaw);
        tag.func_74776_a("Pitch", pitch);
        if (target != null) tag.func_74772_a("Target", target.func_177986_g());
        int ammo = 0;
        for (int i = 0; i < 4; i++)
            ammo += stores.get(i).func_190916_E();
        tag.func_74768_a("Ammo", ammo);
        field_70180_af.func_187227_b(STATE, tag);
    }

    private static boolean ammo(ItemStack stack) {
        // Accepts only the artillery ammunition item with damage values 0-11.
        return !stack.func_190926_b() && stack.func_77973_b() == WarTechContent.ARTILLERY_AMMO
                && stack.func_77960_j() >= 0 && stack.func_77960_j() < 12;
    }

    private static void tell(EntityPlayer player, String key, Object... arguments) {
        // Messages use the translation key "calletec.tube." followed by the given key.
        if (player != null) player.func_145747_a(new TextComponentTranslation("calletec.tube." + key, arguments));
    }

    @Override public int func_70302_i_() { return 6; }
    @Override public ItemStack func_70301_a(int slot) {
        return slot >= 0 && slot < 6 ? stores.get(slot) : ItemStack.field_190927_a;
    }
    @Override public ItemStack func_70298_a(int slot, int amount) {
        if (slot < 0 || slot >= 6) return ItemStack.field_190927_a;
        ItemStack result = ItemStackHelper.func_188382_a(stores, slot, amount);
        sync();
        return result;
    }
    /**
     * Removing a whole slot takes up to 64 through the decrease path, which also syncs.
     */
    @Override public ItemStack func_70304_b(int slot) { return func_70298_a(slot, 64); }
    @Override public void func_70299_a(int slot, ItemStack stack) {
        if (slot < 0 || slot >= 6) return;
        stores.set(slot, stack);
        // The stored stack is shrunk in place: ammo slots to 16, battery and designator slots to
        // 1.
        if (!stack.func_190926_b())
            stack.func_190920_e(Math.min(stack.func_190916_E(),
                    slot < 4 ? 16 : 1));
        sync();
    }
    @Override public boolean func_94041_b(int slot, ItemStack stack) {
        // Every slot refuses insertion while a shot is pending.
        if (stack.func_190926_b() || pending) return false;
        if (slot >= 0 && slot < 4) return ammo(stack);
        if (slot == 4)
            return stack.func_77973_b() instanceof IBatteryItem;
        if (slot == 5)
            return DesignatorCompat.isDesignator(stack);
        return false;
    }
    @Override public boolean func_191420_l() {
        for (ItemStack stack : stores) if (!stack.func_190926_b()) return false;
        return true;
    }
    @Override public int func_70297_j_() { return 16; }
    /**
     * Clearing also drops any pending shot.
     */
    @Override public void func_174888_l() { cancel(); stores.clear(); sync(); }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        NBTTagCompound inventory = new NBTTagCompound();
        ItemStackHelper.func_191282_a(inventory, stores);
        tag.func_74782_a("TubeStores", inventory);
        // Syncs first, so the saved snapshot matches the fields.
        sync();
        tag.func_74782_a("TubeState", state().func_74737_b());
        // Pending slot, deadline and planning link are stored beside the snapshot, not inside it.
        tag.func_74768_a("TubePendingSlot", pendingSlot);
        tag.func_74772_a("TubeDeadline", deadline);
        if (operation != null) {
            tag.func_186854_a("TubeOperation", operation);
            tag.func_186854_a("TubeStep", step);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        ItemStackHelper.func_191283_b(tag.func_74775_l("TubeStores"), stores);
        NBTTagCompound saved = tag.func_74775_l("TubeState");
        field_70180_af.func_187227_b(STATE, saved.func_74737_b());
        failure = saved.func_74779_i("Failure");
        // Loaded values are clamped to profile limits; yaw is not clamped, but pitch is limited to
        // 0-70.
        deployment = MathHelper.func_76125_a(saved.func_74762_e("Deployment"), 0, tubeProfile().prepareTicks);
        reload = MathHelper.func_76125_a(saved.func_74762_e("Reload"), 0, tubeProfile().reloadTicks);
        shotAge = MathHelper.func_76125_a(saved.func_74762_e("ShotAge"), 0, 1_000);
        selected = MathHelper.func_76125_a(saved.func_74762_e("Selected"), 0, 3);
        yaw = saved.func_74760_g("Yaw");
        pitch = MathHelper.func_76131_a(saved.func_74760_g("Pitch"), 0F, 70F);
        target = saved.func_74764_b("Target") ? BlockPos.func_177969_a(saved.func_74763_f("Target")) : null;
        pendingSlot = tag.func_74762_e("TubePendingSlot");
        // A pending flag is kept only when a valid slot 0-3 was also saved.
        pending = saved.func_74767_n("Pending")
                && pendingSlot >= 0 && pendingSlot < 4;
        deadline = tag.func_74763_f("TubeDeadline");
        // The planning link is restored only when both IDs are present.
        if (tag.func_186855_b("TubeOperation") && tag.func_186855_b("TubeStep")) {
            operation = tag.func_186857_a("TubeOperation");
            step = tag.func_186857_a("TubeStep");
        }
        sync();
    }

    public boolean planningOrder(PlanningCommand command,
                                 AttackOperation.Action action, BlockPos point, int slot) {
        // Server only, and only for a command that owns this entity. PREPARE deploys when stopped
        // and grounded. LAUNCH sets the target, reserves a shot and records the operation only
        // after the reservation succeeds.
        if (field_70170_p.field_72995_K || !command.owns(this)) return false;
        if (action == AttackOperation.Action.PREPARE) {
            if (!grounded() || func_184207_aI() || Math.abs(getDriveSpeed()) > .01D)
                return false;
            setDeployed(true);
            return true;
        }
        if (action == AttackOperation.Action.LAUNCH && validTarget(point)) {
            target = point;
            if (!reserve(slot)) return false;
            operation = command.operation;
            step = command.step;
            return true;
        }
        return false;
    }

    public void revokePlanning(UUID reserved) {
        // Cancels only when the given ID matches the current operation; with no operation the
        // comparison is false.
        if (reserved.equals(operation)) {
            cancel();
            sync();
        }
    }
}
