/*
 * Derives the state of each garrison base module from the blocks and soldiers around it. A
 * module's box comes either from its declared footprint or from the Pos entries of its manifest,
 * and is cached on the module. tick picks one module per second across all bases with a
 * headquarters, and inspect rewrites that module's counters, integrity and status string; stage
 * reads those statuses to rank the base from 1 to 3. A ready kitchen also feeds soldiers during
 * inspection. connect scans a module's box to set the station's stock, rest and classroom points.
 */
package com.calletec.wartecmod.port.garrison;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBed;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemFood;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

public final class BaseFacilities {

    private BaseFacilities() {}

    /**
     * Merges the one-block box of each cell's Pos into one envelope, so the result spans every
     * listed position; it returns null when the list is empty.
     */
    private static AxisAlignedBB cellBounds(NBTTagList cells) {
        AxisAlignedBB box = null;
        for (int i = 0; i < cells.func_74745_c(); i++) {
            BlockPos at = BlockPos.func_177969_a(cells.func_150305_b(i).func_74763_f("Pos"));
            box = box == null ? new AxisAlignedBB(at)
                    : box.func_111270_a(new AxisAlignedBB(at));
        }
        return box;
    }

    /**
     * Cached envelope of the module's placed blocks. The cache is
     * revalidated against the manifest size, so any size change
     * forces a rebuild.
     */
    public static AxisAlignedBB bounds(MilitaryBaseData.Module module) {
        // The end corner is shifted by one because the box's max corner is exclusive; origin
        // (0,0,0) with end (2,0,2) gives a 3x1x3 box.
        if (module.manual) {
            // A manual zone's extent is its declared footprint.
            return new AxisAlignedBB(module.origin,
                    module.end.func_177982_a(1, 1, 1));
        }
        // Only the entry count is compared, so replacing a cell without changing the count keeps
        // the old box.
        if (module.geometry == null
                || module.geometryCells != module.manifest.func_74745_c()) {
            module.geometry = cellBounds(module.manifest);
            // An empty manifest falls back to the single block at the origin, so this overload
            // never returns null.
            if (module.geometry == null) {
                module.geometry = new AxisAlignedBB(module.origin);
            }
            module.geometryCells = module.manifest.func_74745_c();
        }
        return module.geometry;
    }

    public static AxisAlignedBB bounds(MilitaryBaseData.Job job) {
        // Unlike the module overload, an empty cell list leaves the cached geometry null.
        if (job.geometry == null
                || job.geometryCells != job.cells.func_74745_c()) {
            job.geometry = cellBounds(job.cells);
            job.geometryCells = job.cells.func_74745_c();
        }
        return job.geometry;
    }

    // ── base development stage ──────────────────────────────────────
    // 1 camp; 2 depot, barracks and construction ready; 3 additionally
    // at least three ready support facilities

    public static int stage(MilitaryBaseData.Base base) {
        // A module counts only while its status is "ready". Example: a ready depot, barracks and
        // construction with a ready infirmary and workshop give support 2, so stage 2. With any of
        // the three core kinds missing, the result is 1 whatever the support count.
        boolean depot = false, housing = false, builders = false;
        int support = 0;
        for (MilitaryBaseData.Module module : base.modules) {
            if (!module.status.equals("ready")) continue;
            depot |= module.kind.equals("DEPOT");
            housing |= module.kind.equals("BARRACKS");
            builders |= module.kind.equals("CONSTRUCTION");
            if (module.kind.equals("INFIRMARY")
                    || module.kind.equals("WORKSHOP")
                    || module.kind.equals("ACADEMY")
                    || module.kind.equals("SIGNAL_NODE")) {
                support++;
            }
        }
        if (!(depot && housing && builders)) return 1;
        return support >= 3 ? 3 : 2;
    }

    // ── housekeeping inspection: one module per second, round robin ──

    public static void tick(WorldServer world) {
        MilitaryBaseData data = MilitaryBaseData.get(world);
        // Base and module pairs are flattened into one list so the rotation index covers every
        // module of every eligible base.
        List<Object[]> modules = new ArrayList<Object[]>();
        for (MilitaryBaseData.Base base : data.bases.values()) {
            // Bases for which the headquarters check fails are skipped entirely and never
            // inspected.
            if (!BaseConstruction.headquarters(world, base)) continue;
            for (MilitaryBaseData.Module module : base.modules) {
                modules.add(new Object[]{base, module});
            }
        }
        if (modules.isEmpty()) return;
        // World time divided by 20 ticks advances once per second. Example: time 4100 with 5
        // modules gives 205 mod 5 = 0, the first pair. floorMod keeps the index non-negative.
        // Adding or removing a module shifts which module comes next.
        Object[] row = modules.get(Math.floorMod(
                (int) (world.func_82737_E() / 20),
                modules.size()));
        inspect(world, (MilitaryBaseData.Base) row[0],
                (MilitaryBaseData.Module) row[1]);
        // The saved data is marked dirty on every run because inspect always writes module fields.
        data.func_76185_a();
    }

    public static void inspect(WorldServer world, MilitaryBaseData.Base base,
                               MilitaryBaseData.Module module) {
        // An open build / repair job for this module owns the status.
        for (MilitaryBaseData.Job job : base.jobs) {
            // Returning here leaves counters and integrity at their previous values while the job
            // is open.
            if (job.module.equals(module.id) && !job.complete && !job.cancelled) {
                module.status = job.paused ? "paused" : "construction";
                return;
            }
        }

        AxisAlignedBB box = bounds(module);
        double volume = (box.field_72336_d - box.field_72340_a) * (box.field_72337_e - box.field_72338_b)
                * (box.field_72334_f - box.field_72339_c);
        // A footprint of 16x16x32 = 8192 blocks still passes, and one block more fails. This check
        // comes before the counters are reset, so an obstructed module keeps its old counts.
        if (volume > 8192) {          // oversized footprint
            module.status = "obstructed";
            return;
        }

        // The counters are zeroed so the scan below recounts from scratch on each inspection.
        module.personnel = 0;
        module.workbenches = 0;
        module.stores = 0;
        module.beds = 0;
        int total = 0, good = 0;
        boolean loaded = true;

        // Manifest cells in unloaded chunks are left out of total but clear loaded, so integrity
        // covers only the cells that can be checked.
        if (!module.manual) {
            for (int i = 0; i < module.manifest.func_74745_c(); i++) {
                NBTTagCompound cell = module.manifest.func_150305_b(i);
                BlockPos at = BlockPos.func_177969_a(cell.func_74763_f("Pos"));
                if (!world.func_175667_e(at)) {
                    loaded = false;
                    continue;
                }
                total++;
                if (MilitaryBaseData.matches(world.func_180495_p(at),
                        MilitaryBaseData.state(cell))) good++;
            }
        } else {
            // A manual zone has no block list to compare, so it is treated as fully intact.
            total = 1;
            good = 1;
        }

        // The max corner is reduced by one because the box's max is exclusive, which keeps the
        // scan inside the footprint.
        for (BlockPos at : BlockPos.func_177980_a(
                new BlockPos(box.field_72340_a, box.field_72338_b, box.field_72339_c),
                new BlockPos(box.field_72336_d - 1, box.field_72337_e - 1, box.field_72334_f - 1))) {
            if (!world.func_175667_e(at)) {
                loaded = false;
                continue;
            }
            Block block = world.func_180495_p(at).func_177230_c();
            // a bed counts once, by its foot half
            if (block == Blocks.field_150324_C && world.func_180495_p(at)
                    .func_177229_b(BlockBed.field_176472_a) == BlockBed.EnumPartType.FOOT) {
                module.beds++;
            }
            TileEntity tile = world.func_175625_s(at);
            // A container counts only if its tile data carries this base's scope tag.
            if (tile instanceof IInventory && base.scope.equals(
                    tile.getTileData().func_74779_i("GarrisonScope"))) {
                module.stores++;
            }
            if (block == Blocks.field_150462_ai || block == Blocks.field_150467_bQ) {
                module.workbenches++;
            }
        }
        // Integer percentage: 19 good of 20 gives 95 and passes, while 37 of 39 gives 94 and the
        // module is marked damaged. A total of 0 gives 0.
        module.integrity = total == 0 ? 0 : good * 100 / total;
        // Integrity is stored before this check, so an unloaded module still gets an updated
        // figure.
        if (!loaded) {
            module.status = "unloaded";
            return;
        }
        if (module.integrity < 95) {
            module.status = "damaged";
            return;
        }

        // A null role means the kind, such as BARRACKS or ACADEMY, sets no personnel requirement
        // below.
        GarrisonRole role = module.kind.equals("INFIRMARY")
                ? GarrisonRole.MEDIC
                : module.kind.equals("WORKSHOP") ? GarrisonRole.MECHANIC
                : module.kind.equals("CONSTRUCTION") ? GarrisonRole.BUILDER
                : module.kind.equals("SIGNAL_NODE") ? GarrisonRole.SIGNALMAN
                : module.kind.equals("KITCHEN") || module.kind.equals("DEPOT")
                ? GarrisonRole.STOREKEEPER : null;
        // Soldiers are searched within 5 blocks beyond the box, must belong to this base's scope,
        // and must be free for service: not training, healthy above half their maximum health and
        // without the other flags tested below.
        for (EntityGarrisonNpc npc : world.func_72872_a(
                EntityGarrisonNpc.class, box.func_186662_g(5))) {
            if (!npc.func_70089_S() || !npc.scope().equals(base.scope)) continue;
            if (npc.order != GarrisonOrder.SERVICE
                    || TrainingAcademy.active(npc)
                    || npc.trainingRole != null
                    || npc.career().course != 0) continue;
            if (!(npc.func_110143_aJ() > npc.func_110138_aP() * 0.5f) || npc.func_175446_cd()
                    || npc.func_70638_az() != null) continue;
            if (npc.role() == role) module.personnel++;
        }

        // Kinds not listed here, such as SIGNAL_NODE, need no equipment.
        boolean equipment = module.kind.equals("BARRACKS")
                ? module.beds > 0
                : module.kind.equals("DEPOT") || module.kind.equals("KITCHEN")
                ? module.stores > 0
                : module.kind.equals("INFIRMARY") ? module.beds > 0
                : module.kind.equals("WORKSHOP") || module.kind.equals("CONSTRUCTION")
                || module.kind.equals("ACADEMY")
                ? module.workbenches > 0 : true;
        // Missing equipment is reported before missing personnel.
        module.status = !equipment ? "equipment"
                : role != null && module.personnel == 0 ? "personnel" : "ready";
        // An academy whose station has no instructor is reported as "personnel" even when it lacks
        // equipment.
        if (module.kind.equals("ACADEMY")) {
            GarrisonStationTile st = world.func_175625_s(base.headquarters)
                    instanceof GarrisonStationTile
                    ? (GarrisonStationTile) world.func_175625_s(base.headquarters) : null;
            if (st != null && st.academy.instructor == null) {
                module.status = "personnel";
            }
        }
        // Only a ready kitchen feeds, and it does so on each inspection that finds it ready.
        if (module.status.equals("ready") && module.kind.equals("KITCHEN")) {
            feed(world, base, box);
        }
    }

    /** Kitchen hands one food item from a scoped container in the area
     *  to each soldier of this base who carries no food. */
    private static void feed(WorldServer world, MilitaryBaseData.Base base,
                             AxisAlignedBB area) {
        // Only soldiers within 3 blocks of the kitchen area whose home is this base's headquarters
        // are served.
        for (EntityGarrisonNpc npc : world.func_72872_a(
                EntityGarrisonNpc.class, area.func_186662_g(3))) {
            if (!npc.func_70089_S() || !npc.scope().equals(base.scope)
                    || npc.home == null || !npc.home.equals(base.headquarters)) continue;
            boolean has = false;
            // Slots 1 to 16 are checked for food; slot 0 is not.
            for (int i = 1; i < 17; i++) {
                has |= npc.func_70301_a(i).func_77973_b() instanceof ItemFood;
            }
            if (has) continue;
            boolean issued = false;
            // Every loaded tile entity in the world is scanned for each soldier without food. A
            // container qualifies if its centre lies in the kitchen area and it carries the base
            // scope tag.
            for (TileEntity tile : world.field_147482_g) {
                if (!(tile instanceof IInventory)
                        || !area.func_72318_a(new Vec3d(
                        tile.func_174877_v()).func_72441_c(0.5, 0.5, 0.5))
                        || !base.scope.equals(tile.getTileData()
                        .func_74779_i("GarrisonScope"))) continue;
                // only containers within reach and in line of sight
                if (npc.func_174831_c(tile.func_174877_v()) > 16) continue;
                RayTraceResult ray = world.func_147447_a(
                        npc.func_174824_e(1.0F),
                        new Vec3d(tile.func_174877_v())
                                .func_72441_c(0.5, 0.5, 0.5), false, true, false);
                // A ray that hits nothing counts as a clear line, and a ray that stops at any
                // other block rejects the container.
                if (ray != null && !ray.func_178782_a().equals(tile.func_174877_v())) continue;
                IInventory inventory = (IInventory) tile;
                for (int i = 0; i < inventory.func_70302_i_(); i++) {
                    // Only one item is moved. The first successful move ends both loops, so each
                    // soldier gets at most one food item per call.
                    if (inventory.func_70301_a(i).func_77973_b() instanceof ItemFood
                            && GarrisonTransfer.move(inventory, i, npc, 1) > 0) {
                        issued = true;
                        break;
                    }
                }
                if (issued) break;
            }
        }
    }

    // ── segment registration ────────────────────────────────────────

    /** Derive a module's functional points from the blocks it
     *  contains, and attach them to the base's station. */
    public static void connect(GarrisonStationTile station,
                               MilitaryBaseData.Module module) {
        WorldServer world = (WorldServer) station.func_145831_w();
        // A station without a registered base leaves the module unconnected.
        MilitaryBaseData.Base base = MilitaryBaseData.get(world).at(station, false);
        if (base == null) return;
        AxisAlignedBB box = bounds(module);
        // Each later match in the scan overwrites the earlier one, so the last container, bed or
        // crafting block scanned wins.
        BlockPos stock = null, rest = null, work = null;
        for (BlockPos at : BlockPos.func_177980_a(
                new BlockPos(box.field_72340_a, box.field_72338_b, box.field_72339_c),
                new BlockPos(box.field_72336_d - 1, box.field_72337_e - 1, box.field_72334_f - 1))) {
            if (!world.func_175667_e(at)) continue;
            Block block = world.func_180495_p(at).func_177230_c();
            if (world.func_175625_s(at) instanceof IInventory
                    && base.scope.equals(world.func_175625_s(at)
                    .getTileData().func_74779_i("GarrisonScope"))) {
                stock = at.func_185334_h();
            }
            if (block == Blocks.field_150324_C) {
                // The point is the first neighbour, in the facing order, that TrainingAcademy
                // reports as walkable. A bed or bench with none leaves its point unchanged.
                for (EnumFacing facing : EnumFacing.field_176754_o) {
                    if (TrainingAcademy.walkable(world, at.func_177972_a(facing))) {
                        rest = at.func_177972_a(facing);
                        break;
                    }
                }
            }
            if (block == Blocks.field_150462_ai) {
                for (EnumFacing facing : EnumFacing.field_176754_o) {
                    if (TrainingAcademy.walkable(world, at.func_177972_a(facing))) {
                        work = at.func_177972_a(facing);
                        break;
                    }
                }
            }
        }
        // Only a depot sets the stock point, both on the station and on the base.
        if (module.kind.equals("DEPOT") && stock != null) {
            station.stockPoint = stock;
            base.setSupplyStock(stock);
        }
        if ((module.kind.equals("BARRACKS") || module.kind.equals("INFIRMARY"))
                && rest != null) {
            station.restPoint = rest;
            // soldiers housed at this base and not reserved rest here
            for (EntityGarrisonNpc npc : world.func_72872_a(
                    EntityGarrisonNpc.class,
                    new AxisAlignedBB(base.headquarters).func_186662_g(96))) {
                if (npc.scope().equals(base.scope) && npc.home != null
                        && npc.home.equals(base.headquarters)
                        && !GarrisonPlanning.reserved(npc)) {
                    npc.rest = rest;
                    npc.changed();
                }
            }
        }
        if (module.kind.equals("ACADEMY") && work != null) {
            // Classroom and drill share the same point, and the revision counter is raised each
            // time it is set.
            station.academy.classroom = work;
            station.academy.drill = work;
            station.academy.revision++;
        }
        // The station and the saved data are flagged even when no point was found.
        station.func_70296_d();
        MilitaryBaseData.get(world).func_76185_a();
    }
}
