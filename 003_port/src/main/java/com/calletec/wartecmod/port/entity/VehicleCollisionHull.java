/*
 * Tests whether a ground vehicle's hull, a width-by-length rectangle turned by yaw plus frontYaw,
 * would hit anything at a given position. bounds gives the axis-aligned box around that rectangle,
 * and clear uses it as a broad phase. clear then tests block boxes with overlaps and nearby
 * vehicles with either overlaps or vehiclesOverlap. Every test trims the hull 0.06 above its base
 * and 0.03 below its top, and subtracts 0.005 so that mere contact is not a hit.
 */
package com.calletec.wartecmod.port.entity;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class VehicleCollisionHull {
    private VehicleCollisionHull() { }
    public static AxisAlignedBB bounds(VehicleChassisProfile p, double x, double y, double z, float yaw, double h) {
        double a=Math.toRadians(yaw+p.frontYaw);
        double cos=Math.abs(Math.cos(a)), sin=Math.abs(Math.sin(a));
        // These are the half-extents of the rotated rectangle. At an angle of 0, rx is width/2. At
        // 90 degrees, rx becomes length/2 and rz becomes width/2.
        double rx=cos*p.width/2+sin*p.length/2;
        double rz=sin*p.width/2+cos*p.length/2;
        return new AxisAlignedBB(x-rx,y+.06,z-rz,x+rx,y+h-.03,z+rz);
    }

    // Separating-axis test of the rotated hull footprint against an axis-aligned box.
    public static boolean overlaps(VehicleChassisProfile p,double x,double y,double z,float yaw,double h,AxisAlignedBB box) {
        // Boxes wholly above or below the trimmed hull height are rejected before any rotation is
        // computed.
        if(box.field_72337_e<=y+.06||box.field_72338_b>=y+h-.03)return false;
        double a=Math.toRadians(yaw+p.frontYaw),cos=Math.cos(a),sin=Math.sin(a);
        // The box centre is taken relative to the vehicle position, together with the box's
        // half-sizes on x and z.
        double cx=(box.field_72340_a+box.field_72336_d)/2-x,cz=(box.field_72339_c+box.field_72334_f)/2-z,ex=(box.field_72336_d-box.field_72340_a)/2,ez=(box.field_72334_f-box.field_72339_c)/2;
        double hw=p.width/2,hl=p.length/2;
        // The four axes tested are world x, world z and the hull's two own axes. A gap on any one
        // of them means the two do not overlap.
        return Math.abs(cx)<ex+Math.abs(cos)*hw+Math.abs(sin)*hl-.005&&Math.abs(cz)<ez+Math.abs(sin)*hw+Math.abs(cos)*hl-.005&&Math.abs(cx*cos+cz*sin)<hw+Math.abs(cos)*ex+Math.abs(sin)*ez-.005&&Math.abs(-cx*sin+cz*cos)<hl+Math.abs(sin)*ex+Math.abs(cos)*ez-.005;
    }
    public static boolean clear(EntityWarTechGroundVehicle v, double x, double y, double z, float yaw) {
        World w=v.field_70170_p; VehicleChassisProfile p=VehicleChassisProfile.of(v);
        AxisAlignedBB broad=bounds(p,x,y,z,yaw,v.field_70131_O);
        // A position whose broad box leaves the 0 to 256 height range, or covers an area that is
        // not loaded, is never clear.
        if(broad.field_72338_b<0||broad.field_72337_e>256||!w.func_175707_a(new BlockPos(broad.field_72340_a,broad.field_72338_b,broad.field_72339_c),new BlockPos(broad.field_72336_d,broad.field_72337_e,broad.field_72334_f)))return false;
        for(AxisAlignedBB b:w.func_184144_a(null,broad))if(overlaps(p,x,y,z,yaw,v.field_70131_O,b))return false;
        // The search is widened by 11 horizontally because another vehicle's hull can reach well
        // beyond its entity position. Dead entities are skipped.
        for(Entity e:w.func_72839_b(v,broad.func_72314_b(11.0,0,11.0)))if(e instanceof EntityWarTechGroundVehicle&&!e.field_70128_L&&!v.func_184223_x(e)) {
            EntityWarTechGroundVehicle o=(EntityWarTechGroundVehicle)e;
            // Vehicles that are not drivable have no chassis profile of their own, so their plain
            // entity box is tested instead.
            if(!VehicleChassisProfile.isDrivable(o.getProfile())){if(overlaps(p,x,y,z,yaw,v.field_70131_O,o.func_174813_aQ()))return false;continue;}
            if(vehiclesOverlap(p,x,y,z,yaw,v.field_70131_O,VehicleChassisProfile.of(o),o.field_70165_t,o.field_70163_u,o.field_70161_v,o.field_70177_z,o.field_70131_O))return false;
        }
        return true;
    }

    // Separating-axis test of two rotated hull footprints, using both hulls' edge normals.
    public static boolean vehiclesOverlap(VehicleChassisProfile p,double X,double Y,double Z,float yaw,double h,VehicleChassisProfile o,double OX,double OY,double OZ,float oyaw,double oh){
        if(Y+h<=OY+.06||OY+oh<=Y+.06)return false; double at=Math.toRadians(yaw+p.frontYaw),ato=Math.toRadians(oyaw+o.frontYaw);
        double ct=Math.cos(at),st=Math.sin(at),co=Math.cos(ato),so=Math.sin(ato),dx=OX-X,dz=OZ-Z;
        // Each hull's half-extent is projected onto each of the four edge normals. For two TORs at
        // yaw 0 on axis (1,0), pa = pb = 1.64, so they are apart once |dx| is at least 3.275.
        for(double[]a:new double[][]{{ct,st},{-st,ct},{co,so},{-so,co}}){double pa=Math.abs(a[0]*ct+a[1]*st)*p.width/2+Math.abs(-a[0]*st+a[1]*ct)*p.length/2,pb=Math.abs(a[0]*co+a[1]*so)*o.width/2+Math.abs(-a[0]*so+a[1]*co)*o.length/2;if(Math.abs(dx*a[0]+dz*a[1])>=pa+pb-.005)return false;}
        return true;
    }
}
