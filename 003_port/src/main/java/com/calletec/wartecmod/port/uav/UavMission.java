package com.calletec.wartecmod.port.uav;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/** The route written on a UAV item under "UavMission": up to MAX_WAYPOINTS points, flown in order. */
public final class UavMission {
    public static final int MAX_WAYPOINTS = 16;
    public final List<UavWaypoint> waypoints = new ArrayList<UavWaypoint>();

    public static UavMission fromStack(ItemStack stack) {
        return read(stack.func_77942_o() ? stack.func_77978_p().func_74775_l("UavMission") : new NBTTagCompound());
    }

    public static UavMission read(NBTTagCompound tag) {
        UavMission mission = new UavMission();
        NBTTagList list = tag.func_150295_c("Waypoints", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound point = list.func_150305_b(i);
            mission.waypoints.add(new UavWaypoint(point.func_74762_e("X"), point.func_74762_e("Y"), point.func_74762_e("Z"),
                    UavWaypointMode.byIndex(point.func_74762_e("Mode"))));
        }
        return mission;
    }

    /** Observing needs a sensor, striking a hardpoint or a warhead; flying over and home suit every build. */
    public static boolean isModeAllowed(UavBuild build, UavWaypointMode mode) {
        if (mode == UavWaypointMode.OBSERVE) return build.get(UavSlot.SENSOR) != null;
        if (mode == UavWaypointMode.STRIKE)
            return build.get(UavSlot.PAYLOAD) == UavPartDefinition.STRIKE_WARHEAD
                    || build.getAirframe() != null && build.getAirframe().hardpoints > 0;
        return true;
    }

    /** False when the route is full. */
    public boolean add(UavWaypoint waypoint) {
        if (waypoints.size() >= MAX_WAYPOINTS) return false;
        waypoints.add(waypoint);
        return true;
    }

    public void removeLast() {
        if (!waypoints.isEmpty()) waypoints.remove(waypoints.size() - 1);
    }

    public void clear() {
        waypoints.clear();
    }

    /**
     * A route suits a build when the build flies, every mode is allowed for it, and a UAV with a
     * warhead (spent on its strike) has nothing planned after the strike.
     */
    public boolean isValidFor(UavBuild build) {
        if (!build.isComplete()) return false;
        boolean oneWay = build.get(UavSlot.PAYLOAD) == UavPartDefinition.STRIKE_WARHEAD;
        for (int i = 0; i < waypoints.size(); i++) {
            UavWaypointMode mode = waypoints.get(i).mode;
            if (!isModeAllowed(build, mode) || oneWay && mode == UavWaypointMode.STRIKE && i != waypoints.size() - 1) return false;
        }
        return true;
    }

    public NBTTagCompound writeToNbt() {
        NBTTagList list = new NBTTagList();
        for (UavWaypoint waypoint : waypoints) {
            NBTTagCompound point = new NBTTagCompound();
            point.func_74768_a("X", waypoint.x);
            point.func_74768_a("Y", waypoint.y);
            point.func_74768_a("Z", waypoint.z);
            point.func_74768_a("Mode", waypoint.mode.ordinal());
            list.func_74742_a(point);
        }
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74782_a("Waypoints", list);
        return tag;
    }

    public void writeToStack(ItemStack stack) {
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74782_a("UavMission", writeToNbt());
    }
}
