/*
 * Drives one fired missile entity on each server tick. The tick picks a next point by one of four
 * modes: the tube exit along the slot's curve, interceptor homing, a precomputed modern flight
 * path, or a capped straight step. It then checks that chunks are ready and that no block is hit,
 * moves, raises the synced age and bursts on arrival. Profile ordinal, age and an NBT visual
 * compound ride on synced data so the renderer can read them, and configureModernVisual and
 * configureModernExit fill that compound before flight. burst detonates, reports to the planning
 * hooks and kills the entity, whose death frees the tracking reservation and chunk loading.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.integration.HbmExplosionCompat;
import com.calletec.wartecmod.port.integration.InterceptorContact;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import net.minecraft.entity.Entity;
import net.minecraft.entity.MoverType;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * A launched missile or rocket. Ground-launched modern rockets fly the ModernFlightPath to their
 * scattered aim point (ModernAccuracy) and hit with their ModernRocketPayload; interceptors leave
 * the launcher along their exit curve, then home on the tracked entity; the other profiles fly
 * straight at their target and burst.
 */
public final class EntityWarTechMissile extends EntityWarTechBase {
    /**
     * Counts ticks flown; the flight stage, the exit curve index and the path point all read it.
     */
    private static final DataParameter<Integer> AGE = EntityDataManager.func_187226_a(EntityWarTechMissile.class, DataSerializers.field_187192_b);
    /**
     * Holds the MissileProfile ordinal so both sides resolve the same profile.
     */
    private static final DataParameter<Integer> MISSILE = EntityDataManager.func_187226_a(EntityWarTechMissile.class, DataSerializers.field_187192_b);
    /**
     * Carries renderer data and the exit curve; its ExitTicks key also gates the server flight
     * modes.
     */
    private static final DataParameter<NBTTagCompound> MODERN = EntityDataManager.func_187226_a(EntityWarTechMissile.class, DataSerializers.field_192734_n);

    /**
     * Set only by track and never saved, so after a reload an interceptor has no target.
     */
    private int trackedEntityId = -1;
    /**
     * Counts ticks spent without a live target and is never reset when the target comes back, so
     * sixteen such ticks over the whole flight end it.
     */
    private int lostTicks;
    /**
     * Launch point, captured on the first server tick and saved so that a reloaded rocket rebuilds
     * its path from the same origin.
     */
    private Vec3d start;
    /**
     * Built on the first guided tick and not saved, so it is recomputed after a reload.
     */
    private ModernFlightPath path;

    public EntityWarTechMissile(World world) {
        this(world, MissileProfile.GRAD_ROCKET);
    }

    public EntityWarTechMissile(World world, MissileProfile profile) {
        super(world, WarTechEntityProfile.STRATEGIC_FLIGHT);
        // Written after the base constructor has registered the default of 0, so the chosen
        // profile replaces it.
        field_70180_af.func_187227_b(MISSILE, profile.ordinal());
        func_70105_a(0.5F, 0.5F);
        field_70145_X = true;
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        field_70180_af.func_187214_a(AGE, 0);
        field_70180_af.func_187214_a(MISSILE, 0);
        field_70180_af.func_187214_a(MODERN, new NBTTagCompound());
    }

    @Override
    public WarTechEntityType getEntityType() {
        return WarTechEntityType.MISSILE;
    }

    public MissileProfile getMissileProfile() {
        // Indexes the enum directly; readEntity clamps the stored ordinal so this index stays
        // valid.
        return MissileProfile.values()[field_70180_af.func_187225_a(MISSILE)];
    }

    public LegacyMissileSpecification getMissileSpecification() {
        return LegacyMissileSpecification.of(getMissileProfile());
    }

    /** The entity an interceptor homes on; -1 for none. */
    public int getTrackedEntityId() {
        return trackedEntityId;
    }

    /** Sets the entity an interceptor homes on. */
    public void track(Entity target) {
        trackedEntityId = target.func_145782_y();
    }

    public int getModernAge() {
        return field_70180_af.func_187225_a(AGE);
    }

    /**
     * 0 leaving the launcher, 1 under boost (45 ticks), 2 powered flight, 3 coasting once a
     * rocket's motor has burnt out (60 ticks after boost); interceptors and cruise missiles stay
     * powered.
     */
    public int getFlightStage() {
        int age = getModernAge();
        // A missile with no exit curve reads ExitTicks as 0 and starts at stage 1.
        int exit = getModernVisual().func_74762_e("ExitTicks");
        if (age < exit) return 0;
        // With ExitTicks 10, stage 0 covers ages 0 to 9 and stage 1 ages 10 to 54; stage 2 starts
        // at 55, and a rocket switches to stage 3 at age 115.
        if (age < exit + 45) return 1;
        return getMissileSpecification().getFlightFamily() == LegacyMissileSpecification.FlightFamily.ROCKET && age >= exit + 105 ? 3 : 2;
    }

    /** Aims a ground-launched missile at a block. */
    public void configureLegacyGroundLaunch(int x, int y, int z) {
        // This flag selects the modern-path or straight flight in serverTick and enables the
        // 0.5-block arrival check; the aim is the block's horizontal centre at its bottom face.
        guidanceTarget = true;
        targetX = x + 0.5D;
        targetY = y;
        targetZ = z + 0.5D;
    }

    /** The model fit the renderer draws: per-axis scale, interceptor or not, launch direction and length. */
    public void configureModernVisual(float[] scale, boolean interceptor, Vec3d direction, float length) {
        // The edited compound is set back on the data manager so that clients see the change.
        NBTTagCompound visual = getModernVisual();
        visual.func_74776_a("ScaleX", scale[0]);
        visual.func_74776_a("ScaleY", scale[1]);
        visual.func_74776_a("ScaleZ", scale[2]);
        visual.func_74757_a("Interceptor", interceptor);
        visual.func_74780_a("DirX", direction.field_72450_a);
        visual.func_74780_a("DirY", direction.field_72448_b);
        visual.func_74780_a("DirZ", direction.field_72449_c);
        visual.func_74776_a("Length", length);
        field_70180_af.func_187227_b(MODERN, visual);
    }

    /** The launcher slot's exit curve (blocks travelled per tick) and fin unfold curve. */
    public void configureModernExit(ModernVehicleProfile profile, int slot) {
        NBTTagCompound visual = getModernVisual();
        float[] exit = ModernLaunchGeometry.exitCurve(profile, slot);
        NBTTagList curve = new NBTTagList();
        for (float step : exit) curve.func_74742_a(new NBTTagFloat(step));
        NBTTagList unfold = new NBTTagList();
        for (float step : ModernLaunchGeometry.unfoldCurve(profile, slot)) unfold.func_74742_a(new NBTTagFloat(step));
        visual.func_74782_a("ExitCurve", curve);
        visual.func_74782_a("UnfoldCurve", unfold);
        // The curve length becomes the number of exit ticks; serverTick uses the ExitCurve entry
        // at the current age as that tick's distance.
        visual.func_74768_a("ExitTicks", exit.length);
        field_70180_af.func_187227_b(MODERN, visual);
    }

    public NBTTagCompound getModernVisual() {
        return field_70180_af.func_187225_a(MODERN).func_74737_b();
    }

    public boolean hasModernVisual() {
        // True once configureModernVisual has written its scale.
        return getModernVisual().func_74764_b("ScaleY");
    }

    public boolean isFriendlyOrOwner(Entity entity) {
        // Either a match with the owner's UUID or a friendly team member counts.
        return entity.func_110124_au().equals(getOwnerUuid()) || NetworkTeamHelper.isFriendly(getOwnerTeam(), entity);
    }

    @Override
    protected int flightLifetime() {
        // Interceptors get 400 ticks of flight and everything else 6000.
        return getMissileSpecification().getFlightFamily() == LegacyMissileSpecification.FlightFamily.INTERCEPTOR ? 400 : 6000;
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile) {
        int age = getModernAge();
        // Runs only on the first tick and records the launch point.
        if (start == null) start = func_174791_d();
        Vec3d from = func_174791_d();
        Vec3d next;
        ModernMissileProfile modern = ModernMissileProfile.of(getMissileProfile());
        NBTTagCompound visual = getModernVisual();
        LegacyMissileSpecification spec = getMissileSpecification();
        Vec3d launch = new Vec3d(visual.func_74769_h("DirX"), visual.func_74769_h("DirY"), visual.func_74769_h("DirZ"));
        // Each branch chooses next; the shared code below moves there.
        if (age < visual.func_74762_e("ExitTicks")) {
            // Leaving the tube: along the launch direction by the slot's exit curve.
            next = from.func_178787_e(launch.func_186678_a(visual.func_150295_c("ExitCurve", 5).func_150308_e(age)));
        } else if (spec.getFlightFamily() == LegacyMissileSpecification.FlightFamily.INTERCEPTOR) {
            // Null when nothing is tracked or when the id no longer resolves in this world.
            Entity target = trackedEntityId < 0 ? null : field_70170_p.func_73045_a(trackedEntityId);
            boolean live = target != null && !target.field_70128_L && !NetworkTeamHelper.isFriendly(getOwnerTeam(), target);
            // A missing, dead or friendly target counts as lost; the sixteenth lost tick bursts
            // with no struck entity.
            if (!live && ++lostTicks > 15) {
                burst(null);
                return;
            }
            Vec3d velocity = new Vec3d(field_70159_w, field_70181_x, field_70179_y);
            // Speed builds up over 20 ticks; the heading turns 35% of the way to the lead point each tick.
            double speed = spec.speed * Math.min(1.0D, 0.3D + age * 0.035D);
            // The lead point is the target's position two ticks ahead, raised by half its height;
            // with no live target the missile keeps its current heading.
            Vec3d desired = live ? target.func_174791_d().func_72441_c(target.field_70159_w * 2.0D, target.field_70181_x * 2.0D + target.field_70131_O / 2.0D,
                    target.field_70179_y * 2.0D).func_178788_d(from).func_72432_b() : velocity.func_72432_b();
            // From rest there is no heading to blend, so the missile snaps straight to the desired
            // direction.
            Vec3d heading = velocity.func_72433_c() < 1.0E-4D ? desired
                    : velocity.func_72432_b().func_186678_a(0.65D).func_178787_e(desired.func_186678_a(0.35D)).func_72432_b();
            next = from.func_178787_e(heading.func_186678_a(speed));
            // Contact tests this tick's segment against the target's box grown by 1.5 blocks. A
            // hit moves the missile onto the target, deals 1000 damage, kills a WarTech entity
            // that survived it, and bursts with the target as the struck entity.
            if (live && InterceptorContact.bodyHit(from, next, target.func_174813_aQ().func_186662_g(1.5D)) != null) {
                func_70107_b(target.field_70165_t, target.field_70163_u, target.field_70161_v);
                target.func_70097_a(DamageSource.field_76377_j, 1000.0F);
                if (target instanceof EntityWarTechBase && !target.field_70128_L) target.func_70106_y();
                burst(target);
                return;
            }
        } else if (modern != null && guidanceTarget) {
            if (path == null) {
                // The aim is scattered per missile from its UUID unless ModernExactAim is set in
                // the entity data.
                Vec3d aim = ModernAccuracy.aim(modern, start, new Vec3d(targetX, targetY, targetZ), func_110124_au(),
                        getEntityData().func_74767_n("ModernExactAim"));
                path = new ModernFlightPath(modern, start, aim, launch);
            }
            // A path longer than the profile's budget is not flown: the rocket self-destructs.
            if (age * modern.speed > modern.pathBudget()) {
                func_70106_y();
                return;
            }
            // Path points are indexed by tick, so age + 1 is where this tick ends.
            next = path.point(age + 1);
        } else {
            Vec3d to = new Vec3d(targetX, targetY, targetZ).func_178788_d(from);
            // Steps are capped at spec.speed, and once the target is within one step the missile
            // lands exactly on it: at speed 0.9, a target 0.5 blocks away is reached with a
            // 0.5-block move.
            next = to.func_72433_c() <= spec.speed ? from.func_178787_e(to) : from.func_178787_e(to.func_72432_b().func_186678_a(spec.speed));
        }
        Vec3d step = next.func_178788_d(from);
        // Waits in place until the chunks ahead are loaded.
        if (!MissileChunkLoader.flightReady(this, step.field_72450_a, step.field_72449_c)) return;
        // No block ray trace runs during the exit ticks or the two after them; later, a block hit
        // clips the step to the hit point and counts as arrival below.
        RayTraceResult block = age < visual.func_74762_e("ExitTicks") + 2 ? null : field_70170_p.func_147447_a(from, next, false, true, false);
        if (block != null) next = block.field_72307_f;
        // Motion is set to the actual step, so the next interceptor tick blends from it.
        field_70159_w = next.field_72450_a - from.field_72450_a;
        field_70181_x = next.field_72448_b - from.field_72448_b;
        field_70179_y = next.field_72449_c - from.field_72449_c;
        func_70091_d(MoverType.SELF, field_70159_w, field_70181_x, field_70179_y);
        // Yaw comes from the horizontal step and pitch is the negative climb angle.
        field_70177_z = (float) Math.toDegrees(Math.atan2(field_70159_w, field_70179_y));
        field_70125_A = (float) -Math.toDegrees(Math.atan2(field_70181_x, Math.hypot(field_70159_w, field_70179_y)));
        field_70180_af.func_187227_b(AGE, age + 1);
        // Arrival is a block hit, the end of the modern path, or, for guided straight flight,
        // coming within 0.5 blocks of the target; here interceptors end only through contact or
        // loss.
        boolean arrived = block != null || (path != null && age + 1 >= path.duration)
                || (path == null && guidanceTarget && spec.getFlightFamily() != LegacyMissileSpecification.FlightFamily.INTERCEPTOR
                && func_174791_d().func_72438_d(new Vec3d(targetX, targetY, targetZ)) < 0.5D);
        if (arrived) burst(null);
    }

    /**
     * Detonates here: modern rockets through their payload, the rest as a plain blast. An
     * interceptor reports its shot's outcome (a hit when it struck its target); any other flight
     * got through.
     */
    private void burst(Entity struck) {
        ModernMissileProfile modern = ModernMissileProfile.of(getMissileProfile());
        // An unarmed missile skips both blasts but still reports and dies.
        if (isArmed() && modern != null) {
            ModernRocketPayload.of(getVisualVariant()).impact(this, modern);
        } else if (isArmed()) {
            // The last flag is true only when no entity was struck.
            HbmExplosionCompat.advancedExplosion(field_70170_p, field_70165_t, field_70163_u, field_70161_v,
                    getMissileSpecification().strength, 1.0F, struck == null);
        }
        // An interceptor reports a hit exactly when it has a struck entity.
        if (getMissileSpecification().getFlightFamily() == LegacyMissileSpecification.FlightFamily.INTERCEPTOR)
            PlanningHooks.defenseOutcome(this, struck, struck != null);
        else PlanningHooks.impact(this);
        func_70106_y();
    }

    @Override
    public void func_70106_y() {
        // The cleanup runs only on the server side.
        if (field_70170_p != null && !field_70170_p.field_72995_K) {
            // Releases the reservation held on the tracked entity under this missile's id.
            if (trackedEntityId >= 0) MissileTrackingService.releaseReservation(field_70170_p, trackedEntityId, func_145782_y());
            MissileChunkLoader.untrack(this);
        }
        super.func_70106_y();
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        // Saves the profile, age and the whole visual compound; trackedEntityId, lostTicks and
        // path are not saved.
        tag.func_74768_a("Missile", getMissileProfile().ordinal());
        tag.func_74768_a("Age", getModernAge());
        tag.func_74782_a("Modern", field_70180_af.func_187225_a(MODERN));
        if (start != null) {
            tag.func_74780_a("StartX", start.field_72450_a);
            tag.func_74780_a("StartY", start.field_72448_b);
            tag.func_74780_a("StartZ", start.field_72449_c);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        // Clamps the ordinal into range: with five profiles, a stored 99 becomes 4 and -3 becomes
        // 0.
        field_70180_af.func_187227_b(MISSILE, Math.max(0, Math.min(MissileProfile.values().length - 1, tag.func_74762_e("Missile"))));
        field_70180_af.func_187227_b(AGE, tag.func_74762_e("Age"));
        field_70180_af.func_187227_b(MODERN, tag.func_74775_l("Modern"));
        // Without StartX, start stays null and the next tick takes the current position as the
        // launch point.
        if (tag.func_74764_b("StartX")) start = new Vec3d(tag.func_74769_h("StartX"), tag.func_74769_h("StartY"), tag.func_74769_h("StartZ"));
    }
}
