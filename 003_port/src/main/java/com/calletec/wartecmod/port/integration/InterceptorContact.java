package com.calletec.wartecmod.port.integration;

import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

/** Hit test of an interceptor's step against a target body. */
public final class InterceptorContact {
    private InterceptorContact() {}

    /** The contact point when the segment from..to starts inside or crosses the body; null on a miss. */
    public static Vec3d bodyHit(Vec3d from, Vec3d to, AxisAlignedBB body) {
        if (body.func_72318_a(from)) return from;
        RayTraceResult hit = body.func_72327_a(from, to);
        return hit == null ? null : hit.field_72307_f;
    }
}
