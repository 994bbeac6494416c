/*
 * Holds which part sits in each UAV slot, reads and writes that choice as slot-name to part-name
 * strings in an item's tag, and derives the airframe and sensor figures from it. A build read from
 * a stack is a separate object: set changes nothing on the item until writeToStack stores the
 * whole compound again.
 */
package com.calletec.wartecmod.port.uav;

import java.util.EnumMap;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** The parts fitted to one UAV, kept on its item under "UavBuild" (slot name to part name). */
public final class UavBuild {
    /**
     * Because the EnumMap is keyed by slot, each slot holds at most one part; an absent key means
     * the slot is empty.
     */
    private final EnumMap<UavSlot, UavPartDefinition> parts = new EnumMap<UavSlot, UavPartDefinition>(UavSlot.class);

    public static UavBuild fromStack(ItemStack stack) {
        // A stack without a tag reads as a new empty compound, which gives a build with every slot
        // empty.
        return read(stack.func_77942_o() ? stack.func_77978_p().func_74775_l("UavBuild") : new NBTTagCompound());
    }

    public static UavBuild read(NBTTagCompound tag) {
        UavBuild build = new UavBuild();
        // For each slot, a part is fitted only if its own slot matches and its name equals the
        // stored string. Any other name leaves the slot empty. For example, AIRFRAME stored as
        // "SENSOR_SAR" fails the slot test, so getAirframe returns null.
        for (UavSlot slot : UavSlot.values())
            for (UavPartDefinition part : UavPartDefinition.values())
                if (part.slot == slot && part.name().equals(tag.func_74779_i(slot.name()))) build.parts.put(slot, part);
        return build;
    }

    public UavPartDefinition get(UavSlot slot) {
        return parts.get(slot);
    }

    /** Fits the part in its own slot. */
    public void set(UavPartDefinition part) {
        // Any part already in that slot is replaced.
        parts.put(part.slot, part);
    }

    public UavAirframe getAirframe() {
        UavPartDefinition frame = parts.get(UavSlot.AIRFRAME);
        // Maps the fitted airframe part to its body; the result is null when the slot is empty,
        // and isComplete treats that as unable to fly.
        return frame == UavPartDefinition.AIRFRAME_STRIKE ? UavAirframe.STRIKE : frame == UavPartDefinition.AIRFRAME_RECON ? UavAirframe.RECON : null;
    }

    /** A UAV flies only with an airframe. */
    public boolean isComplete() {
        return getAirframe() != null;
    }

    public NBTTagCompound write() {
        NBTTagCompound tag = new NBTTagCompound();
        // Each fitted part is stored under its slot's name; empty slots write no key.
        for (UavPartDefinition part : parts.values()) tag.func_74778_a(part.slot.name(), part.name());
        return tag;
    }

    public void writeToStack(ItemStack stack) {
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        // Replaces the whole "UavBuild" compound, so slots emptied in this build are gone from the
        // stack as well.
        stack.func_77978_p().func_74782_a("UavBuild", write());
    }

    public Stats calculateStats() {
        // The sensor quality comes straight from the fitted sensor: SENSOR_EO_IR gives 0.85, and
        // no sensor gives 0.0.
        return new Stats(parts.get(UavSlot.SENSOR) == null ? 0.0D : parts.get(UavSlot.SENSOR).sensorQuality);
    }

    /** Figures derived from the fitted parts. */
    public static final class Stats {
        private final double sensorQuality;

        Stats(double sensorQuality) {
            this.sensorQuality = sensorQuality;
        }

        public double getSensorQuality() {
            return sensorQuality;
        }
    }
}
