package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.content.StrategicMissileItem;
import com.calletec.wartecmod.port.gui.ContainerLegacyEntity;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.TelChainDetonator;
import com.calletec.wartecmod.port.integration.UavChainDetonator;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * A transporter-erector-launcher for ballistic missiles (Iskander with two rails, Topol-M, Yars
 * and Oreshnik with one tube). Each rail holds a missile of its system and a target; once deployed
 * the launcher erects (0-100) and a launch counts its ticks through the system's ejection,
 * ignition and separation, where the missile leaves for the rail's target.
 */
public class EntityStrategicTel extends EntityWarTechGroundVehicle {
    private static final DataParameter<Integer> ERECTION = EntityDataManager.func_187226_a(EntityStrategicTel.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> LAUNCH = EntityDataManager.func_187226_a(EntityStrategicTel.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> SLOT = EntityDataManager.func_187226_a(EntityStrategicTel.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> MASK = EntityDataManager.func_187226_a(EntityStrategicTel.class, DataSerializers.field_187192_b);
    private static final DataParameter<NBTTagCompound> TARGETS = EntityDataManager.func_187226_a(EntityStrategicTel.class, DataSerializers.field_192734_n);

    private int previousLaunch;
    private UUID operationId, stepId;

    public EntityStrategicTel(World world) {
        this(world, WarTechEntityProfile.STRATEGIC_TOPOL_M);
    }

    public EntityStrategicTel(World world, WarTechEntityProfile profile) {
        super(world, profile);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        field_70180_af.func_187214_a(ERECTION, 0);
        field_70180_af.func_187214_a(LAUNCH, 0);
        field_70180_af.func_187214_a(SLOT, 0);
        field_70180_af.func_187214_a(MASK, 0);
        field_70180_af.func_187214_a(TARGETS, new NBTTagCompound());
    }

    public StrategicSystemProfile getStrategicSystem() {
        switch (getProfile()) {
            case TACTICAL_ISKANDER: return StrategicSystemProfile.ISKANDER;
            case STRATEGIC_ORESHNIK: return StrategicSystemProfile.ORESHNIK;
            default: return StrategicSystemProfile.TOPOL_M;
        }
    }

    /** Rails: two on the tactical launcher, one tube on the strategic ones. */
    public int getTargetCount() {
        return getStrategicSystem().isTactical() ? 2 : 1;
    }

    /** The missile rails come first, then the battery. */
    @Override
    public int getBatterySlot() {
        return getTargetCount();
    }

    public boolean isCompatibleMissile(ItemStack stack) {
        return stack.func_77973_b() instanceof StrategicMissileItem
                && ((StrategicMissileItem) stack.func_77973_b()).getSystem(stack) == getStrategicSystem();
    }

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        return slot < getTargetCount() ? isCompatibleMissile(stack) : super.func_94041_b(slot, stack);
    }

    /** Bit i is set while rail i holds a missile (the client reads the synced copy). */
    public int getMissileMask() {
        if (field_70170_p.field_72995_K) return field_70180_af.func_187225_a(MASK);
        int mask = 0;
        for (int i = 0; i < getTargetCount(); i++) if (isCompatibleMissile(func_70301_a(i))) mask |= 1 << i;
        return mask;
    }

    public boolean isMissileLoaded() {
        return getMissileMask() != 0;
    }

    public boolean hasTarget(int slot) {
        return field_70180_af.func_187225_a(TARGETS).func_74764_b("T" + slot);
    }

    public BlockPos getTarget(int slot) {
        return hasTarget(slot) ? BlockPos.func_177969_a(field_70180_af.func_187225_a(TARGETS).func_74763_f("T" + slot)) : null;
    }

    public int getErectionProgress() {
        return field_70180_af.func_187225_a(ERECTION);
    }

    /** Ticks since the launch began; 0 while idle. */
    public int getLaunchTicks() {
        return field_70180_af.func_187225_a(LAUNCH);
    }

    public int getLaunchSlot() {
        return field_70180_af.func_187225_a(SLOT);
    }

    public float getAnimatedLaunch(float partial) {
        return getLaunchTicks() == 0 ? 0.0F : previousLaunch + (getLaunchTicks() - previousLaunch) * partial;
    }

    /** Where the missile of the rail is at the launch timer: above the erected launcher, pushed up the tube. */
    public Vec3d getLaunchPosition(int slot, float timer) {
        double side = getStrategicSystem().isTactical() ? (slot == 1 ? 0.8D : -0.8D) : 0.0D;
        double yaw = Math.toRadians(field_70177_z);
        return new Vec3d(field_70165_t + Math.cos(yaw) * side, field_70163_u + field_70131_O + getStrategicSystem().launchTravel(timer),
                field_70161_v + Math.sin(yaw) * side);
    }

    /** The cold ejection cloud rises from the foot of the tube. */
    public Vec3d getEjectionCloudPosition() {
        return getLaunchPosition(getLaunchSlot(), 0.0F).func_72441_c(0.0D, -field_70131_O, 0.0D);
    }

    public boolean canOperate(EntityPlayer player) {
        return canManage(player) && !isCrewBlocked();
    }

    private void tell(EntityPlayer player, String key) {
        if (player != null) player.func_146105_b(new TextComponentTranslation(key), true);
    }

    private void setTarget(int slot, BlockPos pos) {
        NBTTagCompound targets = field_70180_af.func_187225_a(TARGETS).func_74737_b();
        targets.func_74772_a("T" + slot, pos.func_177986_g());
        field_70180_af.func_187227_b(TARGETS, targets);
    }

    /** Why the position cannot be a target of this launcher, or "" when it can. */
    private String targetError(int slot, BlockPos pos) {
        if (slot < 0 || slot >= getTargetCount()) return "silo.error.target";
        if (pos.func_177956_o() < 0 || pos.func_177956_o() > 255 || !field_70170_p.func_175723_af().func_177746_a(pos)) return "silo.error.range";
        double range = Math.hypot(pos.func_177958_n() + 0.5D - field_70165_t, pos.func_177952_p() + 0.5D - field_70161_v);
        return range < getStrategicSystem().getMinimumRange() || range > getStrategicSystem().getMaximumRange() ? "silo.error.range" : "";
    }

    /** Sets the rail's target; refused while that rail is launching or outside the system's range. */
    public boolean programTarget(EntityPlayerMP player, int slot, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        String error = !canOperate(player) || getLaunchTicks() > 0 && getLaunchSlot() == slot ? "silo.error.busy" : targetError(slot, pos);
        if (!error.isEmpty()) {
            tell(player, error);
            return false;
        }
        setTarget(slot, pos);
        tell(player, "silo.state.target_set");
        return true;
    }

    /** Reads the target saved on the designator in the player's hand, while the player keeps this panel open. */
    public void importTarget(EntityPlayerMP player, int slot, ContainerLegacyEntity window) {
        if (!canOperate(player) || !(field_70170_p instanceof WorldServer)) return;
        ItemStack designator = player.func_184614_ca().func_77946_l();
        if (!DesignatorCompat.resolveSavedTarget((WorldServer) field_70170_p, designator, Double.NaN,
                () -> !field_70128_L && player.field_71070_bA == window,
                point -> programTarget(player, slot, (int) Math.floor(point.field_72450_a), (int) point.field_72448_b, (int) Math.floor(point.field_72449_c))))
            tell(player, "silo.error.target");
    }

    /** The first loaded rail with a target, or -1. */
    private int readySlot() {
        for (int i = 0; i < getTargetCount(); i++) if (isCompatibleMissile(func_70301_a(i)) && hasTarget(i)) return i;
        return -1;
    }

    /** Starts the launch of the rail: the launcher must stand erected and idle, the rail loaded and targeted. */
    private boolean begin(int slot, PlanningCommand command) {
        if (field_70128_L || getLaunchTicks() > 0 || !isDeployed() || getErectionProgress() < 100 || slot < 0
                || !isCompatibleMissile(func_70301_a(slot)) || !hasTarget(slot)
                || !getStrategicSystem().isAvailable() || !MissileChunkLoader.hasCapacity(field_70170_p)) return false;
        field_70180_af.func_187227_b(SLOT, slot);
        field_70180_af.func_187227_b(LAUNCH, 1);
        operationId = command == null ? null : command.operation;
        stepId = command == null ? null : command.step;
        return true;
    }

    /** A detonator linked to this launcher fires its first ready rail. */
    public boolean beginLaunchFromDetonator(EntityPlayerMP player) {
        return canOperate(player) && begin(readySlot(), null);
    }

    /** A cancelled operation stops its launch while the missile is still on the launcher. */
    public void revokePlanning(UUID operation) {
        if (operation.equals(operationId) && getLaunchTicks() > 0) {
            field_70180_af.func_187227_b(LAUNCH, 0);
            operationId = stepId = null;
        }
    }

    /** PREPARE deploys the launcher with the target on the rail; LAUNCH fires it once erected. */
    public boolean planningOrder(PlanningCommand command, AttackOperation.Action action, BlockPos pos, int slot) {
        if (!command.owns(this) || pos == null || action != AttackOperation.Action.PREPARE && action != AttackOperation.Action.LAUNCH) return false;
        int rail = slot >= 0 ? slot : Math.max(0, readySlot());
        if (!targetError(rail, pos).isEmpty() || getLaunchTicks() > 0 && getLaunchSlot() == rail) return false;
        setTarget(rail, pos);
        if (action == AttackOperation.Action.PREPARE) {
            if (Math.abs(getDriveSpeed()) >= 0.01D || func_184207_aI()) return false;
            setDeployed(true);
            return true;
        }
        return begin(rail, command);
    }

    @Override
    public void func_70071_h_() {
        previousLaunch = getLaunchTicks();
        super.func_70071_h_();
    }

    @Override
    protected void serverTick(WarTechEntityProfile profile) {
        super.serverTick(profile);
        field_70180_af.func_187227_b(MASK, getMissileMask());
        // Deployed, the launcher erects two points a tick; stowed, it lowers again.
        field_70180_af.func_187227_b(ERECTION, Math.max(0, Math.min(100, getErectionProgress() + (isDeployed() ? 2 : -2))));
        int ticks = getLaunchTicks();
        if (ticks == 0) return;
        int slot = getLaunchSlot();
        StrategicSystemProfile system = getStrategicSystem();
        if (!isDeployed() || getErectionProgress() < 100 || !isCompatibleMissile(func_70301_a(slot)) || !hasTarget(slot)) {
            field_70180_af.func_187227_b(LAUNCH, 0);
            return;
        }
        if (ticks == system.getIgnitionTick()) playLegacySound("wartecmod:weapon.ballisticmissiletakeoff", SoundEvents.field_187539_bB, 12.0F, 0.6F);
        if (ticks < system.getSeparationTick()) {
            field_70180_af.func_187227_b(LAUNCH, ticks + 1);
            return;
        }
        BlockPos target = getTarget(slot);
        Vec3d origin = getLaunchPosition(slot, ticks);
        EntityStrategicMissile missile = new EntityStrategicMissile(field_70170_p);
        missile.configureBoost(system, target.func_177958_n() + 0.5D, target.func_177956_o(), target.func_177952_p() + 0.5D, getOwnerUuid(), getOwnerTeam());
        missile.configureTelLaunch(this, slot, origin);
        missile.func_70012_b(origin.field_72450_a, origin.field_72448_b, origin.field_72449_c, field_70177_z, -90.0F);
        PlanningHooks.stamp(missile, operationId, stepId);
        field_70180_af.func_187227_b(LAUNCH, 0);
        operationId = stepId = null;
        if (!MissileChunkLoader.spawnFlight(missile)) return;
        func_70298_a(slot, 1);
        NBTTagCompound targets = field_70180_af.func_187225_a(TARGETS).func_74737_b();
        targets.func_82580_o("T" + slot);
        field_70180_af.func_187227_b(TARGETS, targets);
    }

    /**
     * Right click: a detonator links this launcher (TelChainDetonator), a compatible missile loads
     * onto the first empty rail, a battery goes to the battery slot; anything else opens the
     * target panel (GUI 86) for a manager.
     */
    @Override
    public boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        ItemStack held = player.func_184586_b(hand);
        if (field_70170_p.field_72995_K) return true;
        if (UavChainDetonator.isDetonator(held)) {
            TelChainDetonator.bind(player, held, this);
            return true;
        }
        if (!isCompatibleMissile(held)) {
            if (!super.func_184230_a(player, hand) && canOperate(player))
                player.openGui(WarTechReforged.instance, 86, field_70170_p, func_145782_y(), 0, 0);
            return true;
        }
        if (!canOperate(player)) return true;
        for (int i = 0; i < getTargetCount(); i++)
            if (func_70301_a(i).func_190926_b()) {
                func_70299_a(i, held.func_77979_a(1));
                return true;
            }
        return true;
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        tag.func_74768_a("Erection", getErectionProgress());
        tag.func_74768_a("Launch", getLaunchTicks());
        tag.func_74768_a("LaunchSlot", getLaunchSlot());
        tag.func_74782_a("Targets", field_70180_af.func_187225_a(TARGETS));
        if (operationId != null && stepId != null) {
            tag.func_186854_a("Operation", operationId);
            tag.func_186854_a("Step", stepId);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        field_70180_af.func_187227_b(ERECTION, tag.func_74762_e("Erection"));
        field_70180_af.func_187227_b(LAUNCH, tag.func_74762_e("Launch"));
        field_70180_af.func_187227_b(SLOT, tag.func_74762_e("LaunchSlot"));
        field_70180_af.func_187227_b(TARGETS, tag.func_74775_l("Targets"));
        operationId = tag.func_186855_b("Operation") ? tag.func_186857_a("Operation") : null;
        stepId = tag.func_186855_b("Step") ? tag.func_186857_a("Step") : null;
    }
}
