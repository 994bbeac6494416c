/*
 * Keeps one cruise missile loaded on a launch point block and fires it as a spawned missile
 * entity. A player loads through load, which uses accepts to check the stack against the block's
 * rail or booster type and claims the launcher. launch and planningLaunch both run through
 * launchCore. The player path is checked by owner and team, and the planning path by the command's
 * ownership. Changes to the slot, owner and load id go through changed, which marks the tile dirty
 * and, on the server, pushes the full save tag to clients through the update packet and
 * onDataPacket.
 */
package com.calletec.wartecmod.port.gameplay;

import com.calletec.wartecmod.port.content.CruiseLaunchPointBlock;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.cruise.CruiseBuild;
import com.calletec.wartecmod.port.cruise.CruiseMission;
import com.calletec.wartecmod.port.cruise.CruisePartDefinition;
import com.calletec.wartecmod.port.cruise.CruiseSlot;
import com.calletec.wartecmod.port.cruise.CruiseText;
import com.calletec.wartecmod.port.cruise.CruiseVisuals;
import com.calletec.wartecmod.port.entity.EntityCustomCruise;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.integration.OwnershipAccess;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import java.util.UUID;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;

public final class TileEntityCruiseLauncher extends TileEntity implements IInventory {
    /**
     * Single slot; the setter cuts any stored stack to a count of one.
     */
    private final NonNullList<ItemStack> inventory = NonNullList.func_191197_a(1,
            ItemStack.field_190927_a);
    /**
     * Set only by claim and never cleared here; with team it decides who may use the launcher, and
     * it is stamped on each fired missile.
     */
    private UUID owner;
    /**
     * Fresh random id for each non-empty stack placed in the slot, and null once the slot is
     * emptied or fired, so callers can tell one loading from the next.
     */
    private UUID loadId;
    /**
     * Empty until claimed; on read, an empty team with a known owner becomes "player:" plus the
     * owner id.
     */
    private String team = "";

    public UUID getLoadId() {
        return loadId;
    }

    public UUID getPlanningOwner() {
        return owner;
    }

    public String getPlanningTeam() {
        return team;
    }

    /**
     * The command must own this launcher, a missile must be loaded and the target must lie inside
     * the world border. The target and current dimension go into a new CruiseMission written onto
     * the loaded stack, which keeps it even if launchCore then refuses.
     */
    public boolean planningLaunch(PlanningCommand command, BlockPos target) {
        if (!command.owns(this) || func_191420_l()
                || !field_145850_b.func_175723_af().func_177746_a(target)) {
            return false;
        }
        CruiseMission mission = new CruiseMission();
        if (!mission.setTarget(new Vec3d(target), field_145850_b.field_73011_w.getDimension())) {
            return false;
        }
        mission.writeToStack(inventory.get(0));
        changed();
        return launchCore(null, command);
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // Grows the one-block render box by 11 on every side, so it spans 23 blocks on each axis.
        return new AxisAlignedBB(field_174879_c).func_186662_g(11.0D);
    }

    @Override
    public double func_145833_n() {
        // 16384 is 128 squared, so the tile renders up to 128 blocks away.
        return 16384.0D;
    }

    public boolean mayUse(EntityPlayer player) {
        // Requires the player to be in this launcher's world; the owner and team decision is left
        // to OwnershipAccess.
        return player != null && player.field_70170_p == field_145850_b
                && OwnershipAccess.mayUse(player, owner, team);
    }

    public void claim(EntityPlayer player) {
        // Only the first claim on the server takes effect: once owner is set, later calls change
        // neither owner nor team.
        if (field_145850_b != null && !field_145850_b.field_72995_K && owner == null) {
            owner = player.func_110124_au();
            team = NetworkTeamHelper.getPlayerTeam(player);
            changed();
        }
    }

    /**
     * For example, a rail block takes only an assembled cruise with valid stats whose launch slot
     * holds LAUNCH_RAIL; a booster block takes LAUNCH_BOOSTER builds or a bare S8000 missile.
     */
    public static boolean accepts(boolean rail, ItemStack stack) {
        if (!rail && stack.func_77973_b() == WarTechContent.S8000_MISSILE) {
            return true;
        }
        if (stack.func_190926_b() || stack.func_77973_b() != WarTechContent.ASSEMBLED_CRUISE) {
            return false;
        }
        CruiseBuild build = CruiseBuild.fromStack(stack);
        return build.calculateStats().isValid()
                && build.get(CruiseSlot.LAUNCH) == (rail
                ? CruisePartDefinition.LAUNCH_RAIL : CruisePartDefinition.LAUNCH_BOOSTER);
    }

    public boolean load(EntityPlayer player, ItemStack held) {
        // Refuses on the client, without permission, or when a missile is already loaded, so a
        // load never replaces a stack.
        if (field_145850_b == null || field_145850_b.field_72995_K
                || !mayUse(player) || !func_191420_l()) {
            return false;
        }
        boolean rail = ((CruiseLaunchPointBlock) field_145850_b.func_180495_p(field_174879_c).func_177230_c()).isRail();
        if (!accepts(rail, held)) {
            CruiseText.tell(player, loadError(held));
            return false;
        }
        // Claiming first gives an unclaimed launcher the loading player as owner. The slot then
        // takes a one-item copy and a new load id, and players in creative mode keep their item.
        claim(player);
        ItemStack copy = held.func_77946_l();
        copy.func_190920_e(1);
        func_70299_a(0, copy);
        if (!player.field_71075_bZ.field_75098_d) {
            held.func_190918_g(1);
        }
        CruiseText.tell(player, "launcher.loaded");
        return true;
    }

    public boolean launch(EntityPlayer player) {
        return launchCore(player, null);
    }

    /**
     * Shared firing path: with a planning mandate the command's ownership replaces the player
     * check and player is null.
     */
    private boolean launchCore(EntityPlayer player, PlanningCommand mandate) {
        if (field_145850_b == null || field_145850_b.field_72995_K
                || (mandate != null ? !mandate.owns(this) : !mayUse(player))
                || func_191420_l()) {
            return false;
        }
        // Stops if the block here is no longer a launch point, before the cast below.
        if (!(field_145850_b.func_180495_p(field_174879_c)
                .func_177230_c() instanceof CruiseLaunchPointBlock)) return false;
        boolean rail = ((CruiseLaunchPointBlock) field_145850_b.func_180495_p(field_174879_c).func_177230_c()).isRail();
        ItemStack stack = inventory.get(0);
        if (!accepts(rail, stack)) {
            if (player != null) CruiseText.tell(player, loadError(stack));
            return false;
        }
        // Works on a copy so the S8000 booster override changes only the missile's stack, not the
        // one left in the slot if launching fails.
        ItemStack launchStack = stack.func_77946_l();
        CruiseBuild build = CruiseBuild.fromStack(launchStack);
        if (build.isS8000()) {
            build.set(CruiseSlot.LAUNCH, CruisePartDefinition.LAUNCH_BOOSTER);
            build.writeToStack(launchStack);
        }
        build.getAirframe();
        float yaw = field_145850_b.func_180495_p(field_174879_c)
                .func_177229_b(CruiseLaunchPointBlock.FACING).func_185119_l();
        // Start is the block's bottom centre plus the build's launch origin rotated by the facing
        // yaw; a block at (10, 64, -3) gives a base of (10.5, 64, -2.5).
        Vec3d start = new Vec3d(field_174879_c.func_177958_n() + 0.5, field_174879_c.func_177956_o(),
                field_174879_c.func_177952_p() + 0.5).func_178787_e(CruiseVisuals.worldOffset(CruiseVisuals.launchOrigin(build), yaw, 0f));
        // A non-null result is a translation key shown to the player, and it stops the launch.
        String error = EntityCustomCruise.launchError(field_145850_b, launchStack, start);
        if (error != null) {
            if (player != null) player.func_145747_a(new TextComponentTranslation(error));
            return false;
        }
        // Claiming before the missile takes owner and team makes a player firing an unclaimed
        // launcher the owner of both.
        if (player != null) claim(player);
        EntityCustomCruise missile = new EntityCustomCruise(field_145850_b);
        missile.configureGroundLaunch(launchStack, null);
        missile.setOwnerIdentity(owner, team);
        // Rail launches leave at a pitch of -12 degrees, booster launches at -65.
        missile.func_70012_b(start.field_72450_a, start.field_72448_b, start.field_72449_c, yaw, rail ? -12f : -65f);
        // Any collision box inside the build's clearance box around the start aborts the launch
        // before chunk loading is prepared.
        if (!field_145850_b.func_184144_a(
                missile, CruiseVisuals.launchClearance(build, start, yaw)).isEmpty()) {
            CruiseText.tell(player, "error.clearance");
            return false;
        }
        // Chunk loading is prepared before spawning; if the world refuses the entity, untrack
        // undoes that preparation.
        if (!MissileChunkLoader.prepare(missile)) {
            if (player != null) player.func_145747_a(new TextComponentTranslation(
                    "flight.error.chunks"));
            return false;
        }
        if (!field_145850_b.func_72838_d(missile)) {
            MissileChunkLoader.untrack(missile);
            return false;
        }
        // Planning hooks are told, the slot emptied and the load id cleared only after a
        // successful spawn, so each earlier refusal leaves the missile in the slot.
        PlanningHooks.admitted(missile);
        inventory.set(0, ItemStack.field_190927_a);
        loadId = null;
        changed();
        return true;
    }

    /**
     * Marks the tile dirty and, on the server, sends a block update with the unchanged state so
     * watching clients receive the packet from func_189518_D_.
     */
    private void changed() {
        func_70296_d();
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            field_145850_b.func_184138_a(field_174879_c, field_145850_b.func_180495_p(field_174879_c),
                    field_145850_b.func_180495_p(field_174879_c), 3);
        }
    }

    @Override public int func_70302_i_() { return 1; }
    @Override public boolean func_191420_l() { return inventory.get(0).func_190926_b(); }
    @Override public ItemStack func_70301_a(int index) {
        return index == 0 ? inventory.get(0) : ItemStack.field_190927_a;
    }
    /**
     * Only slot 0 exists; any successful removal clears the load id and syncs clients.
     */
    @Override public ItemStack func_70298_a(int index, int count) {
        if (index != 0) return ItemStack.field_190927_a;
        ItemStack result = ItemStackHelper.func_188382_a(inventory, index, count);
        if (!result.func_190926_b()) {
            loadId = null;
            changed();
        }
        return result;
    }
    /**
     * Delegating with a count of one empties the slot, since it never holds more than one item.
     */
    @Override public ItemStack func_70304_b(int index) { return func_70298_a(index, 1); }
    /**
     * Stores the given stack itself and cuts it to one item, so a stack of 5 becomes 1. Each
     * non-empty set draws a new random load id, and an empty one clears it.
     */
    @Override public void func_70299_a(int index, ItemStack stack) {
        if (index != 0) return;
        inventory.set(0, stack);
        if (!stack.func_190926_b()) stack.func_190920_e(1);
        loadId = stack.func_190926_b() ? null : UUID.randomUUID();
        changed();
    }
    @Override public int func_70297_j_() { return 1; }
    /**
     * Open only while this tile is still the one at its position, mayUse passes, and the player is
     * within 8 blocks of the centre (64 is the squared distance).
     */
    @Override public boolean func_70300_a(EntityPlayer player) {
        return field_145850_b != null && field_145850_b.func_175625_s(field_174879_c) == this
                && mayUse(player) && player.func_70092_e(field_174879_c.func_177958_n() + 0.5,
                field_174879_c.func_177956_o() + 0.5, field_174879_c.func_177952_p() + 0.5) <= 64.0;
    }
    @Override public String func_70005_c_() { return "cruise.launcher.title"; }
    @Override public boolean func_145818_k_() { return false; }
    @Override public ITextComponent func_145748_c_() {
        return new TextComponentTranslation(func_70005_c_());
    }
    @Override public void func_174889_b(EntityPlayer player) {}
    @Override public void func_174886_c(EntityPlayer player) {}
    public boolean isRail() {
        return field_145850_b != null && field_145850_b.func_180495_p(field_174879_c)
                .func_177230_c() instanceof CruiseLaunchPointBlock
                && ((CruiseLaunchPointBlock) field_145850_b.func_180495_p(field_174879_c)
                .func_177230_c()).isRail();
    }

    /**
     * Picks the refusal message in this order: an invalid or non-cruise stack, then an air-launch
     * build on a ground launcher, and otherwise a launch part that does not match this block. For
     * example, a booster build on a rail gives error.rail_adapter.
     */
    public String loadError(ItemStack stack) {
        if (stack.func_190926_b() || stack.func_77973_b() != WarTechContent.ASSEMBLED_CRUISE
                || !CruiseBuild.fromStack(stack).calculateStats().isValid()) {
            return "error.invalid_build";
        }
        if (CruiseBuild.fromStack(stack).get(CruiseSlot.LAUNCH)
                == CruisePartDefinition.LAUNCH_AIR) {
            return "error.ground_air_adapter";
        }
        return isRail() ? "error.rail_adapter" : "error.booster_adapter";
    }
    /**
     * Automation may insert only what accepts would take for this block's rail or booster type.
     */
    @Override public boolean func_94041_b(int slot, ItemStack stack) {
        return slot == 0 && field_145850_b != null
                && field_145850_b.func_180495_p(field_174879_c).func_177230_c() instanceof CruiseLaunchPointBlock
                && accepts(isRail(), stack);
    }
    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) {}
    @Override public int func_174890_g() { return 0; }
    /**
     * Clearing also drops the load id and syncs clients.
     */
    @Override public void func_174888_l() {
        inventory.set(0, ItemStack.field_190927_a);
        loadId = null;
        changed();
    }
    /**
     * Owner and LoadId are written only when set, and Team is always written. This tag is also the
     * update tag, so clients receive owner, team, load id and item.
     */
    @Override public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag);
        ItemStackHelper.func_191282_a(tag, inventory);
        if (owner != null) tag.func_186854_a("Owner", owner);
        if (loadId != null) tag.func_186854_a("LoadId", loadId);
        tag.func_74778_a("Team", team);
        return tag;
    }
    @Override public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        // The slot is emptied first because the loader fills only slots present in the tag; an
        // empty slot from the server therefore clears a stale client item.
        inventory.set(0, ItemStack.field_190927_a);
        ItemStackHelper.func_191283_b(tag, inventory);
        owner = tag.func_186855_b("Owner") ? tag.func_186857_a("Owner") : null;
        loadId = tag.func_186855_b("LoadId") ? tag.func_186857_a("LoadId") : null;
        team = tag.func_74779_i("Team");
        // A tag with an empty or absent team but an owner U gets the team "player:U".
        if (team.isEmpty() && owner != null) team = "player:" + owner.toString();
    }
    @Override public NBTTagCompound func_189517_E_() { return func_189515_b(new NBTTagCompound()); }
    @Override public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }
    /**
     * The client applies the full tag from func_189518_D_ through the same read path as world
     * loading.
     */
    @Override public void onDataPacket(NetworkManager manager, SPacketUpdateTileEntity packet) {
        func_145839_a(packet.func_148857_g());
    }
    /**
     * The tile survives state changes such as a new facing and is replaced only when the block
     * itself changes.
     */
    @Override public boolean shouldRefresh(World w, BlockPos p, IBlockState oldState, IBlockState newState) {
        return oldState.func_177230_c() != newState.func_177230_c();
    }
}
