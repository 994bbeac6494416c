/*
 * Keeps a per-world registry of military bases keyed by UUID, each tying a headquarters station's
 * scope and position to lists of modules and construction jobs. get fetches or registers the
 * instance stored under "wartech_bases_v1". at resolves a station to its base and, when asked,
 * creates one and turns the station's building list into modules. The load override rebuilds every
 * base from the "Bases" list with caps and clamping, while the save override writes each
 * Base.write result back. cell and state give the stored form of one manifest cell, and matches
 * compares a placed state against an expected one.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTUtil;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;

/**
 * Per-world registry of military bases. A headquarters station is linked to its base through a UUID stored in its tile data.
 * Each base holds its modules (building footprints with a block manifest) and its construction jobs.
 */
public final class MilitaryBaseData extends WorldSavedData {
    /**
     * Limits used by at and by loading: MAX_BASES stops creation and loading, MAX_MODULES caps
     * both migration and loading, and MAX_JOBS and MAX_CELLS apply only when reading saved lists.
     */
    public static final int MAX_BASES = 64;
    public static final int MAX_MODULES = 48;
    public static final int MAX_JOBS = 24;
    public static final int MAX_CELLS = 4096;
    /**
     * Insertion-ordered, so saving writes bases in creation or load order, and loading keeps the
     * first 64 of that order.
     */
    public final LinkedHashMap<UUID, Base> bases = new LinkedHashMap<>();

    public MilitaryBaseData() { super("wartech_bases_v1"); }
    /**
     * The String constructor is the form the world storage calls when it recreates saved data from
     * disk.
     */
    public MilitaryBaseData(String id) { super(id); }

    public static MilitaryBaseData get(World world) {
        // If nothing is stored yet, a fresh instance is registered under the same key, so later
        // calls return that same object.
        MilitaryBaseData data = (MilitaryBaseData) world.getPerWorldStorage().func_75742_a(MilitaryBaseData.class, "wartech_bases_v1");
        if (data == null) {
            data = new MilitaryBaseData();
            world.getPerWorldStorage().func_75745_a("wartech_bases_v1", data);
        }
        return data;
    }

    /**
     * Lookup runs in three steps: the UUID kept under "MilitaryBase" in the station's tile data,
     * checked against scope and headquarters position; then a linear scan on scope and position;
     * then creation. The linked base counts only if both still match, so a moved station or a
     * changed scope falls through to the scan.
     */
    public Base at(GarrisonStationTile station, boolean create) {
        if (station == null || !GarrisonContent.isBase(station)) return null;
        String scope = PlanningAccessPolicy.scope(station);
        UUID linked = station.getTileData().func_186855_b("MilitaryBase") ? station.getTileData().func_186857_a("MilitaryBase") : null;
        Base found = linked == null ? null : bases.get(linked);
        if (found != null && found.scope.equals(scope) && found.headquarters.equals(station.func_174877_v())) return found;
        for (Base b : bases.values()) if (b.scope.equals(scope) && b.headquarters.equals(station.func_174877_v())) {
            // The scan's match is written back to the tile data so the next call takes the fast
            // path.
            station.getTileData().func_186854_a("MilitaryBase", b.id);
            station.func_70296_d();
            return b;
        }
        // Creation needs the create flag, a non-empty scope and fewer than 64 bases; otherwise the
        // caller gets null.
        if (!create || scope.isEmpty() || bases.size() >= MAX_BASES) return null;
        Base b = new Base();
        b.scope = scope;
        b.owner = PlanningAccessPolicy.tileOwner(station);
        b.headquarters = station.func_174877_v();
        b.stock = station.stockPoint;
        // Two values from the headquarters position give the default name, e.g. 120 and -40 give
        // "Base 120 / -40".
        b.name = "Base " + b.headquarters.func_177958_n() + " / " + b.headquarters.func_177952_p();
        bases.put(b.id, b);
        station.getTileData().func_186854_a("MilitaryBase", b.id);
        // Each entry in the station's building list with a readable Kind becomes a module;
        // unreadable kinds and entries past 48 modules are skipped.
        for (NBTTagCompound old : station.buildings) {
            GarrisonBuildings.Kind k = GarrisonBuildings.Kind.read(old.func_74779_i("Kind"));
            if (k == null || b.modules.size() >= MAX_MODULES) continue;
            Module m = new Module();
            m.kind = k.name();
            // Without an "Origin" entry the module is placed at the station's own position.
            m.origin = old.func_74764_b("Origin") ? BlockPos.func_177969_a(old.func_74763_f("Origin")) : station.func_174877_v();
            // floorMod keeps rotation in 0..3 even for negative input, e.g. -1 becomes 3 and 5
            // becomes 1.
            m.rotation = Math.floorMod(old.func_74762_e("Rotation"), 4);
            for (Map.Entry<BlockPos, IBlockState> cell : GarrisonBuildings.blueprint(k, m.origin, m.rotation).cells.entrySet())
                if (cell.getValue().func_177230_c() != Blocks.field_150350_a) m.manifest.func_74742_a(cell(cell.getKey(), cell.getValue()));
            b.modules.add(m);
        }
        station.func_70296_d();
        func_76185_a();
        return b;
    }

    /**
     * Stores one manifest cell as the position packed into a long under "Pos" and the block state
     * under "State"; state reads the "State" part back.
     */
    public static NBTTagCompound cell(BlockPos pos, IBlockState state) {
        NBTTagCompound n = new NBTTagCompound();
        n.func_74772_a("Pos", pos.func_177986_g());
        n.func_74782_a("State", NBTUtil.func_190009_a(new NBTTagCompound(), state));
        return n;
    }

    /**
     * The blocks must be identical or one of five listed pairs, taken only in the order
     * actual-then-expected, so swapping the arguments can change the result. Every property of the
     * expected state must then be equal in the actual one, except those named open, power, powered
     * and occupied.
     */
    public static boolean matches(IBlockState actual, IBlockState expected) {
        Block a = actual.func_177230_c(), e = expected.func_177230_c();
        boolean equivalent = a == Blocks.field_150470_am && e == Blocks.field_150460_al
            || a == Blocks.field_150416_aS && e == Blocks.field_150413_aR
            || a == Blocks.field_150455_bV && e == Blocks.field_150441_bU
            || a == Blocks.field_150437_az && e == Blocks.field_150429_aA
            || a == Blocks.field_150374_bv && e == Blocks.field_150379_bu;
        if (a != e && !equivalent) return false;
        for (IProperty<?> p : expected.func_177227_a()) {
            String n = p.func_177701_a();
            if (n.equals("open") || n.equals("power") || n.equals("powered") || n.equals("occupied")) continue;
            if (!actual.func_177229_b(p).equals(expected.func_177229_b(p))) return false;
        }
        return true;
    }

    public static IBlockState state(NBTTagCompound n) { return NBTUtil.func_190008_d(n.func_74775_l("State")); }

    /**
     * A RuntimeException while reading one base drops that whole base, since it is only put into
     * the map at the end of its try block, and the loop goes on with the next.
     */
    @Override public void func_76184_a(NBTTagCompound nbt) {
        bases.clear();
        NBTTagList list = nbt.func_150295_c("Bases", 10);
        for (int i = 0; i < Math.min(MAX_BASES, list.func_74745_c()); i++) try {
            NBTTagCompound t = list.func_150305_b(i);
            // Entries without an Id or with an empty Scope are ignored.
            if (!t.func_186855_b("Id") || t.func_74779_i("Scope").isEmpty()) continue;
            Base b = new Base();
            b.id = t.func_186857_a("Id");
            b.owner = t.func_186855_b("Owner") ? t.func_186857_a("Owner") : null;
            b.parent = t.func_186855_b("Parent") ? t.func_186857_a("Parent") : null;
            b.scope = GarrisonService.clean(t.func_74779_i("Scope"), 80);
            b.name = GarrisonService.clean(t.func_74779_i("Name"), 48);
            b.headquarters = BlockPos.func_177969_a(t.func_74763_f("Headquarters"));
            b.stock = t.func_74764_b("Stock") ? BlockPos.func_177969_a(t.func_74763_f("Stock")) : null;
            b.revision = Math.max(0, t.func_74762_e("Revision"));
            b.supplyRevision = t.func_74762_e("SupplyRevision");
            NBTTagList modules = t.func_150295_c("Modules", 10);
            for (int m = 0; m < Math.min(MAX_MODULES, modules.func_74745_c()); m++) {
                NBTTagCompound mt = modules.func_150305_b(m);
                if (!mt.func_186855_b("Id") || GarrisonBuildings.Kind.read(mt.func_74779_i("Kind")) == null) continue;
                Module mod = new Module();
                mod.id = mt.func_186857_a("Id");
                mod.kind = mt.func_74779_i("Kind");
                mod.origin = BlockPos.func_177969_a(mt.func_74763_f("Origin"));
                mod.end = mt.func_74764_b("End") ? BlockPos.func_177969_a(mt.func_74763_f("End")) : null;
                // Level is clamped to 1..3, e.g. a stored 0 becomes 1 and 7 becomes 3.
                mod.level = Math.max(1, Math.min(3, mt.func_74762_e("Level")));
                mod.rotation = Math.floorMod(mt.func_74762_e("Rotation"), 4);
                mod.manual = mt.func_74767_n("Manual");
                // A manual module is dropped unless End exists, is not below Origin on any of the
                // three compared coordinates, and spans at most 15, 7 and 15 beyond it; origin
                // (0,64,0) with end (15,71,15) is kept, end (16,71,15) is not.
                if (mod.manual && (mod.end == null || mod.end.func_177958_n() < mod.origin.func_177958_n()
                    || mod.end.func_177956_o() < mod.origin.func_177956_o()
                    || mod.end.func_177952_p() < mod.origin.func_177952_p()
                    || mod.end.func_177958_n() - mod.origin.func_177958_n() > 15
                    || mod.end.func_177952_p() - mod.origin.func_177952_p() > 15
                    || mod.end.func_177956_o() - mod.origin.func_177956_o() > 7)) continue;
                NBTTagList cells = mt.func_150295_c("Manifest", 10);
                for (int c = 0; c < Math.min(MAX_CELLS, cells.func_74745_c()); c++) mod.manifest.func_74742_a(cells.func_150305_b(c).func_74737_b());
                b.modules.add(mod);
            }
            NBTTagList jobs = t.func_150295_c("Jobs", 10);
            // Modules are read before jobs because a job whose Module UUID names no loaded module
            // is skipped.
            for (int j = 0; j < Math.min(MAX_JOBS, jobs.func_74745_c()); j++) {
                NBTTagCompound jt = jobs.func_150305_b(j);
                if (!jt.func_186855_b("Id") || !jt.func_186855_b("Module") || b.module(jt.func_186857_a("Module")) == null) continue;
                Job job = new Job();
                job.id = jt.func_186857_a("Id");
                job.module = jt.func_186857_a("Module");
                job.author = jt.func_186855_b("Author") ? jt.func_186857_a("Author") : null;
                job.type = jt.func_74779_i("Type");
                job.revision = Math.max(0, jt.func_74762_e("Revision"));
                job.cursor = Math.max(0, jt.func_74762_e("Cursor"));
                job.level = Math.max(1, Math.min(3, jt.func_74762_e("Level")));
                // Priority is clamped to 0..9.
                job.priority = Math.max(0, Math.min(9, jt.func_74762_e("Priority")));
                job.paused = jt.func_74767_n("Paused");
                job.complete = jt.func_74767_n("Complete");
                job.cancelled = jt.func_74767_n("Cancelled");
                job.placed = Math.max(0, jt.func_74763_f("Placed"));
                NBTTagList cells = jt.func_150295_c("Cells", 10);
                for (int c = 0; c < Math.min(MAX_CELLS, cells.func_74745_c()); c++) job.cells.func_74742_a(cells.func_150305_b(c).func_74737_b());
                // The cursor may not pass the loaded cell count, e.g. a stored 50 with 30 cells
                // becomes 30.
                job.cursor = Math.min(job.cursor, job.cells.func_74745_c());
                b.jobs.add(job);
            }
            bases.put(b.id, b);
        } catch (RuntimeException ignored) { }
    }

    @Override public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        NBTTagList list = new NBTTagList();
        for (Base b : bases.values()) list.func_74742_a(b.write());
        nbt.func_74782_a("Bases", list);
        return nbt;
    }

    public static final class Base {
        /**
         * Status starts as "ready" and is never written, so it returns to that value after each
         * load.
         */
        public UUID id = UUID.randomUUID(), owner, parent; public String scope = "", name = "", status = "ready";
        public BlockPos headquarters, stock; public int revision, supplyRevision;
        public final List<Module> modules = new ArrayList<>(); public final List<Job> jobs = new ArrayList<>();

        /**
         * supplyRevision goes up only on an actual change: moving from null to a position bumps
         * it, setting the same position again (or null to null) does not.
         */
        public void setSupplyStock(BlockPos next) {
            if (!Objects.equals(stock, next)) supplyRevision++;
            stock = next;
        }

        public void setSupplyParent(UUID next) {
            if (!Objects.equals(parent, next)) supplyRevision++;
            parent = next;
        }

        /**
         * Linear search by id; gives null when nothing matches, including for a null argument.
         */
        public Module module(UUID module) { for (Module m : modules) if (m.id.equals(module)) return m; return null; }
        public Job job(UUID job) { for (Job j : jobs) if (j.id.equals(job)) return j; return null; }
        /**
         * headquarters must be set before writing, since it is packed unconditionally; owner,
         * parent and stock are written only when present.
         */
        public NBTTagCompound write() {
            NBTTagCompound n = new NBTTagCompound();
            n.func_186854_a("Id", id); if (owner != null) n.func_186854_a("Owner", owner);
            if (parent != null) n.func_186854_a("Parent", parent);
            n.func_74778_a("Scope", scope); n.func_74778_a("Name", name);
            n.func_74772_a("Headquarters", headquarters.func_177986_g());
            if (stock != null) n.func_74772_a("Stock", stock.func_177986_g());
            n.func_74768_a("Revision", revision); n.func_74768_a("SupplyRevision", supplyRevision);
            NBTTagList m = new NBTTagList(), j = new NBTTagList();
            for (Module mm : modules) m.func_74742_a(mm.write());
            for (Job jj : jobs) j.func_74742_a(jj.write());
            n.func_74782_a("Modules", m); n.func_74782_a("Jobs", j); return n;
        }
    }

    public static final class Module {
        /**
         * Status, integrity, beds, stores, workbenches and personnel are written by summary but
         * not read back by loading, so they return to these defaults after a reload.
         */
        public UUID id = UUID.randomUUID(); public String kind = "BARRACKS", status = "checking";
        public BlockPos origin, end; public int rotation, level = 1, integrity = 100;
        public int beds, stores, workbenches, personnel; public boolean manual;
        public NBTTagList manifest = new NBTTagList();
        /**
         * Not part of the saved form; loading builds fresh objects, so these start as null and -1
         * again.
         */
        public transient AxisAlignedBB geometry; public transient int geometryCells = -1;
        /**
         * Carries every saved field except the manifest; write adds a copy of the manifest to this
         * same compound.
         */
        public NBTTagCompound summary() {
            NBTTagCompound n = new NBTTagCompound(); n.func_186854_a("Id", id); n.func_74778_a("Kind", kind);
            n.func_74772_a("Origin", origin.func_177986_g());
            if (end != null) n.func_74772_a("End", end.func_177986_g());
            n.func_74768_a("Rotation", rotation); n.func_74768_a("Level", level); n.func_74757_a("Manual", manual); n.func_74778_a("Status", status);
            n.func_74768_a("Integrity", integrity); n.func_74768_a("Beds", beds); n.func_74768_a("Stores", stores);
            n.func_74768_a("Workbenches", workbenches); n.func_74768_a("Personnel", personnel); return n;
        }

        public NBTTagCompound write() { NBTTagCompound n = summary(); n.func_74782_a("Manifest", manifest.func_74737_b()); return n; }
    }

    public static final class Job {
        /**
         * Status starts as "workers" and, like worker and lease, is not restored by loading.
         */
        public UUID id = UUID.randomUUID(), module, author; public String type = "BUILD", status = "workers";
        public int revision, cursor, level = 1, priority; public boolean paused, complete, cancelled;
        public long placed; public NBTTagList cells = new NBTTagList();
        public transient AxisAlignedBB geometry; public transient int geometryCells = -1;
        public transient UUID worker; public transient long lease;

        /**
         * Same split as in Module: summary omits the cell list, which write adds as a copy under
         * "Cells".
         */
        public NBTTagCompound summary() {
            NBTTagCompound n = new NBTTagCompound(); n.func_186854_a("Id", id); n.func_186854_a("Module", module);
            if (author != null) n.func_186854_a("Author", author);
            n.func_74778_a("Type", type); n.func_74778_a("Status", status); n.func_74768_a("Revision", revision);
            n.func_74768_a("Cursor", cursor); n.func_74768_a("Level", level); n.func_74768_a("Priority", priority);
            n.func_74757_a("Paused", paused); n.func_74757_a("Complete", complete); n.func_74757_a("Cancelled", cancelled); n.func_74772_a("Placed", placed); return n;
        }

        public NBTTagCompound write() { NBTTagCompound n = summary(); n.func_74782_a("Cells", cells.func_74737_b()); return n; }
    }
}
