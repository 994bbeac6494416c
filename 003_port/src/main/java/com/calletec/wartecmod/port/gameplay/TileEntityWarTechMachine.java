/*
 * One tile class serves several machine blocks, and each call picks its behaviour from the block's
 * registry path or, for ballistic launchers, from the block implementing IBomb. Every server tick
 * charges from the battery slot, refreshes the crew flag, then runs the radar sweep, the relay
 * power draw and siren alarm, and the SAM state machine, as the block type calls for. The
 * previous* fields are copied first on both sides so the client can interpolate. SAM sites reserve
 * targets in MissileTrackingService under key(), and they release a reservation when they drop the
 * target or the tile is removed. Launchers fire the missile in slot 0 through launch(), started
 * either by a detonator or by planning.
 */
package com.calletec.wartecmod.port.gameplay;

import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.garrison.CrewRequirement;
import com.calletec.wartecmod.port.entity.LegacyEntityFactory;
import com.calletec.wartecmod.port.entity.LegacySamGeometry;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.integration.HbmPoweredTileEntity;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.OwnershipAccess;
import com.calletec.wartecmod.port.integration.VlsInterceptorGuidance;
import com.calletec.wartecmod.port.integration.WeaponBalance;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningHooks;
import com.hbm.api.energymk2.IBatteryItem;
import com.hbm.interfaces.IBomb;

import java.util.Locale;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ITickable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

/**
 * The tile of every legacy machine block; what it does follows its block's name: Patriot and
 * S-400 launchers (animated SAM sites that deploy, traverse and fire interceptors at radar
 * contacts), strategic radars, air-raid siren relays, communication masts, and the ballistic,
 * Geran and tube launchers (fired by detonator or planning at a designator's target).
 * Slots 0-3 are launch cells (slot 1 holds a launcher's designator), slot 4 the battery.
 */
public class TileEntityWarTechMachine extends HbmPoweredTileEntity implements IInventory, ITickable {
    /**
     * Slots below this index are the four launch cells, so the value also serves as the cell count
     * in loops.
     */
    public static final int BATTERY = 4;
    private final NonNullList<ItemStack> stores = NonNullList.func_191197_a(5, ItemStack.field_190927_a);
    /**
     * samEnabled is the deploy order and samAutoFire starts as true on new tiles. alarm holds the
     * siren's last state, and crewMissing holds the result of the last crew check on the server.
     */
    private boolean samEnabled, samAutoFire = true, alarm, crewMissing;
    /**
     * deployment runs from 0 to 100 and cap from 0 to 10. channel is the launch cell in use, and
     * targetId is the reserved entity; both are -1 when unset.
     */
    private int deployment, previousDeployment, cap, previousCap, channel = -1, cooldown, targetId = -1;
    private float yaw, previousYaw;

    /**
     * Returns the lowercased registry path of this tile's block, or "" when there is no block or
     * no name; with "" every name-based test below is false.
     */
    public String getLegacyMachineName() {
        return func_145838_q() == null || func_145838_q().getRegistryName() == null ? ""
                : func_145838_q().getRegistryName().func_110623_a().toLowerCase(Locale.ROOT);
    }

    public boolean isAnimatedSam() { return getLegacyMachineName().contains("patriotlauncher") || getLegacyMachineName().contains("s400launcher"); }
    /**
     * All these tests are substring checks, so any name containing "radar" counts as a strategic
     * radar, whatever else it also matches.
     */
    public boolean isStrategicRadar() { return getLegacyMachineName().contains("radar"); }
    public boolean isAirRaidRelay() { return getLegacyMachineName().contains("airraidsirenrelay"); }
    public boolean isCommunicationRelay() { return getLegacyMachineName().contains("communicationmast"); }
    public boolean isBallisticLauncher() { return func_145838_q() instanceof IBomb; }
    public boolean isGeranLauncher() { return getLegacyMachineName().contains("geran"); }
    public boolean isLaunchTube() { return getLegacyMachineName().contains("launchtube") || getLegacyMachineName().contains("vls"); }

    private boolean isLauncher() {
        return isBallisticLauncher() || isGeranLauncher() || isLaunchTube();
    }

    @Override
    public long getMaxPower() {
        // Storage depends on the role: 1,000,000 for a SAM, 500,000 for a radar and 100,000 for
        // anything else. SAM is checked first if a name matches both.
        return isAnimatedSam() ? 1_000_000L : isStrategicRadar() ? 500_000L : 100_000L;
    }

    /** The power one launch costs: 50,000 for an interceptor, 75,000 for a strike missile. */
    public long getCommandLaunchPower(boolean defense) {
        return defense ? 50_000L : 75_000L;
    }

    // ---- SAM ----

    public boolean isSamEnabled() { return samEnabled; }
    public boolean isSamAutoFire() { return samAutoFire; }
    public int getSamChannel() { return channel; }
    /**
     * Interpolates by the render fraction and scales the result to 0-1. For example, previous 40,
     * current 41 and partial 0.5 give 0.405.
     */
    public float getSamDeployment(float partial) { return (previousDeployment + (deployment - previousDeployment) * partial) / 100.0F; }
    /**
     * The yaw change is wrapped before interpolation, so the blend follows the wrapped difference
     * rather than the raw one.
     */
    public float getSamYaw(float partial) { return previousYaw + LegacySamGeometry.wrap(yaw - previousYaw) * partial; }
    /**
     * The cap runs from 0 to 10, so dividing by 10 gives how far open it is, from 0 to 1.
     */
    public float getSamCap(float partial) { return (previousCap + (cap - previousCap) * partial) / 10.0F; }

    /** S-400 sites fire tier-3 interceptors, Patriot sites tier 2; other machines none. */
    public int getCommandDefenseTier() {
        // A SAM whose name contains "s400" gets tier 3, and any other SAM (Patriot) gets tier 2.
        return !isAnimatedSam() ? 0 : getLegacyMachineName().contains("s400") ? 3 : 2;
    }

    public int getSamAmmoCount() {
        int count = 0;
        // Counts cells 0-3 that hold a matching interceptor, one per cell whatever the stack size,
        // so the result is at most 4.
        for (int i = 0; i < BATTERY; i++) if (interceptor(stores.get(i))) count++;
        return count;
    }

    public int getSamNetworkRadars() {
        // Returns the number of this team's linked radars near the block centre, or 0 when the
        // tile has no world.
        return field_145850_b == null ? 0 : MissileTrackingService.linkedRadarCount(field_145850_b, field_174879_c.func_177958_n() + 0.5D,
                field_174879_c.func_177956_o(), field_174879_c.func_177952_p() + 0.5D, getOwnerTeam());
    }

    private boolean interceptor(ItemStack stack) {
        // Tier 2 and tier 3 sites both take ANTI_AIR_TIER_2 items; only a tier below 2, as on a
        // non-SAM machine, asks for TIER_1.
        return stack.func_77973_b() instanceof MissileItem && ((MissileItem) stack.func_77973_b()).getProfile()
                == (getCommandDefenseTier() >= 2 ? MissileProfile.ANTI_AIR_TIER_2 : MissileProfile.ANTI_AIR_TIER_1);
    }

    // ---- radar and relays ----

    public boolean isRadarOperational() { return isStrategicRadar() && getPower() >= 100L; }
    /**
     * A relay is online with any stored power, whereas a radar needs 100, which is one tick of its
     * draw.
     */
    public boolean isRelayOnline() { return getPower() > 0L; }
    public boolean isAlarmActive() { return alarm; }
    /**
     * A strategic radar reaches 900 blocks; every other machine reports 0.
     */
    public int getCommandRadarRange() { return isStrategicRadar() ? 900 : 0; }

    /** Radars are listed by a negative id made from the position, so they never meet an entity id. */
    private int radarId() {
        // The hash is masked to 0..2^31-1, so the id runs from -1 down to -2^31 and is always
        // negative.
        return -1 - (field_174879_c.hashCode() & 0x7FFFFFFF);
    }

    /** The crew cannot work a machine without power, nor without the crew the server found missing. */
    public boolean isCrewBlocked() {
        // crewMissing is refreshed every server tick, so this result can lag one tick behind the
        // actual crew.
        return getPower() <= 0L || crewMissing;
    }

    public NBTTagCompound commandDefenseTelemetry() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("Enabled", samAutoFire);
        // Enabled reports the auto-fire switch, while Deployed needs both the deploy order and a
        // full deployment of 100.
        tag.func_74757_a("Deployed", samEnabled && deployment >= 100);
        tag.func_74772_a("Key", key());
        tag.func_74768_a("Cooldown", cooldown);
        tag.func_74768_a("Delay", 30);
        tag.func_74772_a("Power", getPower());
        return tag;
    }

    private long key() {
        // The high 32 bits are a fixed constant and the low 32 bits hold the position hash, which
        // is the identity this site uses to reserve targets.
        return 0x54494C4500000000L | (field_174879_c.hashCode() & 0xFFFFFFFFL);
    }

    /** Panel buttons: 0 deploys or stows a SAM site, 1 switches its auto-fire; both need the crew. */
    public boolean handleLegacyGuiAction(int action, EntityPlayer player) {
        // The action is refused on the client, for non-SAM machines, for players who fail the
        // usability check below (distance and ownership), and when CrewRequirement rejects the
        // player. These checks run before any toggle, so a refusal changes nothing.
        if (field_145850_b.field_72995_K || !isAnimatedSam() || !func_70300_a(player) || !CrewRequirement.require(this, player)) return false;
        if (action == 0) samEnabled = !samEnabled;
        else if (action == 1) samAutoFire = !samAutoFire;
        else return false;
        notifyStateChanged();
        return true;
    }

    @Override
    public void func_73660_a() {
        // Last tick's values are copied on both sides before anything changes, so render
        // interpolation always spans exactly one tick.
        previousDeployment = deployment;
        previousYaw = yaw;
        previousCap = cap;
        if (field_145850_b.field_72995_K) return;
        charge();
        // The flag is stale when it equals availability. For example, missing=true while the crew
        // is available flips it to false and sends a notification.
        if (crewMissing == CrewRequirement.available(this)) {
            crewMissing = !crewMissing;
            notifyStateChanged();
        }
        // The origin is the block centre, one block above the base; it is used for sensing, aiming
        // and the shot geometry.
        Vec3d origin = new Vec3d(field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 1.0D, field_174879_c.func_177952_p() + 0.5D);
        if (isStrategicRadar()) {
            if (isRadarOperational()) {
                // An operational radar burns 100 per tick and pushes a sweep every 10 world ticks
                // from 4 blocks above the origin. Below 100 power it is removed from tracking on
                // every tick.
                consumePower(100L);
                if (field_145850_b.func_82737_E() % 10 == 0)
                    MissileTrackingService.updateRadarSweep(field_145850_b, radarId(), origin.field_72450_a, origin.field_72448_b + 4.0D,
                            origin.field_72449_c, getCommandRadarRange(), 700.0D, 32, getOwnerTeam(), 2);
            } else MissileTrackingService.removeRadar(field_145850_b, radarId());
        }
        if (isAirRaidRelay() || isCommunicationRelay()) {
            // Both kinds of relay draw 5 per tick while online, but only the siren relay checks
            // for threats.
            if (isRelayOnline()) consumePower(5L);
            // The siren sounds while a hostile threat the team's radars hold is within 600 blocks.
            boolean threatened = isAirRaidRelay() && isRelayOnline() && MissileTrackingService.findTrackingThreat(field_145850_b,
                    origin, 4, 600, key(), getOwnerTeam(), -1, false) != null;
            if (threatened != alarm) {
                alarm = threatened;
                // Neighbours are notified of the change so the blocks around the relay see the new
                // alarm state.
                field_145850_b.func_175685_c(field_174879_c, func_145838_q(), false);
                notifyStateChanged();
            }
        }
        // The SAM logic runs last, after power and crew have been updated for this tick.
        if (isAnimatedSam()) samTick(origin);
    }

    private void charge() {
        ItemStack stack = stores.get(BATTERY);
        if (stack.func_77973_b() instanceof IBatteryItem) {
            IBatteryItem battery = (IBatteryItem) stack.func_77973_b();
            // At most the smallest of three amounts moves: the battery's charge, its discharge
            // rate and the free capacity. For example, a charge of 40,000, a rate of 10,000 and
            // 95,000 of 100,000 stored moves 5,000.
            long amount = Math.min(Math.min(battery.getCharge(stack), battery.getDischargeRate(stack)), getMaxPower() - getPower());
            if (amount > 0) {
                battery.dischargeBattery(stack, amount);
                setPower(getPower() + amount);
            }
        }
    }

    /**
     * Deploys over 100 ticks, then with auto-fire on takes the nearest reachable threat, turns
     * onto it, opens a cell's cap over 10 ticks and fires one interceptor.
     */
    private void samTick(Vec3d origin) {
        // Any SAM whose name lacks "s400" counts as a Patriot, and this choice selects the
        // launcher geometry for the shot.
        boolean patriot = !getLegacyMachineName().contains("s400");
        // The cooldown counts down every tick, even while the site is idle or stowed.
        if (cooldown > 0) cooldown--;
        // Deployment moves one step per tick toward 100 when enabled or toward 0 when stowed, so a
        // full deploy or stow takes 100 ticks.
        deployment = Math.max(0, Math.min(100, deployment + (samEnabled ? 1 : -1)));
        int tier = getCommandDefenseTier(), range = (int) WeaponBalance.interceptorRange(tier);
        Entity target = targetId < 0 ? null : field_145850_b.func_73045_a(targetId);
        // Firing requires full deployment, auto-fire, 50,000 power for one interceptor, and an
        // interceptor in some cell.
        boolean ready = samEnabled && deployment >= 100 && samAutoFire && hasPower(getCommandLaunchPower(true)) && getSamAmmoCount() > 0;
        // A held target is dropped, and its reservation released, when firing is no longer
        // possible, the entity is dead, or holdReservation reports that this key no longer holds
        // it.
        if (target != null && (!ready || target.field_70128_L || !MissileTrackingService.holdReservation(field_145850_b, targetId, key()))) {
            MissileTrackingService.releaseReservation(field_145850_b, targetId, key());
            target = null;
        }
        if (target == null) {
            targetId = -1;
            // With no target the cap closes one step per tick, and the chosen cell is forgotten
            // once the cap is shut.
            cap = Math.max(0, cap - 1);
            if (cap == 0) channel = -1;
            if (!ready || cooldown > 0) return;
            target = MissileTrackingService.findLaunchThreat(field_145850_b, origin, tier, range, key(), getOwnerTeam(), true, 30,
                    e -> MissileTrackingService.canInterceptorEngage(e, tier, range));
            // If tryReserve fails because another site holds the target, this site simply searches
            // again on the next tick.
            if (target == null || !MissileTrackingService.tryReserve(field_145850_b, target.func_145782_y(), key())) return;
            targetId = target.func_145782_y();
        }
        yaw = LegacySamGeometry.approach(yaw, LegacySamGeometry.desiredYaw(target.func_174791_d(), origin), 4.0F);
        // The turn steps toward the target's bearing, and firing waits until the wrapped error is
        // within 1.
        if (Math.abs(LegacySamGeometry.wrap(yaw - LegacySamGeometry.desiredYaw(target.func_174791_d(), origin))) > 1.0F) return;
        // A cell that has been emptied since the last tick is dropped, then the lowest-numbered
        // cell holding an interceptor is chosen.
        if (channel >= 0 && !interceptor(stores.get(channel))) channel = -1;
        if (channel < 0) for (int i = 0; i < BATTERY && channel < 0; i++) if (interceptor(stores.get(i))) channel = i;
        // The cap opens one step per tick, so from a closed cap the shot comes on the 11th tick
        // after the aim settles.
        if (cap < 10) {
            cap++;
            return;
        }
        LegacySamGeometry.Shot shot = LegacySamGeometry.shot(patriot, 1.0F, yaw, channel, origin);
        EntityWarTechMissile missile = LegacyEntityFactory.missile(field_145850_b, tier >= 2 ? MissileProfile.ANTI_AIR_TIER_2 : MissileProfile.ANTI_AIR_TIER_1);
        missile.func_70107_b(shot.origin.field_72450_a, shot.origin.field_72448_b, shot.origin.field_72449_c);
        missile.setOwnerIdentity(null, getOwnerTeam());
        // The visual tier is capped at 2, so a tier-3 site uses the tier-2 model.
        missile.setVisual("missile/anti_air_tier_" + Math.min(2, tier), 0);
        missile.configureModernVisual(shot.scale, true, shot.direction, shot.scale[1]);
        // A malfunctioning missile still flies, but its target is released and deferred below
        // instead of confirmed.
        boolean malfunction = VlsInterceptorGuidance.configureMobileLaunch(missile, target, tier, false);
        // The starting velocity comes from a zero base and the shot direction scaled by 1.5.
        Vec3d velocity = LegacySamGeometry.departureVelocity(Vec3d.field_186680_a, shot.direction.func_186678_a(1.5D));
        missile.field_70159_w = velocity.field_72450_a;
        missile.field_70181_x = velocity.field_72448_b;
        missile.field_70179_y = velocity.field_72449_c;
        // If the spawn is refused, nothing is spent and the reservation is kept, so the same
        // target is tried again on the next tick.
        if (!MissileChunkLoader.spawnFlight(missile)) return;
        if (malfunction) {
            MissileTrackingService.releaseReservation(field_145850_b, targetId, key());
            MissileTrackingService.deferTarget(field_145850_b, targetId);
        } else MissileTrackingService.confirmReservation(field_145850_b, targetId, key(), missile.func_145782_y());
        // Ammo and power are taken only after a successful spawn. targetId is then cleared, its
        // reservation already having been confirmed or released above, and a 40-tick cooldown
        // starts.
        stores.get(channel).func_190918_g(1);
        consumePower(getCommandLaunchPower(true));
        targetId = -1;
        cooldown = 40;
        notifyStateChanged();
    }

    // ---- launchers ----

    /** A detonator fires the launcher at its designator's target; false when it cannot. */
    public boolean launchFromDetonator(EntityPlayer player) {
        // The designator in slot 1 supplies the target; with no target, nothing is fired.
        BlockPos target = DesignatorCompat.getTarget(field_145850_b, player, stores.get(1));
        return target != null && launch(target, null) != null;
    }

    public boolean planningLaunch(PlanningCommand command, BlockPos target) {
        return launch(target, command) != null;
    }

    /** Fires the missile in slot 0 at the target; null when the launcher is unloaded, unpowered or out of flight slots. */
    private EntityWarTechMissile launch(BlockPos target, PlanningCommand command) {
        ItemStack stack = stores.get(0);
        // Nothing is fired on the client, by a non-launcher, without a missile item in slot 0, or
        // with less than 75,000 power.
        if (field_145850_b.field_72995_K || !isLauncher() || !(stack.func_77973_b() instanceof MissileItem)
                || !hasPower(getCommandLaunchPower(false))) return null;
        EntityWarTechMissile missile = LegacyEntityFactory.missile(field_145850_b, ((MissileItem) stack.func_77973_b()).getProfile());
        // The missile spawns 1.5 blocks above the block's base, over its centre.
        missile.func_70107_b(field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 1.5D, field_174879_c.func_177952_p() + 0.5D);
        missile.setOwnerIdentity(null, getOwnerTeam());
        missile.setVisual("missile/" + missile.getMissileProfile().getIntentPath(), ((MissileItem) stack.func_77973_b()).getVariant(stack));
        missile.configureLegacyGroundLaunch(target.func_177958_n(), target.func_177956_o(), target.func_177952_p());
        // The missile starts with an upward speed of 1 block per tick.
        missile.field_70181_x = 1.0D;
        // Planning data is stamped before the spawn, so the entity carries it from its first tick.
        if (command != null) PlanningHooks.stamp(missile, command.operation, command.step);
        // A refused spawn leaves the missile item and the power untouched.
        if (!MissileChunkLoader.spawnFlight(missile)) return null;
        PlanningHooks.emitted(missile);
        stack.func_190918_g(1);
        consumePower(getCommandLaunchPower(false));
        notifyStateChanged();
        return missile;
    }

    @Override
    public void func_145843_s() {
        // Only the server unregisters the radar and releases a held reservation, which frees the
        // target for other sites.
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            MissileTrackingService.removeRadar(field_145850_b, radarId());
            if (targetId >= 0) MissileTrackingService.releaseReservation(field_145850_b, targetId, key());
        }
        super.func_145843_s();
    }

    // ---- inventory ----

    @Override public int func_70302_i_() { return stores.size(); }
    @Override public boolean func_191420_l() { for (ItemStack s : stores) if (!s.func_190926_b()) return false; return true; }
    @Override public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < stores.size() ? stores.get(slot) : ItemStack.field_190927_a; }
    /**
     * Only this removal path marks the tile as changed.
     */
    @Override public ItemStack func_70298_a(int slot, int count) { ItemStack s = ItemStackHelper.func_188382_a(stores, slot, count); func_70296_d(); return s; }
    @Override public ItemStack func_70304_b(int slot) { return ItemStackHelper.func_188383_a(stores, slot); }
    @Override public void func_70299_a(int slot, ItemStack stack) { if (slot >= 0 && slot < stores.size()) stores.set(slot, stack); func_70296_d(); }
    @Override public int func_70297_j_() { return 64; }
    @Override public boolean func_70300_a(EntityPlayer player) {
        // The player must be at this tile's position within a squared distance of 64, and
        // OwnershipAccess must allow use for the owner team.
        return field_145850_b.func_175625_s(field_174879_c) == this && player.func_174831_c(field_174879_c) <= 64.0D
                && OwnershipAccess.mayUse(player, null, getOwnerTeam());
    }
    @Override public void func_174889_b(EntityPlayer player) { }
    @Override public void func_174886_c(EntityPlayer player) { }
    @Override public boolean func_94041_b(int slot, ItemStack stack) {
        // The battery slot accepts only batteries. A SAM takes only matching interceptors in its
        // cells. A launcher takes any missile in slot 0 and a designator in slot 1, and nothing in
        // slots 2-3.
        if (slot == BATTERY) return stack.func_77973_b() instanceof IBatteryItem;
        if (isAnimatedSam()) return interceptor(stack);
        return slot == 0 ? stack.func_77973_b() instanceof MissileItem : slot == 1 && DesignatorCompat.isDesignator(stack);
    }
    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) { }
    @Override public int func_174890_g() { return 0; }
    @Override public void func_174888_l() { stores.clear(); }
    /**
     * The window title key is built from the block name.
     */
    @Override public String func_70005_c_() { return "tile." + getLegacyMachineName() + ".name"; }

    // ---- save ----

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        // Cap, channel, targetId and alarm are not saved, so after a load the cap starts closed
        // and a SAM site has to reacquire its target.
        super.func_189515_b(tag);
        ItemStackHelper.func_191282_a(tag, stores);
        tag.func_74757_a("SamEnabled", samEnabled);
        tag.func_74757_a("SamAutoFire", samAutoFire);
        tag.func_74768_a("Deployment", deployment);
        tag.func_74776_a("Yaw", yaw);
        tag.func_74768_a("Cooldown", cooldown);
        tag.func_74757_a("CrewMissing", crewMissing);
        return tag;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        // The list is cleared first, so any slot absent from the tag ends up empty.
        stores.clear();
        ItemStackHelper.func_191283_b(tag, stores);
        samEnabled = tag.func_74767_n("SamEnabled");
        // A missing key gives true, which matches the field's default for new tiles.
        samAutoFire = !tag.func_74764_b("SamAutoFire") || tag.func_74767_n("SamAutoFire");
        // Values are clamped and also copied into the previous* fields, so the first rendered
        // frame does not interpolate from zero.
        deployment = previousDeployment = Math.max(0, Math.min(100, tag.func_74762_e("Deployment")));
        yaw = previousYaw = LegacySamGeometry.wrap(tag.func_74760_g("Yaw"));
        cooldown = tag.func_74762_e("Cooldown");
        crewMissing = tag.func_74767_n("CrewMissing");
    }
}
