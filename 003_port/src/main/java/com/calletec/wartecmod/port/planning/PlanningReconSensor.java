/*
 * Feeds a UAV's sensor observations into its own planning-intel buffer and later merges that
 * buffer into the shared intel for the UAV's access scope. cell and contact each record one
 * observation, tiles scans tile entities within a range set by the sensor part and then runs
 * recheck, and visible is the line-of-sight test every scan uses. recheck and publish both look
 * for archived ground contacts whose 16-block cell was observed within the last 20 ticks but which
 * were not seen again, and they mark those contacts unconfirmed. publish is the only step that
 * writes shared data, and it empties the buffer afterwards.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.uav.UavPartDefinition;
import com.calletec.wartecmod.port.uav.UavSlot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

public final class PlanningReconSensor
{
    private PlanningReconSensor() {}

    /**
     * Stamps the observation with the world's func_82737_E tick, the sensor part's name and the
     * UAV's func_110124_au id as its source, which publish later compares and copies.
     */
    public static void cell(EntityCustomUav uav, int x, int z, int height, int color, UavPartDefinition sensor)
    {
        uav.planningIntel().cell(x, z, height, color, uav.field_70170_p.func_82737_E(), sensor.name(), uav.func_110124_au());
    }

    public static void contact(EntityCustomUav uav, Entity e, float quality, UavPartDefinition sensor)
    {
        // Only EntityWarTechBase entities outside the UAV's own scope are recorded, so same-scope
        // units and any other entity are dropped here.
        if (!(e instanceof EntityWarTechBase) || PlanningAccessPolicy.same(PlanningAccessPolicy.scope(uav), PlanningAccessPolicy.scope((EntityWarTechBase) e)))
        {
            return;
        }

        // Any war-tech entity that is neither an aircraft, a UAV nor a ground vehicle falls
        // through to "missile".
        String kind = e instanceof EntityWarTechAircraft || e instanceof EntityCustomUav ? "aircraft"
                : e instanceof EntityWarTechGroundVehicle ? "vehicle" : "missile";
        PlanningAsset asset = PlanningAssetRegistry.describe((EntityWarTechBase) e);
        // The registry's description supplies the name when one exists, otherwise the entity's own
        // func_70005_c_ name is used.
        String name = asset == null ? e.func_70005_c_() : asset.name;
        uav.planningIntel().contact(PlanningAssetRegistry.key(e), name, kind, e.field_70165_t, e.field_70163_u, e.field_70161_v, quality,
                uav.field_70170_p.func_82737_E(), sensor.name(), uav.func_110124_au());
    }

    public static void tiles(EntityCustomUav uav, UavPartDefinition sensor)
    {
        // SAR reaches 240 blocks, EO/IR 160, and any other sensor 96; publish repeats the same
        // table.
        double range = sensor == UavPartDefinition.SENSOR_SAR ? 240 : sensor == UavPartDefinition.SENSOR_EO_IR ? 160 : 96;

        // Iterating a copy keeps the loop independent of changes to the world's tile entity list
        // during the scan.
        for (TileEntity tile : new ArrayList<TileEntity>(uav.field_70170_p.field_147482_g))
        {
            if (tile.func_145837_r() || PlanningAccessPolicy.same(PlanningAccessPolicy.scope(uav), PlanningAccessPolicy.scope(tile)))
            {
                continue;
            }

            BlockPos p = tile.func_174877_v();
            // Aims at the centre of the block's top face, e.g. a tile at (10, 64, -3) is sampled
            // at (10.5, 65.0, -2.5).
            Vec3d c = new Vec3d(p).func_72441_c(0.5, 1.0, 0.5);

            if (uav.func_174791_d().func_72438_d(c) > range
                    || !visible(uav, c, sensor))
            {
                continue;
            }

            PlanningAsset asset = PlanningAssetRegistry.describe(tile);

            if (asset == null)
            {
                continue;
            }

            // Quality falls linearly with distance and is clamped to 0.12..1; e.g. sensor quality
            // 1.5 at 80 of 160 blocks gives 1.5 * (1 - 0.5 * 0.72) / 2.1 = 1.5 * 0.64 / 2.1 ≈
            // 0.457.
            float quality = (float) MathHelper.func_151237_a(uav.getUavStats().getSensorQuality()
                    * (1 - uav.func_174791_d().func_72438_d(c) / range * 0.72) / 2.1, 0.12, 1);
            uav.planningIntel().contact(asset.key, asset.name, asset.kind, asset.x, asset.y, asset.z, quality, uav.field_70170_p.func_82737_E(), sensor.name(), uav.func_110124_au());
        }

        // Runs after the scan so that contacts seen in this pass already count as confirmed in the
        // buffer.
        recheck(uav, sensor, range);
    }

    // Archived ground contacts whose cell was just observed in view, but which were not seen again, are buffered as unconfirmed.
    private static void recheck(EntityCustomUav uav, UavPartDefinition sensor, double range)
    {
        // Uses the existing shared intel for the scope without creating it, so a scope with no
        // archive has nothing to recheck.
        TeamIntelData truth = PlanningWorldData.get(uav.field_70170_p).intel.get(PlanningAccessPolicy.scope(uav));

        if (truth == null)
        {
            return;
        }

        TeamIntelData buffer = uav.planningIntel();
        long now = uav.field_70170_p.func_82737_E();

        for (NBTTagCompound saved : truth.contacts.values())
        {
            if ("aircraft".equals(saved.func_74779_i("Kind")) || "missile".equals(saved.func_74779_i("Kind")))
            {
                continue;
            }

            NBTTagCompound current = buffer.contacts.get(saved.func_74779_i("Key"));

            // A confirmed buffer sighting from the last 20 ticks means the contact is still
            // present, so it is left alone.
            if (current != null && current.func_74767_n("Confirmed")
                    && current.func_74763_f("Seen") >= now - 20)
            {
                continue;
            }

            // Floor division keeps negative coordinates in the right cell, e.g. X = -5.3 floors to
            // -6 and falls in cell -1, while X = 37.9 falls in cell 2.
            int cx = Math.floorDiv((int) Math.floor(saved.func_74769_h("X")), 16);
            int cz = Math.floorDiv((int) Math.floor(saved.func_74769_h("Z")), 16);
            // Packs cx into the high 32 bits and cz into the low 32; the mask stops a negative cz
            // from filling the high bits with ones.
            NBTTagCompound cell = buffer.cells.get((long) cx << 32 | (long) cz & 0xffffffffL);

            // The test point sits 2 blocks above the archived position.
            Vec3d p = new Vec3d(saved.func_74769_h("X"), saved.func_74769_h("Y") + 2, saved.func_74769_h("Z"));

            if (cell != null && cell.func_74763_f("Seen") >= now - 20 && uav.func_174791_d().func_72438_d(p) <= range
                    && visible(uav, p, sensor))
            {
                // Works on a copy so the shared entry is untouched; publish turns this unconfirmed
                // entry with its Checked tick into markUnconfirmed on the archive.
                NBTTagCompound checked = saved.func_74737_b();
                checked.func_74757_a("Confirmed", false);
                checked.func_74772_a("Checked", now);
                buffer.contacts.put(saved.func_74779_i("Key"), checked);
            }
        }
    }

    public static boolean visible(EntityCustomUav uav, Vec3d c, UavPartDefinition sensor)
    {
        // Positions whose block fails func_175667_e are never visible.
        if (!uav.field_70170_p.func_175667_e(new BlockPos(c)))
        {
            return false;
        }

        if (sensor == UavPartDefinition.SENSOR_SAR)
        {
            // SAR ignores obstacles and only needs the point to be no more than 4 blocks below the
            // func_175645_m height of that column.
            return c.field_72448_b >= uav.field_70170_p.func_175645_m(new BlockPos(c)).func_177956_o() - 4;
        }

        RayTraceResult blocked = uav.field_70170_p.func_147447_a(uav.func_174791_d().func_72441_c(0, .2, 0), c, false, true, false);
        // The ray starts 0.2 above the UAV; a hit within 1.6 of the target counts as reaching the
        // target itself, and SENSOR_DAY also needs func_175699_k of at least 8 at the point.
        return (blocked == null || blocked.field_72307_f.func_72438_d(c) < 1.6)
                && (sensor != UavPartDefinition.SENSOR_DAY || uav.field_70170_p.func_175699_k(new BlockPos(c)) >= 8);
    }

    public static void publish(EntityCustomUav uav)
    {
        // Nothing is merged when field_72995_K is set or the UAV cannot transmit, and the buffer
        // is kept for a later call.
        if (uav.field_70170_p.field_72995_K || !uav.planningCanTransmit())
        {
            return;
        }

        TeamIntelData buffer = uav.planningIntel();

        if (buffer.cells.isEmpty() && buffer.contacts.isEmpty())
        {
            return;
        }

        PlanningWorldData world = PlanningWorldData.get(uav.field_70170_p);
        TeamIntelData truth = world.intel(PlanningAccessPolicy.scope(uav));

        if (truth == null)
        {
            return;
        }

        for (NBTTagCompound c : buffer.cells.values())
        {
            long key = (long) c.func_74762_e("X") << 32 | (long) c.func_74762_e("Z") & 0xffffffffL;
            NBTTagCompound old = truth.cells.get(key);

            // A buffered cell replaces the archived one when its Seen tick is equal or newer.
            if (old == null || c.func_74763_f("Seen") >= old.func_74763_f("Seen"))
            {
                truth.cell(c.func_74762_e("X"), c.func_74762_e("Z"), c.func_74762_e("Height"), c.func_74762_e("Color"), c.func_74763_f("Seen"),
                        c.func_74779_i("Sensor"), c.func_186857_a("Source"));
            }
        }

        // Keys seen within the last 20 ticks are exempt from the unconfirm pass below.
        Set<String> current = new HashSet<String>();

        for (NBTTagCompound c : buffer.contacts.values())
        {
            if (c.func_74763_f("Seen") >= uav.field_70170_p.func_82737_E() - 20)
            {
                current.add(c.func_74779_i("Key"));
            }
        }

        for (NBTTagCompound c : buffer.contacts.values())
        {
            NBTTagCompound old = truth.contacts.get(c.func_74779_i("Key"));

            if (!c.func_74767_n("Confirmed"))
            {
                // Unconfirmed entries never create archive entries; they mark only when Checked is
                // at least the later of the archived Seen and Checked, e.g. archived Seen 100 with
                // buffer Checked 120 marks it, but archived Seen 130 does not.
                if (old != null && c.func_74763_f("Checked") >= Math.max(old.func_74763_f("Seen"), old.func_74763_f("Checked")))
                {
                    truth.markUnconfirmed(c.func_74779_i("Key"), c.func_74763_f("Checked"));
                }

                continue;
            }

            // Confirmed sightings overwrite the archive only when not older than its last sighting
            // or check.
            if (old == null || c.func_74763_f("Seen") >= Math.max(old.func_74763_f("Seen"), old.func_74763_f("Checked")))
            {
                truth.contact(c.func_74779_i("Key"), c.func_74779_i("Name"), c.func_74779_i("Kind"), c.func_74769_h("X"), c.func_74769_h("Y"),
                        c.func_74769_h("Z"), c.func_74760_g("Quality"), c.func_74763_f("Seen"), c.func_74779_i("Sensor"), c.func_186857_a("Source"));
            }
        }

        // Repeats the recheck test against the archive using the sensor installed now, and marks
        // with the cell's Seen tick instead of the current tick.
        UavPartDefinition sensor = uav.getBuild().get(UavSlot.SENSOR);

        if (sensor != null)
        {
            double range = sensor == UavPartDefinition.SENSOR_SAR ? 240 : sensor == UavPartDefinition.SENSOR_EO_IR ? 160 : 96;

            for (NBTTagCompound saved : truth.contacts.values())
            {
                if (current.contains(saved.func_74779_i("Key")) || "aircraft".equals(saved.func_74779_i("Kind"))
                        || "missile".equals(saved.func_74779_i("Kind")))
                {
                    continue;
                }

                int cx = Math.floorDiv((int) Math.floor(saved.func_74769_h("X")), 16);
                int cz = Math.floorDiv((int) Math.floor(saved.func_74769_h("Z")), 16);
                NBTTagCompound cell = buffer.cells.get((long) cx << 32 | (long) cz & 0xffffffffL);
                Vec3d p = new Vec3d(saved.func_74769_h("X"), saved.func_74769_h("Y") + 2, saved.func_74769_h("Z"));

                if (cell != null && cell.func_74763_f("Seen") >= uav.field_70170_p.func_82737_E() - 20
                        && uav.func_174791_d().func_72438_d(p) <= range && visible(uav, p, sensor))
                {
                    truth.markUnconfirmed(saved.func_74779_i("Key"), cell.func_74763_f("Seen"));
                }
            }
        }

        // The buffer is cleared only after a merge, so an immediate second call returns at the
        // empty check.
        buffer.cells.clear();
        buffer.contacts.clear();
        world.func_76185_a();
    }
}
