package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruiseMission;
import com.calletec.wartecmod.port.cruise.CruisePartDefinition;
import com.calletec.wartecmod.port.cruise.CruiseSlot;
import com.calletec.wartecmod.port.integration.HbmExplosionCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * A cruise missile in flight, built from the item it was launched from. It leaves along its
 * launch line (a booster climbs for 40 ticks, a rail or air launch for 10), cruises at 30 blocks
 * above the higher of its start and its target, dives on the target from 40 blocks out and bursts
 * with its warhead where it strikes. A flight longer than its range ends itself.
 */
public class EntityCustomCruise extends Entity {
    public static final int BOOST = 1, CRUISE = 2, DIVE = 3;
    private static final DataParameter<Integer> STAGE = EntityDataManager.func_187226_a(EntityCustomCruise.class, DataSerializers.field_187192_b);

    private ItemStack store = ItemStack.field_190927_a;
    private Vec3d target;
    private UUID owner;
    private String team = "";
    private int age;
    private double travelled;

    public EntityCustomCruise(World world) {
        super(world);
        func_70105_a(0.6F, 0.6F);
    }

    /**
     * Why the stack cannot fly from start (a lang key), or null: it needs a valid build and a
     * programmed target in this dimension within the airframe's range.
     */
    public static String launchError(World world, ItemStack stack, Vec3d start) {
        CruiseBuild.Stats stats = CruiseBuild.fromStack(stack).calculateStats();
        if (!stats.isValid()) return "cruise.error.invalid_build";
        CruiseMission mission = CruiseMission.fromStack(stack);
        if (mission.getTarget() == null) return "cruise.error.no_target";
        if (mission.getDimension() != world.field_73011_w.getDimension()) return "cruise.error.dimension";
        if (Math.hypot(mission.getTarget().field_72450_a - start.field_72450_a, mission.getTarget().field_72449_c - start.field_72449_c) > stats.range)
            return "cruise.error.range";
        return null;
    }

    /** Takes the build and the target from the launched stack; carrier is the aircraft that dropped it, null from a pad. */
    public void configureGroundLaunch(ItemStack stack, Entity carrier) {
        store = stack.func_77946_l();
        target = CruiseMission.fromStack(store).getTarget();
        if (carrier != null) {
            field_70159_w = carrier.field_70159_w;
            field_70179_y = carrier.field_70179_y;
        }
    }

    public void setOwnerIdentity(UUID owner, String team) {
        this.owner = owner;
        this.team = OwnerTeamNbt.normalize(team);
    }

    public UUID getOwnerUuid() {
        return owner;
    }

    public String getOwnerTeam() {
        return team;
    }

    /** 1 boost, 2 cruise, 3 dive; synced for the client's effects. */
    public int getFlightStage() {
        return field_70180_af.func_187225_a(STAGE);
    }

    @Override
    protected void func_70088_a() {
        field_70180_af.func_187214_a(STAGE, BOOST);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70170_p.field_72995_K) return;
        CruiseBuild build = CruiseBuild.fromStack(store);
        CruiseBuild.Stats stats = build.calculateStats();
        if (target == null || !stats.isValid() || travelled > stats.range + 200.0D) {
            func_70106_y();
            return;
        }
        int boost = build.get(CruiseSlot.LAUNCH) == CruisePartDefinition.LAUNCH_BOOSTER ? 40 : 10;
        Vec3d from = func_174791_d();
        double dx = target.field_72450_a - field_70165_t, dz = target.field_72449_c - field_70161_v, distance = Math.hypot(dx, dz);
        Vec3d heading;
        double speed = stats.speed;
        if (age < boost) {
            // Along the launch line, gathering speed.
            heading = func_70040_Z();
            speed *= 0.3D + 0.7D * age / boost;
        } else if (getFlightStage() == DIVE || distance < 40.0D) {
            field_70180_af.func_187227_b(STAGE, DIVE);
            heading = target.func_178788_d(from).func_72432_b();
        } else {
            field_70180_af.func_187227_b(STAGE, CRUISE);
            double cruise = Math.min(250.0D, Math.max(target.field_72448_b, getEntityData().func_74769_h("LaunchY")) + 30.0D);
            // Levels out towards the cruise height while heading for the target.
            heading = new Vec3d(dx / distance, Math.max(-0.3D, Math.min(0.3D, (cruise - field_70163_u) / 20.0D)), dz / distance).func_72432_b();
        }
        if (age == 0) getEntityData().func_74780_a("LaunchY", field_70163_u);
        age++;
        Vec3d next = from.func_178787_e(heading.func_186678_a(Math.min(speed, from.func_72438_d(target) + 0.01D)));
        if (!MissileChunkLoader.flightReady(this, next.field_72450_a - from.field_72450_a, next.field_72449_c - from.field_72449_c)) return;
        RayTraceResult block = age <= 3 ? null : field_70170_p.func_147447_a(from, next, false, true, false);
        if (block != null) next = block.field_72307_f;
        field_70159_w = next.field_72450_a - from.field_72450_a;
        field_70181_x = next.field_72448_b - from.field_72448_b;
        field_70179_y = next.field_72449_c - from.field_72449_c;
        travelled += next.func_72438_d(from);
        func_70107_b(next.field_72450_a, next.field_72448_b, next.field_72449_c);
        field_70177_z = (float) Math.toDegrees(Math.atan2(-field_70159_w, field_70179_y));
        field_70125_A = (float) -Math.toDegrees(Math.atan2(field_70181_x, Math.hypot(field_70159_w, field_70179_y)));
        if (block != null || next.func_72438_d(target) < 0.5D) {
            HbmExplosionCompat.advancedExplosion(field_70170_p, field_70165_t, field_70163_u, field_70161_v, stats.strength, 1.0F, true);
            PlanningHooks.impact(this);
            func_70106_y();
        }
    }

    @Override
    public void func_70106_y() {
        if (field_70170_p != null && !field_70170_p.field_72995_K) MissileChunkLoader.untrack(this);
        super.func_70106_y();
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        store = new ItemStack(tag.func_74775_l("Store"));
        target = CruiseMission.fromStack(store).getTarget();
        owner = tag.func_186855_b("Owner") ? tag.func_186857_a("Owner") : null;
        team = tag.func_74779_i("OwnerTeam");
        age = tag.func_74762_e("Age");
        travelled = tag.func_74769_h("Travelled");
        field_70180_af.func_187227_b(STAGE, Math.max(BOOST, tag.func_74762_e("Stage")));
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        tag.func_74782_a("Store", store.func_77955_b(new NBTTagCompound()));
        if (owner != null) tag.func_186854_a("Owner", owner);
        tag.func_74778_a("OwnerTeam", team);
        tag.func_74768_a("Age", age);
        tag.func_74780_a("Travelled", travelled);
        tag.func_74768_a("Stage", getFlightStage());
    }
}
