package com.calletec.wartecmod.port.cruise;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.Vec3d;

/** The target programmed on a cruise missile item under "CruiseMission": a point and its dimension. */
public final class CruiseMission {
    private Vec3d target;
    private int dimension;

    public static CruiseMission fromStack(ItemStack stack) {
        CruiseMission mission = new CruiseMission();
        if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("CruiseMission")) {
            NBTTagCompound tag = stack.func_77978_p().func_74775_l("CruiseMission");
            mission.setTarget(new Vec3d(tag.func_74769_h("X"), tag.func_74769_h("Y"), tag.func_74769_h("Z")), tag.func_74762_e("Dimension"));
        }
        return mission;
    }

    /** False (and nothing set) for a point that is not finite or lies outside the build height. */
    public boolean setTarget(Vec3d point, int dimension) {
        if (!Double.isFinite(point.field_72450_a) || !Double.isFinite(point.field_72449_c)
                || !(point.field_72448_b >= 0.0D && point.field_72448_b < 256.0D)) return false;
        this.target = point;
        this.dimension = dimension;
        return true;
    }

    /** Null while no target is programmed. */
    public Vec3d getTarget() {
        return target;
    }

    public int getDimension() {
        return dimension;
    }

    public void writeToStack(ItemStack stack) {
        if (target == null) return;
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74780_a("X", target.field_72450_a);
        tag.func_74780_a("Y", target.field_72448_b);
        tag.func_74780_a("Z", target.field_72449_c);
        tag.func_74768_a("Dimension", dimension);
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74782_a("CruiseMission", tag);
    }
}
