// Stand-in for the host class net.minecraft.util.math.BlockPos: holds only the members this mod calls.
package net.minecraft.util.math;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.EnumFacing;

public class BlockPos extends Vec3i implements Comparable<BlockPos> {
    public static final BlockPos field_177992_a = new BlockPos(0, 0, 0);
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(double x, double y, double z) { this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public BlockPos(Vec3d v) { this(v.field_72450_a, v.field_72448_b, v.field_72449_c); }

    public BlockPos(net.minecraft.entity.Entity e) { this(e.field_70165_t, e.field_70163_u, e.field_70161_v); }


    public BlockPos func_177982_a(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(func_177958_n() + dx, func_177956_o() + dy, func_177952_p() + dz); }
    public BlockPos func_177984_a() { return func_177981_b(1); }
    public BlockPos func_177981_b(int n) { return func_177982_a(0, n, 0); }
    public BlockPos func_177977_b() { return func_177979_c(1); }
    public BlockPos func_177979_c(int n) { return func_177982_a(0, -n, 0); }
    public BlockPos func_177964_d(int n) { return func_177982_a(0, 0, -n); }
    public BlockPos func_177974_f() { return func_177965_g(1); }
    public BlockPos func_177965_g(int n) { return func_177982_a(n, 0, 0); }
    public BlockPos func_177972_a(EnumFacing f) { return func_177967_a(f, 1); }
    public BlockPos func_177967_a(EnumFacing f, int n) { return func_177982_a(f.func_82601_c() * n, f.func_96559_d() * n, f.func_82599_e() * n); }
    public BlockPos func_185334_h() { return this; }

    /** Packs the position into a long: 26 bits x, 12 bits y, 26 bits z. */
    public long func_177986_g() { return ((long) func_177958_n() & 0x3FFFFFFL) << 38 | ((long) func_177956_o() & 0xFFFL) << 26 | (long) func_177952_p() & 0x3FFFFFFL; }

    public static BlockPos func_177969_a(long packed) {
        return new BlockPos((int) (packed << 0 >> 38), (int) (packed << 26 >> 52), (int) (packed << 38 >> 38));
    }

    public static BlockPos fromLong(long packed) { return func_177969_a(packed); }

    /** Every position in the box spanned by the two corners. */
    public static Iterable<BlockPos> func_177980_a(BlockPos a, BlockPos b) {
        List<BlockPos> all = new ArrayList<>();
        // Builds the whole list at once with z changing fastest and x slowest, while the game
        // walks the box lazily with x fastest, so code that depends on the order may act
        // differently.
        for (int ix = Math.min(a.func_177958_n(), b.func_177958_n()); ix <= Math.max(a.func_177958_n(), b.func_177958_n()); ix++)
            for (int iy = Math.min(a.func_177956_o(), b.func_177956_o()); iy <= Math.max(a.func_177956_o(), b.func_177956_o()); iy++)
                for (int iz = Math.min(a.func_177952_p(), b.func_177952_p()); iz <= Math.max(a.func_177952_p(), b.func_177952_p()); iz++) all.add(new BlockPos(ix, iy, iz));
        return all;
    }

    @Override public int compareTo(BlockPos o) {
        return func_177956_o() != o.func_177956_o() ? Integer.compare(func_177956_o(), o.func_177956_o()) : func_177952_p() != o.func_177952_p() ? Integer.compare(func_177952_p(), o.func_177952_p()) : Integer.compare(func_177958_n(), o.func_177958_n());
    }

    @Override public String toString() { return "BlockPos{x=" + func_177958_n() + ", y=" + func_177956_o() + ", z=" + func_177952_p() + "}"; }
}
