/*
 * Holds the state every war machine shares, most of it in synced data parameters so clients and
 * screens can read it: profile, health, power, the legacy state word, fire mode, several flags,
 * team and visual. The server tick checks an optional flight lifetime, refreshes the crew flag
 * from CrewRequirement and then calls serverTick, which subclasses override. Damage, repair and
 * removal all work on the same health value, and removal notifies PlanningEvents once. The
 * guidance target fields are protected so subclasses write them directly. A one-slot battery
 * inventory implements IInventory for subclasses to widen, and the save pair at the end writes and
 * reads all of this back.
 */
package com.calletec.wartecmod.port.entity;

import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.garrison.CrewRequirement;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;
import com.calletec.wartecmod.port.planning.PlanningEvents;
import com.hbm.api.energymk2.IBatteryItem;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.NonNullList;
import net.minecraft.world.World;

/**
 * Every war machine: an owned, damageable entity with a profile, a power store, the legacy
 * state words its screens read, and a small inventory (the battery slot here; vehicles widen
 * it). The server tick is handed to serverTick; a flight lifetime ends the entity when spent.
 */
public abstract class EntityWarTechBase extends Entity implements net.minecraft.inventory.IInventory {
    /**
     * Stores the ordinal of WarTechEntityProfile; getProfile turns it back into the enum.
     */
    private static final DataParameter<Integer> PROFILE = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187192_b);
    private static final DataParameter<Float> HEALTH = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187193_c);
    private static final DataParameter<Integer> POWER = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> STATE = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> FIRE_MODE = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> DEPLOYED = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> OPERATIONAL = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> ENABLED = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> ARMED = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187198_h);
    private static final DataParameter<String> TEAM = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187194_d);
    private static final DataParameter<String> VISUAL = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187194_d);
    private static final DataParameter<Integer> VARIANT = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> CREW_MISSING = EntityDataManager.func_187226_a(EntityWarTechBase.class, DataSerializers.field_187198_h);

    /** Slot 0 holds the battery; vehicles with more slots override the inventory members. */
    private final NonNullList<ItemStack> battery = NonNullList.func_191197_a(1, ItemStack.field_190927_a);
    private UUID ownerUuid;
    /**
     * Written by subclasses (the aircraft sets them from planning orders) and saved with the
     * entity.
     */
    protected double targetX, targetY, targetZ;
    protected boolean guidanceTarget;

    protected EntityWarTechBase(World world, WarTechEntityProfile profile) {
        super(world);
        applyProfile(profile);
    }

    @Override
    protected void func_70088_a() {
        // These defaults are registered while the superclass constructor runs. The constructor's
        // applyProfile then replaces profile, health and size. State 1 is READY in the aircraft's
        // numbering, and fire mode 1 fires automatically.
        field_70180_af.func_187214_a(PROFILE, 0);
        field_70180_af.func_187214_a(HEALTH, 1.0F);
        field_70180_af.func_187214_a(POWER, 0);
        field_70180_af.func_187214_a(STATE, 1);
        field_70180_af.func_187214_a(FIRE_MODE, 1);
        field_70180_af.func_187214_a(DEPLOYED, false);
        field_70180_af.func_187214_a(OPERATIONAL, false);
        field_70180_af.func_187214_a(ENABLED, true);
        field_70180_af.func_187214_a(ARMED, true);
        field_70180_af.func_187214_a(TEAM, "");
        field_70180_af.func_187214_a(VISUAL, "");
        field_70180_af.func_187214_a(VARIANT, 0);
        field_70180_af.func_187214_a(CREW_MISSING, false);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70170_p.field_72995_K) return;
        // A spent flight lifetime (0 = unlimited) ends the entity before it ticks again.
        if (flightLifetime() > 0 && field_70173_aa > flightLifetime()) {
            func_70106_y();
            return;
        }
        // Refreshed every server tick before serverTick runs, so isCrewBlocked sees the current
        // result on both sides through the synced flag.
        field_70180_af.func_187227_b(CREW_MISSING, !CrewRequirement.available(this));
        serverTick(getProfile());
    }

    /** The server half of a tick; the base has nothing to do. */
    protected void serverTick(WarTechEntityProfile profile) {
    }

    /** Ticks a flight may last before it ends itself; 0 means no limit. */
    protected int flightLifetime() {
        return 0;
    }

    public WarTechEntityType getEntityType() {
        return getProfile().type;
    }

    public WarTechEntityProfile getProfile() {
        // Indexes the enum directly; PROFILE is only written from ordinals, and loading checks the
        // range first.
        return WarTechEntityProfile.values()[field_70180_af.func_187225_a(PROFILE)];
    }

    /** Takes the profile with its full health and its size. */
    void applyProfile(WarTechEntityProfile profile) {
        // Health is reset to the profile's full value, so a load that calls this must apply any
        // saved health afterwards.
        field_70180_af.func_187227_b(PROFILE, profile.ordinal());
        field_70180_af.func_187227_b(HEALTH, profile.health);
        func_70105_a(profile.width, profile.height);
    }

    // ---- owner ----

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public String getOwnerTeam() {
        return field_70180_af.func_187225_a(TEAM);
    }

    public void setOwnerIdentity(UUID owner, String team) {
        ownerUuid = owner;
        field_70180_af.func_187227_b(TEAM, OwnerTeamNbt.normalize(team));
    }

    // ---- health ----

    public float getHealthValue() {
        return field_70180_af.func_187225_a(HEALTH);
    }

    public float getHealthCapacity() {
        return getProfile().health;
    }

    protected void setHealthValue(float health) {
        // Health never stores a negative value.
        field_70180_af.func_187227_b(HEALTH, Math.max(0.0F, health));
    }

    @Override
    public boolean func_70067_L() {
        return !field_70128_L;
    }

    /** Damage wears the hull down; at zero the machine is destroyed and drops what it carries. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Returns false, with no effect, on the client, for a dead entity or for non-positive
        // damage.
        if (field_70170_p.field_72995_K || field_70128_L || amount <= 0.0F) return false;
        float health = getHealthValue() - amount;
        field_70180_af.func_187227_b(HEALTH, Math.max(0.0F, health));
        if (health <= 0.0F) {
            // Loops over func_70302_i_, so subclasses with wider inventories drop every slot; each
            // non-empty slot is emptied and its items are dropped at the entity.
            for (int i = 0; i < func_70302_i_(); i++)
                if (!func_70301_a(i).func_190926_b()) func_70099_a(func_70304_b(i), 0.5F);
            func_70106_y();
        }
        return true;
    }

    /** Dead or removed for good (a chunk unloading it does neither), the machine leaves the planning inventory. */
    @Override
    public void func_70106_y() {
        // Checks the dead flag before the superclass sets it, so PlanningEvents hears of each
        // removal only once even if this is called again.
        if (!field_70128_L) PlanningEvents.removed(this);
        super.func_70106_y();
    }

    /** A garrison of the owning scope restores health up to capacity; false when refused or already whole. */
    public boolean repairByGarrison(String scope, float amount) {
        // The scope must equal "team:<team>" when a team is set, otherwise "player:<owner uuid>".
        // With neither, the expected scope is "" and is always refused, so an unowned machine
        // cannot be repaired. Example: an owner in team "red" repairs only through "team:red", not
        // through a player scope.
        if (field_70128_L || amount <= 0.0F || getHealthValue() >= getHealthCapacity()
                || scope == null || scope.isEmpty() || !scope.equals(!getOwnerTeam().isEmpty() ? "team:" + getOwnerTeam()
                : ownerUuid == null ? "" : "player:" + ownerUuid)) return false;
        // Capped at capacity: health 80, capacity 100 and amount 50 give 100.
        field_70180_af.func_187227_b(HEALTH, Math.min(getHealthCapacity(), getHealthValue() + amount));
        return true;
    }

    // ---- power and state ----

    public int getLegacyPower() {
        return field_70180_af.func_187225_a(POWER);
    }

    public void setLegacyPower(int power) {
        // Power never stores a negative value, so draining code can subtract freely.
        field_70180_af.func_187227_b(POWER, Math.max(0, power));
    }

    public boolean isDeployed() {
        return field_70180_af.func_187225_a(DEPLOYED);
    }

    public void setDeployed(boolean deployed) {
        field_70180_af.func_187227_b(DEPLOYED, deployed);
    }

    public boolean isLegacyOperational() {
        return field_70180_af.func_187225_a(OPERATIONAL);
    }

    public void setLegacyOperational(boolean operational) {
        field_70180_af.func_187227_b(OPERATIONAL, operational);
    }

    /** The system switch (radar, jammer) the panel turns on and off. */
    public boolean isLegacyEnabled() {
        return field_70180_af.func_187225_a(ENABLED);
    }

    public void setLegacyEnabled(boolean enabled) {
        field_70180_af.func_187227_b(ENABLED, enabled);
    }

    /** 0 parked, 1 ready on the ground; flights and aircraft use the higher values. */
    public int getLegacyState() {
        return field_70180_af.func_187225_a(STATE);
    }

    protected void setLegacyState(int state) {
        field_70180_af.func_187227_b(STATE, state);
    }

    /** 0 holds fire, 1 fires automatically. */
    public int getLegacyFireMode() {
        return field_70180_af.func_187225_a(FIRE_MODE);
    }

    public void setLegacyFireMode(int mode) {
        field_70180_af.func_187227_b(FIRE_MODE, mode);
    }

    /** Crew-served actions are blocked while the machine is wrecked, carried away or (as the server found) without its crew. */
    public boolean isCrewBlocked() {
        return field_70128_L || getHealthValue() <= 0.0F || func_184218_aH() || field_70180_af.func_187225_a(CREW_MISSING);
    }

    public boolean isRemoteControlled() {
        return false;
    }

    public boolean isDefenseVehicle() {
        return false;
    }

    public boolean isTor() {
        return false;
    }

    // ---- weapons ----

    public int getMissionRange() {
        return 0;
    }

    public int getDefenseEngagementRange() {
        return 0;
    }

    public int getRequiredInterceptorTier() {
        return 0;
    }

    public int getBatterySlot() {
        return 0;
    }

    /** Whether the stack is an interceptor of this launcher's tier (tier 2 and up fire the tier-2 round). */
    public boolean isRequiredInterceptor(ItemStack stack) {
        // A tier of 0, the base default, matches no stack, and only MissileItem stacks can match.
        return getRequiredInterceptorTier() > 0 && stack.func_77973_b() instanceof MissileItem
                && ((MissileItem) stack.func_77973_b()).getProfile()
                == (getRequiredInterceptorTier() >= 2 ? MissileProfile.ANTI_AIR_TIER_2 : MissileProfile.ANTI_AIR_TIER_1);
    }

    public boolean hasGuidanceTarget() {
        return guidanceTarget;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    /**
     * What the command network reads of this machine as a defender: whether it may fire (fire
     * mode on and system enabled) and whether it is deployed; subclasses add their own figures.
     */
    public NBTTagCompound commandDefenseTelemetry() {
        NBTTagCompound tag = new NBTTagCompound();
        // Reports Enabled only when fire mode is non-zero and the system switch is on.
        tag.func_74757_a("Enabled", getLegacyFireMode() != 0 && isLegacyEnabled());
        tag.func_74757_a("Deployed", isDeployed());
        return tag;
    }

    /** A button pressed on one of the machine's screens; false when not handled. */
    public boolean handleLegacyGuiAction(int action, EntityPlayer player) {
        return false;
    }

    // ---- visual ----

    public void setVisual(String model, int variant) {
        field_70180_af.func_187227_b(VISUAL, model);
        field_70180_af.func_187227_b(VARIANT, variant);
    }

    private String getVisual() {
        return field_70180_af.func_187225_a(VISUAL);
    }

    public int getVisualVariant() {
        return field_70180_af.func_187225_a(VARIANT);
    }

    public boolean isArmed() {
        return field_70180_af.func_187225_a(ARMED);
    }

    public void setArmed(boolean armed) {
        field_70180_af.func_187227_b(ARMED, armed);
    }

    // ---- inventory ----

    @Override public int func_70302_i_() { return battery.size(); }
    /**
     * Tests slot 0 only, since the base inventory has one slot.
     */
    @Override public boolean func_191420_l() { return battery.get(0).func_190926_b(); }
    @Override public ItemStack func_70301_a(int slot) { return slot == 0 ? battery.get(0) : ItemStack.field_190927_a; }
    @Override public ItemStack func_70298_a(int slot, int count) { return ItemStackHelper.func_188382_a(battery, slot, count); }
    @Override public ItemStack func_70304_b(int slot) { return ItemStackHelper.func_188383_a(battery, slot); }
    @Override public void func_70299_a(int slot, ItemStack stack) { if (slot == 0) battery.set(0, stack); }
    @Override public int func_70297_j_() { return 1; }
    @Override public void func_70296_d() { }
    /**
     * Open within 8 blocks, as 64 is the squared distance.
     */
    @Override public boolean func_70300_a(EntityPlayer player) { return !field_70128_L && player.func_70068_e(this) <= 64.0D; }
    @Override public void func_174889_b(EntityPlayer player) { }
    @Override public void func_174886_c(EntityPlayer player) { }
    /**
     * Only battery items, and only in getBatterySlot, which is 0 here.
     */
    @Override public boolean func_94041_b(int slot, ItemStack stack) { return slot == getBatterySlot() && stack.func_77973_b() instanceof IBatteryItem; }
    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) { }
    @Override public int func_174890_g() { return 0; }
    @Override public void func_174888_l() { battery.clear(); }

    // ---- save ----

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
        // An out-of-range profile keeps the one the constructor applied. A valid one resets health
        // to full, and the saved Health then overrides it if present.
        int profile = tag.func_74762_e("Profile");
        if (profile >= 0 && profile < WarTechEntityProfile.values().length) applyProfile(WarTechEntityProfile.values()[profile]);
        if (tag.func_74764_b("Health")) field_70180_af.func_187227_b(HEALTH, tag.func_74760_g("Health"));
        setLegacyPower(tag.func_74762_e("Power"));
        // A missing State reads as 0 and a missing FireMode as 0; only the inverted flags below
        // default to on.
        setLegacyState(tag.func_74762_e("State"));
        setLegacyFireMode(tag.func_74762_e("FireMode"));
        setDeployed(tag.func_74767_n("Deployed"));
        // The switch and armed flags are saved inverted, so tags without these keys load as
        // enabled and armed.
        setLegacyEnabled(!tag.func_74767_n("Disabled"));
        setArmed(!tag.func_74767_n("Unarmed"));
        setVisual(tag.func_74779_i("Visual"), tag.func_74762_e("VisualVariant"));
        // Goes through setOwnerIdentity, so the team is normalised by OwnerTeamNbt in the same way
        // as when it is set live.
        setOwnerIdentity(tag.func_186855_b("Owner") ? tag.func_186857_a("Owner") : null, tag.func_74779_i("OwnerTeam"));
        guidanceTarget = tag.func_74767_n("Guided");
        targetX = tag.func_74769_h("TargetX");
        targetY = tag.func_74769_h("TargetY");
        targetZ = tag.func_74769_h("TargetZ");
        // Replaces slot 0 with whatever the Battery tag holds.
        battery.set(0, new ItemStack(tag.func_74775_l("Battery")));
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
        // The profile is saved by ordinal, so reading it back depends on the enum keeping its
        // order.
        tag.func_74768_a("Profile", getProfile().ordinal());
        tag.func_74776_a("Health", getHealthValue());
        tag.func_74768_a("Power", getLegacyPower());
        tag.func_74768_a("State", getLegacyState());
        tag.func_74768_a("FireMode", getLegacyFireMode());
        tag.func_74757_a("Deployed", isDeployed());
        tag.func_74757_a("Disabled", !isLegacyEnabled());
        tag.func_74757_a("Unarmed", !isArmed());
        tag.func_74778_a("Visual", getVisual());
        tag.func_74768_a("VisualVariant", getVisualVariant());
        // Owner is written only when set, which matches the key check when loading.
        if (ownerUuid != null) tag.func_186854_a("Owner", ownerUuid);
        tag.func_74778_a("OwnerTeam", getOwnerTeam());
        tag.func_74757_a("Guided", guidanceTarget);
        tag.func_74780_a("TargetX", targetX);
        tag.func_74780_a("TargetY", targetY);
        tag.func_74780_a("TargetZ", targetZ);
        tag.func_74782_a("Battery", battery.get(0).func_77955_b(new NBTTagCompound()));
    }
}
