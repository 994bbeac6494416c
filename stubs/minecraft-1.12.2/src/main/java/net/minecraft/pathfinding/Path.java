// Stand-in for the host class net.minecraft.pathfinding.Path: holds only the members this mod calls.
package net.minecraft.pathfinding;

import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;

public class Path {
    private final List<PathPoint> points;
    int index;

    public Path(List<PathPoint> points) { this.points = points; }

    public PathPoint func_75870_c() { return points.isEmpty() ? null : points.get(points.size() - 1); }
    public int func_75874_d() { return points.size(); }
    public boolean func_75879_b() { return index >= points.size(); }

    /** Where the entity should stand at the current point (block centre, entity feet). */
    public Vec3d func_75878_a(Entity entity) {
        PathPoint p = points.get(Math.min(index, points.size() - 1));
        return new Vec3d(p.field_75839_a + 0.5D, p.field_75837_b, p.field_75838_c + 0.5D);
    }
}
