/*
 * Builds a 16 by 9 coverage mask for an air-defence or radar asset over a view centred at x, z.
 * Each sample is marked out of range, blocked or visible from the sensor. Results are cached per
 * world for 80 ticks, with up to 16 views per world, and invalid requests get an empty compound.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.integration.AirDefenseVisibility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

public final class CommandCoverage {
    /**
     * Weak keys let a world's cache be collected once the world itself is no longer referenced.
     */
    private static final Map<WorldServer, LinkedHashMap<String, NBTTagCompound>> CACHE = new WeakHashMap<>();
    private CommandCoverage() {}
    public static NBTTagCompound view(WorldServer world, String scope, String asset, double x, double z, int radius, double aspect) {
        PlanningAsset a = PlanningWorldData.get(world).assets.get(asset);
        if (a == null || !a.loaded || !PlanningAccessPolicy.same(scope, a.scope) || !(a.range > 0) || !"pvo".equals(a.kind) && !"radar".equals(a.kind)) return new NBTTagCompound();
        if (!Double.isFinite(x) || !Double.isFinite(z) || Math.abs(x) > 29_999_984 || Math.abs(z) > 29_999_984) return new NBTTagCompound();
        if (!Double.isFinite(aspect) || aspect < 0.2D || aspect > 2.0D) aspect = 9.0D / 16.0D;
        radius = Math.max(64, Math.min(16_384, radius)); long now = world.func_82737_E();
        // Coordinates are truncated to ints, so views that differ by a fraction of a block share
        // an entry. The asset's position is part of the key, so a moved asset misses the cache.
        String key = scope + ':' + asset + ':' + (int) x + ':' + (int) z + ':' + radius + ':' + (int)(aspect * 100.0D) + ':' + (int) a.x + ':' + (int) a.z;
        LinkedHashMap<String, NBTTagCompound> cache = CACHE.computeIfAbsent(world, w -> new LinkedHashMap<>());
        NBTTagCompound previous = cache.get(key);
        if (previous != null && now - previous.func_74763_f("Tick") < 80) return previous.func_74737_b();
        // mask cells: 0 unloaded, 1 visible, 2 blocked line of sight, 3 out of range
        int[] mask = new int[16 * 9]; double altitude = Math.min(1200, a.y + 100); Vec3d sensor = new Vec3d(a.x, a.y + (a.tier == 4 ? 5 : 3), a.z);
        for (int row = 0; row < 9; row++) for (int col = 0; col < 16; col++) {
            // Samples sit at cell centres spanning 2 * radius across and 2 * radius * aspect down.
            // With radius 64, column 0 lies at x - 60 and column 15 at x + 60.
            double tx = x + (((col + .5D) / 16D) - .5D) * radius * 2D, tz = z + (((row + .5D) / 9D) - .5D) * radius * 2D * aspect;
            BlockPos cell = new BlockPos(tx, 64, tz); if (!world.func_175667_e(cell)) continue; int at = row * 16 + col; Vec3d point = new Vec3d(tx, altitude, tz);
            // Range is tested before line of sight, so samples beyond range skip the visibility
            // trace.
            if (sensor.func_72438_d(point) > a.range) { mask[at] = 3; continue; }
            mask[at] = AirDefenseVisibility.clear(world, sensor, point) ? 1 : 2;
        }
        NBTTagCompound n = new NBTTagCompound(); n.func_74778_a("Asset", asset); n.func_74780_a("X", x); n.func_74780_a("Z", z); n.func_74768_a("Radius", radius);
        n.func_74780_a("Aspect", aspect);
        n.func_74780_a("Altitude", altitude); n.func_74783_a("Mask", mask); n.func_74772_a("Tick", now);
        // When the cache holds 16 entries, the earliest inserted one is removed before the new
        // view is stored.
        if (cache.size() >= 16) cache.remove(cache.keySet().iterator().next()); cache.put(key, n); return n.func_74737_b();
    }
}
