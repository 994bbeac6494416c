/*
 * Holds an assembled UAV and a designator, and edits the waypoint route stored on the UAV stack.
 * editMission reads the mission from the stack and applies one action: 0 adds a waypoint at the
 * given coordinates, 1 removes the last, 2 clears, and 3 adds one at the designator's target. It
 * then writes the route back and marks the tile dirty. When the designator has no ready target,
 * action 3 may queue DesignatorCompat.resolveSavedTarget with a guard checking that the station,
 * both stacks and the route are unchanged, and a callback that re-enters editMission with action
 * 0.
 */
package com.calletec.wartecmod.port.gameplay;

import com.calletec.wartecmod.port.content.AssembledUavItem;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.uav.UavBuild;
import com.calletec.wartecmod.port.uav.UavMission;
import com.calletec.wartecmod.port.uav.UavWaypoint;
import com.calletec.wartecmod.port.uav.UavWaypointMode;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;

public final class TileEntityUavMissionStation extends TileEntity implements IInventory {
    public static final int UAV_SLOT = 0;
    public static final int DESIGNATOR_SLOT = 1;

    /**
     * Slot 0 holds the UAV whose stack stores the route, and slot 1 the designator used by action
     * 3.
     */
    private final NonNullList<ItemStack> inventory = NonNullList.func_191197_a(2,
            ItemStack.field_190927_a);

    /**
     * Used by the deferred guard to compare the live route with the snapshot taken when the lookup
     * was queued.
     */
    public UavMission getMission() {
        return UavMission.fromStack(inventory.get(UAV_SLOT));
    }

    /**
     * Returns false only when the edit cannot run at all: client side, no player, out of reach, or
     * an unknown action. Refusals the player should see return true after a chat message.
     */
    public boolean editMission(EntityPlayer player, int action, int x, int y, int z,
                               int modeIndex) {
        if (field_145850_b == null || field_145850_b.field_72995_K || player == null
                || !func_70300_a(player)) {
            return false;
        }
        ItemStack stack = inventory.get(UAV_SLOT);
        // Without an assembled UAV there is no route to edit.
        if (stack.func_190926_b()
                || !(stack.func_77973_b() instanceof AssembledUavItem)) {
            player.func_145747_a(new TextComponentTranslation("uav.message.insert_uav"));
            return true;
        }
        UavMission mission = UavMission.fromStack(stack);
        if (action == 1) {
            mission.removeLast();
        } else if (action == 2) {
            mission.clear();
        } else if (action == 0 || action == 3) {
            // Both add actions first check that the UAV's build allows the chosen waypoint mode.
            UavWaypointMode mode = UavWaypointMode.byIndex(modeIndex);
            UavBuild build = UavBuild.fromStack(stack);
            if (!UavMission.isModeAllowed(build, mode)) {
                player.func_145747_a(new TextComponentTranslation("uav.message.task_unavailable"));
                return true;
            }
            // RETURN waypoints never use the designator and skip the height check, keeping the
            // given coordinates.
            if (action == 3 && mode != UavWaypointMode.RETURN) {
                ItemStack designator = inventory.get(DESIGNATOR_SLOT);
                BlockPos target = DesignatorCompat.getTarget(field_145850_b, player, designator);
                if (target == null) {
                    // Snapshot of the route so the deferred edit can tell whether anything changed
                    // meanwhile.
                    NBTTagCompound previous = mission.writeToNbt();
                    // A typed height from 1 to 255 is passed on, so y = 64 gives 64.0; anything
                    // else gives NaN.
                    double explicitY = y >= 1 && y <= 255 ? (double) y : Double.NaN;
                    // Queued only on a server world. The guard compares both stacks by identity,
                    // so even an equal replacement stack cancels the edit. The callback floors x
                    // and z and raises y to at least 1, so the point (10.7, 0.4, -3.2) becomes
                    // (10, 1, -4).
                    boolean queued = field_145850_b instanceof WorldServer && DesignatorCompat.resolveSavedTarget(
                            (WorldServer) field_145850_b, designator, explicitY, () -> !func_145837_r()
                                    && func_70300_a(player) && inventory.get(UAV_SLOT) == stack
                                    && inventory.get(DESIGNATOR_SLOT) == designator
                                    && getMission().writeToNbt().equals(previous),
                            point -> editMission(player, 0,
                                    MathHelper.func_76128_c(point.field_72450_a),
                                    Math.max(1, (int) point.field_72448_b),
                                    MathHelper.func_76128_c(point.field_72449_c), modeIndex));
                    // The route is not changed now; the player is told whether a height lookup was
                    // queued or the designator needs a target.
                    player.func_145747_a(new TextComponentTranslation(queued
                                    ? "uav.message.resolving_y" : "uav.message.configure_target"));
                    return true;
                }
                // A ready designator target replaces the typed coordinates.
                x = target.func_177958_n();
                y = target.func_177956_o();
                z = target.func_177952_p();
            } else if (mode != UavWaypointMode.RETURN && (y < 1 || y > 255)) {
                player.func_145747_a(new TextComponentTranslation("uav.message.target_y"));
                return true;
            }
            // A false result from add means the route has no room left.
            if (!mission.add(new UavWaypoint(x, y, z, mode))) {
                player.func_145747_a(new TextComponentTranslation("uav.message.route_full"));
                return true;
            }
        } else {
            return false;
        }
        // The route goes back onto the UAV stack and the station is marked dirty; an invalid route
        // is still saved and only reported.
        mission.writeToStack(stack);
        func_70296_d();
        if (!mission.isValidFor(UavBuild.fromStack(stack))) {
            player.func_145747_a(new TextComponentTranslation("uav.message.route_invalid"));
        }
        return true;
    }

    @Override public int func_70302_i_() { return inventory.size(); }

    /**
     * Empty only when both slots are empty.
     */
    @Override public boolean func_191420_l() {
        for (ItemStack stack : inventory) {
            if (!stack.func_190926_b()) return false;
        }
        return true;
    }

    @Override public ItemStack func_70301_a(int index) {
        return index < 0 || index >= inventory.size() ? ItemStack.field_190927_a : inventory.get(index);
    }

    /**
     * Marks dirty only when something was actually taken out.
     */
    @Override public ItemStack func_70298_a(int index, int count) {
        ItemStack stack = ItemStackHelper.func_188382_a(inventory, index, count);
        if (!stack.func_190926_b()) func_70296_d();
        return stack;
    }

    @Override public ItemStack func_70304_b(int index) {
        ItemStack stack = ItemStackHelper.func_188383_a(inventory, index);
        if (!stack.func_190926_b()) func_70296_d();
        return stack;
    }

    /**
     * Out-of-range slots are ignored, and a larger stack is cut to one, so 16 becomes 1, matching
     * the stack limit of 1.
     */
    @Override public void func_70299_a(int index, ItemStack stack) {
        if (index < 0 || index >= inventory.size()) return;
        inventory.set(index, stack);
        if (!stack.func_190926_b() && stack.func_190916_E() > 1) stack.func_190920_e(1);
        func_70296_d();
    }

    @Override public String func_70005_c_() {
        return "container.wartecmod.uav_mission_station";
    }

    @Override public boolean func_145818_k_() { return false; }

    @Override public ITextComponent func_145748_c_() {
        return new TextComponentTranslation(func_70005_c_());
    }

    @Override public int func_70297_j_() { return 1; }

    /**
     * Reach check only: this tile must still be at its position and the player within 8 blocks
     * (squared distance 64) of its centre; no owner check is made.
     */
    @Override public boolean func_70300_a(EntityPlayer player) {
        return field_145850_b != null && field_145850_b.func_175625_s(field_174879_c) == this
                && player.func_70092_e(field_174879_c.func_177958_n() + 0.5D,
                field_174879_c.func_177956_o() + 0.5D, field_174879_c.func_177952_p() + 0.5D) <= 64.0D;
    }

    @Override public void func_174889_b(EntityPlayer player) {}
    @Override public void func_174886_c(EntityPlayer player) {}

    /**
     * The UAV slot takes only assembled UAVs and the designator slot only stacks DesignatorCompat
     * recognises; empty stacks are never valid.
     */
    @Override public boolean func_94041_b(int index, ItemStack stack) {
        if (stack.func_190926_b()) return false;
        if (index == UAV_SLOT) return stack.func_77973_b() instanceof AssembledUavItem;
        return index == DESIGNATOR_SLOT && DesignatorCompat.isDesignator(stack);
    }

    @Override public int func_174887_a_(int id) { return 0; }
    @Override public void func_174885_b(int id, int value) {}
    @Override public int func_174890_g() { return 0; }

    @Override public void func_174888_l() { inventory.clear(); }

    @Override public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        ItemStackHelper.func_191282_a(compound, inventory);
        return compound;
    }

    @Override public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        ItemStackHelper.func_191283_b(compound, inventory);
    }
}
