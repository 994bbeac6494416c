/*
 * Runs a per-station training school that enrolls garrison NPCs in jobs, moves each job through
 * classroom, drill and graduation phases, and then gives the NPC its new role. enroll and recruit
 * create jobs, save the NPC's prior order, post and policy in its entity data, and charge stock
 * items. tickNpc is driven per NPC while that data marks it as enrolled; it finds the matching Job
 * in the station's academy and either reports a blocking reason or adds progress. tick prunes jobs
 * whose NPC is gone and recomputes status, while write/read persist the academy. release is the
 * single path that restores an NPC and clears its academy keys.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemTool;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class TrainingAcademy {

    /**
     * Most jobs the list may hold; enroll, recruit and read all enforce it.
     */
    public static final int LIMIT = 32;

    /**
     * Only jobs at list positions below this count train; tickNpc reports later ones as queued, so
     * at most four NPCs progress at once.
     */
    public static final int ACTIVE = 4;

    /**
     * Bumped when a job is added or removed or changes phase, but not on per-tick progress.
     */
    public int revision;

    /**
     * Stops all training in tickNpc and blocks recruit; enroll does not check it.
     */
    public boolean paused;

    /**
     * Chooses whether the instructor UUID is looked up in the server's player list or among world
     * entities, and excludes the academy from isInstructor.
     */
    public boolean playerInstructor;

    public UUID instructor;

    /**
     * Where phase 0 takes place; it and drill must be set before configuration() returns empty.
     */
    public BlockPos classroom;

    /**
     * Where phases 1 and 2 take place, and the centre of the workstation and vehicle searches.
     */
    public BlockPos drill;

    /**
     * Block that combat drills fire at; it is not needed for configuration but is checked by
     * backstop before each shot.
     */
    public BlockPos target;

    public final List<Job> jobs = new ArrayList<Job>();

    /**
     * Recomputed on every tick and reset to configure by read.
     */
    public String status = "configure";

    /**
     * Training record for one NPC; phase 0 is classroom, 1 and 2 are drill, and 3 means ready to
     * graduate.
     */
    public static final class Job {

        /**
         * Identifies the job separately from the NPC, so a stale AcademyJob reference on an entity
         * cannot match a newer job for the same NPC.
         */
        public UUID id = UUID.randomUUID();

        public UUID npc;

        public GarrisonRole role;

        public int phase;

        /**
         * Advances by 10 per working tick; it is also the clock that paces live-fire shots.
         */
        public int progress;

        /**
         * Shots fired in the current phase only; reset to 0 when the phase advances.
         */
        public int shots;

        /**
         * Set once per job and never cleared on a phase change, so a non-combat job pays its
         * training item at most once.
         */
        public boolean paid;

        /**
         * Last blocking or activity reason, used for display and not read back by the logic.
         */
        public String reason = "queued";

        public NBTTagCompound write() {
            final NBTTagCompound n = new NBTTagCompound();
            n.func_186854_a("Id", this.id);
            n.func_186854_a("Npc", this.npc);
            n.func_74778_a("Role", this.role.name());
            n.func_74768_a("Phase", this.phase);
            n.func_74768_a("Progress", this.progress);
            n.func_74768_a("Shots", this.shots);
            n.func_74757_a("Paid", this.paid);
            n.func_74778_a("Reason", this.reason);
            return n;
        }

        /**
         * Clamps stored values so a corrupted tag cannot push a job out of range: phase into 0..3,
         * progress into 0..duration(phase) (at most 1000), shots into 0..8, and reason to 40
         * characters. Any exception, for example an unknown role name making valueOf throw, yields
         * null, and the caller then skips that entry.
         */
        static Job read(final NBTTagCompound n) {
            try {
                final Job j = new Job();
                j.id = n.func_186857_a("Id");
                j.npc = n.func_186857_a("Npc");
                j.role = GarrisonRole.valueOf(n.func_74779_i("Role"));
                j.phase = Math.max(0, Math.min(3, n.func_74762_e("Phase")));
                j.progress = Math.max(
                        0,
                        Math.min(TrainingAcademy.duration(j.phase),
                                n.func_74762_e("Progress")));
                j.shots = Math.max(0, Math.min(8, n.func_74762_e("Shots")));
                j.paid = n.func_74767_n("Paid");
                j.reason = GarrisonService.clean(
                        n.func_74779_i("Reason"), 40);
                return j;
            } catch (final Exception ignored) {
                return null;
            }
        }
    }

    /**
     * An NPC counts as enrolled while its entity data holds the AcademyJob UUID that enroll writes
     * and release removes.
     */
    public static boolean active(final EntityGarrisonNpc n) {
        return n.getEntityData().func_186855_b("AcademyJob");
    }

    /**
     * Progress target per phase: 400 for the classroom, 1000 for the first drill, and 400 for the
     * second drill and for phase 3. At 10 progress per tick these take 40, 100 and 40 working
     * ticks.
     */
    public static int duration(final int phase) {
        return phase == 0 ? 400 : phase == 1 ? 1000 : 400;
    }

    // Live-fire shots needed in the drill phases; classroom and non-combat roles need none.
    private static int requiredShots(final Job job) {
        if (job.phase == 0 || !job.role.combat()) {
            return 0;
        }
        // Grenadier and MANPADS jobs fire fewer shots (2 then 1) than other combat roles (6 then
        // 2).
        if (job.role == GarrisonRole.GRENADIER
                || job.role == GarrisonRole.MANPADS) {
            return job.phase == 1 ? 2 : 1;
        }
        return job.phase == 1 ? 6 : 2;
    }

    /**
     * The position must be non-null and loaded, the block beneath must pass the state test, and
     * the query over the one-block box stretched one block upward must come back empty. tickNpc
     * uses this for the training points, and recruit uses it for spawn cells.
     */
    public static boolean walkable(final World w, final BlockPos p) {
        return p != null && w.func_175667_e(p)
                && w.func_180495_p(p.func_177977_b()).func_185896_q()
                && w.func_184144_a(null,
                new AxisAlignedBB(p).func_72321_a(0.0D, 1.0D, 0.0D))
                .isEmpty();
    }

    /**
     * Target test: the block at p must be exactly Blocks.field_150325_L, and the block below it
     * must pass its state test.
     */
    public static boolean backstop(final World w, final BlockPos p) {
        return p != null && w.func_175667_e(p)
                && w.func_180495_p(p).func_177230_c() == Blocks.field_150325_L
                && w.func_180495_p(p.func_177977_b()).func_185917_h();
    }

    /**
     * Returns the station's stock inventory only if the stock point is set, is within 9216.0 of
     * the station by the distance call used, is loaded, holds an IInventory tile, and that tile's
     * GarrisonScope tag equals the station's scope. Otherwise it returns null, which supplies
     * treats as having nothing.
     */
    public static IInventory stock(final GarrisonStationTile base) {
        if (base.stockPoint == null
                || base.stockPoint.func_177951_i(base.func_174877_v()) > 9216.0D
                || !base.func_145831_w().func_175667_e(base.stockPoint)) {
            return null;
        }
        final TileEntity tile = base.func_145831_w().func_175625_s(
                base.stockPoint);
        return tile instanceof IInventory
                && PlanningAccessPolicy.scope(base).equals(
                tile.getTileData().func_74779_i("GarrisonScope")) ? (IInventory) tile
                : null;
    }

    /**
     * Counts the item across every slot first and fails without touching anything if the total is
     * short, so a take never removes only part of the amount. Example: slots holding 3 and 2 with
     * amount 4 give a total of 5, then take 3 from the first slot and 1 from the second. An amount
     * of 0 or less always succeeds and removes nothing.
     */
    public static boolean supplies(final IInventory inventory, final Item item,
                                   int amount, final boolean take) {
        if (inventory == null) {
            return false;
        }
        int total = 0;
        for (int i = 0; i < inventory.func_70302_i_(); i++) {
            if (inventory.func_70301_a(i).func_77973_b() == item) {
                total += inventory.func_70301_a(i).func_190916_E();
            }
        }
        if (total < amount) {
            return false;
        }
        if (take) {
            for (int i = 0; i < inventory.func_70302_i_() && amount > 0; i++) {
                if (inventory.func_70301_a(i).func_77973_b() == item) {
                    final int count = Math.min(amount, inventory
                            .func_70301_a(i).func_190916_E());
                    inventory.func_70298_a(i, count);
                    amount -= count;
                }
            }
            // Marks the inventory changed once after all removals rather than once per slot.
            inventory.func_70296_d();
        }
        return true;
    }

    /**
     * Returns the first missing setting, which callers turn into an error or status: points when
     * either training point is unset, otherwise instructor, otherwise an empty string.
     */
    public String configuration() {
        return this.classroom == null || this.drill == null ? "points"
                : this.instructor == null ? "instructor" : "";
    }

    /**
     * Returns an empty string on success or an error key, checking in order: capacity,
     * configuration, scope and distance, busy states, the candidate being the academy's own
     * instructor, and stock. Both stock items are checked before either is taken. On success the
     * NPC's previous order, post and policy are saved under Academy* keys so release can restore
     * them, and the NPC is switched to TRAIN with policy 0.
     */
    public String enroll(final GarrisonStationTile base,
                         final EntityGarrisonNpc npc, final GarrisonRole role) {
        if (this.jobs.size() >= LIMIT) {
            return "limits";
        }
        if (!this.configuration().isEmpty()) {
            return "academy_" + this.configuration();
        }
        if (!npc.func_70089_S()
                || !PlanningAccessPolicy.scope(base).equals(npc.scope())
                || npc.func_174831_c(base.func_174877_v()) > 4096.0D) {
            return "access";
        }
        if (BaseConstruction.busy(npc) || active(npc)
                || npc.trainingRole != null
                || npc.career().course != 0
                || GarrisonPlanning.reserved(npc)
                || npc.func_184218_aH() || npc.func_70638_az() != null) {
            return "busy";
        }
        if (this.instructor != null
                && this.instructor.equals(npc.func_110124_au())) {
            return "academy_instructor";
        }
        final IInventory stores = stock(base);
        // This is a check only; the items are taken at the end, after the job and entity state are
        // in place.
        if (!supplies(stores, Items.field_151121_aF, 1, false)
                || !supplies(stores, Items.field_151025_P, 1, false)) {
            return "academy_supply";
        }
        final Job job = new Job();
        job.npc = npc.func_110124_au();
        job.role = role;
        final NBTTagCompound state = npc.getEntityData();
        state.func_186854_a("AcademyJob", job.id);
        state.func_74772_a("AcademyBase", base.func_174877_v().func_177986_g());
        state.func_74778_a("AcademyResume", npc.order.name());
        state.func_74778_a("AcademyRole", role.name());
        state.func_74772_a("AcademyPost", npc.post.func_177986_g());
        state.func_74768_a("AcademyPolicy", npc.policy);
        this.jobs.add(job);
        npc.order = GarrisonOrder.TRAIN;
        npc.policy = 0;
        npc.func_70624_b(null);
        npc.militaryStop();
        npc.changed();
        supplies(stores, Items.field_151121_aF, 1, true);
        supplies(stores, Items.field_151025_P, 1, true);
        ++this.revision;
        base.func_70296_d();
        return "";
    }

    /**
     * Creates a new NPC at the station and enrolls it, so a contract is needed on top of the two
     * enrollment items. The contract is taken only after enroll succeeds; if enroll fails, the
     * freshly spawned NPC is removed and nothing is charged.
     */
    public String recruit(final GarrisonStationTile base, final UUID author,
                          final GarrisonRole role,
                          final MilitaryOrganization.Unit destination) {
        if (this.paused) {
            return "academy_paused";
        }
        if (this.jobs.size() >= LIMIT) {
            return "limits";
        }
        if (!this.configuration().isEmpty()) {
            return "academy_" + this.configuration();
        }
        final World w = base.func_145831_w();
        final String scope = PlanningAccessPolicy.scope(base);
        // Checks the garrison's room for this scope before anything is spawned.
        if (!GarrisonData.get(w).room(scope)) {
            return "limits";
        }
        final IInventory stores = stock(base);
        if (!supplies(stores, GarrisonContent.CONTRACT, 1, false)
                || !supplies(stores, Items.field_151121_aF, 1, false)
                || !supplies(stores, Items.field_151025_P, 1, false)) {
            return "academy_supply";
        }
        // Search square rings around the base for a free spot to spawn the recruit.
        BlockPos spawn = null;
        // Only perimeter cells of each ring are tested, so ring 2 checks 16 cells and ring 6
        // checks 48. Within a ring, dx runs from -ring upward with dz inside it, and the first
        // free cell wins. The inner break leaves only the dz loop; the spawn == null guards stop
        // the outer loops.
        for (int ring = 2; ring <= 6 && spawn == null; ++ring) {
            for (int dx = -ring; dx <= ring && spawn == null; ++dx) {
                for (int dz = -ring; dz <= ring; ++dz) {
                    if (Math.abs(dx) != ring && Math.abs(dz) != ring) {
                        continue;
                    }
                    final BlockPos at = base.func_174877_v().func_177982_a(dx,
                            0, dz);
                    // A cell must be walkable, pass the world-border check, and have no living
                    // entity in its two-block-high box.
                    if (walkable(w, at)
                            && w.func_175723_af().func_177746_a(at)
                            && w.func_72872_a(
                            EntityLivingBase.class,
                            new AxisAlignedBB(at)
                                    .func_72321_a(0.0D, 1.0D, 0.0D))
                            .isEmpty()) {
                        spawn = at;
                        break;
                    }
                }
            }
        }
        if (spawn == null) {
            return "spawn_space";
        }
        final EntityGarrisonNpc npc = new EntityGarrisonNpc(w);
        npc.recruitIdentity(PlanningAccessPolicy.tileOwner(base), base
                .getTileData().func_74779_i("PlanningTeam"), spawn);
        npc.home = base.func_174877_v();
        npc.rest = base.restPoint;
        npc.stock = base.stockPoint;
        npc.order = role.combat() ? GarrisonOrder.GUARD
                : GarrisonOrder.SERVICE;
        // The scope is compared after identity and home are assigned but before the entity is
        // added to the world, so a mismatch leaves nothing to clean up.
        if (!scope.equals(npc.scope())) {
            return "access";
        }
        if (!w.func_72838_d(npc)) {
            return "spawn_space";
        }
        final String error = this.enroll(base, npc, role);
        if (!error.isEmpty()) {
            w.func_72900_e(npc);
            npc.func_70106_y();
            return error;
        }
        supplies(stores, GarrisonContent.CONTRACT, 1, true);
        if (destination != null) {
            // Unit assignment happens only after a successful enrollment, and only when a
            // destination is given.
            MilitaryOrganization.get(w).assign(destination,
                    npc.func_110124_au(), scope);
        }
        GarrisonData.get(w).observe(npc);
        return "";
    }

    /**
     * Looks the job up by job id, not NPC id, iterating over a copy so the removal inside the loop
     * is allowed. If the NPC's entity cannot be found the job is kept and unloaded is returned, so
     * a cancel never strands an NPC in TRAIN. The NPC is restored only if it is still in scope and
     * still points at this exact job; the job is removed either way. An unknown id returns select.
     */
    public String cancel(final GarrisonStationTile base, final UUID id) {
        for (final Job j : new ArrayList<Job>(this.jobs)) {
            if (!j.id.equals(id)) {
                continue;
            }
            final Entity e = ((WorldServer) base.func_145831_w()).func_175733_a(j.npc);
            if (e == null) {
                return "unloaded";
            }
            if (e instanceof EntityGarrisonNpc
                    && PlanningAccessPolicy.scope(base).equals(((EntityGarrisonNpc) e).scope())
                    && active((EntityGarrisonNpc) e)
                    && ((EntityGarrisonNpc) e).getEntityData()
                    .func_186857_a("AcademyJob").equals(j.id)) {
                release((EntityGarrisonNpc) e);
            }
            this.jobs.remove(j);
            ++this.revision;
            base.func_70296_d();
            return "";
        }
        return "select";
    }

    /**
     * Restores what enroll saved: the previous order (TRAIN falls back to HOLD so the NPC cannot
     * stay stuck training), the saved post or else the current position, and the policy clamped to
     * 0..2. It then deletes the academy keys, including the AcademyJobMost/AcademyJobLeast pair
     * that makes active() true.
     */
    private static void release(final EntityGarrisonNpc npc) {
        final NBTTagCompound n = npc.getEntityData();
        npc.order = GarrisonOrder.read(n.func_74779_i("AcademyResume"));
        if (npc.order == GarrisonOrder.TRAIN) {
            npc.order = GarrisonOrder.HOLD;
        }
        npc.post = n.func_74764_b("AcademyPost") ? BlockPos
                .func_177969_a(n.func_74763_f("AcademyPost")) : npc
                .func_180425_c();
        npc.policy = Math.max(0,
                Math.min(2, n.func_74762_e("AcademyPolicy")));
        for (final String key : new String[]{"AcademyJobMost",
                "AcademyJobLeast", "AcademyBase", "AcademyResume",
                "AcademyPost", "AcademyPolicy", "AcademyRole", "AcademyLock"}) {
            n.func_82580_o(key);
        }
        npc.setWeaponAim(false);
        npc.militaryStop();
        npc.changed();
    }

    /**
     * Scans every loaded tile entity, so the cost grows with the number of loaded tiles; only
     * academies set to NPC instructors count.
     */
    public static boolean isInstructor(final World world, final UUID id) {
        for (final TileEntity tile : world.field_147482_g) {
            if (tile instanceof GarrisonStationTile
                    && id.equals(((GarrisonStationTile) tile).academy.instructor) && !((GarrisonStationTile) tile).academy.playerInstructor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the instructor entity only if it can teach this pupil right now, otherwise null,
     * which tickNpc reports as the instructor reason. The entity must be in the same world and
     * pass the alive check, be within 576.0 of the pupil and 4096.0 of the station by the distance
     * calls used, and be visible to the pupil. A null role (phase 0) skips the qualification test
     * for the job's role.
     */
    private EntityLivingBase instructor(final GarrisonStationTile base,
                                        final EntityGarrisonNpc pupil, final GarrisonRole role) {
        if (this.instructor == null) {
            return null;
        }
        final WorldServer w = (WorldServer) base.func_145831_w();
        final Entity entity = this.playerInstructor ? w.func_73046_m()
                .func_184103_al().func_177451_a(this.instructor) : w
                .func_175733_a(this.instructor);
        if (!(entity instanceof EntityLivingBase)
                || entity.field_70170_p != w
                || !entity.func_70089_S()
                || entity.func_70068_e(pupil) > 576.0
                || entity.func_174831_c(base.func_174877_v()) > 4096.0
                || !pupil.func_70685_l(entity)) {
            return null;
        }
        final String scope = PlanningAccessPolicy.scope(base);
        if (entity instanceof EntityPlayer) {
            final EntityPlayer p = (EntityPlayer) entity;
            // A player instructor must be able to manage this scope and hold Items.field_151122_aG
            // in the stack checked here.
            if (!GarrisonAccess.manage(p, scope)
                    || p.func_184614_ca().func_77973_b() != Items.field_151122_aG) {
                return null;
            }
        } else if (entity instanceof EntityGarrisonNpc) {
            final EntityGarrisonNpc n = (EntityGarrisonNpc) entity;
            // An NPC instructor must be idle on HOLD or GUARD, have education of at least 1, and
            // pass the same 0.6 ratio and 75 fatigue/stress limits that tickNpc applies to pupils.
            if (n == pupil
                    || !scope.equals(n.scope())
                    || n.career().education < 1
                    || n.func_110143_aJ() < n.func_110138_aP() * 0.6
                    || n.func_175446_cd()
                    || n.func_70638_az() != null
                    || n.func_184218_aH()
                    || (n.order != GarrisonOrder.HOLD && n.order != GarrisonOrder.GUARD)
                    || GarrisonPlanning.reserved(n)
                    || n.career().fatigue >= 75 || n.career().stress >= 75
                    || role != null && !UnitEstablishment.qualified(n, role)) {
                return null;
            }
            // An instructor shared by several academies only serves the one with the lowest position.
            for (final TileEntity tile : w.field_147482_g) {
                // The comparison uses the packed long position; it is strict, and the tile itself
                // is excluded, so exactly one station keeps a shared instructor.
                if (tile instanceof GarrisonStationTile
                        && tile != base
                        && this.instructor.equals(((GarrisonStationTile) tile).academy.instructor)
                        && ((GarrisonStationTile) tile).func_174877_v()
                        .func_177986_g() < base.func_174877_v()
                        .func_177986_g()) {
                    return null;
                }
            }
        } else {
            return null;
        }
        return (EntityLivingBase) entity;
    }

    /**
     * Charges a non-combat job one training item from stock the first time it works a drill phase:
     * medicine for medics, repair items for mechanics and signalmen, and Items.field_151137_ax for
     * other non-combat roles. Combat roles are marked paid without taking anything, because their
     * cost is ammunition. A false return leaves paid unset, so the charge is tried again on the
     * next tick.
     */
    private boolean resource(final GarrisonStationTile base, final Job job) {
        if (job.paid) {
            return true;
        }
        final Item item = job.role == GarrisonRole.MEDIC ? GarrisonContent.MEDICINE
                : job.role != GarrisonRole.MECHANIC
                && job.role != GarrisonRole.SIGNALMAN ? Items.field_151137_ax
                : GarrisonContent.REPAIR;
        if (job.role.combat()) {
            job.paid = true;
            return true;
        }
        if (!supplies(stock(base), item, 1, true)) {
            return false;
        }
        job.paid = true;
        return true;
    }

    /**
     * Searches a 7 by 7 square on the same layer as the point, skipping unloaded cells, for either
     * of the two accepted blocks.
     */
    private static boolean workstation(final World w, final BlockPos point) {
        for (int x = -3; x <= 3; ++x) {
            for (int z = -3; z <= 3; ++z) {
                final BlockPos at = point.func_177982_a(x, 0, z);
                if (w.func_175667_e(at)) {
                    final Block b = w.func_180495_p(at).func_177230_c();
                    if (b == Blocks.field_150462_ai
                            || b == Blocks.field_150467_bQ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the five vehicle roles need a machine to practise on; every other role passes. A
     * vehicle counts if it lies within the box grown by 10 around the drill point, is not dead,
     * has health above 0, is owned by the NPC's side, is parked and is compatible with the role.
     * Drivers additionally need a ground vehicle.
     */
    private static boolean equipment(final EntityGarrisonNpc n,
                                     final BlockPos point, final GarrisonRole role) {
        if (role != GarrisonRole.PILOT
                && role != GarrisonRole.UAV_OPERATOR
                && role != GarrisonRole.ARTILLERIST
                && role != GarrisonRole.ROCKET_TROOPER
                && role != GarrisonRole.DRIVER) {
            return true;
        }
        for (final EntityWarTechBase v : n.field_70170_p
                .func_72872_a(EntityWarTechBase.class,
                        new AxisAlignedBB(point).func_186662_g(10.0))) {
            if (!v.field_70128_L
                    && v.getHealthValue() > 0.0f
                    && GarrisonAccess.ownsInventory(n, v)
                    && GarrisonSpecialists.parked(v)
                    && GarrisonSpecialists.compatible(role, v)
                    && (role != GarrisonRole.DRIVER || v instanceof EntityWarTechGroundVehicle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands out kit from stock, but only when the NPC is within 16.0 of the stock point by the
     * distance call used. After the loadout call, each stock slot is checked against the needs
     * below and at most one item per slot is moved. The checks read the NPC's slots 1 to 16 again
     * for each stack, so an item moved earlier in the loop counts against later stacks.
     */
    public static void equip(final GarrisonStationTile base,
                             final EntityGarrisonNpc n, final GarrisonRole role) {
        final IInventory stores = stock(base);
        if (stores == null || n.func_174831_c(base.stockPoint) > 16.0) {
            return;
        }
        NpcLoadout.equip(n, stores, role);
        final Item weapon = NpcLoadout.primary(role);
        for (int i = 0; i < stores.func_70302_i_(); ++i) {
            final ItemStack stack = stores.func_70301_a(i);
            if (stack.func_190926_b()) {
                continue;
            }
            // Takes the role's primary weapon only while slot 0 is empty.
            boolean take = role.combat()
                    && n.func_70301_a(0).func_190926_b()
                    && stack.func_77973_b() == weapon;
            // Machine gunners take 7.62 magazines and other non-specialist combat roles take
            // standard ones, topping up while fewer than two magazines sit in slots 1 to 16.
            // Example: with one magazine held, the first matching stack gives one more, and later
            // stacks then see two and are skipped.
            if (role.combat()
                    && !NpcLoadout.specialist(role)
                    && InfantryContent.magazineItem(stack)
                    && stack.func_77973_b() == (role == GarrisonRole.MACHINE_GUNNER ? InfantryContent.MAGAZINE762
                    : InfantryContent.MAGAZINE)) {
                int mags = 0;
                for (int j = 1; j < 17; ++j) {
                    if (InfantryContent.magazineItem(n.func_70301_a(j))) {
                        ++mags;
                    }
                }
                take |= mags < 2;
            }
            // Non-combat roles take one of their role consumable when none is carried; the
            // fallback item here is Items.field_151025_P, not the one resource charges.
            if (!role.combat()
                    && stack.func_77973_b() == (role == GarrisonRole.MEDIC ? GarrisonContent.MEDICINE
                    : role != GarrisonRole.MECHANIC
                    && role != GarrisonRole.SIGNALMAN ? Items.field_151025_P
                    : GarrisonContent.REPAIR)) {
                boolean have = false;
                for (int j = 1; j < 17; ++j) {
                    have |= n.func_70301_a(j).func_77973_b() == stack
                            .func_77973_b();
                }
                take |= !have;
            }
            if (role == GarrisonRole.BUILDER && stack.func_77973_b() instanceof ItemTool) {
                boolean have = false;
                for (int k = 1; k < 17; ++k) {
                    have |= n.func_70301_a(k).func_77973_b() instanceof ItemTool;
                }
                take |= !have;
            }
            if (take) {
                GarrisonTransfer.move(stores, i, n, 1);
            }
        }
    }

    /**
     * Runs one academy step for an enrolled NPC. It locates the station from AcademyBase and the
     * Job matching both the NPC's UUID and its AcademyJob id, then either graduates a phase-3 job,
     * reports why it cannot progress, or adds 10 progress. An unloaded station only stops the NPC
     * and keeps the job. A missing station, a scope change or a vanished job releases the NPC at
     * once.
     */
    public static void tickNpc(final EntityGarrisonNpc n) {
        final World w = n.field_70170_p;
        final NBTTagCompound data = n.getEntityData();
        final BlockPos at = BlockPos.func_177969_a(data
                .func_74763_f("AcademyBase"));
        if (!w.func_175667_e(at)) {
            n.militaryStop();
            n.militaryStatus("academy_unloaded");
            return;
        }
        final TileEntity tile = w.func_175625_s(at);
        if (!(tile instanceof GarrisonStationTile)
                || !GarrisonContent.isBase(tile)
                || !n.scope().equals(PlanningAccessPolicy.scope(tile))) {
            release(n);
            return;
        }
        final GarrisonStationTile base = (GarrisonStationTile) tile;
        final TrainingAcademy school = base.academy;
        Job job = null;
        int index = -1;
        for (int i = 0; i < school.jobs.size(); ++i) {
            if (n.func_110124_au().equals(school.jobs.get(i).npc)
                    && data.func_186857_a("AcademyJob").equals(school.jobs.get(i).id)) {
                job = school.jobs.get(i);
                index = i;
                break;
            }
        }
        if (job == null) {
            release(n);
            return;
        }
        // The first matching reason wins: paused, then queued for list positions from ACTIVE on,
        // then threat if the NPC is on REST, has a target, or AcademyThreatUntil is still in the
        // future, then wounded below 0.6, then exhausted at fatigue or stress of 75 or more. An
        // empty string means the NPC may train.
        String reason = school.paused ? "paused"
                : index >= ACTIVE ? "queued"
                : n.order != GarrisonOrder.REST
                && n.func_70638_az() == null
                && w.func_82737_E() >= data.func_74763_f("AcademyThreatUntil") ? n.func_110143_aJ() < n.func_110138_aP() * 0.6 ? "wounded"
                : n.career().fatigue < 75 && n.career().stress < 75 ? ""
                : "exhausted"
                : "threat";
        // Graduation needs no instructor. If stock is reachable the NPC first walks within 16.0 of
        // it and is equipped. Specialists must then carry their secondary item. Only after that is
        // the role granted, the NPC released, home and stock set, and the job removed.
        if (reason.isEmpty() && job.phase == 3) {
            if (base.stockPoint != null && stock(base) != null) {
                if (n.func_174831_c(base.stockPoint) > 16.0) {
                    n.militaryMove(base.stockPoint, 0.75);
                    job.reason = "issue";
                    n.militaryStatus("academy_issue");
                    return;
                }
                equip(base, n, job.role);
            }
            if (NpcLoadout.specialist(job.role)
                    && NpcLoadout.find(n, NpcLoadout.secondary(job.role)) < 0) {
                job.reason = "secondary";
                n.militaryStatus("academy_secondary");
                return;
            }
            n.role(job.role);
            n.career().qualify(job.role);
            release(n);
            n.home = base.func_174877_v();
            n.stock = base.stockPoint;
            // An existing rest point is kept; only an unset one defaults to the station's.
            if (n.rest == null) {
                n.rest = base.restPoint;
            }
            school.jobs.remove(job);
            ++school.revision;
            base.func_70296_d();
            GarrisonData.get(w).observe(n);
            return;
        }
        // The phase 0 lookup passes a null role, so any eligible instructor can teach the
        // classroom, while drills need one qualified for the job's role.
        if (reason.isEmpty()
                && school.instructor(base, n,
                job.phase == 0 ? null : job.role) == null) {
            reason = "instructor";
        }
        if (!reason.isEmpty()) {
            job.reason = reason;
            n.militaryStop();
            n.militaryStatus("academy_" + reason);
            return;
        }
        // Zero in the classroom and for non-combat roles, so the weapon and ammunition checks
        // below apply only to combat drills with shots left.
        final int shotsRemaining = requiredShots(job) - job.shots;
        final ItemStack trainingWeapon = n.func_70301_a(0);
        if (shotsRemaining > 0) {
            final boolean suitable = NpcLoadout.practiceWeapon(job.role,
                    trainingWeapon);
            if (!suitable
                    || NpcLoadout.ammunition(n, trainingWeapon) == 0) {
                // The NPC heads to stock and, through equip's distance check, gets kit only once
                // it is close enough; the job waits meanwhile.
                if (base.stockPoint != null) {
                    n.militaryMove(base.stockPoint, 0.75);
                    equip(base, n, job.role);
                }
                job.reason = suitable ? "ammunition" : "weapon";
                n.militaryStatus("academy_" + job.reason);
                return;
            }
        }
        final BlockPos destination = job.phase == 0 ? school.classroom
                : school.drill;
        // The point is checked every tick, so a blocked classroom or drill pauses training with
        // the points reason.
        if (!walkable(w, destination)) {
            job.reason = "points";
            n.militaryStatus("academy_points");
            return;
        }
        // Arrival is judged against 4.0 by the distance call used; until then the NPC keeps
        // moving.
        if (n.func_174831_c(destination) > 4.0) {
            job.reason = "moving";
            n.militaryMove(destination, 0.75);
            n.militaryStatus("academy_moving");
            return;
        }
        n.militaryStop();
        job.reason = "phase" + job.phase;
        n.militaryStatus("academy_" + job.reason);
        if (job.phase > 0) {
            if (job.role.combat()) {
                // Shots are paced by progress: the next shot fires once progress reaches shots *
                // 100. Example: a phase 1 rifleman needs 6 shots and fires at progress 0, 100,
                // ..., 500, then trains to 1000. The target must pass backstop and lie between
                // 36.0 and 1024.0 from the drill point by the distance call used.
                if (shotsRemaining > 0 && job.progress >= job.shots * 100) {
                    if (!backstop(w, school.target)
                            || school.target.func_177951_i(school.drill) < 36.0
                            || school.target.func_177951_i(school.drill) > 1024.0) {
                        job.reason = "target";
                        n.militaryStatus("academy_target");
                        return;
                    }
                    final Vec3d aim = new Vec3d(school.target)
                            .func_72441_c(0.5, 0.5, 0.5).func_178788_d(
                                    n.func_174824_e(1.0f));
                    // Yaw is atan2(-dx, dz) in degrees and pitch is the negated elevation angle.
                    // Example: a target straight ahead along +z at eye height gives yaw 0 and
                    // pitch 0, and a target above gives a negative pitch.
                    final float yaw = (float) Math.toDegrees(Math.atan2(
                            -aim.field_72450_a, aim.field_72449_c));
                    final float pitch = (float) (-Math.toDegrees(Math.atan2(
                            aim.field_72448_b,
                            Math.hypot(aim.field_72450_a, aim.field_72449_c))));
                    n.turnWeaponToward(yaw, pitch);
                    // A failed shot counts nothing and adds no progress this tick.
                    if (!InfantryWeapons.trainingShot(n, trainingWeapon,
                            school.target)) {
                        job.reason = "ammunition";
                        n.militaryStatus("academy_ammunition");
                        return;
                    }
                    ++job.shots;
                }
            } else if (!workstation(w, school.drill)
                    || !equipment(n, school.drill, job.role)) {
                job.reason = "workstation";
                n.militaryStatus("academy_workstation");
                return;
            }
            // Combat roles reach here only after the shot block and always pass.
            if (!school.resource(base, job)) {
                job.reason = "supplies";
                n.militaryStatus("academy_supplies");
                return;
            }
            // The main-hand call runs every 100 progress, which is every 10 working ticks.
            if (job.progress % 100 == 0) {
                n.func_184609_a(EnumHand.MAIN_HAND);
            }
        }
        job.progress += 10;
        base.func_70296_d();
        // Completion needs both the duration and the shot count; a combat job whose shots lag the
        // clock keeps adding progress past the duration until the last shot lands. Phases 0 and 1
        // advance with shots and progress reset. Phase 2 moves to 3, and graduation then happens
        // on a later tick.
        if (job.progress >= duration(job.phase)
                && job.shots >= requiredShots(job)) {
            if (job.phase < 2) {
                ++job.phase;
                job.shots = 0;
                job.progress = 0;
                ++school.revision;
            } else {
                job.phase = 3;
                job.progress = 0;
                ++school.revision;
                base.func_70296_d();
            }
        }
    }

    /**
     * A job is dropped when its NPC is neither found in the world nor listed in the garrison
     * roster, or when the entity found fails the alive check, is not a garrison NPC, or belongs to
     * another scope. An NPC that is absent but still on the roster is kept, since it may only be
     * unloaded.
     */
    public void tick(final GarrisonStationTile base) {
        final WorldServer w = (WorldServer) base.func_145831_w();
        final boolean removed = this.jobs.removeIf(j -> {
            final Entity e = w.func_175733_a(j.npc);
            return e == null
                    && !GarrisonData.get(w).roster.containsKey(j.npc)
                    || e != null
                    && (!e.func_70089_S()
                    || !(e instanceof EntityGarrisonNpc) || !PlanningAccessPolicy
                    .scope(base)
                    .equals(((EntityGarrisonNpc) e).scope()));
        });
        if (removed) {
            ++this.revision;
            base.func_70296_d();
        }
        // Paused wins; otherwise a missing setting is shown as its configuration key, and a
        // complete academy is idle or working depending on whether any jobs exist.
        this.status = this.paused ? "paused"
                : this.configuration().isEmpty() ? this.jobs.isEmpty() ? "idle"
                : "working" : this.configuration();
    }

    /**
     * Optional positions and the instructor are written only when set, which read mirrors with
     * key-presence checks; the Jobs list is always written, even when empty.
     */
    public NBTTagCompound write() {
        final NBTTagCompound n = new NBTTagCompound();
        n.func_74768_a("Revision", this.revision);
        n.func_74757_a("Paused", this.paused);
        n.func_74757_a("PlayerInstructor", this.playerInstructor);
        if (this.instructor != null) {
            n.func_186854_a("Instructor", this.instructor);
        }
        if (this.classroom != null) {
            n.func_74772_a("Classroom", this.classroom.func_177986_g());
        }
        if (this.drill != null) {
            n.func_74772_a("Drill", this.drill.func_177986_g());
        }
        if (this.target != null) {
            n.func_74772_a("Target", this.target.func_177986_g());
        }
        final NBTTagList list = new NBTTagList();
        for (final Job j : this.jobs) {
            list.func_74742_a(j.write());
        }
        n.func_74782_a("Jobs", list);
        n.func_74778_a("Status", this.status);
        return n;
    }

    /**
     * Rebuilds the academy from the tag, reading at most LIMIT job entries. Entries that fail to
     * parse are skipped, and a second job for an NPC already seen is dropped, so the first one
     * wins. Status is reset to configure until the next tick recomputes it.
     */
    public void read(final NBTTagCompound n) {
        this.revision = Math.max(0, n.func_74762_e("Revision"));
        this.paused = n.func_74767_n("Paused");
        this.playerInstructor = n.func_74767_n("PlayerInstructor");
        this.instructor = n.func_186855_b("Instructor") ? n
                .func_186857_a("Instructor") : null;
        this.classroom = n.func_74764_b("Classroom") ? BlockPos
                .func_177969_a(n.func_74763_f("Classroom")) : null;
        this.drill = n.func_74764_b("Drill") ? BlockPos.func_177969_a(n
                .func_74763_f("Drill")) : null;
        this.target = n.func_74764_b("Target") ? BlockPos.func_177969_a(n
                .func_74763_f("Target")) : null;
        this.jobs.clear();
        final Set<UUID> ids = new HashSet<UUID>();
        final NBTTagList list = n.func_150295_c("Jobs", 10);
        for (int i = 0; i < Math.min(LIMIT, list.func_74745_c()); ++i) {
            final Job j = Job.read(list.func_150305_b(i));
            if (j != null && ids.add(j.npc)) {
                this.jobs.add(j);
            }
        }
        this.status = "configure";
    }
}
