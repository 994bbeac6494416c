/*
 * Runs a persistent soldier NPC for team garrisons. It is a creature with an 18-slot inventory
 * that is recruited to an owner and team, and it syncs role, status, aim angles, look and
 * transport seat to clients as tracked data. On the server the living-update tick calls dutyTick
 * every ten ticks. dutyTick picks one behaviour in a fixed priority: planning, transport, combat,
 * wounded or resting, following, patrol, training, then role service such as repair, loading,
 * warehouse hauling, driving and medical care. Fields such as workTicks, walkingTo and the
 * navigation object carry progress between duty ticks, and stop() and changed() reset them. State
 * is saved through the summary() compound, which the NBT read side parses back.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.VehicleChassisProfile;
import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.integration.ITeamOwned;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningWorldData;
import com.calletec.wartecmod.port.planning.TeamIntelData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIOpenDoor;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemTool;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.pathfinding.Path;
import net.minecraft.pathfinding.PathNavigateGround;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.registry.IEntityAdditionalSpawnData;

/**
 * The server does all the logic; on the client the tick only mirrors the synced aim angles. The
 * entity is also its own inventory, and it sends its team and owner to clients in spawn data.
 */
public final class EntityGarrisonNpc extends EntityCreature implements IInventory, ITeamOwned, IEntityAdditionalSpawnData {
    /**
     * Tracked data keys are written on the server and read on both sides. Role and status travel
     * as plain strings, and role() turns the string back into a role with GarrisonRole.read.
     */
    private static final DataParameter<String> ROLE = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187194_d);
    private static final DataParameter<String> STATUS = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187194_d);
    /**
     * turnWeaponToward sets the aiming flag and these three angles; while the flag is set, the
     * client copies them into head yaw, pitch and body yaw every tick.
     */
    private static final DataParameter<Boolean> AIMING = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187198_h);
    private static final DataParameter<Float> AIM_YAW = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> AIM_PITCH = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> AIM_BODY = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187193_c);
    // Appearance index: face + 12 * uniform + 36 * rank.
    private static final DataParameter<Integer> LOOK = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187192_b);
    /**
     * Seat index while carried by a unit transport. -1 means no seat, and loading from NBT clamps
     * the value to -1..6.
     */
    private static final DataParameter<Integer> TRANSPORT_SEAT = EntityDataManager.func_187226_a(EntityGarrisonNpc.class, DataSerializers.field_187192_b);

    public int transportSeat() { return field_70180_af.func_187225_a(TRANSPORT_SEAT).intValue(); }
    /**
     * Writes only on the server, so a call on the client changes nothing.
     */
    public void transportSeat(int seat) { if (!field_70170_p.field_72995_K) field_70180_af.func_187227_b(TRANSPORT_SEAT, seat); }
    private SoldierProfile soldier;
    /**
     * Built lazily from the entity UUID and the current experience on first use. Loading from NBT
     * replaces it with the saved profile.
     */
    public SoldierProfile career() { if (soldier == null) soldier = SoldierProfile.create(func_110124_au(), experience); return soldier; }
    public int appearance() { return field_70180_af.func_187225_a(LOOK).intValue(); }

    public void militaryStatus(String value) {
        status(value);
    }

    public void militaryMove(BlockPos at, double speed) {
        walk(at, speed);
    }

    /**
     * Walks to the centre of a block using vanilla pathing instead of the infantry navigator,
     * which it resets first. It asks for a new path only when the goal changed or the old path has
     * ended, and each request costs one path budget token.
     */
    public void militaryMovePrecise(BlockPos at, double speed) {
        navigation.reset();
        // Gives up when the goal is unloaded or more than 256 blocks away (65536 is 256 squared).
        if (!field_70170_p.func_175667_e(at) || func_174831_c(at) > 65536.0D) {
            status("unloaded");
            return;
        }
        double dx = field_70165_t - at.func_177958_n() - 0.5D;
        double dz = field_70161_v - at.func_177952_p() - 0.5D;
        // Arrival means within 0.4 blocks of the block centre horizontally (0.16 is 0.4 squared)
        // and within 0.6 vertically. For example, 0.3 off in x and 0.2 in z gives 0.09 + 0.04 =
        // 0.13, which counts as arrived.
        if (dx * dx + dz * dz <= 0.16D && Math.abs(field_70163_u - at.func_177956_o()) < 0.6D) {
            stop();
            return;
        }
        if (walkingTo == null || !walkingTo.equals(at) || func_70661_as().func_75500_f()) {
            // No path budget is left this tick. walkingTo is left unchanged, so the next call asks
            // for the path again.
            if (!GarrisonBudget.take(field_70170_p, true)) {
                status("path_wait");
                return;
            }
            walkingTo = at;
            // The goal is stored before the path request. If the request fails, the navigator
            // reports no path, so the next call with the same goal asks again.
            if (!func_70661_as().func_75492_a(at.func_177958_n() + 0.5D, at.func_177956_o(), at.func_177952_p() + 0.5D, speed)) {
                status("blocked");
                return;
            }
        }
        // The status depends on slot 17: an empty cargo slot reads as walking, a filled one as
        // carrying.
        status(cargo().func_190926_b() ? "walking" : "carrying");
    }

    /**
     * Resets the infantry navigator, then hands a path that is already built to vanilla
     * navigation.
     */
    public void militaryFollowPath(BlockPos at, Path path, double speed) {
        navigation.reset();
        militaryNavigationPath(at, path, speed);
    }

    /**
     * Unlike militaryFollowPath this leaves the infantry navigator alone; it only records the
     * goal, sets the path and updates the status.
     */
    void militaryNavigationPath(BlockPos at, Path path, double speed) {
        walkingTo = at;
        func_70661_as().func_75484_a(path, speed);
        status(cargo().func_190926_b() ? "walking" : "carrying");
    }

    public void militaryStop() {
        stop();
    }
    /**
     * On the server, reacts to a near miss unless the source is this soldier or friendly, or
     * unless it already reacted within the last 10 ticks. Stress rises by 18, capped at 100. A
     * combat role with policy above 0 that can see the shooter makes it the attack target.
     */
    public void nearMiss(EntityLivingBase source) { long now = field_70170_p.func_82737_E(); if (field_70170_p.field_72995_K || source == this || GarrisonAccess.friendly(this, source) || now - career().lastCare < 10L) return; career().lastCare = now; career().stress = Math.min(100, career().stress + 18); if (func_70685_l(source) && role().combat() && policy > 0) func_70624_b(source); }
    /**
     * The award key joins the role name with the service target UUID, or with the stock position
     * when there is no target. Each role and target pair is therefore tracked under its own key.
     */
    public void serviceGain(int amount) { career().award("service", role().name() + ":" + (serviceTarget == null ? String.valueOf(stock) : serviceTarget), amount, field_70170_p.func_82737_E(), SoldierProfile.Skill.PROFESSION, role()); }
    /**
     * Awards shooting experience of ceil(loss / 2), at least 1: a loss of 5 gives 3 and a loss of
     * 0.4 gives 1. A loss that is not positive, including NaN, or a friendly target returns early.
     * When something is actually gained, handling, composure and tactics each get one practice
     * point.
     */
    public void battleGain(EntityLivingBase target, float loss) { if (!(loss > 0) || GarrisonAccess.friendly(this, target)) return; int gained = career().award("combat", target.func_110124_au().toString(), Math.max(1, (int) Math.ceil(loss / 2)), field_70170_p.func_82737_E(), SoldierProfile.Skill.SHOOTING, role()); if (gained > 0) { career().practice(SoldierProfile.Skill.HANDLING, 1); career().practice(SoldierProfile.Skill.COMPOSURE, 1); career().practice(SoldierProfile.Skill.TACTICS, 1); } }
    // Slots 0-16 are the soldier's stores (slot 0 the weapon), slot 17 is carried cargo.
    private final NonNullList<ItemStack> stores = NonNullList.func_191197_a(18, ItemStack.field_190927_a);
    /**
     * UUID of the recruiting player. It is null before recruitment, and also when spawn data or
     * NBT holds no usable id.
     */
    public UUID owner;

    /**
     * Slot 17 holds the single stack being hauled. Status keys, the held-item display and the
     * loading branches all check whether it is empty.
     */
    private ItemStack cargo() { return stores.get(17); }
    public UUID leader;
    public UUID serviceTarget;
    private String team = "";
    public String group = "";
    /**
     * Chooses which dutyTick branch runs once the higher-priority checks have passed.
     */
    public GarrisonOrder order = GarrisonOrder.GUARD;
    /**
     * Role being trained toward. While it is set, infantryReady is false and the TRAIN order adds
     * progress toward switching to it.
     */
    public GarrisonRole trainingRole;
    public GarrisonOrder trainingResume = GarrisonOrder.GUARD;
    public int trainingProgress;
    /**
     * Guard position. recruitIdentity sets it, loading falls back to the current position, and
     * training temporarily points it at the barracks.
     */
    public BlockPos post = BlockPos.field_177992_a;
    public BlockPos stock;
    public BlockPos rest;
    public BlockPos home;
    public BlockPos serviceBlock;
    /**
     * Patrol waypoints, also used as the driving route. Loading keeps at most 16 points.
     */
    public final List<BlockPos> route = new ArrayList<>();
    /**
     * Engagement level, clamped to 0..2 on load. At 0 the soldier takes no new targets and
     * dutyTick does not enter combat. Above 0 it engages. At 2, border guards also attack
     * unadmitted players once the warning period has run out.
     */
    public int policy = 1;
    /**
     * Clamped to 4..32 on load. It sets the scan reach and the box searched for enemy vehicles by
     * observers.
     */
    public int radius = 16;
    public int routeIndex;
    public int experience;
    /**
     * Bumped whenever orders or state change, through changed(), drill progress or finishing a
     * drive.
     */
    public int revision;
    /**
     * Watch direction in degrees. Guards and holders use it as the centre of their 75° detection
     * cone, and the idle head sweep swings around it.
     */
    public float sectorYaw;
    /**
     * When set and a rest point exists, the soldier rests in alternating 6000-tick shifts (see
     * dutyTick).
     */
    public boolean shifts;
    public long nextMeal;
    /**
     * World time until which the soldier counts as suppressed. Each hit it takes sets this 60
     * ticks ahead.
     */
    public long suppressedUntil;
    private int workTicks;
    private int routeWait;
    private int shotCooldown;
    private int blockedTicks;
    /**
     * Goal of the last militaryMovePrecise path request. It lets that method skip new path
     * requests while the same goal is still being followed.
     */
    private BlockPos walkingTo;
    /**
     * Infantry pathing state shared by walk(), militaryNavigate and the tick. stop() and several
     * movement calls reset it.
     */
    private final InfantryNavigation navigation = new InfantryNavigation();

    /**
     * Delegates to the infantry navigator. walk() turns the returned Result into a status key.
     */
    public InfantryNavigation.Result militaryNavigate(BlockPos at, double speed, double tolerance, boolean inventory) { return navigation.move(this, at, speed, tolerance, inventory); }
    private BlockPos trainingReturnPost;
    private BlockPos coverPoint;
    private long coverSearchAt;
    private long lastSeenAt;
    private BlockPos lastSeenPoint;
    private final Map<UUID, Integer> warnings = new HashMap<>();

    /**
     * Player-sized hitbox, and persistence enabled so the entity is not removed by despawning.
     * Three flags are then switched on in the ground path navigator.
     */
    public EntityGarrisonNpc(World worldIn) {
        super(worldIn);
        func_70105_a(0.6F, 1.8F);
        func_110163_bv();
        ((PathNavigateGround) func_70661_as()).func_179693_d(true);
        ((PathNavigateGround) func_70661_as()).func_179691_c(true);
        ((PathNavigateGround) func_70661_as()).func_179688_b(true);
    }

    /**
     * Registers every tracked value with its default: rifleman role, "ready" status, not aiming,
     * zero angles, look 0 and no transport seat (-1).
     */
    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        field_70180_af.func_187214_a(ROLE, GarrisonRole.RIFLEMAN.name());
        field_70180_af.func_187214_a(STATUS, "ready");
        field_70180_af.func_187214_a(AIMING, false);
        field_70180_af.func_187214_a(AIM_YAW, 0F);
        field_70180_af.func_187214_a(AIM_PITCH, 0F);
        field_70180_af.func_187214_a(AIM_BODY, 0F);
        field_70180_af.func_187214_a(LOOK, 0);
        field_70180_af.func_187214_a(TRANSPORT_SEAT, -1);
    }

    /**
     * Only swimming, door opening and idle looking run as vanilla AI tasks; dutyTick drives
     * everything else.
     */
    @Override
    protected void func_184651_r() {
        field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        field_70714_bg.func_75776_a(1, new EntityAIOpenDoor(this, true));
        // Idle looking starts and continues only while there is no attack target and the navigator
        // has no path.
        field_70714_bg.func_75776_a(9, new EntityAILookIdle(this) {
            @Override
            public boolean func_75250_a() { return func_70638_az() == null && func_70661_as().func_75500_f() && super.func_75250_a(); }
            @Override
            public boolean func_75253_b() { return func_70638_az() == null && func_70661_as().func_75500_f() && super.func_75253_b(); }
        });
    }

    /**
     * Base attributes: 30 health, 0.27 movement speed and a 32-block follow range.
     */
    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(30D);
        func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.27D);
        func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32D);
    }

    public void recruit(EntityPlayer player, BlockPos at) {
        recruitIdentity(player.func_110124_au(), NetworkTeamHelper.getPlayerTeam(player), at);
        // Set after recruitIdentity because that call resets sectorYaw to 0. The soldier therefore
        // first watches the way the recruiting player faced.
        sectorYaw = player.field_70177_z;
    }

    /**
     * Binds the soldier to an owner and team and makes the owner its leader. It moves the soldier
     * to the centre of the post block and names it "WT-" plus the first four UUID characters in
     * upper case.
     */
    public void recruitIdentity(UUID identity, String side, BlockPos at) {
        owner = identity;
        team = side;
        leader = owner;
        post = at;
        func_70107_b(at.func_177958_n() + 0.5D, at.func_177956_o(), at.func_177952_p() + 0.5D);
        sectorYaw = 0F;
        func_96094_a("WT-" + func_110124_au().toString().substring(0, 4).toUpperCase(Locale.ROOT));
        // The first meal falls due 6000 ticks after recruitment.
        nextMeal = field_70170_p.func_82737_E() + 6000L;
        // This look value has no rank term. The 20-tick update in the living tick adds 36 times
        // the rank ordinal and the organisation's uniform.
        field_70180_af.func_187227_b(LOOK, career().appearance + 12 * career().uniform);
    }
    /**
     * Combines team and owner into the access scope that gates GUI access, medical patients and
     * planning data. When it is empty, dutyTick stops with "unassigned".
     */
    public String scope() { return PlanningAccessPolicy.scope(team, owner); }

    /**
     * Writes team, then owner as a string, with an empty string for no owner. readSpawnData reads
     * the two back in the same order.
     */
    @Override
    public void writeSpawnData(ByteBuf buf) { ByteBufUtils.writeUTF8String(buf, team); ByteBufUtils.writeUTF8String(buf, owner == null ? "" : owner.toString()); }
    @Override
    public void readSpawnData(ByteBuf buf) {
        setOwnerTeam(ByteBufUtils.readUTF8String(buf));
        String id = ByteBufUtils.readUTF8String(buf);
        // An empty or malformed UUID string leaves the owner null instead of throwing.
        try { owner = id.isEmpty() ? null : UUID.fromString(id); } catch (IllegalArgumentException ignored) { owner = null; }
    }
    @Override
    public String getOwnerTeam() { return team; }
    /**
     * Every assignment of the team goes through OwnerTeamNbt.normalize.
     */
    @Override
    public void setOwnerTeam(String value) { team = OwnerTeamNbt.normalize(value); }

    public boolean militaryAssist() { return assist(); }
    public void militaryMedical() { medical(); }

    /**
     * True only when the soldier is free to use infantry weapons. It must not be busy with
     * transport or sustainment, its squad mission must allow fire, and it must not be at the
     * academy. It also needs policy above 0, AI enabled, no riding, no retraining, neither REST
     * nor WITHDRAW orders, an ended suppression window and more than 35% health, which is over
     * 10.5 of the 30 base health.
     */
    public boolean infantryReady() {
        return !UnitTransport.busy(this) && !UnitSustainment.busy(this) && SquadMission.mayFire(this)
                && !TrainingAcademy.active(this) && policy > 0
                && !func_175446_cd() && !func_184218_aH() && trainingRole == null && order != GarrisonOrder.REST
                && order != GarrisonOrder.WITHDRAW && field_70170_p.func_82737_E() >= suppressedUntil
                && func_110143_aJ() > func_110138_aP() * 0.35F;
    }
    /**
     * Parses the synced role string on each call, so it works the same on client and server.
     */
    public GarrisonRole role() { return GarrisonRole.read(field_70180_af.func_187225_a(ROLE)); }
    public void role(GarrisonRole role) { field_70180_af.func_187227_b(ROLE, role.name()); }
    public String status() { return field_70180_af.func_187225_a(STATUS); }
    public boolean weaponAiming() { return field_70180_af.func_187225_a(AIMING).booleanValue(); }
    public float weaponYaw() { return field_70180_af.func_187225_a(AIM_YAW).floatValue(); }
    public float weaponPitch() { return field_70180_af.func_187225_a(AIM_PITCH).floatValue(); }

    /**
     * Server only; the client receives the flag through tracked data.
     */
    public void setWeaponAim(boolean active) { if (!field_70170_p.field_72995_K) field_70180_af.func_187227_b(AIMING, active); }

    /**
     * Moves from toward to by at most step degrees, going the shorter way around. From 170 to -170
     * the wrapped difference is +20, so with step 10 the result is 180.
     */
    private static float turn(float from, float to, float step) { return from + MathHelper.func_76131_a(MathHelper.func_76142_g(to - from), -step, step); }

    /**
     * Turns the soldier toward the aim a little on each call instead of snapping to it. It sets
     * the aiming flag and publishes the new angles for clients.
     */
    public void turnWeaponToward(float yaw, float pitch) {
        if (field_70170_p.field_72995_K) return;
        setWeaponAim(true);
        field_70177_z = turn(field_70177_z, yaw, 10F);
        field_70761_aq = turn(field_70761_aq, yaw, 10F);
        field_70759_as = turn(field_70759_as, yaw, 14F);
        // Pitch is clamped to ±65° and turns at most 8° per call. Yaw and body turn at most 10°
        // and the head at most 14°.
        field_70125_A = turn(field_70125_A, MathHelper.func_76131_a(pitch, -65F, 65F), 8F);
        field_70180_af.func_187227_b(AIM_YAW, field_70759_as);
        field_70180_af.func_187227_b(AIM_PITCH, field_70125_A);
        field_70180_af.func_187227_b(AIM_BODY, field_70761_aq);
    }

    /**
     * The only writer of the status key. Its public wrappers are militaryStatus and the many
     * status calls inside the duty branches.
     */
    private void status(String key) { field_70180_af.func_187227_b(STATUS, key); }

    /**
     * Garrison soldiers never despawn and never pick up loot.
     */
    @Override
    protected boolean func_70692_ba() { return false; }
    @Override
    public boolean func_98052_bS() { return false; }
    /**
     * Adds one condition to the superclass result: it is false whenever this soldier rides another
     * garrison soldier, as a patient carried by a medic does.
     */
    @Override
    public boolean func_70613_aW() { return super.func_70613_aW() && !(func_184187_bx() instanceof EntityGarrisonNpc); }

    /**
     * Only main-hand clicks act, and both hands return true, so the click counts as handled. A
     * player in the same planning scope gets the garrison GUI opened on the server with this
     * entity's id. Anyone else gets a no-access status message.
     */
    @Override
    protected boolean func_184645_a(EntityPlayer player, EnumHand hand) {
        if (hand != EnumHand.MAIN_HAND) return true;
        if (PlanningAccessPolicy.same(scope(), PlanningAccessPolicy.scope(player))) {
            if (!field_70170_p.field_72995_K) player.openGui(WarTechReforged.instance, 90, field_70170_p, func_145782_y(), -1, 0);
        } else if (!field_70170_p.field_72995_K) player.func_146105_b(new TextComponentTranslation("garrison.no_access"), true);
        return true;
    }

    @Override
    public void func_70636_d() {
        super.func_70636_d();
        // Client side: while aiming, the synced angles override the locally simulated head, pitch
        // and body rotation, then the tick ends.
        if (field_70170_p.field_72995_K) {
            if (weaponAiming()) {
                field_70759_as = weaponYaw();
                field_70125_A = weaponPitch();
                field_70761_aq = field_70180_af.func_187225_a(AIM_BODY).floatValue();
            }
            return;
        }
        // Dead or dying soldiers skip all server duty work.
        if (field_70128_L || func_110143_aJ() <= 0) return;
        SoldierProfile profile = career();
        MilitaryOrganization organization = MilitaryOrganization.get(field_70170_p);
        // Once per second: refreshes organisation membership, recomputes the look value and lets
        // stress decay.
        if (field_70173_aa % 20 == 0) {
            organization.observe(this);
            MilitaryOrganization.Unit unit = organization.member(func_110124_au());
            int uniform = unit == null ? profile.uniform : unit.uniform;
            // look = appearance + 12 × uniform + 36 × rank ordinal, with the unit's uniform used
            // when the soldier is in a unit. For example, appearance 5, uniform 2 and rank ordinal
            // 1 give 5 + 24 + 36 = 65.
            field_70180_af.func_187227_b(LOOK, profile.appearance + 12 * uniform + 36 * profile.rank.ordinal());
            // Stress falls by 1 + composure / 25 (integer division) and never below 0. Composure
            // 50 removes 3 each second.
            profile.stress = Math.max(0, profile.stress - (1 + profile.skill(SoldierProfile.Skill.COMPOSURE, role()) / 25));
        }
        // Every 100 ticks fatigue changes, clamped to 0..100. The REST order removes 4. Horizontal
        // motion (squared speed above 0.001) adds 1, or 0 with endurance of at least 60. Standing
        // still removes 1.
        if (field_70173_aa % 100 == 0) profile.fatigue = MathHelper.func_76125_a(profile.fatigue
                + (order == GarrisonOrder.REST ? -4 : field_70159_w * field_70159_w + field_70179_y * field_70179_y > 0.001D
                ? (profile.skill(SoldierProfile.Skill.ENDURANCE, role()) >= 60 ? 0 : 1) : -1), 0, 100);
        // Infantry weapon handling runs every server tick, separate from dutyTick.
        InfantryWeapons.npcTick(this);
        if (shotCooldown > 0) shotCooldown--;
        // The infantry navigator ticks only while AI is enabled and the soldier is not riding.
        if (!func_175446_cd() && !func_184218_aH()) navigation.tick(this);
        // Adding the entity id spreads the 10-tick duty work of different soldiers over different
        // ticks.
        if (!func_175446_cd() && (field_70173_aa + func_145782_y()) % 10 == 0) {
            ItemStack visual = cargo().func_190926_b() ? stores.get(0) : cargo();
            // With nothing in hand or cargo under SERVICE, shows the first repair kit, medicine
            // or, for builders, tool from slots 1-16.
            if (visual.func_190926_b() && order == GarrisonOrder.SERVICE) {
                for (int i = 1; i < 17; i++) if (stores.get(i).func_77973_b() == GarrisonContent.REPAIR || stores.get(i).func_77973_b() == GarrisonContent.MEDICINE
                        || role() == GarrisonRole.BUILDER && stores.get(i).func_77973_b() instanceof ItemTool) { visual = stores.get(i); break; }
            }
            // Holds a copy, so the displayed stack is a separate object from the store slot.
            func_184611_a(EnumHand.MAIN_HAND, visual.func_77946_l());
            dutyTick();
        }
        // Refreshes the garrison registry entry every 100 ticks, at the same per-entity offset.
        if ((field_70173_aa + func_145782_y()) % 100 == 0) GarrisonData.get(field_70170_p).observe(this);
    }

    /**
     * Takes one item from the first matching slot in 0-16. Cargo slot 17 is never searched.
     */
    private boolean consume(Item item) { for (int i = 0; i < 17; i++) if (stores.get(i).func_77973_b() == item) { func_70298_a(i, 1); return true; } return false; }

    /**
     * Looks only at slots 0-16, like consume, so an item carried as cargo does not count.
     */
    private boolean has(Item item) {
        for (int i = 0; i < 17; i++) {
            if (stores.get(i).func_77973_b() == item) return true;
        }
        return false;
    }

    /**
     * Runs every ten ticks and falls through checks in a fixed priority, and each branch sets a
     * status and returns. Planning, transport, mounting, sustainment and squad missions come
     * before combat, and combat comes before the order-specific branches.
     */
    private void dutyTick() {
        if (scope().isEmpty()) { status("unassigned"); return; }
        long now = field_70170_p.func_82737_E();
        // A zero meal time means it was never set, such as in NBT without a Meal tag, so the first
        // meal is scheduled 6000 ticks ahead.
        if (nextMeal <= 0) nextMeal = now + 6000L;
        // Eats one food item from slots 1-16 when a meal is due. With no food the meal stays
        // overdue: walk() then moves at 65% speed and the idle guard shows "food".
        if (now >= nextMeal) for (int i = 1; i < 17; i++) if (stores.get(i).func_77973_b() instanceof ItemFood) { func_70298_a(i, 1); nextMeal = now + 6000L; break; }
        // While planning holds the soldier, it only fights a live, hostile, visible target with
        // policy above 0; otherwise it reports "plan_paused".
        if (!GarrisonPlanning.tick(this)) {
            EntityLivingBase threat = func_70638_az();
            if (threat != null && threat.func_70089_S() && !GarrisonAccess.friendly(this, threat) && policy > 0 && func_70685_l(threat)) combat(threat);
            else status("plan_paused");
            return;
        }
        // Transport duty and riding both take over completely before any target handling.
        if (UnitTransport.duty(this)) return;
        // Shift rest: (now / 6000 + lowest UUID bit) & 1. At now = 13000 the period is 2, so
        // soldiers with bit 0 stay on duty and those with bit 1 rest. The two halves swap every
        // 6000 ticks.
        if (func_184218_aH()) { GarrisonSpecialists.mounted(this); return; }
        // With shifts, half of the soldiers rest in alternating 6000-tick periods.
        boolean resting = order == GarrisonOrder.REST || shifts && rest != null
                && ((now / 6000L + (func_110124_au().getLeastSignificantBits() & 1L)) & 1L) == 1L;
        EntityLivingBase target = func_70638_az();
        // Drops the target when it is dead or friendly, a spectator or creative player, or an
        // admitted player facing a border guard. It also drops a target farther than 128 blocks
        // for marksmen or 40 blocks for others (16384 and 1600 are those distances squared).
        if (target != null && (!target.func_70089_S() || GarrisonAccess.friendly(this, target)
                || func_70068_e(target) > (role() == GarrisonRole.MARKSMAN ? 16384 : 1600)
                || protectedPlayer(target)
                || role() == GarrisonRole.BORDER_GUARD && target instanceof EntityPlayer && GarrisonAccess.admitted(this, (EntityPlayer) target))) {
            func_70624_b(null);
            target = null;
        }
        // Looks for new targets only while on duty and with no target.
        if (!resting && target == null) { scan(); target = func_70638_az(); }
        // Builders never fight. They fall back to the rest point, else home, else the post.
        if (target != null && role() == GarrisonRole.BUILDER) {
            status("build_threat");
            walk(rest == null ? home == null ? post : home : rest, 0.95D);
            return;
        }
        if (UnitSustainment.duty(this)) return;
        if (SquadMission.duty(this)) return;
        // Combat needs policy above 0. With policy 0 a target is kept but ignored, and normal duty
        // goes on.
        if (target != null && policy > 0) { combat(target); return; }
        // At 25% health or less the soldier reports "wounded" and limps to the rest point if one
        // is set.
        if (func_110143_aJ() <= func_110138_aP() * 0.25F) { status("wounded"); if (rest != null) walk(rest, 0.55D); return; }
        // Resting and withdrawing soldiers go to the rest point, or to the post when there is
        // none.
        if (resting || order == GarrisonOrder.WITHDRAW) { status("rest"); walk(rest == null ? post : rest, 0.8D); return; }
        // Medics, mechanics and signalmen help nearby soldiers and vehicles before following their
        // order, except while training, on SERVICE or busy with planning work.
        if (order != GarrisonOrder.TRAIN && order != GarrisonOrder.SERVICE && !GarrisonPlanning.busy(this) && assist()) return;
        // Following walks to a formation slot until it is within about 1.7 blocks (3 is the
        // squared distance). If the leader is missing or not friendly, the status is "leader".
        if (order == GarrisonOrder.FOLLOW) {
            Entity leaderEntity = SquadTactics.leader(this);
            if (leaderEntity instanceof EntityLivingBase && GarrisonAccess.friendly(this, leaderEntity)) {
                BlockPos formation = SquadTactics.followPosition(this, leaderEntity);
                if (func_174831_c(formation) > 3) walk(formation, 0.95D); else { stop(); status("following"); }
            } else status("leader");
            return;
        }
        if (order == GarrisonOrder.PATROL && !route.isEmpty()) {
            BlockPos point = route.get(routeIndex % route.size());
            // At a waypoint (within 2 blocks) routeWait grows by 10 each duty tick. After ten duty
            // ticks, about 100 game ticks, the index moves on and wraps back to the first point.
            if (func_174831_c(point) < 4) { stop(); status("watching"); if ((routeWait += 10) >= 100) { routeWait = 0; routeIndex = (routeIndex + 1) % route.size(); } }
            else walk(point, 0.8D);
            return;
        }
        // An active academy job overrides the remaining order branches.
        if (TrainingAcademy.active(this)) { TrainingAcademy.tickNpc(this); return; }
        if (order == GarrisonOrder.TRAIN) {
            // Training needs a barracks within 12 blocks of the soldier, and it happens standing
            // at the post, which startTraining moved to that barracks.
            if (GarrisonContent.barracks(field_70170_p, scope(), func_180425_c(), 12) == null) { status("training_place"); return; }
            if (func_174831_c(post) > 4) { walk(post, 0.8D); return; }
            stop();
            status("training");
            // Three kinds of training in turn: an academy course, a switch to trainingRole, or
            // plain drill. The first two restore the saved order and post when they finish.
            if (career().course != 0) {
                if (career().study(role(), 10)) {
                    order = trainingResume;
                    if (trainingReturnPost != null) post = trainingReturnPost;
                    trainingReturnPost = null;
                    changed();
                }
            } else if (trainingRole != null) {
                // Retraining adds 10 per duty tick, so 600 takes 60 duty ticks. On completion the
                // role changes, experience rises by 20 (capped at 300) and changed() resets
                // movement.
                trainingProgress += 10;
                if (trainingProgress >= 600) {
                    role(trainingRole);
                    trainingRole = null;
                    trainingProgress = 0;
                    order = trainingResume;
                    if (trainingReturnPost != null) post = trainingReturnPost;
                    trainingReturnPost = null;
                    experience = Math.min(300, experience + 20);
                    changed();
                }
            } else if ((workTicks += 10) >= 1200) {
                workTicks = 0;
                // Drill: every 1200 work ticks (120 duty ticks) one item is consumed for 20
                // experience, capped at 300. If experience is already at 300 or the item is
                // missing, the status is "training_supply".
                if (experience < 300 && consume(Items.field_151121_aF)) { experience = Math.min(300, experience + 20); revision++; }
                else status("training_supply");
            }
            return;
        }
        // Builders hand SERVICE to BaseConstruction; all other roles use service().
        if (order == GarrisonOrder.SERVICE) {
            if (role() == GarrisonRole.BUILDER) BaseConstruction.duty(this); else service();
            return;
        }
        // Default guard duty: return to within 2 blocks of the post, then stand and watch.
        if (func_174831_c(post) > 4) { walk(post, 0.8D); return; }
        stop();
        status(now >= nextMeal ? "food" : "watching");
        // The head sweeps up to 40° either side of sectorYaw on a sine of world time, with a
        // period of about 503 ticks (2π × 80). It turns at most 12° per duty tick while the body
        // faces sectorYaw directly.
        field_70759_as = approach(field_70759_as, sectorYaw + (float) Math.sin(now / 80D) * 40F, 12F);
        field_70761_aq = sectorYaw;
    }

    /**
     * Spectators and creative-mode players are never targeted, counted as threats for retaliation,
     * or kept as targets.
     */
    private static boolean protectedPlayer(Entity target) {
        return target instanceof EntityPlayer && (((EntityPlayer) target).func_175149_v() || ((EntityPlayer) target).field_71075_bZ.field_75098_d);
    }

    /**
     * Searches nearby living entities for the best hostile target. Along the way it warns
     * unadmitted players at border posts and reports sightings to the team's command and intel
     * data.
     */
    private void scan() {
        // Each scan costs a world-wide scan budget token. Without one the scan is skipped, and the
        // warning counters stay untouched.
        if (!GarrisonBudget.take(field_70170_p, false)) return;
        Set<UUID> seen = new HashSet<>();
        EntityLivingBase bestTarget = null;
        // Starts below any real score, so the first qualifying threat always wins.
        double bestScore = -Double.MAX_VALUE;
        // The search box is grown horizontally and by 8 blocks vertically. Marksmen use max(48, 3
        // × radius), so radius 20 gives 60. Others use min(64, radius + observation / 12), so
        // radius 16 with observation 60 gives 21.
        for (EntityLivingBase e : field_70170_p.func_72872_a(EntityLivingBase.class, func_174813_aQ().func_72314_b(
                role() == GarrisonRole.MARKSMAN ? (double) Math.max(48, radius * 3) : Math.min(64, radius + career().skill(SoldierProfile.Skill.OBSERVATION, role()) / 12),
                8D, role() == GarrisonRole.MARKSMAN ? (double) Math.max(48, radius * 3) : Math.min(64, radius + career().skill(SoldierProfile.Skill.OBSERVATION, role()) / 12)))) {
            // Skips itself, dead entities, protected players, friendlies and anything out of line
            // of sight.
            if (e == this || !e.func_70089_S() || protectedPlayer(e) || GarrisonAccess.friendly(this, e) || !func_70685_l(e)) continue;
            double dx = e.field_70165_t - field_70165_t;
            double dz = e.field_70161_v - field_70161_v;
            // atan2(-dx, dz) in degrees matches entity yaw, so the two can be compared. A target
            // straight along +z gives 0°, and one straight along -x gives 90°.
            float yaw = (float) (Math.atan2(-dx, dz) * 180D / Math.PI);
            // Guards and holders watch their assigned sector; every other order uses the current
            // head direction.
            float watchYaw = order == GarrisonOrder.GUARD || order == GarrisonOrder.HOLD ? sectorYaw : field_70759_as;
            // Only entities within 75° of the watch direction, a 150° cone, are noticed.
            if (Math.abs(MathHelper.func_76142_g(yaw - watchYaw)) > 75F) continue;
            // Border guards challenge players who are not admitted instead of scoring them as
            // targets.
            if (role() == GarrisonRole.BORDER_GUARD && e instanceof EntityPlayer && !GarrisonAccess.admitted(this, (EntityPlayer) e)) {
                seen.add(e.func_110124_au());
                // Each scan that sees the player adds 10 to its counter, roughly once per duty
                // tick.
                int time = warnings.getOrDefault(e.func_110124_au(), 0) + 10;
                warnings.put(e.func_110124_au(), time);
                // Sends a challenge message on the first sighting and again whenever the count
                // reaches a multiple of 100.
                if (time == 10 || time % 100 == 0) ((EntityPlayer) e).func_146105_b(new TextComponentTranslation("garrison.challenge", func_70005_c_()), false);
                report(e, "checkpoint");
                // With policy 2, a player still seen after the count reaches 200 (about 20 scans)
                // becomes the target at once.
                if (policy == 2 && time >= 200) { func_70624_b(e); return; }
                continue;
            }
            // Monsters and military threats are scored only by combat roles, and the highest score
            // wins. Other sightings are reported only by observers or soldiers whose planning
            // action is OBSERVE.
            if ((e instanceof IMob || NpcRoleTactics.militaryThreat(this, e)) && role().combat()) {
                double score = NpcRoleTactics.targetScore(this, e);
                if (score > bestScore) { bestScore = score; bestTarget = e; }
                report(e, "observed");
            } else if (role() == GarrisonRole.OBSERVER || "OBSERVE".equals(getEntityData().func_74779_i("GarrisonPlanAction"))) report(e, "observed");
        }
        // Observers and OBSERVE planners also report enemy vehicles within radius in the same 75°
        // cone. This happens even though vehicles are never chosen as targets here.
        if (role() == GarrisonRole.OBSERVER || "OBSERVE".equals(getEntityData().func_74779_i("GarrisonPlanAction"))) {
            for (EntityWarTechBase e : field_70170_p.func_72872_a(EntityWarTechBase.class, func_174813_aQ().func_186662_g(radius))) {
                if (e.field_70128_L || GarrisonAccess.ownsInventory(this, e) || NetworkTeamHelper.isFriendly(team, e) || !func_70685_l(e)) continue;
                float yaw = (float) (Math.atan2(-(e.field_70165_t - field_70165_t), e.field_70161_v - field_70161_v) * 180D / Math.PI);
                float watchYaw = order == GarrisonOrder.GUARD || order == GarrisonOrder.HOLD ? sectorYaw : field_70759_as;
                if (Math.abs(MathHelper.func_76142_g(yaw - watchYaw)) <= 75F) report(e, "observed");
            }
        }
        // Policy 0 scans and reports but never acquires a target.
        if (bestTarget != null && policy > 0) func_70624_b(bestTarget);
        // Forgets the warning counts of players not seen in this scan. A player who leaves view
        // and comes back therefore starts over at the first warning.
        warnings.keySet().retainAll(seen);
    }

    /**
     * Sends a sighting to the scope's command centre and intel. Because duty ticks fall on
     * multiples of 10 at this entity's offset, only the duty tick where (ticks + id) % 100 is 0
     * passes the check, which limits reports to about once per 100 ticks.
     */
    private void report(Entity target, String kind) {
        CommandCenterState state = PlanningWorldData.get(field_70170_p).command(scope());
        if (state != null && (field_70173_aa + func_145782_y()) % 100 < 10) {
            state.notify("garrison:" + func_110124_au(), "garrison", PlanningAssetRegistry.key(this),
                    field_70170_p.func_82737_E(), kind, func_70005_c_() + " @ " + target.func_180425_c().func_177958_n() + ", "
                            + target.func_180425_c().func_177956_o() + ", " + target.func_180425_c().func_177952_p());
            // Marks the planning data as changed so the notification is saved.
            PlanningWorldData.get(field_70170_p).func_76185_a();
            TeamIntelData intel = PlanningWorldData.get(field_70170_p).intel(scope());
            if (intel != null) {
                // Records the contact at the target's exact position with confidence 0.65. It is
                // classed as a vehicle for war-tech entities and as infantry for everything else.
                intel.contact("npc_observed:" + target.func_110124_au(), target.func_70005_c_(), target instanceof EntityWarTechBase ? "vehicle" : "infantry",
                        target.field_70165_t, target.field_70163_u, target.field_70161_v, 0.65F, field_70170_p.func_82737_E(), "garrison", func_110124_au());
                if (!GarrisonAccess.friendly(this, target) && (target instanceof IMob || target instanceof EntityPlayer
                        || target instanceof EntityGarrisonNpc || target instanceof EntityWarTechBase)) {
                    // Hostile mobs, players, soldiers and vehicles earn one service point through
                    // a key made of "intel:" and the target UUID. Observers gain profession and
                    // also practise observation; other roles gain observation.
                    int gained = career().awardOnce("service", "intel:" + target.func_110124_au(), 1, field_70170_p.func_82737_E(),
                            role() == GarrisonRole.OBSERVER ? SoldierProfile.Skill.PROFESSION : SoldierProfile.Skill.OBSERVATION, role());
                    if (gained > 0 && role() == GarrisonRole.OBSERVER) career().practice(SoldierProfile.Skill.OBSERVATION, 1);
                }
            }
        }
    }

    /**
     * One combat step toward a target. Squad and role tactics get the first chance; after that
     * come line-of-sight loss, suppression, the infantry weapon stand, carbine fire, melee and
     * closing in.
     */
    private void combat(EntityLivingBase target) {
        status("contact");
        // If either tactics helper handles the step, this method does nothing more.
        if (SquadTactics.combat(this, target) || NpcRoleTactics.combat(this, target)) return;
        if (!func_70685_l(target)) {
            status("lost_contact");
            // Without sight it moves to the last seen position for up to 200 ticks, unless
            // holding, then gives up and clears the target.
            if (lastSeenPoint != null && field_70170_p.func_82737_E() - lastSeenAt < 200L && order != GarrisonOrder.HOLD) walk(lastSeenPoint, 0.65D);
            else { stop(); func_70624_b(null); }
            return;
        }
        // Turns to look at the target at up to 25° per tick and remembers where and when it was
        // seen.
        func_70671_ap().func_75651_a(target, 25F, 25F);
        lastSeenPoint = target.func_180425_c();
        lastSeenAt = field_70170_p.func_82737_E();
        // Below 35% health, or within 60 ticks of being hit, the soldier seeks cover instead of
        // fighting.
        if (func_110143_aJ() < func_110138_aP() * 0.35F || field_70170_p.func_82737_E() < suppressedUntil) {
            status("suppressed");
            // Cover is searched for at most once per 100 ticks, and the last result is reused in
            // between.
            if (field_70170_p.func_82737_E() >= coverSearchAt) { coverPoint = findCover(target); coverSearchAt = field_70170_p.func_82737_E() + 100L; }
            if (coverPoint != null) walk(coverPoint, 0.8D); else if (rest != null) walk(rest, 0.8D); else stop();
            return;
        }
        // With an infantry weapon in slot 0 and the target in range, it only stands still; this
        // method fires nothing for these weapons. Range is the weapon's range capped at 128 blocks
        // for marksmen and 80 for others.
        if (InfantryContent.weapon(stores.get(0)) && func_70068_e(target) <= Math.pow(Math.min(role() == GarrisonRole.MARKSMAN ? 128 : 80, Arsenal.range(stores.get(0))), 2)) { stop(); return; }
        // The carbine fires only within 32 blocks (1024 is 32 squared); beyond that the soldier
        // walks toward the target.
        if (stores.get(0).func_77973_b() == GarrisonContent.CARBINE && func_70068_e(target) <= 1024D) {
                stop();
                if (shotCooldown == 0) {
                    // Each carbine shot uses one round from slots 0-16. Without rounds the status
                    // becomes "ammo" and nothing fires.
                    if (!consume(GarrisonContent.ROUND)) { status("ammo"); return; }
                    Vec3d aim = target.func_174824_e(1F).func_178788_d(func_174824_e(1F));
                    // Spread is 0.04 / (1 + shooting / 25), so shooting 50 gives about 0.0133.
                    // Gaussian noise of that size is added to the unit aim vector.
                    double spread = 0.04D / (1D + career().skill(SoldierProfile.Skill.SHOOTING, role()) / 25D);
                    aim = aim.func_72432_b().func_72441_c(field_70146_Z.nextGaussian() * spread, field_70146_Z.nextGaussian() * spread, field_70146_Z.nextGaussian() * spread);
                    // Machine gunners deal 4 damage with an 8-tick cooldown; everyone else deals 6
                    // with a 20-tick cooldown.
                    GarrisonCombat.fire(this, aim, scope(), role() == GarrisonRole.MACHINE_GUNNER ? 4.0F : 6.0F);
                    shotCooldown = role() == GarrisonRole.MACHINE_GUNNER ? 8 : 20;
                    func_184609_a(EnumHand.MAIN_HAND);
                }
        } else if (func_70068_e(target) < 3D) { stop(); if (shotCooldown == 0) { target.func_70097_a(DamageSource.func_76358_a(this), 2F); func_184609_a(EnumHand.MAIN_HAND); shotCooldown = 20; } }
        else walk(target.func_180425_c(), 0.9D);
    }

    /**
     * Returns the nearest of 24 candidate spots that is hidden from the threat, or null. It also
     * returns null when no path budget is left.
     */
    private BlockPos findCover(EntityLivingBase threat) {
        if (!GarrisonBudget.take(field_70170_p, true)) return null;
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        // Three rings of 3, 5 and 7 blocks, each with 8 directions 45° apart.
        for (int distance : new int[]{3, 5, 7}) for (int angle = 0; angle < 8; angle++) {
            double yaw = angle * Math.PI / 4D;
            // Candidates stay at the soldier's current height, so cover on other levels is never
            // tried.
            BlockPos at = new BlockPos(field_70165_t + Math.cos(yaw) * distance, field_70163_u, field_70161_v + Math.sin(yaw) * distance);
            // Free standing spot whose head position is hidden from the threat's eyes.
            if (field_70170_p.func_175667_e(at) && field_70170_p.func_175623_d(at) && field_70170_p.func_175623_d(at.func_177984_a())
                    && field_70170_p.func_180495_p(at.func_177977_b()).func_185896_q()
                    && field_70170_p.func_147447_a(threat.func_174824_e(1F), new Vec3d(at).func_72441_c(0.5D, 1.6D, 0.5D), false, true, false) != null) {
                // Of the spots that pass (loaded, two air blocks, solid ground, and a block in the
                // way of the threat's view of head height), the closest by squared distance wins.
                double dist = func_174831_c(at);
                if (dist < best) { nearest = at; best = dist; }
            }
        }
        return nearest;
    }

    /**
     * Attacks from friendly non-player sources do no damage at all, but players can still hurt
     * friendly soldiers.
     */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (source.func_76346_g() != null && !(source.func_76346_g() instanceof EntityPlayer) && GarrisonAccess.friendly(this, source.func_76346_g())) return false;
        boolean hit = super.func_70097_a(source, amount);
        // Reactions to a hit that landed run on the server only.
        if (hit && !field_70170_p.field_72995_K) {
                // During academy work, marks a threat for the next 100 ticks.
                if (TrainingAcademy.active(this)) getEntityData().func_74772_a("AcademyThreatUntil", field_70170_p.func_82737_E() + 100L);
                // Each hit suppresses the soldier for 60 ticks and adds 25 stress, capped at 100.
                suppressedUntil = field_70170_p.func_82737_E() + 60L;
                career().stress = Math.min(100, career().stress + 25);
                // Retaliates against a living, non-friendly, non-protected attacker when policy is
                // above 0.
                if (source.func_76346_g() instanceof EntityLivingBase && !GarrisonAccess.friendly(this, source.func_76346_g())
                    && !protectedPlayer(source.func_76346_g()) && policy > 0) func_70624_b((EntityLivingBase) source.func_76346_g());
        }
        return hit;
    }

    /**
     * Gives specialists a chance to help before their order runs. It returns true when it acted,
     * which ends that duty tick.
     */
    private boolean assist() {
        if (role() == GarrisonRole.MEDIC && has(GarrisonContent.MEDICINE)) {
            // Medics check 3 blocks when holding, 8 when following and 16 otherwise. Any visible,
            // hurt, unmounted soldier of the same scope sends them into medical().
            double reach = order == GarrisonOrder.HOLD ? 3D : order == GarrisonOrder.FOLLOW ? 8D : 16D;
            for (EntityGarrisonNpc patient : field_70170_p.func_72872_a(EntityGarrisonNpc.class, func_174813_aQ().func_186662_g(reach))) {
                if (patient != this && patient.func_70089_S() && !patient.func_184218_aH() && patient.func_110143_aJ() < patient.func_110138_aP()
                        && PlanningAccessPolicy.same(scope(), patient.scope()) && func_70685_l(patient)) { medical(); return true; }
            }
        }
        if ((role() == GarrisonRole.MECHANIC || role() == GarrisonRole.SIGNALMAN) && has(GarrisonContent.REPAIR)) {
            EntityWarTechBase v = GarrisonSpecialists.find(this, true);
            // Mechanics and signalmen with repair kits accept a vehicle within 4 blocks when
            // holding and within 8 when following; otherwise any vehicle found will do.
            if (v != null && (order != GarrisonOrder.HOLD || func_70068_e(v) <= 16) && (order != GarrisonOrder.FOLLOW || func_70068_e(v) <= 64)) {
                // Points serviceTarget at the found vehicle for one service() call, then restores
                // the saved target.
                UUID saved = serviceTarget; serviceTarget = v.func_110124_au(); service(); serviceTarget = saved; return true;
            }
        }
        return false;
    }

    /**
     * Dispatches SERVICE work by role. Crew and signal stations come first, then pilots, drivers,
     * storekeepers without a target, medics and observers. Other roles not handled above report
     * "specialty".
     */
    private void service() {
        // A crew member or signalman with a service block works at that station instead of at a
        // vehicle.
        if (serviceBlock != null && (GarrisonSpecialists.crew(role()) || role() == GarrisonRole.SIGNALMAN)) { GarrisonSpecialists.station(this); return; }
        if (role() == GarrisonRole.PILOT) { GarrisonSpecialists.pilot(this); return; }
        if (role() == GarrisonRole.DRIVER) { boardVehicle(); return; }
        if (role() == GarrisonRole.STOREKEEPER && serviceTarget == null) { warehouse(); return; }
        if (role() == GarrisonRole.MEDIC) { medical(); return; }
        if (role() == GarrisonRole.OBSERVER) { walk(post, 0.8D); scan(); status("watching"); return; }
        if (role() != GarrisonRole.MECHANIC && role() != GarrisonRole.SIGNALMAN && role() != GarrisonRole.LOADER && role() != GarrisonRole.STOREKEEPER && !GarrisonSpecialists.crew(role())) { status("specialty"); return; }
        // Without an assigned vehicle, mechanics, signalmen and crew look one up and recurse once
        // with it as a temporary target.
        if (serviceTarget == null && (role() == GarrisonRole.MECHANIC || role() == GarrisonRole.SIGNALMAN || GarrisonSpecialists.crew(role()))) {
            EntityWarTechBase found = GarrisonSpecialists.find(this, role() == GarrisonRole.MECHANIC || role() == GarrisonRole.SIGNALMAN);
            if (found != null) { UUID saved = serviceTarget; serviceTarget = found.func_110124_au(); service(); serviceTarget = saved; return; }
        }
        // Looking up the target by UUID relies on the server world.
        Entity entity = serviceTarget == null ? null : ((WorldServer) field_70170_p).func_175733_a(serviceTarget);
        // The target must be a live war-tech vehicle whose inventory this soldier may use;
        // otherwise the status is "target".
        if (!(entity instanceof EntityWarTechBase) || !GarrisonAccess.ownsInventory(this, entity) || entity.field_70128_L) { status("target"); return; }
        EntityWarTechBase vehicle = (EntityWarTechBase) entity;
        if (!GarrisonSpecialists.compatible(role(), vehicle)) { status("crew_wrong_target"); return; }
        // Work waits until the vehicle is parked. UAV operators also stop moving while their
        // aircraft is out.
        if (!GarrisonSpecialists.parked(vehicle)) { status(role() == GarrisonRole.UAV_OPERATOR ? "uav_in_mission" : "moving"); if (role() == GarrisonRole.UAV_OPERATOR) stop(); return; }
        // A crew member matching the vehicle's required role, with no stock and no cargo, just
        // takes up its place. It approaches until within 4 blocks (16 squared), then faces the
        // vehicle as "crew_ready". A signalman holding repair kits for a damaged vehicle goes on
        // to repair instead.
        if (CrewRequirement.role(vehicle) == role() && stock == null && cargo().func_190926_b()
                && (role() != GarrisonRole.SIGNALMAN || !has(GarrisonContent.REPAIR) || !(vehicle.getHealthValue() < vehicle.getHealthCapacity() - 0.01F))) {
            if (func_70068_e(vehicle) > 16) { walk(vehicle.func_180425_c(), 0.75D); status("crew_approach"); }
            else { stop(); face(vehicle); status("crew_ready"); }
            return;
        }
        // No loading or repair while the vehicle drifts or has passengers.
        if (Math.abs(vehicle.field_70159_w) + Math.abs(vehicle.field_70179_y) > 0.02D || !vehicle.func_184188_bt().isEmpty()) { status("moving"); return; }
        // The repair path covers mechanics and signalmen always, and UAV operators only when the
        // vehicle is damaged. Full health, within 0.01, means "complete".
        if (role() == GarrisonRole.MECHANIC || role() == GarrisonRole.SIGNALMAN
                || role() == GarrisonRole.UAV_OPERATOR && vehicle.getHealthValue() < vehicle.getHealthCapacity() - 0.01F) {
            if (vehicle.getHealthValue() >= vehicle.getHealthCapacity() - 0.01F) { status("complete"); return; }
            if (!has(GarrisonContent.REPAIR)) { fetch(GarrisonContent.REPAIR, vehicle); return; }
            if (func_70068_e(vehicle) > 16) { walk(vehicle.func_180425_c(), 0.8D); workTicks = 0; return; }
            if (!func_70685_l(vehicle)) { walk(vehicle.func_180425_c(), 0.8D); workTicks = 0; return; }
            stop();
            status("repairing");
            face(vehicle);
            // The work threshold is 100 - profession / 5, so profession 50 gives 90, reached after
            // 9 duty ticks. Each success repairs max(20, 10% of capacity), which is 50 for
            // capacity 500, and uses one kit.
            if ((workTicks += 10) >= 100 - career().skill(SoldierProfile.Skill.PROFESSION, role()) / 5) { workTicks = 0; if (has(GarrisonContent.REPAIR) && vehicle.repairByGarrison(scope(), Math.max(20.0F, vehicle.getHealthCapacity() * 0.1F))) { consume(GarrisonContent.REPAIR); GarrisonPlanning.work(this, 1); func_184609_a(EnumHand.MAIN_HAND); experience = Math.min(300, experience + 2); serviceGain(2); } }
            return;
        }
        // Loaders and storekeepers with a target, and crew past the waiting check, haul: they
        // fetch cargo from stock when their hands are empty.
        if (cargo().func_190926_b()) { fetch(null, vehicle); return; }
        // Loading needs the vehicle within 4 blocks and in sight; moving away also resets the work
        // timer.
        if (func_70068_e(vehicle) > 16 || !func_70685_l(vehicle)) { walk(vehicle.func_180425_c(), 0.75D); workTicks = 0; return; }
        stop(); face(vehicle); status("loading");
        // After 60 work ticks (6 duty ticks), moves up to 8 items from cargo slot 17 into the
        // vehicle. If nothing fits, the status is "full".
        if ((workTicks += 10) >= 60) {
            workTicks = 0;
            int moved = GarrisonTransfer.move(this, 17, vehicle, 8);
            if (moved == 0) status("full");
            else { GarrisonPlanning.work(this, moved); func_184609_a(EnumHand.MAIN_HAND); experience = Math.min(300, experience + 1); serviceGain(1); }
        }
    }

    /**
     * Clears the look target by pointing the helper at this entity with zero turn speed, then aims
     * at the other entity's position plus one block in height at 20° per tick.
     */
    private void face(Entity e) { func_70671_ap().func_75651_a(this, 0F, 0F); func_70671_ap().func_75650_a(e.field_70165_t, e.field_70163_u + 1D, e.field_70161_v, 20F, 20F); }

    /**
     * Storekeeper loop between two inventories: collect surplus from stock, then unload it into
     * the container at the post.
     */
    private void warehouse() {
        // A non-empty blocker key from the supply route stops the loop and becomes the status.
        NBTTagCompound supplyRoute = BaseSupplyRoute.get(this); String blocker = BaseSupplyRoute.blocker(this, supplyRoute);
        if (!blocker.isEmpty()) { stop(); status(blocker); return; }
        // Stock and post must both be set, loaded and different blocks.
        if (stock == null || stock.equals(post) || !field_70170_p.func_175667_e(stock) || !field_70170_p.func_175667_e(post)) { status("stock"); return; }
        TileEntity stockTile = field_70170_p.func_175625_s(stock), postTile = field_70170_p.func_175625_s(post);
        // Both blocks must hold inventories that this soldier may use.
        if (!(stockTile instanceof IInventory) || !(postTile instanceof IInventory) || !GarrisonAccess.ownsInventory(this, stockTile) || !GarrisonAccess.ownsInventory(this, postTile)) { status("stock"); return; }
        // Empty hands head for stock; a full cargo slot heads for the post.
        BlockPos point = cargo().func_190926_b() ? stock : post;
        // Work starts within 3 blocks (9 squared) and resets the timer whenever the soldier walks.
        if (func_174831_c(point) > 9) { walk(point, 0.75D); workTicks = 0; return; }
        RayTraceResult obstruction = field_70170_p.func_147447_a(func_174824_e(1F), new Vec3d(point).func_72441_c(0.5D, 0.5D, 0.5D), false, true, false);
        // A ray from the eyes must either hit nothing or hit the container block itself.
        if (obstruction != null && !point.equals(obstruction.func_178782_a())) { status("blocked"); return; }
        stop(); status(cargo().func_190926_b() ? "collecting" : "loading");
        // One transfer every 60 work ticks, which is 6 duty ticks.
        if ((workTicks += 10) < 60) return; workTicks = 0;
        // Unloading moves up to 8 items from slot 17 into the post container; the rest stays in
        // cargo for the next cycle.
        if (!cargo().func_190926_b()) {
            int moved = GarrisonTransfer.move(this, 17, (IInventory) postTile, 8);
            if (moved == 0) status("full"); else { GarrisonPlanning.work(this, moved); serviceGain(1); }
            return;
        }
        IInventory source = (IInventory) stockTile, destination = (IInventory) postTile;
        for (int i = 0; i < source.func_70302_i_(); i++) {
            ItemStack stack = source.func_70301_a(i);
            if (stack.func_190926_b()) continue;
            // Takes at most 8 items, no more than the stack holds and no more than the route's
            // surplus. A stack of 20 with surplus 5 gives 5.
            int amount = Math.min(8, Math.min(stack.func_190916_E(), BaseSupplyRoute.surplus(source, stack, supplyRoute)));
            if (amount <= 0) continue;
            // Further limited by the room in the destination; room 3 in the example above takes
            // only 3.
            int room = GarrisonTransfer.freeSpace(destination, stack, amount);
            if (room <= 0) continue;
            // Moves the split stack straight into cargo slot 17, one stack per cycle.
            stores.set(17, source.func_70298_a(i, room)); source.func_70296_d(); func_70296_d(); return;
        }
        // The status tells apart an empty route configuration from a route where no slot had
        // surplus or room.
        status(supplyRoute.func_82582_d() ? "stock_empty" : "supply_no_surplus");
    }

    /**
     * Saves the order to return to and the current post, then moves the post onto the block above
     * a barracks within 12 blocks, if one exists. Without one, the TRAIN branch reports
     * "training_place".
     */
    public void startTraining(GarrisonOrder resume) {
        trainingResume = resume; trainingReturnPost = post;
        GarrisonStationTile place = GarrisonContent.barracks(field_70170_p, scope(), func_180425_c(), 12);
        if (place != null) post = place.func_174877_v().func_177984_a();
        order = GarrisonOrder.TRAIN;
    }

    /**
     * Abandons an academy course: progress and course are reset, the saved order and post come
     * back, and changed() stops movement.
     */
    public void cancelCourse() {
        SoldierProfile profile = career(); career().courseProgress = 0; profile.course = 0; order = trainingResume;
        if (trainingReturnPost != null) post = trainingReturnPost; trainingReturnPost = null; stop(); changed();
    }

    /**
     * Driver boarding: walks to the assigned ground vehicle and mounts it once the vehicle is
     * drivable, not deployed, empty, stopped and a route exists.
     */
    private void boardVehicle() {
        Entity e = serviceTarget == null ? null : ((WorldServer) field_70170_p).func_175733_a(serviceTarget);
        if (!(e instanceof EntityWarTechGroundVehicle) || !GarrisonAccess.ownsInventory(this, e)) { status("target"); return; }
        EntityWarTechGroundVehicle v = (EntityWarTechGroundVehicle) e;
        // Any failed condition, including an empty route, leaves the driver waiting with
        // "vehicle_ready".
        if (!VehicleChassisProfile.isDrivable(v.getProfile()) || v.isDeployed() || v.func_184207_aI() || Math.abs(v.getDriveSpeed()) > 0.01D || route.isEmpty()) { status("vehicle_ready"); return; }
        // Mounts only from within 5 blocks (25 squared).
        if (func_70068_e(v) > 25) { walk(v.func_180425_c(), 0.8D); return; }
        stop();
        // Stores the boarding position as a packed long, so finishing the drive can measure the
        // distance covered.
        if (func_184205_a(v, true)) { getEntityData().func_74772_a("GarrisonDriveStart", v.func_180425_c().func_177986_g()); status("driving"); }
    }

    // Returns {throttle, steering, brake} for a vehicle driven by this soldier.
    public float[] vehicleInputs(EntityWarTechGroundVehicle v) {
        // Returns controls for the driven vehicle as throttle, steering and brake. Transport
        // control, when present, overrides everything else.
        float[] transport = UnitTransport.controls(this, v); if (transport != null) return transport;
        // Any lost precondition (planning pause, wrong role or order, foreign or other vehicle,
        // empty route, deployed, power below 1) brakes the vehicle fully. The driver also tries to
        // step out once the vehicle has stopped.
        if (!GarrisonPlanning.tick(this) || !func_70089_S() || func_175446_cd() || role() != GarrisonRole.DRIVER || order != GarrisonOrder.SERVICE
                || !GarrisonAccess.ownsInventory(this, v) || serviceTarget == null || !serviceTarget.equals(v.func_110124_au()) || route.isEmpty() || v.isDeployed() || v.getLegacyPower() < 1) {
            status("vehicle_ready");
            if (Math.abs(v.getDriveSpeed()) < 0.005D) safeVehicleExit(v);
            return new float[]{0F, 0F, 1F};
        }
        // The index is clamped to the last waypoint, so an index past the end keeps aiming at the
        // final point.
        BlockPos point = route.get(Math.min(routeIndex, route.size() - 1));
        // Brakes when the waypoint is unloaded or outside the world border.
        if (!field_70170_p.func_175667_e(point) || !field_70170_p.func_175723_af().func_177746_a(point)) { status("unloaded"); return new float[]{0F, 0F, 1F}; }
        double dx = point.func_177958_n() + 0.5D - v.field_70165_t, dz = point.func_177952_p() + 0.5D - v.field_70161_v, distance = Math.hypot(dx, dz);
        // A waypoint within 4 blocks counts as reached. The driver brakes for one call, then heads
        // for the next point.
        if (distance < 4D) {
            if (routeIndex + 1 < route.size()) { routeIndex++; return new float[]{0F, 0F, 1F}; }
            status("complete");
            // At the last point the driver leaves only once the speed is near zero and an exit
            // spot is found. It then switches to HOLD at its own position, bumps revision and
            // reports one unit of planning work.
            if (Math.abs(v.getDriveSpeed()) < 0.005D && safeVehicleExit(v)) {
                // Earns 2 service points only if it ended at least 8 blocks (64 squared) from
                // where it boarded.
                if (getEntityData().func_74764_b("GarrisonDriveStart") && func_174831_c(BlockPos.func_177969_a(getEntityData().func_74763_f("GarrisonDriveStart"))) >= 64) serviceGain(2);
                getEntityData().func_82580_o("GarrisonDriveStart"); order = GarrisonOrder.HOLD; post = func_180425_c(); revision++; GarrisonPlanning.work(this, 1);
            }
            return new float[]{0F, 0F, 1F};
        }
        // Brakes while the vehicle is pressed against something horizontally.
        if (v.field_70123_F) { status("blocked"); return new float[]{0F, 0F, 1F}; }
        // The chassis profile's frontYaw offsets the entity yaw to give the direction the vehicle
        // actually faces.
        float heading = v.field_70177_z + VehicleChassisProfile.of(v).frontYaw;
        Vec3d start = new Vec3d(v.field_70165_t, v.field_70163_u + 1D, v.field_70161_v), forward = new Vec3d(-Math.sin(Math.toRadians(heading)), 0D, Math.cos(Math.toRadians(heading)));
        // A 6-block ray from one block above the vehicle along its heading; any block hit brakes
        // the vehicle.
        RayTraceResult obstacle = field_70170_p.func_147447_a(start, start.func_178787_e(forward.func_186678_a(6D)), false, true, false);
        if (obstacle != null) { status("blocked"); return new float[]{0F, 0F, 1F}; }
        // Any other living entity within 2 blocks of the vehicle box that is not riding it brakes
        // the vehicle.
        for (EntityLivingBase person : field_70170_p.func_72872_a(EntityLivingBase.class, v.func_174813_aQ().func_186662_g(2D)))
            if (person != this && person.func_70089_S() && person.func_184187_bx() != v) { status("road_busy"); return new float[]{0F, 0F, 1F}; }
        // Bearing to the waypoint relative to the heading, wrapped to -180..180.
        float angle = MathHelper.func_76142_g((float) (Math.atan2(-dx, dz) * 180D / Math.PI) - heading);
        // While driving, power drops by 1 every 20 ticks. Once it is below 1, the precondition
        // check above brakes.
        status("driving"); if (field_70173_aa % 20 == 0) v.setLegacyPower(v.getLegacyPower() - 1);
        // Throttle is 0.15 when the bearing is off by more than 45°, 0.18 within 10 blocks and 0.3
        // otherwise. Steering is -angle / 30 clamped to ±1, so a bearing of 15° gives -0.5.
        return new float[]{Math.abs(angle) > 45F ? 0.15F : distance < 10D ? 0.18F : 0.3F, MathHelper.func_76131_a(-angle / 30F, -1F, 1F), 0F};
    }

    /**
     * Dismounts the driver onto the first free spot around the vehicle and returns true, or
     * returns false and stays mounted.
     */
    private boolean safeVehicleExit(EntityWarTechGroundVehicle v) {
        // Ring radius is max(3, width / 2 + 1.5): width 4 gives 3.5 and width 2 gives 3.
        double distance = Math.max(3D, VehicleChassisProfile.of(v).width * 0.5D + 1.5D);
        // Tries 8 directions 45° apart, starting from the vehicle's yaw.
        for (int i = 0; i < 8; i++) {
            double yaw = Math.toRadians(v.field_70177_z + i * 45);
            double x = v.field_70165_t + Math.cos(yaw) * distance, z = v.field_70161_v + Math.sin(yaw) * distance;
            // The foot block is at the vehicle's height and needs a loaded block with a solid top
            // below it.
            BlockPos foot = new BlockPos(x, v.field_70163_u, z);
            if (!field_70170_p.func_175667_e(foot) || !field_70170_p.func_180495_p(foot.func_177977_b()).func_185896_q()) continue;
            AxisAlignedBB box = new AxisAlignedBB(x - 0.3D, foot.func_177956_o(), z - 0.3D, x + 0.3D, foot.func_177956_o() + 1.8D, z + 0.3D);
            // The player-sized 0.6 × 1.8 box must not collide with anything before the soldier is
            // moved there.
            if (field_70170_p.func_184144_a(this, box).isEmpty()) {
                func_184210_p();
                func_70107_b(x, foot.func_177956_o(), z);
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches from the stock container. With wanted null it takes up to 8 of anything the vehicle
     * can accept into cargo; with an item it moves up to 4 of that item into the soldier's own
     * stores. The vehicle is read only when wanted is null, so medical() passes null for it.
     */
    private void fetch(@Nullable Item wanted, EntityWarTechBase vehicle) {
        if (stock == null || !field_70170_p.func_175667_e(stock)) { status("stock"); return; }
        TileEntity tile = field_70170_p.func_175625_s(stock);
        if (!(tile instanceof IInventory) || !GarrisonAccess.ownsInventory(this, tile)) { status("stock"); return; }
        // Collects within 3 blocks; walking resets the work timer.
        if (func_174831_c(stock) > 9) { walk(stock, 0.8D); workTicks = 0; return; }
        RayTraceResult obstruction = field_70170_p.func_147447_a(func_174824_e(1F), new Vec3d(stock).func_72441_c(0.5D, 0.5D, 0.5D), false, true, false);
        if (obstruction != null && !stock.equals(obstruction.func_178782_a())) { status("blocked"); return; }
        stop(); status("collecting");
        // One attempt every 40 work ticks, which is 4 duty ticks.
        if ((workTicks += 10) < 40) return; workTicks = 0;
        IInventory source = (IInventory) tile;
        for (int i = 0; i < source.func_70302_i_(); i++) {
            ItemStack input = source.func_70301_a(i);
            if (input.func_190926_b()) continue;
            // A stack qualifies if the vehicle accepts it in a non-battery slot that is empty, or
            // that holds the same item and tags with room below both the vehicle limit and the
            // stack size.
            if (wanted == null) {
                boolean acceptable = false;
                // Stops at the first vehicle slot that fits, since one is enough to take the
                // stack.
                for (int j = 0; j < vehicle.func_70302_i_(); j++) {
                    if (!vehicle.func_94041_b(j, input) || j == vehicle.getBatterySlot()) continue;
                    ItemStack current = vehicle.func_70301_a(j);
                    if (current.func_190926_b() || ItemStack.func_179545_c(current, input) && ItemStack.func_77970_a(current, input)
                            && current.func_190916_E() < Math.min(vehicle.func_70297_j_(), current.func_77976_d())) { acceptable = true; break; }
                }
                // Takes the whole batch into cargo slot 17 and ends the fetch; loading happens on
                // later duty ticks.
                if (acceptable) { stores.set(17, source.func_70298_a(i, Math.min(8, input.func_190916_E()))); func_70296_d(); return; }
            }
            else if (input.func_77973_b() == wanted && GarrisonTransfer.move(source, i, this, 4) > 0) return;
        }
        status("stock_empty");
    }

    /**
     * Medic work. It carries an evacuated patient to the rest point, or picks the best patient
     * nearby, claims it, then either evacuates or heals it over several duty ticks.
     */
    private void medical() {
        // While a soldier rides this medic, the medic carries it to the rest point and sets it
        // down one block east. The patient is healed by 8 and its claim is released.
        if (func_184207_aI() && func_184188_bt().get(0) instanceof EntityGarrisonNpc) {
            EntityGarrisonNpc carried = (EntityGarrisonNpc) func_184188_bt().get(0);
            // Without a loaded rest point the medic stays where it is with the patient still
            // aboard.
            if (rest == null || !field_70170_p.func_175667_e(rest)) { status("rest_missing"); return; }
            MedicalCare.claim(this, carried);
            // Unloads only within 3 blocks of the rest point.
            if (func_174831_c(rest) > 9) { walk(rest, 0.65D); status("evacuating"); return; }
            // The drop spot needs solid ground and room for the patient's box moved onto it;
            // otherwise the status is "blocked" and the medic retries on the next duty tick.
            BlockPos safe = func_180425_c().func_177974_f();
            if (field_70170_p.func_175667_e(safe) && field_70170_p.func_180495_p(safe.func_177977_b()).func_185896_q()
                    && field_70170_p.func_184144_a(carried, carried.func_174813_aQ().func_72317_d(safe.func_177958_n() + 0.5D - carried.field_70165_t, safe.func_177956_o() - carried.field_70163_u, safe.func_177952_p() + 0.5D - carried.field_70161_v)).isEmpty()) {
                carried.func_184210_p(); carried.func_70107_b(safe.func_177958_n() + 0.5D, safe.func_177956_o(), safe.func_177952_p() + 0.5D);
                carried.func_70691_i(8F); MedicalCare.release(this, carried); GarrisonPlanning.work(this, 1); status("complete");
            } else status("blocked");
            return;
        }
        EntityGarrisonNpc patient = null; double nearest = Double.MAX_VALUE;
        // Search box grows by 3 blocks when holding, 8 when following and 24 otherwise; the
        // squared limits 9, 64 and 576 below match.
        for (EntityGarrisonNpc e : field_70170_p.func_72872_a(EntityGarrisonNpc.class, func_174813_aQ().func_186662_g(order == GarrisonOrder.HOLD ? 3D : order == GarrisonOrder.FOLLOW ? 8D : 24D))) {
            // Candidates must be available to this medic, alive, not riding, hurt, of the same
            // scope, within range and visible.
            if (e == this || !MedicalCare.available(this, e) || !e.func_70089_S() || e.func_184218_aH() || e.func_110143_aJ() >= e.func_110138_aP()
                    || !PlanningAccessPolicy.same(scope(), e.scope())
                    || func_70068_e(e) > (order == GarrisonOrder.HOLD ? 9 : order == GarrisonOrder.FOLLOW ? 64 : 576) || !func_70685_l(e)) continue;
            // Prefer close patients with the lowest health share.
            if (func_70068_e(e) + e.func_110143_aJ() / e.func_110138_aP() * 100F < nearest) { nearest = func_70068_e(e) + e.func_110143_aJ() / e.func_110138_aP() * 100F; patient = e; }
        }
        // No patient means there is nothing to do, so the status is "complete".
        if (patient == null) { status("complete"); return; }
        // Another medic's claim on the patient leaves this one with "medical_claim".
        if (!MedicalCare.claim(this, patient)) { status("medical_claim"); return; }
        // Without medicine the claim is released. The medic fetches from stock unless holding or
        // without stock, in which case it reports "medicine".
        if (!has(GarrisonContent.MEDICINE)) {
            MedicalCare.release(this, patient);
            if (stock != null && order != GarrisonOrder.HOLD) fetch(GarrisonContent.MEDICINE, null); else status("medicine");
            return;
        }
        // Treatment starts within 3 blocks and in sight; approaching resets the work timer.
        if (func_70068_e(patient) > 9 || !func_70685_l(patient)) { walk(patient.func_180425_c(), 0.9D); workTicks = 0; return; }
        // A critical patient (25% health or less) is picked up when a rest point exists. The
        // patient starts riding the medic and one medicine goes into stabilising it, and later
        // duty ticks take the carrying branch above.
        if (patient.func_110143_aJ() <= patient.func_110138_aP() * 0.25F && rest != null && has(GarrisonContent.MEDICINE) && patient.func_184205_a(this, true)) {
            MedicalCare.stabilize(this, patient); consume(GarrisonContent.MEDICINE); status("evacuating"); return;
        }
        stop(); status("healing"); face(patient);
        // Same timing as repair: 100 - profession / 5 work ticks. Each success uses one medicine,
        // heals 8, stabilises the patient and releases the claim.
        if ((workTicks += 10) >= 100 - career().skill(SoldierProfile.Skill.PROFESSION, role()) / 5) {
            workTicks = 0;
            if (consume(GarrisonContent.MEDICINE)) {
                patient.func_70691_i(8F); MedicalCare.stabilize(this, patient); MedicalCare.release(this, patient); GarrisonPlanning.work(this, 1); func_184609_a(EnumHand.MAIN_HAND);
                experience = Math.min(300, experience + 2); serviceGain(2);
            }
        }
    }

    /**
     * Common movement for duty branches. A tolerance of 3 is passed to the infantry navigator, and
     * the navigator result becomes the status.
     */
    private void walk(BlockPos point, double speed) {
        // An overdue meal slows walking to 65%; at speed 0.8 that gives 0.52.
        InfantryNavigation.Result result = militaryNavigate(point, field_70170_p.func_82737_E() >= nextMeal ? speed * 0.65D : speed, 3D, false);
        status(result == InfantryNavigation.Result.MOVING ? cargo().func_190926_b() ? "walking" : "carrying"
                : result == InfantryNavigation.Result.BLOCKED ? "route_blocked" : result == InfantryNavigation.Result.UNLOADED ? "unloaded"
                : result == InfantryNavigation.Result.WAIT ? "path_wait" : "ready");
    }
    /**
     * Clears the vanilla path, the precise-move goal and the infantry navigator, and removes the
     * NavState and NavGoal entity data tags.
     */
    private void stop() { func_70661_as().func_75499_g(); walkingTo = null; navigation.reset(); getEntityData().func_82580_o("NavState"); getEntityData().func_82580_o("NavGoal"); }

    /**
     * Same bounded turn as turn(); the idle head sweep uses it.
     */
    private static float approach(float current, float target, float step) { return current + MathHelper.func_76131_a(MathHelper.func_76142_g(target - current), -step, step); }
    /**
     * Call after changing orders or posts. It bumps revision, resets the work timer, stops
     * movement and updates the garrison registry at once.
     */
    public void changed() { revision++; workTicks = 0; stop(); GarrisonData.get(field_70170_p).observe(this); }

    /**
     * Builds the compound used both for display and as the saved "Garrison" tag that loading reads
     * back. Display-only values such as Seen, Health, Status and Condition are included too.
     */
    public NBTTagCompound summary() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_186854_a("Id", func_110124_au());
        tag.func_74778_a("Scope", scope());
        tag.func_74778_a("Name", func_70005_c_());
        NBTTagCompound profile = career().snapshot();
        tag.func_74782_a("Career", profile);
        // Organisation data is available only on the server; on the client the unit fields are
        // left out.
        MilitaryOrganization.Unit unit = field_70170_p.field_72995_K ? null : MilitaryOrganization.get(field_70170_p).member(func_110124_au());
        // A unit's uniform overrides the profile's uniform inside the career snapshot.
        if (unit != null) { profile.func_74768_a("Uniform", unit.uniform); tag.func_186854_a("Unit", unit.id); tag.func_74778_a("UnitName", unit.name); }
        if (TrainingAcademy.active(this)) { tag.func_186854_a("AcademyJob", getEntityData().func_186857_a("AcademyJob")); tag.func_74772_a("AcademyBase", getEntityData().func_74763_f("AcademyBase")); tag.func_74778_a("AcademyRole", getEntityData().func_74779_i("AcademyRole")); }
        tag.func_74778_a("Condition", MedicalCare.condition(this));
        tag.func_74757_a("Stabilized", getEntityData().func_74763_f("CareStabilizedUntil") > field_70170_p.func_82737_E());
        tag.func_74778_a("Role", role().name());
        tag.func_74778_a("Order", order.name());
        tag.func_74778_a("Group", group);
        tag.func_74778_a("Status", status());
        if (trainingRole != null) tag.func_74778_a("TrainingRole", trainingRole.name());
        tag.func_74768_a("TrainingProgress", trainingProgress);
        tag.func_74778_a("TrainingResume", trainingResume.name());
        if (trainingReturnPost != null) tag.func_74772_a("TrainingReturnPost", trainingReturnPost.func_177986_g());
        tag.func_74768_a("Entity", func_145782_y());
        tag.func_74768_a("X", func_180425_c().func_177958_n());
        tag.func_74768_a("Y", func_180425_c().func_177956_o());
        tag.func_74768_a("Z", func_180425_c().func_177952_p());
        tag.func_74776_a("Health", func_110143_aJ());
        tag.func_74768_a("Experience", experience);
        tag.func_74768_a("Revision", revision);
        tag.func_74772_a("Seen", field_70170_p.func_82737_E());
        tag.func_74768_a("Policy", policy);
        tag.func_74768_a("Radius", radius);
        tag.func_74776_a("Yaw", sectorYaw);
        tag.func_74757_a("Shifts", shifts);
        tag.func_74772_a("Post", post.func_177986_g());
        if (stock != null) tag.func_74772_a("Stock", stock.func_177986_g());
        if (rest != null) tag.func_74772_a("Rest", rest.func_177986_g());
        if (home != null) tag.func_74772_a("Home", home.func_177986_g());
        if (serviceBlock != null) tag.func_74772_a("CrewStation", serviceBlock.func_177986_g());
        if (serviceTarget != null) tag.func_186854_a("Vehicle", serviceTarget);
        if (leader != null) tag.func_186854_a("Leader", leader);
        NBTTagList points = new NBTTagList();
        for (BlockPos pos : route) { NBTTagCompound point = new NBTTagCompound(); point.func_74772_a("Pos", pos.func_177986_g()); points.func_74742_a(point); }
        tag.func_74782_a("Route", points);
        return tag;
    }

    @Override
    public void func_70014_b(NBTTagCompound nbt) {
        // Saved as a plain int; loading clamps it back to -1..6.
        nbt.func_74768_a("TransportSeat", transportSeat());
        super.func_70014_b(nbt);
        if (owner != null) nbt.func_186854_a("GarrisonOwner", owner);
        nbt.func_74778_a("GarrisonTeam", team);
        // The full career is written separately from the snapshot inside the summary, and loading
        // prefers it.
        nbt.func_74782_a("GarrisonCareer", career().write());
        // Role, order, positions, route and training state are all saved only inside this summary.
        nbt.func_74782_a("Garrison", summary());
        NBTTagCompound inv = new NBTTagCompound();
        ItemStackHelper.func_191282_a(inv, stores);
        nbt.func_74782_a("GarrisonStores", inv);
        nbt.func_74772_a("Meal", nextMeal);
        nbt.func_74772_a("Suppressed", suppressedUntil);
        nbt.func_74768_a("RouteIndex", routeIndex);
        nbt.func_74768_a("Work", workTicks);
    }

    /**
     * Restores state from the compounds written above. Missing or out-of-range values are clamped
     * or replaced with defaults.
     */
    @Override
    public void func_70037_a(NBTTagCompound nbt) {
        super.func_70037_a(nbt);
        // A missing tag means no seat (-1).
        transportSeat(nbt.func_74764_b("TransportSeat") ? MathHelper.func_76125_a(nbt.func_74762_e("TransportSeat"), -1, 6) : -1);
        owner = nbt.func_186855_b("GarrisonOwner") ? nbt.func_186857_a("GarrisonOwner") : null;
        setOwnerTeam(nbt.func_74779_i("GarrisonTeam"));
        NBTTagCompound garrison = nbt.func_74775_l("Garrison");
        role(GarrisonRole.read(garrison.func_74779_i("Role")));
        order = GarrisonOrder.read(garrison.func_74779_i("Order"));
        group = GarrisonService.clean(garrison.func_74779_i("Group"), 32);
        // Policy is kept to 0..2 and radius to 4..32.
        policy = MathHelper.func_76125_a(garrison.func_74762_e("Policy"), 0, 2);
        radius = MathHelper.func_76125_a(garrison.func_74762_e("Radius"), 4, 32);
        // Without a saved post the soldier guards where it stands.
        post = garrison.func_74764_b("Post") ? BlockPos.func_177969_a(garrison.func_74763_f("Post")) : func_180425_c();
        stock = garrison.func_74764_b("Stock") ? BlockPos.func_177969_a(garrison.func_74763_f("Stock")) : null;
        rest = garrison.func_74764_b("Rest") ? BlockPos.func_177969_a(garrison.func_74763_f("Rest")) : null;
        serviceTarget = garrison.func_186855_b("Vehicle") ? garrison.func_186857_a("Vehicle") : null;
        home = garrison.func_74764_b("Home") ? BlockPos.func_177969_a(garrison.func_74763_f("Home")) : null;
        leader = garrison.func_186855_b("Leader") ? garrison.func_186857_a("Leader") : null;
        sectorYaw = Float.isFinite(garrison.func_74760_g("Yaw")) ? garrison.func_74760_g("Yaw") : 0F;
        shifts = garrison.func_74767_n("Shifts");
        serviceBlock = garrison.func_74764_b("CrewStation") ? BlockPos.func_177969_a(garrison.func_74763_f("CrewStation")) : null;
        experience = MathHelper.func_76125_a(garrison.func_74762_e("Experience"), 0, 300);
        // Prefers the separate GarrisonCareer compound and falls back to the career snapshot
        // inside the summary.
        soldier = SoldierProfile.read(nbt.func_74764_b("GarrisonCareer") ? nbt.func_74775_l("GarrisonCareer") : garrison.func_74775_l("Career"), func_110124_au(), experience);
        // The loaded look includes the rank term straight away, without waiting for the 20-tick
        // update.
        field_70180_af.func_187227_b(LOOK, soldier.appearance + 12 * soldier.uniform + 36 * soldier.rank.ordinal());
        revision = Math.max(0, garrison.func_74762_e("Revision"));
        trainingRole = garrison.func_74764_b("TrainingRole") ? GarrisonRole.read(garrison.func_74779_i("TrainingRole")) : null;
        trainingResume = GarrisonOrder.read(garrison.func_74779_i("TrainingResume"));
        // Capped at 590, so a loaded retraining still needs at least one more step to reach 600.
        trainingProgress = MathHelper.func_76125_a(garrison.func_74762_e("TrainingProgress"), 0, 590);
        trainingReturnPost = garrison.func_74764_b("TrainingReturnPost") ? BlockPos.func_177969_a(garrison.func_74763_f("TrainingReturnPost")) : null;
        // Clears the route before loading so earlier points never stay behind.
        route.clear();
        NBTTagList points = garrison.func_150295_c("Route", 10);
        // Reads at most 16 compound entries (tag type 10), each holding a packed position.
        for (int i = 0; i < Math.min(16, points.func_74745_c()); i++) route.add(BlockPos.func_177969_a(points.func_150305_b(i).func_74763_f("Pos")));
        // Empties every slot first, so slots missing from the saved list load as empty.
        for (int i = 0; i < stores.size(); i++) stores.set(i, ItemStack.field_190927_a);
        ItemStackHelper.func_191283_b(nbt.func_74775_l("GarrisonStores"), stores);
        nextMeal = nbt.func_74763_f("Meal");
        suppressedUntil = nbt.func_74763_f("Suppressed");
        routeIndex = Math.max(0, nbt.func_74762_e("RouteIndex"));
        // Capped at 1190, below the 1200 drill threshold.
        workTicks = MathHelper.func_76125_a(nbt.func_74762_e("Work"), 0, 1190);
        // Enables persistence again after loading.
        func_110163_bv();
    }

    /**
     * Notifies mission, transport and sustainment code, then drops the inventory before the
     * superclass handles death.
     */
    @Override
    public void func_70645_a(DamageSource source) {
        if (!field_70170_p.field_72995_K) { SquadMission.death(this); UnitTransport.death(this); UnitSustainment.death(this); }
        // Only if not already flagged dead: drops and clears all 18 slots, then removes the
        // soldier from the garrison and organisation registries.
        if (!field_70170_p.field_72995_K && !field_70128_L) { InventoryHelper.func_180176_a(field_70170_p, this, this); func_174888_l(); GarrisonData.get(field_70170_p).remove(func_110124_au()); MilitaryOrganization.get(field_70170_p).remove(func_110124_au()); }
        super.func_70645_a(source);
    }

    /**
     * Vanilla equipment and loot drops are disabled; items leave only through the inventory drop
     * on death.
     */
    @Override
    protected void func_82160_b(boolean recentlyHit, int looting) { }
    @Override
    protected void func_70628_a(boolean recentlyHit, int looting) { }
    /**
     * 18 slots: 0-16 stores, 17 cargo.
     */
    @Override
    public int func_70302_i_() { return stores.size(); }
    @Override
    public boolean func_191420_l() { for (ItemStack stack : stores) if (!stack.func_190926_b()) return false; return true; }
    /**
     * Indexes outside 0..17 read as the empty stack.
     */
    @Override
    public ItemStack func_70301_a(int i) { return i >= 0 && i < stores.size() ? stores.get(i) : ItemStack.field_190927_a; }
    /**
     * Splitting uses the vanilla stack helper on the store list.
     */
    @Override
    public ItemStack func_70298_a(int i, int count) { ItemStack removed = ItemStackHelper.func_188382_a(stores, i, count); func_70296_d(); return removed; }
    @Override
    public ItemStack func_70304_b(int i) { ItemStack removed = ItemStackHelper.func_188383_a(stores, i); func_70296_d(); return removed; }
    /**
     * Out-of-range indexes are ignored. The stored count is capped at min(64, count, maximum stack
     * size), so 80 of an item stacking to 16 is stored as 16.
     */
    @Override
    public void func_70299_a(int i, ItemStack stack) { if (i >= 0 && i < stores.size()) { stores.set(i, stack); if (!stack.func_190926_b()) stack.func_190920_e(Math.min(64, Math.min(stack.func_190916_E(), stack.func_77976_d()))); func_70296_d(); } }
    @Override
    public int func_70297_j_() { return 64; }
    @Override
    public void func_70296_d() { }
    /**
     * A player may use the inventory only while the soldier is alive, in the same world, within 8
     * blocks (64 squared) and the player may give it orders.
     */
    @Override
    public boolean func_70300_a(EntityPlayer player) { return func_70089_S() && player.field_70170_p == field_70170_p && player.func_70068_e(this) <= 64D && GarrisonAccess.mayOrder(player, this); }
    @Override
    public void func_174889_b(EntityPlayer player) { }
    @Override
    public void func_174886_c(EntityPlayer player) { }
    /**
     * Slots 0-16 accept items, and slot 0 takes only a carbine or an infantry weapon. Slot 17 and
     * out-of-range indexes are rejected by this check.
     */
    @Override
    public boolean func_94041_b(int i, ItemStack stack) { return i >= 0 && i < 17 && (i != 0 || stack.func_77973_b() == GarrisonContent.CARBINE || InfantryContent.weapon(stack)); }
    @Override
    public int func_174887_a_(int i) { return 0; }
    @Override
    public void func_174885_b(int i, int value) { }
    @Override
    public int func_174890_g() { return 0; }
    /**
     * Empties all 18 slots, cargo included.
     */
    @Override
    public void func_174888_l() { for (int i = 0; i < stores.size(); i++) stores.set(i, ItemStack.field_190927_a); }
}
