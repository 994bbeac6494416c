// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment: the mod calls none of its members; DistExecutor reads the side from it.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side this process plays; the host launcher sets it before the mod loads. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
