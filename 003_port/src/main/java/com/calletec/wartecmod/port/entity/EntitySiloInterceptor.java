/*
 * Drives a silo-launched interceptor through two server-side stages keyed on a synced age counter.
 * In the first 30 ticks it is pushed straight up along a scripted curve toward a point 3 blocks
 * above the silo roof, and launch is aborted if anything blocks the column. After that it
 * accelerates, keeps climbing until 18 blocks above the roof, then steers toward a forecast of the
 * target's position, blending its heading each tick. While the target stays eligible it renews a
 * reservation on it with the tracking service. Every ending goes through finish, which reports the
 * outcome, releases the reservation and removes the entity.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.integration.AirDefenseVisibility;
import com.calletec.wartecmod.port.integration.InterceptorContact;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.planning.PlanningHooks;
import com.calletec.wartecmod.port.silo.SiloDefense;
import com.calletec.wartecmod.port.silo.SiloGeometry;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.MoverType;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.registry.IEntityAdditionalSpawnData;

/**
 * A missile-defense interceptor launched from a silo. It is first ejected vertically out
 * of the silo, climbs until it is clear of the silo roof, then homes on its target
 * missile. A hit on a strategic missile puts that missile into a combat crash.
 */
public final class EntitySiloInterceptor extends EntityWarTechBase implements IEntityAdditionalSpawnData
{
    /** Ticks since launch; the first 30 are the vertical ejection stage. */
    private static final DataParameter<Integer> AGE =
        EntityDataManager.func_187226_a(EntitySiloInterceptor.class, DataSerializers.field_187192_b);

    /**
     * Null when no target is known; the entity is then looked up by this UUID each tick, and a
     * failed lookup counts as a lost tick.
     */
    private UUID targetUuid;
    /**
     * Silo roof height. It sets where ejection ends (roof + 3) and where the climb ends (roof +
     * 18).
     */
    private double roof;
    /**
     * Height at age 0, the fixed base of the ejection curve.
     */
    private double start;
    /**
     * Consecutive ticks without an eligible target; it is reset on any live tick.
     */
    private int lostTicks;
    /**
     * Entity id of the reserved target, or -1 when nothing is reserved; releases are skipped while
     * it is negative.
     */
    private int reservedId = -1;
    private long sourceKey;
    /**
     * Stays true until the interceptor first reaches roof + 18. Only loading saved data can set it
     * back to true.
     */
    private boolean departing = true;

    /** Creates an unarmed interceptor with the silo interceptor visual. */
    public EntitySiloInterceptor(World world)
    {
        super(world, WarTechEntityProfile.STRATEGIC_FLIGHT);
        this.setVisual("silo_interceptor", 0);
        this.setArmed(false);
    }

    @Override
    protected void func_70088_a()
    {
        super.func_70088_a();
        // The age is registered here so it exists before any get or set. Being in the data
        // manager, it is also synced, so isCold gives the same answer on clients.
        this.field_70180_af.func_187214_a(AGE, 0);
    }

    /** True during the first 30 ticks, while the interceptor is being ejected. */
    public boolean isCold()
    {
        return this.field_70180_af.func_187225_a(AGE) < 30;
    }

    /** Sets the target, silo roof height, source key and owner, and points the interceptor straight up. */
    public void configure(Entity target, double roofY, UUID owner, String team, long sourceKey)
    {
        this.targetUuid = target.func_110124_au();
        this.reservedId = target.func_145782_y();
        this.roof = roofY;
        this.sourceKey = sourceKey;
        this.setOwnerIdentity(owner, team);
        this.field_70125_A = -90.0f;
    }

    /** The UUID of the targeted entity. */
    public UUID targetUuid()
    {
        return this.targetUuid;
    }

    @Override
    public WarTechEntityType getEntityType()
    {
        return WarTechEntityType.MISSILE;
    }

    @Override
    protected int flightLifetime()
    {
        return 600;
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile)
    {
        int age = this.field_70180_af.func_187225_a(AGE);

        if (this.isCold())
        {
            if (this.targetUuid != null)
            {
                Entity tracked = ((WorldServer) this.field_70170_p).func_175733_a(this.targetUuid);

                // The reservation is renewed every ejection tick under the current entity id, not
                // only the id captured in configure.
                if (SiloDefense.eligible(tracked) && !NetworkTeamHelper.isFriendly(this.getOwnerTeam(), tracked))
                {
                    this.reservedId = tracked.func_145782_y();
                    MissileTrackingService.tryReserve(this.field_70170_p, this.reservedId, this.sourceKey);
                    MissileTrackingService.confirmReservation(this.field_70170_p, this.reservedId, this.sourceKey, this.func_145782_y());
                }
            }

            if (age == 0)
            {
                // Recorded only on the first tick, so every later step is interpolated from the
                // launch height, not from the previous position.
                this.start = this.field_70163_u;
            }

            // Moves from start toward roof + 3 in proportion to ejectionTravel over 29.5. Example:
            // with start 60, roof 70 and a travel value of 14.75, next = 60 + 13 * 14.75 / 29.5 =
            // 66.5.
            double next = this.start + ((this.roof + 3.0D - this.start) * SiloGeometry.ejectionTravel(age + 1)) / 29.5D;
            // A 2.2-wide column from the current height to 13.6 above next. Any collision box in
            // it ends the launch as a miss with no target.
            AxisAlignedBB swept = new AxisAlignedBB(
                this.field_70165_t - 1.1D, this.field_70163_u, this.field_70161_v - 1.1D,
                this.field_70165_t + 1.1D, next + 13.6D, this.field_70161_v + 1.1D);

            if (!this.field_70170_p.func_184144_a(this, swept).isEmpty())
            {
                this.finish(null, false);
                return;
            }

            this.field_70179_y = 0.0D;
            this.field_70159_w = 0.0D;
            // Vertical motion is set to the exact displacement, so the move below lands on the
            // curve. Horizontal motion is zeroed, so ejection stays vertical.
            this.field_70181_x = next - this.field_70163_u;
            this.field_70125_A = -90.0f;
            this.func_70091_d(MoverType.SELF, 0.0D, this.field_70181_x, 0.0D);
            this.field_70180_af.func_187227_b(AGE, age + 1);

            // Fires once, on the tick the age reaches 30 and ejection ends. The lookup can return
            // null, hence the check.
            if (age + 1 == 30)
            {
                SoundEvent launch = SoundEvent.field_187505_a.func_82594_a(
                    new ResourceLocation("wartecmod", "weapon.cruisemissileengine"));

                if (launch != null)
                {
                    this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        launch, SoundCategory.HOSTILE, 16.0f, 0.6f);
                }
            }

            return;
        }

        // The age advances before any early return below, so ticks spent waiting on chunk loading
        // still count toward the 500-tick limit.
        this.field_70180_af.func_187227_b(AGE, age + 1);
        Entity target = this.targetUuid == null ? null
            : ((WorldServer) this.field_70170_p).func_175733_a(this.targetUuid);
        boolean live = SiloDefense.eligible(target)
            && !NetworkTeamHelper.isFriendly(this.getOwnerTeam(), target);

        if (!live)
        {
            // The 16th consecutive lost tick ends the flight. Until then it coasts on its current
            // heading.
            if (++this.lostTicks > 15)
            {
                this.finish(target, false);
                return;
            }
        }
        else
        {
            this.lostTicks = 0;
            this.reservedId = target.func_145782_y();
            MissileTrackingService.tryReserve(this.field_70170_p, this.reservedId, this.sourceKey);
            MissileTrackingService.confirmReservation(this.field_70170_p, this.reservedId, this.sourceKey, this.func_145782_y());
        }

        // Ramps from 2.2 at age 30 by 0.45 per tick. At age 45 it is 8.95; from age 46 it is
        // capped at 9.
        double speed = Math.min(9.0D, 2.2D + (age - 30) * 0.45D);
        Vec3d from = this.func_174791_d();
        Vec3d velocity = new Vec3d(this.field_70159_w, this.field_70181_x, this.field_70179_y);

        if (this.departing && this.field_70163_u >= this.roof + 18.0D)
        {
            this.departing = false;
        }

        Vec3d desired;

        if (this.departing)
        {
            desired = new Vec3d(0.0D, 1.0D, 0.0D);
        }
        else if (live)
        {
            // Lead time in ticks is distance over speed, capped at 45. For example, 200 blocks at
            // speed 9 gives 22 ticks.
            int time = Math.min(45, (int) (from.func_72438_d(target.func_174791_d()) / speed));
            desired = SiloDefense.forecast(target, time).func_178788_d(from).func_72432_b();
        }
        else
        {
            desired = velocity.func_72432_b();
        }

        // Keeps 65% of the current heading and adds 35% of the desired one, which limits how fast
        // it can turn. Near-zero motion, such as after loading, takes the desired heading
        // directly.
        Vec3d blended = velocity.func_72433_c() < 0.01D ? desired
            : velocity.func_72432_b().func_186678_a(0.65D)
                .func_178787_e(desired.func_186678_a(0.35D)).func_72432_b();

        if (this.departing)
        {
            // While climbing, the blend is overridden so the climb stays vertical even if leftover
            // motion is angled.
            blended = new Vec3d(0.0D, 1.0D, 0.0D);
        }

        Vec3d step = blended.func_186678_a(speed);
        Vec3d next = from.func_178787_e(step);

        // When the chunk loader is not ready, the interceptor holds position for this tick without
        // moving or checking for hits.
        if (!MissileChunkLoader.flightReady(this, step.field_72450_a, step.field_72449_c))
        {
            return;
        }

        RayTraceResult block = this.field_70170_p.func_147447_a(from, next, false, true, false);

        if (live && !this.departing)
        {
            Vec3d local = from.func_178788_d(target.func_174791_d());
            // The start point is taken relative to the target's current position. The end point is
            // taken relative to its position one tick ahead, so the segment is tested in the
            // target's moving frame against a 16-block cube centred on it.
            Vec3d nextLocal = next.func_178788_d(target.func_174791_d()
                .func_72441_c(target.field_70159_w, target.field_70181_x, target.field_70179_y));
            AxisAlignedBB hull = new AxisAlignedBB(-8.0D, -8.0D, -8.0D, 8.0D, 8.0D, 8.0D);

            // A hit also needs no block on this tick's path and a clear line of sight to the
            // target.
            if (InterceptorContact.bodyHit(local, nextLocal, hull) != null
                    && block == null && AirDefenseVisibility.visible(this.field_70170_p, from, target))
            {
                this.finish(target, true);
                return;
            }
        }

        // Ends as a miss on a block hit, after age 500, or below height 0.
        if (block != null || age > 500 || this.field_70163_u < 0.0D)
        {
            this.finish(target, false);
            return;
        }

        this.field_70159_w = step.field_72450_a;
        this.field_70181_x = step.field_72448_b;
        this.field_70179_y = step.field_72449_c;
        this.func_70091_d(MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);
        // Yaw and pitch follow the new motion: atan2(z, x) minus 90 for yaw, and negative pitch
        // while climbing.
        this.field_70177_z = (float) Math.toDegrees(Math.atan2(this.field_70179_y, this.field_70159_w)) - 90.0f;
        this.field_70125_A = -(float) Math.toDegrees(Math.atan2(this.field_70181_x, Math.hypot(this.field_70159_w, this.field_70179_y)));

        WorldServer server = (WorldServer) this.field_70170_p;
        server.func_180505_a(EnumParticleTypes.FLAME, true, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            18, 0.35D, 0.35D, 0.35D, 0.08D);
        server.func_180505_a(EnumParticleTypes.SMOKE_LARGE, true, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            25, 0.70D, 0.70D, 0.70D, 0.08D);
    }

    /**
     * Reports the outcome, starts the target's crash on a hit, releases the reservation
     * and removes the interceptor with a burst of particles and sound.
     */
    private void finish(Entity target, boolean hit)
    {
        // The outcome is reported before the crash starts or the reservation is dropped.
        PlanningHooks.defenseOutcome(this, target, hit);

        if (hit && target instanceof EntityStrategicMissile)
        {
            ((EntityStrategicMissile) target).beginCombatCrash();
        }

        if (this.reservedId >= 0)
        {
            MissileTrackingService.releaseReservation(this.field_70170_p, this.reservedId, this.func_145782_y());
        }

        WorldServer server = (WorldServer) this.field_70170_p;
        server.func_180505_a(EnumParticleTypes.EXPLOSION_HUGE, true, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            3, 2.0D, 2.0D, 2.0D, 0.0D);
        server.func_180505_a(EnumParticleTypes.CLOUD, true, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            110, 4.0D, 4.0D, 4.0D, 0.2D);
        server.func_180505_a(EnumParticleTypes.FLAME, true, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            65, 3.0D, 3.0D, 3.0D, 0.2D);
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            SoundEvents.field_187539_bB, SoundCategory.HOSTILE, 16.0f, 0.65f);
        this.func_70106_y();
    }

    @Override
    public void func_70106_y()
    {
        // Server side only. This also releases the reservation when the entity is removed by paths
        // other than finish.
        if (this.field_70170_p != null && !this.field_70170_p.field_72995_K && this.reservedId >= 0)
        {
            MissileTrackingService.releaseReservation(this.field_70170_p, this.reservedId, this.func_145782_y());
        }

        super.func_70106_y();
    }

    @Override
    protected void func_70014_b(NBTTagCompound nbt)
    {
        super.func_70014_b(nbt);
        // Neither reservedId nor lostTicks is saved. After loading, reservedId is -1 until the
        // next tick finds an eligible target and reserves it again.
        nbt.func_74768_a("AbmAge", this.field_70180_af.func_187225_a(AGE));
        nbt.func_74780_a("AbmRoof", this.roof);
        nbt.func_74780_a("AbmStart", this.start);
        nbt.func_74772_a("AbmSource", this.sourceKey);
        nbt.func_74757_a("AbmDeparting", this.departing);

        if (this.targetUuid != null)
        {
            nbt.func_186854_a("AbmTarget", this.targetUuid);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound nbt)
    {
        super.func_70037_a(nbt);
        // A negative stored age is clamped to 0, which restarts ejection with start re-recorded.
        this.field_70180_af.func_187227_b(AGE, Math.max(0, nbt.func_74762_e("AbmAge")));
        this.roof = nbt.func_74769_h("AbmRoof");
        this.start = nbt.func_74769_h("AbmStart");
        this.sourceKey = nbt.func_74763_f("AbmSource");
        this.departing = nbt.func_74767_n("AbmDeparting");
        this.targetUuid = nbt.func_186855_b("AbmTarget") ? nbt.func_186857_a("AbmTarget") : null;
    }

    @Override
    public void writeSpawnData(ByteBuf buffer)
    {
        // Only the roof height goes into the spawn packet; target, start and source key stay on
        // the server.
        buffer.writeDouble(this.roof);
    }

    @Override
    public void readSpawnData(ByteBuf buffer)
    {
        this.roof = buffer.readDouble();
    }
}
