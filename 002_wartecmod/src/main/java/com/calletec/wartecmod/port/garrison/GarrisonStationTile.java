/*
 * Tile behind a garrison station, holding a training academy and a list of facility buildings,
 * each kept as an NBT compound. Only the active building is unpacked into the public point fields.
 * rememberCurrent writes those fields back to its slot before switching, adding or saving. On the
 * server, bases tick the academy once every 20 ticks. Checkpoints check every 10 ticks for a
 * border guard who admits a nearby player, and notify neighbours when the open state changes.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;

public final class GarrisonStationTile extends TileEntityPlanningTerminal implements ITickable
{
    public final TrainingAcademy academy = new TrainingAcademy();
    /**
     * Set only by the checkpoint tick and cleared on invalidate; the block reads it for redstone
     * output.
     */
    public boolean open;
    public boolean built;
    public String facility = "MANUAL";
    public int orientation;
    /**
     * Index into buildings of the building unpacked into the fields below; -1 means none.
     */
    public int activeBuilding = -1;
    public BlockPos facilityOrigin;
    public BlockPos stockPoint, restPoint, postPoint, destinationPoint;
    public final List<BlockPos> patrol = new ArrayList<>();
    public final List<NBTTagCompound> buildings = new ArrayList<>();

    /**
     * Packs the unpacked fields into one building compound, with positions stored as packed longs.
     * A missing origin is written as the tile's own position, and absent points are omitted.
     */
    private NBTTagCompound currentData()
    {
        NBTTagCompound n = new NBTTagCompound();
        n.func_74757_a("Built", this.built);
        n.func_74778_a("Kind", this.facility);
        n.func_74768_a("Rotation", this.orientation);
        n.func_74772_a("Base", this.field_174879_c.func_177986_g());
        n.func_74772_a("Origin", (this.facilityOrigin == null ? this.field_174879_c : this.facilityOrigin).func_177986_g());
        if (this.stockPoint != null)
            n.func_74772_a("Stock", this.stockPoint.func_177986_g());
        if (this.restPoint != null)
            n.func_74772_a("Rest", this.restPoint.func_177986_g());
        if (this.postPoint != null)
            n.func_74772_a("Post", this.postPoint.func_177986_g());
        if (this.destinationPoint != null)
            n.func_74772_a("Destination", this.destinationPoint.func_177986_g());
        NBTTagList list = new NBTTagList();
        for (BlockPos p : this.patrol)
        {
            NBTTagCompound v = new NBTTagCompound();
            v.func_74772_a("Pos", p.func_177986_g());
            list.func_74742_a(v);
        }
        n.func_74782_a("Patrol", list);
        return n;
    }

    private void loadPoints(NBTTagCompound f)
    {
        this.built = f.func_74767_n("Built");
        this.facility = f.func_74764_b("Kind") ? f.func_74779_i("Kind") : "MANUAL";
        // floorMod keeps the rotation in 0..3 even for negative input, e.g. -1 becomes 3 and 5
        // becomes 1.
        this.orientation = Math.floorMod(f.func_74762_e("Rotation"), 4);
        this.facilityOrigin = f.func_74764_b("Origin") ? BlockPos.func_177969_a(f.func_74763_f("Origin")) : this.field_174879_c;
        stockPoint = point(f, "Stock");
        restPoint = point(f, "Rest");
        postPoint = point(f, "Post");
        destinationPoint = point(f, "Destination");
        this.patrol.clear();
        // Type 10 selects compound entries; at most 16 patrol points are read.
        NBTTagList list = f.func_150295_c("Patrol", 10);
        for (int j = 0; j < Math.min(16, list.func_74745_c()); j++)
            this.patrol.add(BlockPos.func_177969_a(list.func_150305_b(j).func_74763_f("Pos")));
    }

    private static BlockPos point(NBTTagCompound f, String key)
    {
        return f.func_74764_b(key) ? BlockPos.func_177969_a(f.func_74763_f(key)) : null;
    }

    public void rememberCurrent()
    {
        if (this.activeBuilding >= 0 && this.activeBuilding < this.buildings.size())
            this.buildings.set(this.activeBuilding, currentData());
    }

    /**
     * Saves the edited current building before switching. An out-of-range index returns false and
     * changes nothing.
     */
    public boolean selectBuilding(int index)
    {
        if (index < 0 || index >= this.buildings.size())
            return false;
        rememberCurrent();
        this.activeBuilding = index;
        loadPoints(this.buildings.get(index));
        func_70296_d();
        return true;
    }

    /**
     * Fills the fields from the blueprint, then appends them as a new building that becomes
     * active.
     */
    public void addBuilding(GarrisonBuildings.Blueprint bp)
    {
        rememberCurrent();
        this.built = true;
        this.facility = bp.kind.name();
        this.orientation = bp.rotation;
        this.facilityOrigin = bp.base;
        this.stockPoint = bp.stock;
        this.restPoint = bp.rest;
        this.postPoint = bp.post;
        this.destinationPoint = bp.destination;
        this.patrol.clear();
        this.patrol.addAll(bp.patrol);
        this.activeBuilding = this.buildings.size();
        this.buildings.add(currentData());
        func_70296_d();
    }

    /**
     * The result holds the active building's keys at top level, plus Active and copies of every
     * building, and is the shape func_145839_a reads back.
     */
    public NBTTagCompound facilityData()
    {
        rememberCurrent();
        NBTTagCompound n = currentData();
        n.func_74768_a("Active", this.activeBuilding);
        NBTTagList list = new NBTTagList();
        for (NBTTagCompound f : this.buildings)
            list.func_74742_a(f.func_74737_b());
        n.func_74782_a("Buildings", list);
        return n;
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound n)
    {
        super.func_189515_b(n);
        n.func_74782_a("Academy", this.academy.write());
        n.func_74782_a("Facility", facilityData());
        return n;
    }

    @Override
    public void func_145839_a(NBTTagCompound n)
    {
        super.func_145839_a(n);
        this.academy.read(n.func_74775_l("Academy"));
        NBTTagCompound f = n.func_74775_l("Facility");
        loadPoints(f);
        this.buildings.clear();
        NBTTagList list = f.func_150295_c("Buildings", 10);
        // At most 64 buildings are loaded.
        for (int j = 0; j < Math.min(64, list.func_74745_c()); j++)
            this.buildings.add(list.func_150305_b(j).func_74737_b());
        // The active index is clamped to -1..size-1, so an empty list always gives -1.
        this.activeBuilding = MathHelper.func_76125_a(
                f.func_74762_e("Active"), -1, this.buildings.size() - 1);
        // A save with Built set but no building list gets its top-level fields wrapped as the
        // single, active building.
        if (this.buildings.isEmpty() && this.built)
        {
            this.buildings.add(currentData());
            this.activeBuilding = 0;
        }
    }

    /**
     * Work is staggered by position: a position hash of 47 gives phase 7, so the academy runs when
     * the world time modulo 20 is 7.
     */
    @Override
    public void func_73660_a()
    {
        // Academy training runs on bases, spread over ticks by position.
        if (!this.field_145850_b.field_72995_K && GarrisonContent.isBase(this)
                && this.field_145850_b.func_82737_E() % 20L
                        == Math.floorMod(this.field_174879_c.hashCode(), 20))
            this.academy.tick(this);
        // The checkpoint check runs only on the server, on this tile's 10-tick phase, and only
        // when the block is a checkpoint.
        if (this.field_145850_b.field_72995_K || this.field_145850_b.func_82737_E() % 10L
                != Math.floorMod(this.field_174879_c.hashCode(), 10)
                || func_145838_q() != GarrisonContent.CHECKPOINT)
            return;
        boolean grant = false;
        // Only border guards of this checkpoint's own scope can open it.
        String scope = PlanningAccessPolicy.scope(this);
        // Guards are looked for within 8 blocks of this block's cell and players within 4. The
        // first admitted player ends both loops.
        for (EntityGarrisonNpc guard : this.field_145850_b.func_72872_a(
                EntityGarrisonNpc.class, new AxisAlignedBB(this.field_174879_c)
                        .func_186662_g(8.0)))
        {
            if (guard.func_70089_S() && guard.role() == GarrisonRole.BORDER_GUARD
                    && scope.equals(guard.scope())
                    && guard.order != GarrisonOrder.REST
                    && guard.order != GarrisonOrder.WITHDRAW)
            {
                for (EntityPlayer p : this.field_145850_b.func_72872_a(
                        EntityPlayer.class, new AxisAlignedBB(this.field_174879_c)
                                .func_186662_g(4.0)))
                    // Spectators are ignored; the guard must see and admit the player.
                    if (!p.func_175149_v() && guard.func_70685_l(p)
                            && GarrisonAccess.admitted(guard, p))
                    {
                        grant = true;
                        break;
                    }
                if (grant)
                    break;
            }
        }
        // Neighbours are notified only on a change, so redstone updates fire when the gate opens
        // or closes.
        if (this.open != grant)
        {
            this.open = grant;
            this.field_145850_b.func_175685_c(this.field_174879_c, func_145838_q(), true);
        }
    }

    /**
     * Removing an open tile drops it to closed and notifies neighbours on the server, so powered
     * blocks switch off.
     */
    @Override
    public void func_145843_s()
    {
        boolean notify = this.open;
        this.open = false;
        super.func_145843_s();
        if (notify && this.field_145850_b != null && !this.field_145850_b.field_72995_K)
            this.field_145850_b.func_175685_c(this.field_174879_c, func_145838_q(), true);
    }
}
