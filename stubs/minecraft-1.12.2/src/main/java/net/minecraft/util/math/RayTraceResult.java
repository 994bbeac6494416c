// Stand-in for the host class net.minecraft.util.math.RayTraceResult: holds only the members this mod calls.
package net.minecraft.util.math;

import net.minecraft.entity.Entity;
import net.minecraft.util.EnumFacing;

public class RayTraceResult {
    public enum Type { MISS, BLOCK, ENTITY }

    private final BlockPos blockPos;
    public Type field_72313_a;
    public EnumFacing field_178784_b;
    public Vec3d field_72307_f;
    public Entity field_72308_g;

    public RayTraceResult(Vec3d hit, EnumFacing side, BlockPos pos) { this(Type.BLOCK, hit, side, pos); }

    public RayTraceResult(Type type, Vec3d hit, EnumFacing side, BlockPos pos) {
        field_72313_a = type;
        blockPos = pos;
        field_178784_b = side;
        field_72307_f = hit;
    }

    public RayTraceResult(Entity entity, Vec3d hit) {
        field_72313_a = Type.ENTITY;
        field_72308_g = entity;
        field_72307_f = hit;
        blockPos = BlockPos.field_177992_a;
    }

    public BlockPos func_178782_a() { return blockPos; }
}
