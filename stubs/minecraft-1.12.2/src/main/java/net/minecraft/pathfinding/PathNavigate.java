// Stand-in for the host class net.minecraft.pathfinding.PathNavigate: holds only the members this mod calls.
// Paths are straight lines of block steps (no vanilla path finding); the entity walks them each tick.
package net.minecraft.pathfinding;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public abstract class PathNavigate {
    protected final EntityLiving entity;
    protected final World world;
    private Path path;
    private double speed;

    public PathNavigate(EntityLiving entity, World world) {
        this.entity = entity;
        this.world = world;
    }

    public Path func_179680_a(BlockPos target) {
        double range = entity.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111126_e();
        // Targets more than twice the follow range away are refused (range 16 gives 32 blocks);
        // the straight line ignores blocks in the way, where the host searches around them.
        if (entity.func_174831_c(target) > range * range * 4.0D) return null;
        int x0 = MathHelper.func_76128_c(entity.field_70165_t), y0 = MathHelper.func_76128_c(entity.field_70163_u), z0 = MathHelper.func_76128_c(entity.field_70161_v);
        int steps = Math.max(Math.abs(target.func_177958_n() - x0), Math.abs(target.func_177952_p() - z0));
        List<PathPoint> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 1.0D : (double) i / steps;
            points.add(new PathPoint((int) Math.round(x0 + (target.func_177958_n() - x0) * t), i == steps ? target.func_177956_o() : (int) Math.round(y0 + (target.func_177956_o() - y0) * t), (int) Math.round(z0 + (target.func_177952_p() - z0) * t)));
        }
        return new Path(points);
    }

    public boolean func_75492_a(double x, double y, double z, double speed) { return func_75484_a(func_179680_a(new BlockPos(x, y, z)), speed); }

    public boolean func_75484_a(Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speed = speed;
        return true;
    }

    public void func_75489_a(double speed) { this.speed = speed; }
    public Path func_75505_d() { return path; }
    public void func_75499_g() { path = null; }
    public boolean func_75500_f() { return path == null || path.func_75879_b(); }

    /** Sets the entity's motion toward the current point and moves on to the next one once reached. */
    public void step() {
        if (func_75500_f()) return;
        Vec3d at = path.func_75878_a(entity);
        double dx = at.field_72450_a - entity.field_70165_t, dz = at.field_72449_c - entity.field_70161_v;
        if (dx * dx + dz * dz < 0.25D) {
            path.index++;
            return;
        }
        double len = Math.sqrt(dx * dx + dz * dz);
        // Speed 1.0 with movement speed 0.25 gives 0.075 blocks per tick; the host instead passes
        // the target to the entity's move helper.
        double v = speed * entity.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111126_e() * 0.3D;
        entity.field_70159_w = dx / len * v;
        entity.field_70179_y = dz / len * v;
        entity.field_70177_z = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        if (at.field_72448_b > entity.field_70163_u + 0.5D && entity.field_70122_E) entity.field_70181_x = 0.42D;
    }
}
