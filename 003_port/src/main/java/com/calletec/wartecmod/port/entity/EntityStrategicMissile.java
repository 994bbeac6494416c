package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.integration.HbmExplosionCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.registry.IEntityAdditionalSpawnData;

/**
 * A strategic or tactical ballistic missile in flight. A silo launch first rises cold out of the
 * shaft on the ejection gas; then the motor boosts it straight up, the midcourse carries it to the
 * entry point above its target and the re-entry vehicle dives onto the target (1.8 blocks a tick
 * while more than 260 blocks above it, 5.4 below), where the warhead goes off. A missile from a TEL
 * flies the TEL's ballistic arc from its rail to the target instead. An interceptor hit turns it
 * into falling debris.
 */
public class EntityStrategicMissile extends EntityWarTechBase implements IEntityAdditionalSpawnData, TelLaunchOrigin.Rocket {
    private static final int COLD = 0, BOOST = 1, MIDCOURSE = 2, REENTRY = 3, DEBRIS = 4;
    private static final DataParameter<Integer> SYSTEM = EntityDataManager.func_187226_a(EntityStrategicMissile.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> STAGE = EntityDataManager.func_187226_a(EntityStrategicMissile.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> SILO = EntityDataManager.func_187226_a(EntityStrategicMissile.class, DataSerializers.field_187198_h);
    private static final DataParameter<Float> ROOF = EntityDataManager.func_187226_a(EntityStrategicMissile.class, DataSerializers.field_187193_c);

    private int boostAge;
    private final TelLaunchOrigin telLaunchOrigin = new TelLaunchOrigin();
    private Vec3d telOrigin;
    private int telTicks;

    public EntityStrategicMissile(World world) {
        super(world, WarTechEntityProfile.STRATEGIC_FLIGHT);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        field_70180_af.func_187214_a(SYSTEM, 0);
        field_70180_af.func_187214_a(STAGE, BOOST);
        field_70180_af.func_187214_a(SILO, false);
        field_70180_af.func_187214_a(ROOF, 0.0F);
    }

    /** Arms the missile for the target (a block centre and its height) and the owner; it starts in the boost. */
    public void configureBoost(StrategicSystemProfile system, double x, int y, double z, UUID owner, String team) {
        field_70180_af.func_187227_b(SYSTEM, system.ordinal());
        field_70180_af.func_187227_b(STAGE, BOOST);
        setOwnerIdentity(owner, team);
        setVisual(system.getId() + "_missile", 0);
        targetX = x;
        targetY = y;
        targetZ = z;
        guidanceTarget = true;
        boostAge = 0;
    }

    /** A silo launch: the missile (whose UUID is the launch id) first rises cold up to the roof at the anchor height. */
    public void configureSiloLaunch(int anchorY, UUID launchId) {
        func_184221_a(launchId);
        field_70180_af.func_187227_b(SILO, true);
        field_70180_af.func_187227_b(ROOF, (float) anchorY);
        field_70180_af.func_187227_b(STAGE, COLD);
    }

    /** A TEL launch: the missile leaves the launcher's rail at the origin on the ballistic arc to its target. */
    public void configureTelLaunch(EntityStrategicTel launcher, int slot, Vec3d origin) {
        telLaunchOrigin.configure(launcher, slot);
        telOrigin = origin;
        telTicks = 0;
    }

    @Override
    public TelLaunchOrigin getTelLaunchOrigin() {
        return telLaunchOrigin;
    }

    /** Hit by an interceptor: the warhead is out of the fight and what is left falls. */
    public void beginCombatCrash() {
        if (isFallingDebris()) return;
        field_70180_af.func_187227_b(STAGE, DEBRIS);
        guidanceTarget = false;
        setArmed(false);
    }

    public StrategicSystemProfile getStrategicSystem() {
        return StrategicSystemProfile.byMeta(field_70180_af.func_187225_a(SYSTEM));
    }

    public boolean isFallingDebris() {
        return field_70180_af.func_187225_a(STAGE) == DEBRIS;
    }

    public boolean isReentryVehicle() {
        return field_70180_af.func_187225_a(STAGE) == REENTRY;
    }

    public boolean isSiloCold() {
        return field_70180_af.func_187225_a(STAGE) == COLD;
    }

    public boolean isSiloLaunch() {
        return field_70180_af.func_187225_a(SILO);
    }

    public double getSiloRoof() {
        return field_70180_af.func_187225_a(ROOF);
    }

    /** Motor ticks left: the whole boost while still cold, none once it has burnt out. */
    public int boostTicksRemaining() {
        int stage = field_70180_af.func_187225_a(STAGE);
        return stage == COLD ? getStrategicSystem().boostTicks : stage == BOOST ? Math.max(0, getStrategicSystem().boostTicks - boostAge) : 0;
    }

    /** The point the midcourse aims for: above the target, at least the system's apogee high. */
    private Vec3d entryPoint() {
        double apogee = getStrategicSystem().apogee;
        return new Vec3d(targetX, Math.max(apogee, targetY + apogee - 200.0D), targetZ);
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile) {
        StrategicSystemProfile system = getStrategicSystem();
        int stage = field_70180_af.func_187225_a(STAGE);
        Vec3d here = func_174791_d();
        Vec3d step;
        int next = stage;
        boolean arrives = false;
        if (telOrigin != null && stage != DEBRIS) {
            // The arc's point of the next tick; past its top the missile is a re-entry vehicle.
            Vec3d aim = new Vec3d(targetX, targetY, targetZ);
            step = TelBallisticTrajectory.point(telOrigin, aim, telTicks + 1).func_178788_d(here);
            arrives = telTicks + 1 >= TelBallisticTrajectory.duration(telOrigin, aim);
            if (step.field_72448_b < 0.0D) next = REENTRY;
        } else switch (stage) {
            case COLD:
                // The ejection gas lifts it a block a tick; the motor lights 4 blocks above the roof.
                step = new Vec3d(0.0D, 1.0D, 0.0D);
                if (field_70163_u + 1.0D >= getSiloRoof() + 4.0D) next = BOOST;
                break;
            case BOOST:
                boostAge++;
                step = new Vec3d(0.0D, Math.min(4.0D, 1.0D + boostAge * 0.06D), 0.0D);
                if (boostAge >= system.boostTicks) next = MIDCOURSE;
                break;
            case MIDCOURSE: {
                Vec3d to = entryPoint().func_178788_d(here);
                if (to.func_72433_c() <= system.cruiseSpeed) {
                    step = to;
                    next = REENTRY;
                } else step = to.func_72432_b().func_186678_a(system.cruiseSpeed);
                break;
            }
            case REENTRY: {
                Vec3d to = new Vec3d(targetX, targetY, targetZ).func_178788_d(here);
                double speed = field_70163_u - targetY > 260.0D ? 1.8D : 5.4D;
                arrives = to.func_72433_c() <= speed;
                step = arrives ? to : to.func_72432_b().func_186678_a(speed);
                break;
            }
            default:
                // Debris keeps its way and falls.
                step = new Vec3d(field_70159_w * 0.98D, field_70181_x - 0.08D, field_70179_y * 0.98D);
                break;
        }
        // The flight waits where it is until the chunk ahead is loaded.
        if (!MissileChunkLoader.flightReady(this, step.field_72450_a, step.field_72449_c)) return;
        if (telOrigin != null && stage != DEBRIS) telTicks++;
        Vec3d to = here.func_178787_e(step);
        RayTraceResult block = stage == COLD ? null : field_70170_p.func_147447_a(here, to, false, true, false);
        if (block != null) {
            detonate(block.field_72307_f);
            return;
        }
        field_70159_w = step.field_72450_a;
        field_70181_x = step.field_72448_b;
        field_70179_y = step.field_72449_c;
        func_70107_b(to.field_72450_a, to.field_72448_b, to.field_72449_c);
        field_70177_z = (float) Math.toDegrees(Math.atan2(field_70179_y, field_70159_w)) - 90.0F;
        field_70125_A = -(float) Math.toDegrees(Math.atan2(field_70181_x, Math.hypot(field_70159_w, field_70179_y)));
        if (next != stage) field_70180_af.func_187227_b(STAGE, next);
        if (arrives || field_70163_u < 0.0D) {
            detonate(to);
            return;
        }
        if (stage == BOOST || stage == COLD && next == BOOST)
            ((WorldServer) field_70170_p).func_180505_a(EnumParticleTypes.FLAME, true, field_70165_t, field_70163_u, field_70161_v,
                    20, 0.5D, 0.5D, 0.5D, 0.08D);
    }

    /**
     * The warhead goes off where the flight ends (debris only bursts) and the battle logs count it
     * as a breakthrough; the flight's chunk ticket is handed back.
     */
    private void detonate(Vec3d at) {
        if (isFallingDebris()) HbmExplosionCompat.advancedExplosion(field_70170_p, at.field_72450_a, at.field_72448_b, at.field_72449_c, 4.0F, 1.0F, true);
        else {
            float strength = getStrategicSystem().isTactical() ? 12.0F : 24.0F;
            HbmExplosionCompat.advancedExplosion(field_70170_p, at.field_72450_a, at.field_72448_b, at.field_72449_c, strength, 2.0F, true);
            HbmExplosionCompat.standardMush(field_70170_p, at.field_72450_a, at.field_72448_b, at.field_72449_c, strength);
            PlanningHooks.impact(this);
        }
        func_70107_b(at.field_72450_a, at.field_72448_b, at.field_72449_c);
        MissileChunkLoader.untrack(this);
        func_70106_y();
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        tag.func_74768_a("System", field_70180_af.func_187225_a(SYSTEM));
        tag.func_74768_a("Stage", field_70180_af.func_187225_a(STAGE));
        tag.func_74757_a("Silo", isSiloLaunch());
        tag.func_74776_a("Roof", (float) getSiloRoof());
        tag.func_74768_a("BoostAge", boostAge);
        if (telOrigin != null) {
            tag.func_74780_a("TelOriginX", telOrigin.field_72450_a);
            tag.func_74780_a("TelOriginY", telOrigin.field_72448_b);
            tag.func_74780_a("TelOriginZ", telOrigin.field_72449_c);
            tag.func_74768_a("TelTicks", telTicks);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        field_70180_af.func_187227_b(SYSTEM, tag.func_74762_e("System"));
        field_70180_af.func_187227_b(STAGE, Math.max(COLD, Math.min(DEBRIS, tag.func_74762_e("Stage"))));
        field_70180_af.func_187227_b(SILO, tag.func_74767_n("Silo"));
        field_70180_af.func_187227_b(ROOF, tag.func_74760_g("Roof"));
        boostAge = tag.func_74762_e("BoostAge");
        telOrigin = tag.func_74764_b("TelOriginX") ? new Vec3d(tag.func_74769_h("TelOriginX"), tag.func_74769_h("TelOriginY"), tag.func_74769_h("TelOriginZ")) : null;
        telTicks = tag.func_74762_e("TelTicks");
    }

    @Override
    public void writeSpawnData(ByteBuf buffer) {
        telLaunchOrigin.write(buffer);
    }

    @Override
    public void readSpawnData(ByteBuf buffer) {
        telLaunchOrigin.read(buffer);
    }
}
