package com.calletec.wartecmod.port.cruise;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.Vec3d;

/** The beams of the cradle that holds a missile on its pad, in the pad's frame (+Z forward, block top at y 1). */
public final class CruiseLaunchCradle {
    private CruiseLaunchCradle() {}

    /** Two struts up to the missile's seat, and two rails along its launch line. */
    public static Iterable<Beam> beams(CruiseBuild build) {
        boolean rail = build.get(CruiseSlot.LAUNCH) == CruisePartDefinition.LAUNCH_RAIL;
        Vec3d seat = CruiseVisuals.launchOrigin(build);
        Vec3d line = CruiseVisuals.worldOffset(new Vec3d(0.0D, 0.0D, rail ? 3.0D : 2.0D), 0.0F, rail ? -12.0F : -65.0F);
        List<Beam> beams = new ArrayList<Beam>();
        for (double side : new double[] {-0.3D, 0.3D}) {
            Vec3d base = new Vec3d(side, seat.field_72448_b - 0.1D, 0.0D);
            beams.add(new Beam(new Vec3d(side, 1.0D, 0.0D), base, 0.12D));
            beams.add(new Beam(base, base.func_178787_e(line), 0.08D));
        }
        return beams;
    }

    public static final class Beam {
        public final Vec3d a, b;
        public final double width;

        Beam(Vec3d a, Vec3d b, double width) {
            this.a = a;
            this.b = b;
            this.width = width;
        }
    }
}
