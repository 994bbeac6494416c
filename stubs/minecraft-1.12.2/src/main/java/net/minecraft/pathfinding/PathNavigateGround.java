// Stand-in for the host class net.minecraft.pathfinding.PathNavigateGround: holds only the members this mod calls.
package net.minecraft.pathfinding;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class PathNavigateGround extends PathNavigate {
    private boolean breakDoors, enterDoors = true, canSwim;

    public PathNavigateGround(EntityLiving entity, World world) { super(entity, world); }

    public void func_179688_b(boolean value) { breakDoors = value; }
    public void func_179691_c(boolean value) { enterDoors = value; }
    public void func_179693_d(boolean value) { canSwim = value; }
}
