package com.calletec.wartecmod.port.cruise;

import com.calletec.wartecmod.port.content.WarTechContent;

import java.util.EnumMap;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The parts of one cruise missile, kept on an ASSEMBLED_CRUISE item under "CruiseBuild" (slot
 * name to part name). The S-8000 is a finished missile: subsonic airframe, HE warhead, booster.
 */
public final class CruiseBuild {
    private final EnumMap<CruiseSlot, CruisePartDefinition> parts = new EnumMap<CruiseSlot, CruisePartDefinition>(CruiseSlot.class);
    private boolean s8000;

    /** Whether the stack is a cruise missile a launcher or carrier can hold. */
    public static boolean isStore(ItemStack stack) {
        return !stack.func_190926_b() && (stack.func_77973_b() == WarTechContent.S8000_MISSILE || stack.func_77973_b() == WarTechContent.ASSEMBLED_CRUISE);
    }

    public static CruiseBuild fromStack(ItemStack stack) {
        CruiseBuild build = new CruiseBuild();
        if (!stack.func_190926_b() && stack.func_77973_b() == WarTechContent.S8000_MISSILE) {
            build.s8000 = true;
            build.set(CruiseSlot.AIRFRAME, CruisePartDefinition.AIRFRAME_SUBSONIC);
            build.set(CruiseSlot.WARHEAD, CruisePartDefinition.WARHEAD_HE);
            build.set(CruiseSlot.LAUNCH, CruisePartDefinition.LAUNCH_BOOSTER);
            return build;
        }
        NBTTagCompound tag = stack.func_77942_o() ? stack.func_77978_p().func_74775_l("CruiseBuild") : new NBTTagCompound();
        for (CruisePartDefinition part : CruisePartDefinition.values())
            if (part.name().equals(tag.func_74779_i(part.slot.name()))) build.parts.put(part.slot, part);
        return build;
    }

    public boolean isS8000() {
        return s8000;
    }

    public CruisePartDefinition get(CruiseSlot slot) {
        return parts.get(slot);
    }

    /** Fits the part in the slot; a part of another slot, or null, empties it. */
    public void set(CruiseSlot slot, CruisePartDefinition part) {
        if (part == null || part.slot != slot) parts.remove(slot);
        else parts.put(slot, part);
    }

    public CruisePartDefinition getAirframe() {
        return parts.get(CruiseSlot.AIRFRAME);
    }

    public void writeToStack(ItemStack stack) {
        NBTTagCompound tag = new NBTTagCompound();
        for (CruisePartDefinition part : parts.values()) tag.func_74778_a(part.slot.name(), part.name());
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74782_a("CruiseBuild", tag);
    }

    /** Identifies the fitted parts, so a screen bound to a missile notices when it is swapped or rebuilt. */
    public int checksum() {
        int sum = s8000 ? 1 : 0;
        for (CruisePartDefinition part : parts.values()) sum = sum * 31 + part.ordinal() + 1;
        return sum;
    }

    public Stats calculateStats() {
        CruisePartDefinition frame = getAirframe(), warhead = parts.get(CruiseSlot.WARHEAD);
        return new Stats(frame != null && warhead != null && parts.get(CruiseSlot.LAUNCH) != null,
                frame == null ? 0.0D : frame.speed, frame == null ? 0 : frame.range, warhead == null ? 0.0F : warhead.strength);
    }

    /** What the fitted parts fly like: a missile needs an airframe, a warhead and a launch part. */
    public static final class Stats {
        public final double speed;
        public final int range;
        public final float strength;
        private final boolean valid;

        Stats(boolean valid, double speed, int range, float strength) {
            this.valid = valid;
            this.speed = speed;
            this.range = range;
            this.strength = strength;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
