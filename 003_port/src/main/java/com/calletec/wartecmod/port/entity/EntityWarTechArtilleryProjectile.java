/*
 * Flies an unguided round. Each server tick it waits for MissileChunkLoader.flightReady, then
 * ray-traces the step it is about to take. On a block hit it moves to the hit point, explodes
 * through HbmExplosionCompat and removes itself; otherwise it moves, gains downward speed by
 * TubeArtilleryBallistics.GRAVITY and turns to face its motion. Spawners set motion and call
 * configure, plus optionally the tube, whistle, submunition and owner setters, before adding it to
 * the world. Only the tube and whistle values are synced to clients.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.integration.HbmExplosionCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;

import java.util.UUID;

import net.minecraft.entity.MoverType;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * An unpowered shell: a tube-artillery round or a cluster bomblet. It falls under the ballistic
 * gravity of TubeArtilleryBallistics and bursts where its path meets a block.
 */
public final class EntityWarTechArtilleryProjectile extends net.minecraft.entity.Entity {
    /** The tube profile ordinal, or -1 for a bomblet. */
    private static final DataParameter<Integer> TUBE = EntityDataManager.func_187226_a(EntityWarTechArtilleryProjectile.class, DataSerializers.field_187192_b);
    /**
     * Synced so clients can tell a whistling round from a silent one.
     */
    private static final DataParameter<Boolean> WHISTLE = EntityDataManager.func_187226_a(EntityWarTechArtilleryProjectile.class, DataSerializers.field_187198_h);

    private int kind;
    private ItemStack shell = ItemStack.field_190927_a;
    private double targetX, targetY, targetZ;
    /**
     * 0 marks a tube shell. A positive size switches the blast strength to 1 + size.
     */
    private int submunition;
    private UUID ownerUuid;
    private String ownerTeam = "";

    public EntityWarTechArtilleryProjectile(World world) {
        super(world);
        func_70105_a(0.4F, 0.4F);
    }

    @Override
    protected void func_70088_a() {
        field_70180_af.func_187214_a(TUBE, -1);
        field_70180_af.func_187214_a(WHISTLE, false);
    }

    /** A shot of the given kind carrying the shell stack's warhead at the aim point. */
    public void configure(int kind, ItemStack shell, double x, double y, double z) {
        this.kind = kind;
        // Stores a copy, so later changes to the caller's stack do not change the warhead.
        this.shell = shell.func_77946_l();
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    public void configureTubeArtillery(TubeArtilleryProfile profile) {
        field_70180_af.func_187227_b(TUBE, profile.ordinal());
    }

    public TubeArtilleryProfile tubeArtilleryProfile() {
        int tube = field_70180_af.func_187225_a(TUBE);
        // -1 means a bomblet and gives null. Loading clamps the stored index, so it never goes
        // past the enum.
        return tube < 0 ? null : TubeArtilleryProfile.values()[tube];
    }

    /** A bomblet of a cluster rocket: 1 for the light Grad bomblet, 2 for the heavier ones. */
    public void configureCruiseSubmunition(int size) {
        submunition = size;
    }

    public void setWhistle(boolean whistle) {
        field_70180_af.func_187227_b(WHISTLE, whistle);
    }

    public void setOwnerIdentity(UUID owner, String team) {
        ownerUuid = owner;
        ownerTeam = team == null ? "" : team;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70170_p.field_72995_K) return;
        // Lost shells (falling out of the world or flying for over a minute) end without a blast.
        if (field_70163_u < 0.0D || field_70173_aa > 1200) {
            func_70106_y();
            return;
        }
        // Until the chunk loader reports the path ready, the round neither moves nor falls.
        if (!MissileChunkLoader.flightReady(this, field_70159_w, field_70179_y)) return;
        Vec3d from = func_174791_d();
        Vec3d to = from.func_72441_c(field_70159_w, field_70181_x, field_70179_y);
        // Traces from the current position to the position after this tick's motion, so a fast
        // round cannot pass through a block between ticks.
        RayTraceResult hit = field_70170_p.func_147447_a(from, to, false, true, false);
        if (hit != null) {
            func_70107_b(hit.field_72307_f.field_72450_a, hit.field_72307_f.field_72448_b, hit.field_72307_f.field_72449_c);
            // A tube shell hits with 4 plus its shell type's quarter (types 0..11), a bomblet with 2 or 3.
            float strength = submunition > 0 ? 1.0F + submunition : 4.0F + shell.func_77960_j() / 4.0F;
            HbmExplosionCompat.advancedExplosion(field_70170_p, field_70165_t, field_70163_u, field_70161_v, strength, 1.0F, true);
            func_70106_y();
            return;
        }
        // Plays every 10 ticks, only while descending and less than 40 blocks above the aim
        // height.
        if (field_70180_af.func_187225_a(WHISTLE) && field_70181_x < 0.0D && field_70163_u - targetY < 40.0D && field_70173_aa % 10 == 0)
            field_70170_p.func_184148_a(null, field_70165_t, field_70163_u, field_70161_v, SoundEvents.field_187539_bB,
                    SoundCategory.HOSTILE, 2.0F, 1.6F);
        func_70091_d(MoverType.SELF, field_70159_w, field_70181_x, field_70179_y);
        // Gravity is applied after the move, so the first step travels the launch motion
        // unchanged.
        field_70181_x -= TubeArtilleryBallistics.GRAVITY;
        field_70177_z = (float) Math.toDegrees(Math.atan2(-field_70159_w, field_70179_y));
        // Pitch follows the climb or dive angle of the new motion.
        field_70125_A = (float) -Math.toDegrees(Math.atan2(field_70181_x, Math.hypot(field_70159_w, field_70179_y)));
    }

    @Override
    public void func_70106_y() {
        // Stops chunk tracking on the server before the entity is marked dead.
        if (field_70170_p != null && !field_70170_p.field_72995_K) MissileChunkLoader.untrack(this);
        super.func_70106_y();
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        tag.func_74768_a("Kind", kind);
        tag.func_74782_a("Shell", shell.func_77955_b(new NBTTagCompound()));
        tag.func_74780_a("TargetX", targetX);
        tag.func_74780_a("TargetY", targetY);
        tag.func_74780_a("TargetZ", targetZ);
        tag.func_74768_a("Submunition", submunition);
        tag.func_74768_a("Tube", field_70180_af.func_187225_a(TUBE));
        tag.func_74757_a("Whistle", field_70180_af.func_187225_a(WHISTLE));
        if (ownerUuid != null) tag.func_186854_a("Owner", ownerUuid);
        tag.func_74778_a("OwnerTeam", ownerTeam);
        tag.func_74780_a("MotionX", field_70159_w);
        tag.func_74780_a("MotionY", field_70181_x);
        tag.func_74780_a("MotionZ", field_70179_y);
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        kind = tag.func_74762_e("Kind");
        shell = new ItemStack(tag.func_74775_l("Shell"));
        targetX = tag.func_74769_h("TargetX");
        targetY = tag.func_74769_h("TargetY");
        targetZ = tag.func_74769_h("TargetZ");
        submunition = tag.func_74762_e("Submunition");
        // Out-of-range saved values are clamped: anything below -1 becomes a bomblet, and anything
        // too high becomes the last tube profile.
        field_70180_af.func_187227_b(TUBE, Math.max(-1, Math.min(TubeArtilleryProfile.values().length - 1, tag.func_74762_e("Tube"))));
        field_70180_af.func_187227_b(WHISTLE, tag.func_74767_n("Whistle"));
        // A tag with no Owner key leaves the round without an owner.
        ownerUuid = tag.func_186855_b("Owner") ? tag.func_186857_a("Owner") : null;
        ownerTeam = tag.func_74779_i("OwnerTeam");
        field_70159_w = tag.func_74769_h("MotionX");
        field_70181_x = tag.func_74769_h("MotionY");
        field_70179_y = tag.func_74769_h("MotionZ");
    }
}
