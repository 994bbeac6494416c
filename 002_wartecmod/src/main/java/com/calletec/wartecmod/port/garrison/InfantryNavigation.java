/*
 * Steers one garrison NPC toward a block in legs of at most 18 blocks, called every tick. It keeps
 * the goal, a stall clock that restarts whenever the NPC moves more than 0.6 blocks, a failure
 * count that adds back-off and reports BLOCKED from three failures, and a rate-limited detour
 * around friendly units in the way. Each outcome is written to the entity's data.
 */
package com.calletec.wartecmod.port.garrison;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.pathfinding.Path;
import net.minecraft.pathfinding.PathPoint;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

public final class InfantryNavigation {
    public enum Result { MOVING, ARRIVED, WAIT, BLOCKED, UNLOADED }

    private BlockPos goal;
    private Vec3d progress;
    private long progressAt;
    private long nextSearch;
    private int failures;
    private double speed;
    private double tolerance;
    private boolean inventory;

    /**
     * Gives the ticks to wait before the next path search: 20 at zero failures plus 10 per
     * failure, capped at 100. So 3 failures give 50, and 8 or more give 100.
     */
    public static int retryDelay(int failures) {
        return Math.min(100, 20 + Math.max(0, failures) * 10);
    }

    /**
     * Returns the target if its block centre is within 18 blocks; otherwise returns the point 18
     * blocks along the straight line toward it, floored to a block.
     */
    public static BlockPos leg(Vec3d from, BlockPos to) {
        double d = from.func_72438_d(new Vec3d(to).func_72441_c(.5, 0, .5));
        if (d <= 18.0)
            return to;
        Vec3d step = from.func_178787_e(new Vec3d(to)
                .func_72441_c(.5, 0, .5)
                .func_178788_d(from)
                .func_186678_a((18.0) / d));
        return new BlockPos(step.field_72450_a, step.field_72448_b, step.field_72449_c);
    }

    public Result move(EntityGarrisonNpc n, BlockPos target, double speed, double tolerance, boolean inventory) {
        this.speed = speed;
        this.tolerance = tolerance;
        this.inventory = inventory;
        long now = n.field_70170_p.func_82737_E();
        // Gives up when the target is unloaded, outside the world border, more than 256 blocks
        // away (65536 squared) or more than 48 blocks above or below.
        if (!n.field_70170_p.func_175667_e(target)
                || !n.field_70170_p.func_175723_af().func_177746_a(target)
                || n.func_174831_c(target) > 65536.0
                || Math.abs(n.field_70163_u - target.func_177956_o()) > 48.0) {
            n.func_70661_as().func_75499_g();
            return publish(n, Result.UNLOADED);
        }
        if (goal == null) {
            goal = target;
            progress = n.func_174791_d();
            progressAt = now;
            nextSearch = 0;
            failures = 0;
        } else if (!goal.equals(target)) {
            double changed = goal.func_177951_i(target);
            goal = target;
            failures = 0;
            nextSearch = 0;
            if (changed >= 4.0 && now - lastRoute >= 8) {
                reroute = true;
            }
        }
        if (n.func_174831_c(target) <= tolerance) {
            n.func_70661_as().func_75499_g();
            return publish(n, Result.ARRIVED);
        }
        // Moving more than 0.6 blocks (0.36 squared) since the last mark restarts the stall clock
        // and clears failures.
        if (progress == null || n.func_174791_d().func_72436_e(progress) > .36) {
            progress = n.func_174791_d();
            progressAt = now;
            failures = 0;
        }
        // While a path exists, the NPC tries a detour after 20 stalled ticks. It keeps following
        // the path under 60 stalled ticks unless a reroute is pending, and at 60 it drops the path
        // and counts a failure.
        if (!n.func_70661_as().func_75500_f()) {
            n.func_70661_as().func_75489_a(speed);
            if (now - progressAt >= 20 && now >= nextDetour && detour(n, now))
                return publish(n, Result.MOVING);
            if (now - progressAt < 60 && !reroute)
                return publish(n, Result.MOVING);
            if (now - progressAt >= 60) {
                n.func_70661_as().func_75499_g();
                failures++;
                progressAt = now;
            }
        }
        if (failures == 0 && now - progressAt < 60)
            nextSearch = Math.min(nextSearch, now);
        if (now < nextSearch)
            return publish(n, failures >= 3 ? Result.BLOCKED : Result.WAIT);
        List<BlockPos> candidates = new ArrayList<>();
        BlockPos step = leg(n.func_174791_d(), target);
        // For an inventory target within one leg, the candidates are standing spots from
        // SquadTactics.foot beside the four horizontal faces, not the block itself.
        if (inventory && step.equals(target)) {
            for (EnumFacing face : EnumFacing.field_176754_o) {
                BlockPos p = SquadTactics.foot(n, target.func_177972_a(face));
                if (p != null)
                    candidates.add(p);
            }
        } else {
            candidates.add(step);
        }
        // After a failure on a partial leg, also tries spots 4 blocks to each side, square to the
        // leg. With the leg along +x, side -1 shifts z by +4 and side 1 by -4.
        if (failures > 0 && !step.equals(target)) {
            for (int side : new int[] { -1, 1 }) {
                Vec3d direction = new Vec3d(step).func_178788_d(n.func_174791_d()).func_72432_b();
                BlockPos p = SquadTactics.foot(n, step.func_177982_a((int) Math.round(direction.field_72449_c * side * 4.0), 0,
                        (int) Math.round(-direction.field_72450_a * side * 4.0)));
                if (p != null)
                    candidates.add(p);
            }
        }
        for (BlockPos p : candidates) {
            if (!n.field_70170_p.func_175667_e(p) || !n.field_70170_p.func_175723_af().func_177746_a(p))
                continue;
            // When the shared budget refuses a search, tries again next tick and reports MOVING if
            // an old path is still held.
            if (!GarrisonBudget.take(n.field_70170_p, true)) {
                nextSearch = now + 1;
                return publish(n, n.func_70661_as().func_75500_f() ? Result.WAIT : Result.MOVING);
            }
            Path path = n.func_70661_as().func_179680_a(p);
            PathPoint end = path == null ? null : path.func_75870_c();
            // Rejects any path whose end is not at least 0.25 closer, in squared distance, to the
            // candidate than the NPC already is.
            if (end == null || new BlockPos(end.field_75839_a, end.field_75837_b, end.field_75838_c).func_177951_i(p) >= n.func_174831_c(p) - .25) {
                continue;
            }
            n.militaryNavigationPath(p, path, speed);
            reroute = false;
            lastRoute = now;
            nextSearch = now;
            return publish(n, Result.MOVING);
        }
        if (!n.func_70661_as().func_75500_f()) {
            reroute = false;
            return publish(n, Result.MOVING);
        }
        failures = Math.min(8, failures + 1);
        nextSearch = now + retryDelay(failures);
        return publish(n, failures >= 3 ? Result.BLOCKED : Result.WAIT);
    }

    public void reset() {
        goal = null;
        progress = null;
        failures = 0;
        nextSearch = 0;
        reroute = false;
        nextDetour = 0;
    }

    public void tick(EntityGarrisonNpc n) {
        if (goal != null)
            move(n, goal, speed, tolerance, inventory);
    }

    private long lastRoute = -100;
    private boolean reroute;
    private long nextDetour;

    /**
     * Looks for a friendly living entity 0.1 to 1.4 blocks ahead and within 0.7 to either side of
     * the level heading toward the next path point, then paths to a spot beside it. Runs at most
     * once every 20 ticks.
     */
    private boolean detour(EntityGarrisonNpc n, long now) {
        nextDetour = now + 20;
        Path route = n.func_70661_as().func_75505_d();
        if (route == null || route.func_75879_b())
            return false;
        Vec3d next = route.func_75878_a(n).func_178788_d(n.func_174791_d());
        Vec3d forward = new Vec3d(next.field_72450_a, 0.0, next.field_72449_c).func_72432_b();
        if (forward.func_189985_c() < .1)
            return false;
        EntityLivingBase obstacle = null;
        for (EntityLivingBase e : n.field_70170_p.func_72872_a(EntityLivingBase.class, n.func_174813_aQ().func_72314_b(1.35, .2, 1.35)))
            if (e != n && e.func_70089_S() && GarrisonAccess.friendly(n, e)) {
                Vec3d offset = e.func_174791_d().func_178788_d(n.func_174791_d());
                double ahead = offset.func_72430_b(forward);
                double side = Math.abs(offset.field_72450_a * forward.field_72449_c - offset.field_72449_c * forward.field_72450_a);
                if (ahead > .1 && ahead < 1.4 && side < .7) {
                    obstacle = e;
                    break;
                }
            }
        if (obstacle == null)
            return false;
        // When two pathing garrison NPCs block each other, only the one with the greater UUID
        // sidesteps, so they do not both swerve.
        if (obstacle instanceof EntityGarrisonNpc && !((EntityGarrisonNpc) obstacle).func_70661_as().func_75500_f()
                && n.func_110124_au().compareTo(obstacle.func_110124_au()) < 0)
            return false;
        // Tries spots 0.7 ahead and 1 and then 2 blocks sideways, on each side in turn. A spot
        // needs a path ending within 1 block squared of it and a successful reservation.
        for (int distance : new int[] { 1, 2 })
            for (int side : new int[] { 1, -1 }) {
                BlockPos p = SquadTactics.freeFoot(n, new BlockPos(n.field_70165_t + forward.field_72450_a * .7 + forward.field_72449_c * side * distance,
                        n.field_70163_u, n.field_70161_v + forward.field_72449_c * .7 - forward.field_72450_a * side * distance));
                if (p == null || n.func_174831_c(p) < .5 || !GarrisonBudget.take(n.field_70170_p, true))
                    continue;
                Path bypass = n.func_70661_as().func_179680_a(p);
                PathPoint end = bypass == null ? null : bypass.func_75870_c();
                if (end == null || new BlockPos(end.field_75839_a, end.field_75837_b, end.field_75838_c).func_177951_i(p) > 1.0
                        || !SquadTactics.reserve(n, p))
                    continue;
                n.militaryNavigationPath(p, bypass, speed);
                lastRoute = now;
                // Restarts the stall clock so move does not drop the new bypass as stalled.
                progressAt = now;
                reroute = false;
                return true;
            }
        return false;
    }
    /**
     * NavGoal is written only while a goal is set.
     */
    private Result publish(EntityGarrisonNpc n, Result result) {
        n.getEntityData().func_74778_a("NavState", result.name());
        if (goal != null)
            n.getEntityData().func_74772_a("NavGoal", goal.func_177986_g());
        return result;
    }
}
