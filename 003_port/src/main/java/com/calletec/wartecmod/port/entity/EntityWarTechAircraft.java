/*
 * Flies a strike aircraft through a state machine kept in the base class's synced state word. The
 * planning layer calls planningOrder, which sets the home point, the target and the state, then
 * hands each step to PlanningFlightControl.gate. The base tick calls serverTick on the server,
 * which picks a goal point for the current state and steers toward it at no more than SPEED blocks
 * per tick. Within 8 blocks of the target it tries release once per tick. Flight drains power, and
 * zero health or a block collision turns the aircraft into a falling wreck. Landing refills the
 * flares, and stores, home point and flares are saved alongside the base's data.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.integration.AircraftCountermeasure;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningFlightControl;
import com.calletec.wartecmod.port.planning.PlanningStores;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.entity.MoverType;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * A strike aircraft flown by planning orders: it takes off from where it stands, flies to the
 * step's target at 45 blocks above it, circles there (releasing its hardpoint stores as the
 * planned step allows), and returns to land where it took off. Hardpoints are slots 0-3, the
 * battery slot 4.
 */
public class EntityWarTechAircraft extends EntityWarTechBase implements AircraftCountermeasure {
    /**
     * Values of the legacy state word. isFlying depends on TAKEOFF through LANDING being
     * consecutive, and STATE_NAMES is indexed by these values.
     */
    public static final int PARKED = 0, READY = 1, TAKEOFF = 2, FLYING = 3, RETURNING = 4, LANDING = 5, CRASHED = 6;
    private static final String[] STATE_NAMES = {"PARKED", "READY", "TAKEOFF", "FLYING", "RETURNING", "LANDING", "CRASHED"};
    /**
     * Greatest distance moved in one tick; a goal farther away than this is approached along its
     * direction at exactly this length.
     */
    private static final double SPEED = 1.2D;

    /**
     * Five slots: hardpoints 0-3 for release and slot 4 for the battery. The overridden inventory
     * members below use this list in place of the base's one-slot list.
     */
    private final NonNullList<ItemStack> stores = NonNullList.func_191197_a(5, ItemStack.field_190927_a);
    /**
     * Set where TAKEOFF found the aircraft. Takeoff climbs above this point, RETURNING flies back
     * above it and LANDING descends onto it.
     */
    private double homeX, homeY, homeZ;
    /** Flare salvos left; refilled on landing. */
    private int flares = 6;

    public EntityWarTechAircraft(World world) {
        super(world, WarTechEntityProfile.MQ_9_REAPER);
    }

    @Override
    public WarTechEntityType getEntityType() {
        return WarTechEntityType.AIRCRAFT;
    }

    public String getAircraftName() {
        return getProfile().name().toLowerCase(Locale.ROOT);
    }

    public String getLegacyStateName() {
        // Clamps the state into 0..6 so any stored value still has a name; for example 9 reads as
        // CRASHED and -1 as PARKED.
        return STATE_NAMES[Math.max(0, Math.min(CRASHED, getLegacyState()))];
    }

    public boolean isReady() { return getLegacyState() == READY && getHealthValue() > 0.0F; }
    public boolean isCrashed() { return getLegacyState() == CRASHED; }
    public boolean isFlying() { return getLegacyState() >= TAKEOFF && getLegacyState() <= LANDING; }

    /** No aircraft profile flies air-defence patrols; they all fly strike orders. */
    public boolean isInterceptorMode() {
        return false;
    }

    /** A flying aircraft spends a salvo of flares; each salvo breaks a seeker's lock six times in ten. */
    @Override
    public boolean tryDeployFlares(int threat) {
        // Nothing is spent on the ground or once the salvos run out. A roll that fails still uses
        // up a salvo.
        if (!isFlying() || flares <= 0) return false;
        flares--;
        return field_70146_Z.nextFloat() < 0.6F;
    }

    public int getHardpointCount() {
        return 4;
    }

    @Override
    public int getBatterySlot() {
        return 4;
    }

    /**
     * TAKEOFF launches a ready aircraft, TRANSIT and HOLD send it to circle over the step's
     * point, RELEASE does the same and lets it drop its stores there, RETURN brings it home.
     */
    public boolean planningOrder(PlanningCommand command, AttackOperation.Step step) {
        // Orders are refused for wrecks and on the client, so only the server's copy changes
        // state.
        if (isCrashed() || field_70170_p.field_72995_K) return false;
        switch (step.action) {
            case TAKEOFF:
                if (!isReady() || getLegacyPower() <= 0) return false;
                // Home and target both become the current spot, so the climb in serverTick goes
                // straight up to 45 blocks above home.
                homeX = field_70165_t; homeY = field_70163_u; homeZ = field_70161_v;
                targetX = field_70165_t; targetY = field_70163_u; targetZ = field_70161_v;
                setLegacyState(TAKEOFF);
                PlanningFlightControl.gate(this, command, step, true);
                return true;
            case TRANSIT:
            case HOLD:
            case RELEASE:
                if (!isFlying()) return false;
                // Target is centred on the block. The holding flag is cleared here, and serverTick
                // sets it again once the aircraft is within 40 blocks.
                guidanceTarget = true;
                targetX = step.x + 0.5D; targetY = step.y; targetZ = step.z + 0.5D;
                getEntityData().func_74757_a("PlanningHolding", false);
                setLegacyState(FLYING);
                // Passes false as the last argument only for RELEASE; PlanningFlightControl
                // decides what that flag means.
                PlanningFlightControl.gate(this, command, step, step.action != AttackOperation.Action.RELEASE);
                return true;
            case RETURN:
                // A ready aircraft on the ground accepts RETURN without changing state. A flying
                // one, including one still taking off, switches to RETURNING.
                if (!isFlying() && !isReady()) return false;
                if (isFlying()) setLegacyState(RETURNING);
                PlanningFlightControl.gate(this, command, step, true);
                return true;
            default:
                return false;
        }
    }

    /** Ends planning control for the operation; with returnCarriers a flying aircraft heads home. */
    public void revokePlanning(UUID operation, boolean returnCarriers) {
        // Only an operation id equal to the PlanningOperation value in the entity data can end
        // control; any other id leaves it unchanged.
        if (!operation.equals(getEntityData().func_186857_a("PlanningOperation"))) return;
        PlanningFlightControl.revoke(this);
        // The state change happens between revoke and clear, so a returning aircraft has already
        // left planning control before its records are cleared.
        if (returnCarriers && isFlying()) setLegacyState(RETURNING);
        PlanningFlightControl.clear(this);
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile) {
        int state = getLegacyState();
        // Health can reach zero outside the flying damage override, so the crash state is forced
        // here before the branches below read it.
        if (getHealthValue() <= 0.0F && state != CRASHED) setLegacyState(state = CRASHED);
        if (state == CRASHED) {
            // A wreck falls until it hits the ground, and is gone there.
            func_70091_d(MoverType.SELF, field_70159_w *= 0.95D, field_70181_x = Math.max(-1.5D, field_70181_x - 0.08D), field_70179_y *= 0.95D);
            if (field_70122_E) func_70106_y();
            return;
        }
        // Both tests read the state from before this tick, so at most one of them fires. READY
        // with no power becomes PARKED and does not flip back in the same tick.
        if (state == READY && getLegacyPower() <= 0) setLegacyState(PARKED);
        if (state == PARKED && getLegacyPower() > 0) setLegacyState(READY);
        if (!isFlying()) return;
        // Flying drains one unit of power a second.
        if (field_70173_aa % 20 == 0) setLegacyPower(getLegacyPower() - 1);
        Vec3d at = func_174791_d();
        Vec3d goal;
        if (state == TAKEOFF) {
            goal = new Vec3d(homeX, homeY + 45.0D, homeZ);
            // Turns to FLYING one block short of the climb. If no TRANSIT order has arrived, the
            // target is still home: distance is 0, so the aircraft hovers above home instead of
            // circling, and the distance > 0 test also avoids dividing by zero.
            if (field_70163_u >= homeY + 44.0D) setLegacyState(FLYING);
        } else if (state == FLYING) {
            double dx = targetX - field_70165_t, dz = targetZ - field_70161_v, distance = Math.hypot(dx, dz);
            // Example: an aircraft 20 blocks east of the target has dx = -20, dz = 0, distance 20.
            // The holding goal is then (targetX - 10, targetY + 45, targetZ + 30): 30 blocks to
            // the side and 10 past the target.
            boolean holding = distance > 0.0D && distance < 40.0D;
            getEntityData().func_74757_a("PlanningHolding", holding);
            // Circles counter-clockwise over the target; beyond 40 blocks flies straight in.
            goal = holding ? new Vec3d(targetX + dz / distance * 30.0D + dx / distance * 10.0D, targetY + 45.0D,
                    targetZ - dx / distance * 30.0D + dz / distance * 10.0D) : new Vec3d(targetX, targetY + 45.0D, targetZ);
            // release drops at most one store per call, so a loaded aircraft empties over
            // successive ticks while mayRelease allows it.
            if (distance < 8.0D) release();
        } else if (state == RETURNING) {
            goal = new Vec3d(homeX, homeY + 45.0D, homeZ);
            // Uses horizontal distance only, so descent begins within 2 blocks of home at whatever
            // height the aircraft has.
            if (Math.hypot(homeX - field_70165_t, homeZ - field_70161_v) < 2.0D) setLegacyState(LANDING);
        } else {
            // Only LANDING is left here; it heads straight down toward the home point itself.
            goal = new Vec3d(homeX, homeY, homeZ);
            // On touchdown the aircraft snaps to home with zero motion and six flares. Power is
            // left as it is, so the PARKED/READY toggle takes over from the next tick.
            if (field_70163_u <= homeY + 0.1D) {
                setLegacyState(READY);
                flares = 6;
                field_70159_w = field_70181_x = field_70179_y = 0.0D;
                func_70107_b(homeX, homeY, homeZ);
                return;
            }
        }
        Vec3d step = goal.func_178788_d(at);
        // Example: a goal 3 blocks away gives a step of exactly 1.2 in its direction, while a goal
        // 0.5 away is reached in one step.
        if (step.func_72433_c() > SPEED) step = step.func_72432_b().func_186678_a(SPEED);
        field_70159_w = step.field_72450_a;
        field_70181_x = step.field_72448_b;
        field_70179_y = step.field_72449_c;
        func_70091_d(MoverType.SELF, field_70159_w, field_70181_x, field_70179_y);
        // Striking a block in flight brings the aircraft down.
        if (field_70123_F) setLegacyState(CRASHED);
        // Yaw follows the horizontal motion just applied.
        field_70177_z = (float) Math.toDegrees(Math.atan2(-field_70159_w, field_70179_y));
    }

    /** Shot down in flight, the aircraft crashes instead of vanishing. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // On the ground, on the client or for non-positive damage, the base rule applies, which
        // removes the entity at zero health. In flight, health only drops and the entity is not
        // removed, so serverTick handles the crash.
        if (!isFlying() || field_70170_p.field_72995_K || amount <= 0.0F) return super.func_70097_a(source, amount);
        setHealthValue(getHealthValue() - amount);
        if (getHealthValue() <= 0.0F) setLegacyState(CRASHED);
        return true;
    }

    /** Drops one store over the target when the planned step allows a release from its slot. */
    private void release() {
        for (int slot = 0; slot < getHardpointCount(); slot++) {
            // Empty slots and slots that mayRelease refuses are skipped; the first eligible slot
            // drops its store and the method returns.
            if (stores.get(slot).func_190926_b() || !PlanningFlightControl.mayRelease(this, slot)) continue;
            EntityWarTechArtilleryProjectile store = new EntityWarTechArtilleryProjectile(field_70170_p);
            // Splits one item off the slot, so the stack shrinks by one. The store is aimed at the
            // current target point.
            store.configure(1, PlanningStores.prepare(this, stores.get(slot).func_77979_a(1)), targetX, targetY, targetZ);
            store.setOwnerIdentity(getOwnerUuid(), getOwnerTeam());
            store.func_70107_b(field_70165_t, field_70163_u - 1.0D, field_70161_v);
            // Inherits the aircraft's horizontal motion but not its vertical motion, so the store
            // starts level and falls under the projectile's own gravity.
            store.field_70159_w = field_70159_w;
            store.field_70179_y = field_70179_y;
            // PlanningFlightControl.emitted is told only when the world accepts the spawned store.
            if (field_70170_p.func_72838_d(store)) PlanningFlightControl.emitted(this, store);
            return;
        }
    }

    @Override public int func_70302_i_() { return stores.size(); }
    @Override public boolean func_191420_l() { for (ItemStack s : stores) if (!s.func_190926_b()) return false; return true; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < stores.size() ? stores.get(slot) : ItemStack.field_190927_a; }
    @Override public ItemStack func_70298_a(int slot, int count) { return ItemStackHelper.func_188382_a(stores, slot, count); }
    @Override public ItemStack func_70304_b(int slot) { return ItemStackHelper.func_188383_a(stores, slot); }
    @Override public void func_70299_a(int slot, ItemStack stack) { if (slot >= 0 && slot < stores.size()) stores.set(slot, stack); }
    /**
     * Hardpoints accept any stack. Slot 4 goes to the base rule, which accepts only battery items
     * in getBatterySlot.
     */
    @Override public boolean func_94041_b(int slot, ItemStack stack) { return slot != getBatterySlot() || super.func_94041_b(slot, stack); }
    /**
     * Each slot holds a single item.
     */
    @Override public int func_70297_j_() { return 1; }
    @Override public void func_174888_l() { stores.clear(); }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        ItemStackHelper.func_191282_a(tag, stores);
        tag.func_74780_a("HomeX", homeX);
        tag.func_74780_a("HomeY", homeY);
        tag.func_74780_a("HomeZ", homeZ);
        tag.func_74768_a("Flares", flares);
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        stores.clear();
        // Clears first so slots missing from the tag come back empty and do not keep old stacks.
        ItemStackHelper.func_191283_b(tag, stores);
        homeX = tag.func_74769_h("HomeX");
        homeY = tag.func_74769_h("HomeY");
        homeZ = tag.func_74769_h("HomeZ");
        // A tag without Flares reads as 0 salvos until the next landing.
        flares = tag.func_74762_e("Flares");
    }
}
