package com.calletec.wartecmod.port.integration;

import com.calletec.wartecmod.port.entity.EntityWarTechMissile;

import net.minecraft.entity.Entity;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/** Sets up a vertically launched interceptor and its launch cloud. */
public final class VlsInterceptorGuidance {
    private VlsInterceptorGuidance() {}

    /**
     * Locks the interceptor on the target. Returns true when the round malfunctions (5% at tier
     * 1, 3% above; never when reliable): it then flies unarmed and tracks nothing.
     */
    public static boolean configureMobileLaunch(EntityWarTechMissile missile, Entity target, int tier, boolean reliable) {
        boolean malfunction = !reliable && missile.field_70170_p.field_73012_v.nextFloat() < (tier <= 1 ? 0.05F : 0.03F);
        missile.setArmed(!malfunction);
        if (!malfunction) missile.track(target);
        return malfunction;
    }

    public static void spawnLaunchSmoke(World world, double x, double y, double z, int tier) {
        if (world instanceof WorldServer)
            ((WorldServer) world).func_180505_a(EnumParticleTypes.CLOUD, true, x, y, z, 30 * tier, 1.5D, 0.8D, 1.5D, 0.05D);
    }
}
