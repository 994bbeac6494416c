/*
 * Holds a war machine's 16-slot inventory, energy, armed flag, owner team and target, saves them
 * to NBT, and pushes them to clients on each change. Players act through handleUse, which can load
 * missiles, store targets, toggle arming, fire, or open the WarMachineMenu. serverTick charges
 * from redstone on every tick. Every 20 ticks, for armed machines, it also runs radar sweeps,
 * relay output switching and automatic interception. Instances register with WarTechRuntime on
 * load and unregister on removal.
 */
package com.calletec.reforged.block.entity;

import com.calletec.reforged.block.WarMachineBlock;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.item.MissileItem;
import com.calletec.reforged.item.WarToolItem;
import com.calletec.reforged.menu.WarMachineMenu;
import com.calletec.reforged.runtime.WarTechFactions;
import com.calletec.reforged.runtime.WarTechRuntime;
import com.calletec.reforged.runtime.WarTechTrackingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Persistent machine state for launchers, radar, relays and SAM sites. */
public class WarMachineBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Energy ceiling. At 10,000 per tick of steady redstone, an empty machine fills in 200 ticks.
     */
    private static final int ENERGY_CAPACITY = 2_000_000;

    /**
     * Slot 0 is the only slot handleUse and tryLaunch load or fire from, while
     * launchAutomaticInterceptor searches all sixteen.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(16, ItemStack.f_41583_);
    private int energy;
    private boolean active;
    /**
     * serverTick latches this to true whenever it sees a signal, and only setRedstonePowered
     * clears it. While it is true, tryLaunch skips the energy requirement.
     */
    private boolean redstonePowered;
    private String ownerTeam = "";
    @Nullable
    private BlockPos target;
    /**
     * Result of the last radar sweep, shown in statusLine and not written to NBT.
     */
    private int lastContacts;
    /**
     * Game time before which air defense won't fire again. It is not saved, so it is 0 after
     * loading.
     */
    private long nextAutomaticShot;

    public WarMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.MACHINE_BLOCK_ENTITY.get(), pos, state);
    }

    public WarTechCatalog.BlockDef definition() {
        // Assumes the block at this position is a WarMachineBlock, which is the block that creates
        // this entity.
        return ((WarMachineBlock) m_58900_().m_60734_()).definition();
    }

    public boolean isLauncher() {
        return definition().isLauncher();
    }

    /**
     * Checks run in a fixed order: a missile in hand loads the launcher, else a tool with a stored
     * target retargets, else m_6144_ toggles arming, else a loaded launcher fires, else the menu
     * opens. Every branch returns CONSUME.
     */
    public InteractionResult handleUse(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() instanceof MissileItem missile && isLauncher()) {
            // Slot 0 holds a single missile; a second one is refused even if it is identical.
            if (!items.get(0).m_41619_()) {
                player.m_5661_(
                    Component.m_237113_("Launcher is already loaded.").m_130940_(ChatFormatting.RED),
                    true
                );
                return InteractionResult.CONSUME;
            }
            // Stores a one-item stack built from the held one. The held stack shrinks only when
            // the ability flag f_35937_ is unset.
            items.set(0, held.m_255036_(1));
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            setChangedAndSync();
            player.m_5661_(
                Component.m_237113_("Loaded " + missile.definition().name()).m_130940_(ChatFormatting.GREEN),
                true
            );
            return InteractionResult.CONSUME;
        }

        // A null result means the item carries no stored position, so the later checks still get
        // their turn.
        BlockPos stored = WarToolItem.getTarget(held);
        if (stored != null) {
            setTarget(stored);
            player.m_5661_(
                Component.m_237113_("Launcher target: " + stored.m_123344_()).m_130940_(ChatFormatting.GREEN),
                true
            );
            return InteractionResult.CONSUME;
        }

        if (player.m_6144_()) {
            // Flips the armed flag and mirrors it into the block's ACTIVE property.
            active = !active;
            setActiveState(active);
            player.m_5661_(
                Component.m_237113_(definition().name() + (active ? " activated" : " deactivated")),
                true
            );
            setChangedAndSync();
            return InteractionResult.CONSUME;
        }

        if (isLauncher() && !items.get(0).m_41619_()) {
            tryLaunch(player);
            return InteractionResult.CONSUME;
        }

        // The screen opens only for a server-side player, yet the use is consumed on both sides.
        if (!f_58857_.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, this, f_58858_);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(definition().name());
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player) {
        return new WarMachineMenu(windowId, inventory, this);
    }

    public boolean isActive() {
        return active;
    }

    @Nullable
    public BlockPos getTarget() {
        return target;
    }

    public void toggleActive() {
        active = !active;
        setActiveState(active);
        setChangedAndSync();
    }

    /**
     * Fails with a message and consumes nothing when slot 0 is empty, no target is set, or energy
     * is below 5,000 while unpowered. A redstone-powered launcher fires even at 0 energy. Returns
     * true only after a missile entity has been added.
     */
    public boolean tryLaunch(@Nullable Player player) {
        if (!(f_58857_ instanceof ServerLevel serverLevel) || !isLauncher()) return false;
        ItemStack missileStack = items.get(0);
        if (!(missileStack.m_41720_() instanceof MissileItem missileItem)) {
            message(player, "Launcher is empty.", ChatFormatting.RED);
            return false;
        }
        if (target == null) {
            message(player, "No target selected.", ChatFormatting.RED);
            return false;
        }
        if (energy < 5000 && !redstonePowered) {
            message(player, "Insufficient energy. Supply a redstone signal to charge the launcher.", ChatFormatting.RED);
            return false;
        }
        WarTechCatalog.MissileDef profile = missileItem.definition();
        WarMissileEntity missile = new WarMissileEntity(
            ModContent.MISSILE_ENTITIES.get(profile.id()).get(),
            serverLevel,
            profile.id()
        );
        // Spawn height above the block position's Vec3 is 2.0 for ids containing "vls" and 1.3
        // otherwise.
        Vec3 launch = Vec3.m_82512_(f_58858_).m_82520_(0.0, definition().id().contains("vls") ? 2.0 : 1.3, 0.0);
        missile.m_146884_(launch);
        missile.setTarget(target);
        missile.setOwnerTeam(ownerTeam);
        // Starts straight up at the profile speed capped at 1.0: a speed of 0.6 gives 0.6, while
        // 2.5 gives 1.0.
        missile.m_20334_(0.0, Math.min(1.0, profile.speed()), 0.0);
        serverLevel.m_7967_(missile);

        missileStack.m_41774_(1);
        if (missileStack.m_41619_()) items.set(0, ItemStack.f_41583_);
        // Floored at 0, so a powered launcher holding 3,000 energy fires and ends at 0.
        energy = Math.max(0, energy - 5000);
        // Profiles of tier 3 and above play the ballistic takeoff sound.
        serverLevel.m_5594_(
            null,
            f_58858_,
            profile.tier() >= 3 ? ModContent.BALLISTIC_TAKEOFF.get() : ModContent.MISSILE_TAKEOFF.get(),
            SoundSource.BLOCKS,
            1.4F,
            0.9F
        );
        message(player, "Launched " + profile.name() + " toward " + target.m_123344_(), ChatFormatting.GREEN);
        setChangedAndSync();
        return true;
    }

    public static void serverTick(
        Level level,
        BlockPos pos,
        BlockState state,
        WarMachineBlockEntity machine
    ) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // A seen signal latches redstonePowered and adds 10,000 per tick up to ENERGY_CAPACITY.
        // Once the field is set, charging continues after the signal drops until a neighbor update
        // clears it.
        if (machine.redstonePowered || level.m_276867_(pos)) {
            machine.redstonePowered = true;
            machine.energy = Math.min(ENERGY_CAPACITY, machine.energy + 10_000);
        }

        long time = level.m_46467_();
        // Everything below runs only on game times divisible by 20.
        if (time % 20L != 0L) return;
        WarTechCatalog.BlockDef definition = machine.definition();
        // Scan radius by kind is 1,200 for radar, 600 for relay and 150 for air_defense. Any other
        // kind gets 0 and never sweeps.
        int scanRange = definition.kind().equals("radar") ? 1_200 : definition.kind().equals("relay") ? 600 : definition.kind().equals("air_defense") ? 150 : 0;
        // A sweep needs arming, a positive range and any energy; even 1 energy allows a sweep,
        // which then drops it to 0.
        if (machine.active && scanRange > 0 && machine.energy > 0) {
            List<Entity> threats = new ArrayList<>();
            AABB scanArea = new AABB(pos).m_82400_(scanRange);
            // Threats are live missiles plus live, non-wrecked aircraft whose owner team differs
            // according to WarTechFactions.same.
            threats.addAll(level.m_6443_(WarMissileEntity.class, scanArea, missile -> missile.m_6084_() && !sameTeam(machine.ownerTeam, missile.getOwnerTeam())));
            threats.addAll(level.m_6443_(WarVehicleEntity.class, scanArea, vehicle -> vehicle.m_6084_() && vehicle.definition().isAircraft() && !vehicle.isWreck() && !sameTeam(machine.ownerTeam, vehicle.getOwnerTeam())));
            // Tracking tier is 5 for the strategic early warning radar, 3 for other radars and 2
            // otherwise.
            int tier = definition.id().equals("strategic_early_warning_radar") ? 5 : definition.kind().equals("radar") ? 3 : 2;
            // The sweep id is -Math.abs of the position hash, which is never positive, even for
            // Integer.MIN_VALUE.
            machine.lastContacts = WarTechTrackingService.radarSweep(serverLevel, -Math.abs(pos.hashCode()), Vec3.m_82512_(pos), scanRange, machine.ownerTeam, tier);
            // Costs 5 per threat with a minimum of 25: 3 threats cost 25 and 12 threats cost 60.
            machine.energy = Math.max(0, machine.energy - Math.max(25, threats.size() * 5));

            // A sweep switches only the relay's output, the block state's ACTIVE (signal 15 while
            // threats are near); the armed switch, active, stays on.
            if (definition.kind().equals("relay") && state.m_61143_(WarMachineBlock.ACTIVE) == threats.isEmpty()) {
                // The condition holds exactly when ACTIVE disagrees with threat presence, so the
                // state is rewritten only on a change.
                level.m_7731_(pos, state.m_61124_(WarMachineBlock.ACTIVE, !threats.isEmpty()), 3);
            }
            if (definition.kind().equals("air_defense") && !threats.isEmpty() && time >= machine.nextAutomaticShot) {
                Entity networkThreat = WarTechTrackingService.nearestFactionThreat(serverLevel, machine.ownerTeam, Vec3.m_82512_(pos), scanRange);
                // Prefers the faction network's nearest threat; otherwise it takes the closest
                // local threat by squared distance.
                Entity threat = networkThreat != null ? networkThreat : threats.stream()
                    .min(Comparator.comparingDouble(value -> value.m_20238_(Vec3.m_82512_(pos))))
                    .orElse(null);
                machine.launchAutomaticInterceptor(serverLevel, threat);
                // The 120-tick cooldown (six sweeps) starts even when launchAutomaticInterceptor
                // returned without firing.
                machine.nextAutomaticShot = time + 120L;
            }
        } else if (definition.kind().equals("relay")) {
            // An unarmed or unpowered relay loses both the armed flag and ACTIVE, so a relay that
            // runs dry must be re-armed.
            machine.setActiveState(false);
        }
        // Runs every 20 ticks for every machine, which syncs energy changes to clients.
        machine.setChangedAndSync();
    }

    private void launchAutomaticInterceptor(ServerLevel level, @Nullable Entity threat) {
        // Requires a threat and 2,500 energy, the amount deducted after firing.
        if (threat == null || energy < 2_500) return;
        // Ids containing "s400" use tier 3 interceptors; all others use tier 2.
        String interceptorId = definition().id().contains("s400") ? "interceptor_tier_3" : "interceptor_tier_2";
        // Takes the first matching stack in any slot, and shrinking it below changes that slot in
        // place.
        ItemStack ammunition = items.stream()
            .filter(stack -> stack.m_41720_() instanceof MissileItem missile && missile.definition().id().equals(interceptorId))
            .findFirst()
            .orElse(ItemStack.f_41583_);
        if (ammunition.m_41619_()) return;
        WarMissileEntity interceptor = new WarMissileEntity(
            ModContent.MISSILE_ENTITIES.get(interceptorId).get(),
            level,
            interceptorId
        );
        interceptor.m_146884_(Vec3.m_82512_(f_58858_).m_82520_(0.0, 2.0, 0.0));
        interceptor.setTargetEntity(threat);
        interceptor.setOwnerTeam(ownerTeam);
        interceptor.m_20334_(0.0, 1.0, 0.0);
        level.m_7967_(interceptor);
        ammunition.m_41774_(1);
        energy -= 2_500;
        level.m_5594_(null, f_58858_, ModContent.INTERCEPT.get(), SoundSource.BLOCKS, 1.1F, 1.1F);
    }

    public void setRedstonePowered(boolean powered) {
        this.redstonePowered = powered;
        // Every powered call adds 50,000, so three powered neighbor updates from 0 give 150,000.
        if (powered) energy = Math.min(ENERGY_CAPACITY, energy + 50_000);
        setChangedAndSync();
    }

    public void setTarget(@Nullable BlockPos target) {
        this.target = target == null ? null : target.m_7949_();
        setChangedAndSync();
    }

    public void setOwnerTeam(String ownerTeam) {
        this.ownerTeam = ownerTeam == null ? "" : ownerTeam;
        setChangedAndSync();
    }

    public String getOwnerTeam() {
        return ownerTeam;
    }

    public int getEnergy() {
        return energy;
    }

    public void drainEnergy(int amount) {
        energy = Math.max(0, energy - amount);
        // Reaching 0 disarms the machine and clears ACTIVE.
        if (energy == 0) setActiveState(false);
        setChangedAndSync();
    }

    public int getLastContacts() {
        return lastContacts;
    }

    public String statusLine() {
        // Produces a line such as "Radar | ACTIVE | Energy 40000/2000000 | Ammo EMPTY | Contacts
        // 2".
        String ammo = items.get(0).m_41619_() ? "EMPTY" : items.get(0).m_41786_().getString();
        return definition().name() + " | " + (active ? "ACTIVE" : "STANDBY")
            + " | Energy " + energy + "/" + ENERGY_CAPACITY
            + " | Ammo " + ammo
            + " | Contacts " + lastContacts;
    }

    private void setActiveState(boolean value) {
        active = value;
        // Writes the block state only when the block has ACTIVE and its value differs, avoiding
        // redundant updates.
        if (f_58857_ != null
            && m_58900_().m_61138_(WarMachineBlock.ACTIVE)
            && m_58900_().m_61143_(WarMachineBlock.ACTIVE) != value) {
            f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(WarMachineBlock.ACTIVE, value), 3);
        }
    }

    private void setChangedAndSync() {
        m_6596_();
        // Passes the same state as old and new, so only a client update is triggered, carrying the
        // data from getUpdatePacket.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    private static boolean sameTeam(String a, String b) {
        return WarTechFactions.same(a, b);
    }

    private static void message(@Nullable Player player, String text, ChatFormatting color) {
        if (player != null) player.m_5661_(Component.m_237113_(text).m_130940_(color), true);
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // Out-of-range slots read as empty instead of throwing.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);
        // Syncs only when something was actually removed.
        if (!result.m_41619_()) setChangedAndSync();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Takes the whole stack without marking the entity changed or syncing.
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack);
        // Clamps the stored count to the container limit from m_6893_.
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        setChangedAndSync();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Valid only while this exact entity is still at its position and the player is within
        // squared distance 64 (8 blocks) of the center.
        return f_58857_ != null
            && f_58857_.m_7702_(f_58858_) == this
            && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        items.clear();
        setChangedAndSync();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Keeps the per-level WarTechRuntime registry in step with loaded machines; the removal
        // path below undoes this.
        if (f_58857_ instanceof ServerLevel serverLevel) WarTechRuntime.addMachine(serverLevel, f_58858_);
    }

    @Override
    public void m_7651_() {
        if (f_58857_ instanceof ServerLevel serverLevel) WarTechRuntime.removeMachine(serverLevel, f_58858_);
        super.m_7651_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128405_("Energy", energy);
        tag.m_128379_("Active", active);
        tag.m_128379_("RedstonePowered", redstonePowered);
        tag.m_128359_("OwnerTeam", ownerTeam);
        // Target is stored as a packed long and omitted when unset.
        if (target != null) tag.m_128356_("Target", target.m_121878_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first makes slots absent from the tag load as empty instead of keeping old
        // stacks.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        energy = tag.m_128451_("Energy");
        active = tag.m_128471_("Active");
        redstonePowered = tag.m_128471_("RedstonePowered");
        ownerTeam = tag.m_128461_("OwnerTeam");
        // A missing Target key restores null.
        target = tag.m_128441_("Target") ? BlockPos.m_122022_(tag.m_128454_("Target")) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // The tag comes from m_187482_, and clients read it back through m_142466_.
        return m_187482_();
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(
        Connection connection,
        ClientboundBlockEntityDataPacket packet
    ) {
        CompoundTag tag = packet.m_131708_();
        // Replaces every saved field on the client copy, items included, with the packet's values.
        if (tag != null) m_142466_(tag);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
