/*
 * Plans and places garrison buildings around a station. A Kind becomes a Blueprint of rotated
 * world cells. inspect checks those cells against the live world and stops at the first problem;
 * otherwise it collects the cells to change, their material costs and a fingerprint of the site.
 * preview runs inspect and stores a token with the origin, kind, rotation, fingerprint and world
 * time on the GarrisonContainer. build accepts a request only if it carries that token and matches
 * that state within 600 ticks; it then either queues the plan with BaseConstruction or places it
 * with rollback and records it on the station and base data.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBed;
import net.minecraft.block.BlockChest;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.EnumDyeColor;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;

public final class GarrisonBuildings {
    private GarrisonBuildings() {
    }

    /**
     * Constant names are the wire format: read parses the request's Building string, and build and
     * preview store kind.name() on the container and in base modules, so renaming a constant
     * breaks those matches. Declaration order also matters, because blueprint compares ordinals
     * against FIELD_HQ.
     */
    public enum Kind {
        BARRACKS(11, 11, 6), CHECKPOINT(13, 9, 6), GUARD_POST(7, 7, 6), DEPOT(9, 9, 6), INFIRMARY(9, 11, 6),
        WORKSHOP(13, 11, 7), FIELD_HQ(9, 9, 5), CONSTRUCTION(9, 9, 5), KITCHEN(9, 9, 6),
        ACADEMY(11, 11, 6), VEHICLE_PARK(13, 11, 6), SIGNAL_NODE(7, 9, 7);

        public final int width;
        public final int depth;
        public final int height;

        Kind(int width, int depth, int height) {
            this.width = width;
            this.depth = depth;
            this.height = height;
        }

        /**
         * An unknown or null name returns null instead of throwing, since valueOf's failure is
         * caught here; build treats null as invalid.
         */
        public static Kind read(String value) {
            try {
                return valueOf(value);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /** Turns a local offset around base by the given number of quarter turns. */
    public static BlockPos at(BlockPos base, int rotation, int x, int y, int z) {
        // floorMod keeps negative turns in 0..3, so -1 acts as 3. Example: local (2, 0, 3) at
        // rotation 1 gives the offset (-3, 0, 2) from base, and at rotation 2 it gives (-2, 0,
        // -3); y never changes.
        switch (Math.floorMod(rotation, 4)) {
            case 1:
                return base.func_177982_a(-z, y, x);
            case 2:
                return base.func_177982_a(-x, y, -z);
            case 3:
                return base.func_177982_a(z, y, -x);
            default:
                return base.func_177982_a(x, y, z);
        }
    }

    /**
     * cells maps world positions, already rotated, to rotated states in insertion order; a later
     * put on the same spot replaces the state but keeps the first slot. stock, rest and
     * destination are marker positions set by the chest and bed helpers.
     */
    public static final class Blueprint {
        public final Kind kind;
        public final int rotation;
        public final BlockPos base;
        public final LinkedHashMap<BlockPos, IBlockState> cells = new LinkedHashMap<BlockPos, IBlockState>();
        public BlockPos stock;
        public BlockPos rest;
        public BlockPos post;
        public BlockPos destination;
        public final List<BlockPos> patrol = new ArrayList<BlockPos>();

        Blueprint(Kind kind, BlockPos base, int rotation) {
            this.kind = kind;
            this.base = base;
            this.rotation = rotation;
        }

        void put(int x, int y, int z, IBlockState state) {
            // rotation indexes Rotation.values() directly, so unlike at it must already be 0 to 3;
            // build rejects other values before any blueprint is made.
            cells.put(at(base, rotation, x, y, z), state.func_185907_a(Rotation.values()[rotation]));
        }

        void put(int x, int y, int z, Block block) {
            put(x, y, z, block.func_176223_P());
        }

        /**
         * Fills a box from y 0 to roof. Every cell of the roof layer is Blocks.field_150333_U.
         * Lower layers get wall on the rim and field_150350_a inside, so the interior is written
         * explicitly and inspect will clear whatever stands there.
         */
        void room(int minX, int maxX, int minZ, int maxZ, int roof, Block wall) {
            for (int y = 0; y <= roof; y++) {
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        boolean edge = x == minX || x == maxX || z == minZ || z == maxZ;
                        put(x, y, z, y == roof ? Blocks.field_150333_U
                                : edge ? wall : Blocks.field_150350_a);
                        // On layer 1 the two x-side walls switch to field_150410_aZ, leaving two
                        // wall cells at each end; with minZ 0 and maxZ 8 that covers z 2 to 6.
                        // This works because put replaces the wall cell written just before.
                        if (edge && y == 1 && (x == minX || x == maxX) && z > minZ + 1 && z < maxZ - 1) {
                            put(x, y, z, Blocks.field_150410_aZ);
                        }
                    }
                }
            }
        }

        /**
         * Writes the lower half at y 0 and the upper half at y 1, both facing north before put
         * rotates them; material charges only the lower half.
         */
        void door(int x, int z) {
            for (int y = 0; y < 2; y++) {
                put(x, y, z, Blocks.field_180413_ao.func_176223_P()
                        .func_177226_a(BlockDoor.field_176520_a, EnumFacing.NORTH)
                        .func_177226_a(BlockDoor.field_176523_O, y == 0
                                ? BlockDoor.EnumDoorHalf.LOWER
                                : BlockDoor.EnumDoorHalf.UPPER));
            }
        }

        /**
         * Foot at z and head at z+1, facing south in local space. Only the first bed sets rest, to
         * the cell at x+1 beside the foot.
         */
        void bed(int x, int z) {
            put(x, 0, z, Blocks.field_150324_C.func_176223_P()
                    .func_177226_a(BlockBed.field_185512_D, EnumFacing.SOUTH)
                    .func_177226_a(BlockBed.field_176472_a, BlockBed.EnumPartType.FOOT));
            put(x, 0, z + 1, Blocks.field_150324_C.func_176223_P()
                    .func_177226_a(BlockBed.field_185512_D, EnumFacing.SOUTH)
                    .func_177226_a(BlockBed.field_176472_a, BlockBed.EnumPartType.HEAD));
            if (rest == null) {
                rest = at(base, rotation, x + 1, 0, z);
            }
        }

        /**
         * The first chest becomes stock and the second becomes destination; third and later chests
         * set neither.
         */
        void chest(int x, int z) {
            put(x, 0, z, Blocks.field_150486_ae.func_176223_P()
                    .func_177226_a(BlockChest.field_176459_a, EnumFacing.NORTH));
            if (stock == null) {
                stock = at(base, rotation, x, 0, z);
            } else if (destination == null) {
                destination = at(base, rotation, x, 0, z);
            }
        }
    }

    /**
     * Kinds declared from FIELD_HQ onward (FIELD_HQ, CONSTRUCTION, KITCHEN, ACADEMY, VEHICLE_PARK,
     * SIGNAL_NODE) go to BaseArchitecture, and the first six go to GarrisonArchitecture.
     */
    public static Blueprint blueprint(Kind kind, BlockPos base, int rotation) {
        return kind.ordinal() >= Kind.FIELD_HQ.ordinal()
                ? BaseArchitecture.create(kind, base, rotation)
                : GarrisonArchitecture.create(kind, base, rotation);
    }

    /**
     * One material line of a plan: stack is a copy of the source with func_190920_e(1) applied,
     * used for matching and display, and need counts the blocks that consume it.
     */
    public static final class Cost {
        public final ItemStack stack;
        public int need;

        Cost(ItemStack source) {
            stack = source.func_77946_l();
            stack.func_190920_e(1);
        }
    }

    /**
     * Result of inspect. An empty error means every cell passed; for per-cell failures obstruction
     * names the failing cell. changes holds only cells whose current state must be replaced, in
     * blueprint order, and fingerprint starts at 17 and folds in each visited cell.
     */
    public static final class Plan {
        public final Blueprint blueprint;
        public final LinkedHashMap<String, Cost> costs = new LinkedHashMap<String, Cost>();
        public final LinkedHashMap<BlockPos, IBlockState> changes = new LinkedHashMap<BlockPos, IBlockState>();
        public String error = "";
        public BlockPos obstruction;
        public long fingerprint = 17L;

        Plan(Blueprint blueprint) {
            this.blueprint = blueprint;
        }
    }

    /**
     * Costs merge on the item registry name plus func_77960_j, so different blocks that map to the
     * same item and value share one Cost.
     */
    private static String key(ItemStack stack) {
        return stack.func_77973_b().getRegistryName() + ":" + stack.func_77960_j();
    }

    /**
     * Returns an empty stack for field_150350_a, the upper door half and the bed head, so each
     * two-cell door or bed is charged once, at its lower or foot cell. A few blocks map to a fixed
     * item; the rest use the block's own item with func_180651_a as the damage value.
     */
    public static ItemStack material(IBlockState state) {
        Block block = state.func_177230_c();
        if (block == Blocks.field_150350_a
                || block instanceof BlockDoor
                && state.func_177229_b(BlockDoor.field_176523_O)
                == BlockDoor.EnumDoorHalf.UPPER
                || block == Blocks.field_150324_C
                && state.func_177229_b(BlockBed.field_176472_a)
                == BlockBed.EnumPartType.HEAD) {
            return ItemStack.field_190927_a;
        }
        if (block == Blocks.field_180413_ao) {
            return new ItemStack(Items.field_179570_aq);
        }
        if (block == Blocks.field_180412_aq) {
            return new ItemStack(Items.field_179568_as);
        }
        if (block == Blocks.field_150324_C) {
            return new ItemStack(Items.field_151104_aV, 1, EnumDyeColor.RED.func_176765_a());
        }
        if (block == Blocks.field_150488_af) {
            return new ItemStack(Items.field_151137_ax);
        }
        if (block == Blocks.field_150413_aR) {
            return new ItemStack(Items.field_151107_aW);
        }
        if (block == Blocks.field_150383_bp) {
            return new ItemStack(Items.field_151066_bu);
        }
        return new ItemStack(Item.func_150898_a(block), 1, block.func_180651_a(state));
    }

    /**
     * Terrain blocks that inspect lets the floor layer overwrite; other solid floor blocks are
     * kept.
     */
    private static boolean natural(Block block) {
        return block == Blocks.field_150346_d
                || block == Blocks.field_150349_c
                || block == Blocks.field_150348_b
                || block == Blocks.field_150354_m
                || block == Blocks.field_150351_n
                || block == Blocks.field_150431_aC;
    }

    public static Plan inspect(EntityPlayerMP player, GarrisonStationTile station, Kind kind, int rotation) {
        // Uses the station position as origin.
        return inspect(player, station, kind, rotation, station.func_174877_v());
    }

    public static Plan inspect(EntityPlayerMP player, GarrisonStationTile station, Kind kind, int rotation,
            BlockPos origin) {
        // The blueprint is built before any check, so even a failed plan carries it.
        Plan plan = new Plan(blueprint(kind, origin, rotation));
        World world = player.field_70170_p;
        // The 64-building limit per station is checked first.
        if (station.buildings.size() >= 64) {
            plan.error = "building_limit";
            return plan;
        }
        // Origin must stay within 9216 of the station and 4096 of the player, as these two calls
        // measure it; either failure returns with no obstruction set.
        if (origin.func_177951_i(station.func_174877_v()) > 9216 || player.func_174831_c(origin) > 4096) {
            plan.error = "building_distance";
            return plan;
        }
        // Cells are checked in blueprint order and the first problem returns at once, so later
        // cells stay unexamined and out of the fingerprint.
        for (Map.Entry<BlockPos, IBlockState> entry : plan.blueprint.cells.entrySet()) {
            BlockPos pos = entry.getKey();
            IBlockState wanted = entry.getValue();
            // A height outside 1..254, a cell failing the world border check and an unloaded cell
            // all report unloaded.
            if (pos.func_177956_o() < 1 || pos.func_177956_o() > 254 || !world.func_175723_af().func_177746_a(pos)
                    || !world.func_175667_e(pos)) {
                plan.error = "unloaded";
                plan.obstruction = pos;
                return plan;
            }
            if (BaseConstruction.reserved(MilitaryBaseData.get(world), pos, null)) {
                plan.error = "base_overlap";
                plan.obstruction = pos;
                return plan;
            }
            IBlockState old = world.func_180495_p(pos);
            TileEntity tile = world.func_175625_s(pos);
            // Position, block state id and tile presence of every cell reached are mixed in,
            // including cells later skipped as unchanged, so any edit to the site after preview
            // changes the result. For the first cell: ((17*31 + p)*31 + s)*31 + t, where long
            // overflow just wraps.
            plan.fingerprint = plan.fingerprint * 31 + pos.func_177986_g();
            plan.fingerprint = plan.fingerprint * 31 + Block.func_176210_f(old);
            plan.fingerprint = plan.fingerprint * 31 + (tile == null ? 0 : 1);
            // Both the player edit check and the world modification check must pass for every
            // cell.
            if (!player.func_175151_a(pos, EnumFacing.UP, ItemStack.field_190927_a)
                    || !world.func_175660_a(player, pos)) {
                plan.error = "build_protected";
                plan.obstruction = pos;
                return plan;
            }
            // Any existing tile entity blocks the build, even when the wanted state already
            // matches.
            if (tile != null) {
                plan.error = "build_blocked";
                plan.obstruction = pos;
                return plan;
            }
            // floor is the layer one below origin. A floor cell holding a non-natural block that
            // passes func_185896_q is kept, and any cell already in its wanted state is skipped
            // without cost.
            boolean floor = pos.func_177956_o() == origin.func_177956_o() - 1;
            if (floor && !natural(old.func_177230_c()) && old.func_185896_q()
                    || old.equals(wanted)) {
                continue;
            }
            // A non-natural floor block reaching here must be replaceable; natural floor blocks
            // fall through and get overwritten.
            if (floor && !natural(old.func_177230_c()) && !old.func_177230_c().func_176200_f(world, pos)) {
                plan.error = "build_blocked";
                plan.obstruction = pos;
                return plan;
            }
            // Above the floor every cell must be replaceable, and a liquid material blocks the
            // build on any layer.
            if (!floor && !old.func_177230_c().func_176200_f(world, pos)
                    || old.func_185904_a().func_76224_d()) {
                plan.error = "build_blocked";
                plan.obstruction = pos;
                return plan;
            }
            // Entity and cost checks apply only to cells receiving something other than
            // field_150350_a, so clearing a cell costs nothing.
            if (wanted.func_177230_c() != Blocks.field_150350_a) {
                // Any entity found in the cell's box blocks it.
                if (!world.func_72839_b(null, new AxisAlignedBB(pos)).isEmpty()) {
                    plan.error = "build_entity";
                    plan.obstruction = pos;
                    return plan;
                }
                ItemStack needed = material(wanted);
                if (!needed.func_190926_b()) {
                    Cost cost = plan.costs.computeIfAbsent(key(needed), id -> new Cost(needed));
                    cost.need++;
                }
            }
            plan.changes.put(pos, wanted);
        }
        return plan;
    }

    /**
     * Sums the sizes of main-inventory stacks that match the material under
     * ItemStack.func_179545_c, skipping stacks for which func_77942_o is true.
     */
    public static int available(EntityPlayerMP player, ItemStack material) {
        int count = 0;
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_77942_o() && ItemStack.func_179545_c(stack, material)) {
                count += stack.func_190916_E();
            }
        }
        return count;
    }

    /**
     * Returns an empty string on success or an error key. The request carries Building, a Rotation
     * of 0..3, an optional Origin packed as a long, and the Preview token from the latest preview
     * on this container.
     */
    public static String build(EntityPlayerMP player, GarrisonContainer container, NBTTagCompound request) {
        if (!(container.terminal instanceof GarrisonStationTile) || !GarrisonContent.isBase(container.terminal)) {
            return "recruit_place";
        }
        GarrisonStationTile station = (GarrisonStationTile) container.terminal;
        if (!GarrisonAccess.manage(player, container.scope)) {
            return "access";
        }
        Kind kind = Kind.read(request.func_74779_i("Building"));
        int rotation = request.func_74762_e("Rotation");
        // The range check matters because Blueprint.put indexes Rotation.values().
        if (kind == null || rotation < 0 || rotation > 3) {
            return "invalid";
        }
        // Without Origin the station's own position is used, matching the short preview overload.
        BlockPos origin = request.func_74764_b("Origin") ? BlockPos.func_177969_a(request.func_74763_f("Origin"))
                : station.func_174877_v();
        // inspect runs again against the current world, so its error wins over the preview check
        // below.
        Plan plan = inspect(player, station, kind, rotation, origin);
        if (!plan.error.isEmpty()) {
            return plan.error;
        }
        // Every value preview stored must match: origin, token, kind, rotation and fingerprint,
        // with no more than 600 ticks of world time since the preview. A changed site, a different
        // request or a stale token all give preview_changed.
        if (!origin.equals(container.buildOrigin) || container.buildPreview == null
                || !container.buildPreview.equals(request.func_74779_i("Preview"))
                || !kind.name().equals(container.buildKind) || rotation != container.buildRotation
                || plan.fingerprint != container.buildFingerprint
                || player.field_70170_p.func_82737_E() - container.buildTime > 600L) {
            return "preview_changed";
        }
        // When field_75098_d is false the plan goes to BaseConstruction.enqueue and nothing is
        // placed here; the token is spent only if enqueue returns an empty string, so a failed
        // enqueue can be retried.
        if (!player.field_71075_bZ.field_75098_d) {
            String queued = BaseConstruction.enqueue(player, station, plan);
            if (queued.isEmpty()) {
                container.buildPreview = null;
            }
            return queued;
        }
        for (Cost cost : plan.costs.values()) {
            if (!player.field_71075_bZ.field_75098_d && available(player, cost.stack) < cost.need) {
                return "build_materials";
            }
        }
        // The token is cleared before placing, so a failed or rolled-back attempt needs a new
        // preview.
        container.buildPreview = null;
        // Each snapshot is taken before its cell changes, so the list holds prior states for
        // rollback and for the place event.
        List<BlockSnapshot> snapshots = new ArrayList<BlockSnapshot>();
        try {
            for (Map.Entry<BlockPos, IBlockState> entry : plan.changes.entrySet()) {
                snapshots.add(BlockSnapshot.getBlockSnapshot(player.field_70170_p, entry.getKey()));
                // Flag 2 places without neighbor updates, which are sent in one pass once the
                // whole building stands. A rejected placement throws into the catch, which rolls
                // back what was placed so far.
                if (!player.field_70170_p.func_180501_a(entry.getKey(), entry.getValue(), 2)) {
                    throw new IllegalStateException("Placement rejected");
                }
            }
            // One multi-place event covers all cells; if a handler cancels it, every cell is
            // restored.
            if (!snapshots.isEmpty()
                    && MinecraftForge.EVENT_BUS.post(new BlockEvent.MultiPlaceEvent(snapshots,
                    Blocks.field_150350_a.func_176223_P(), player, EnumHand.MAIN_HAND))) {
                rollback(snapshots);
                return "build_protected";
            }
        } catch (RuntimeException failure) {
            rollback(snapshots);
            return "build_protected";
        }
        for (Cost cost : plan.costs.values()) {
            if (!player.field_71075_bZ.field_75098_d && available(player, cost.stack) < cost.need) {
                rollback(snapshots);
                return "build_materials";
            }
        }
        if (!player.field_71075_bZ.field_75098_d) {
            for (Cost cost : plan.costs.values()) {
                int left = cost.need;
                for (int i = 0; i < player.field_71071_by.field_70462_a.size() && left > 0; i++) {
                    ItemStack stack = player.field_71071_by.func_70301_a(i);
                    if (!stack.func_77942_o() && ItemStack.func_179545_c(stack, cost.stack)) {
                        int take = Math.min(left, stack.func_190916_E());
                        player.field_71071_by.func_70298_a(i, take);
                        left -= take;
                    }
                }
            }
        }
        // Inventories get the container scope under GarrisonScope, placed station tiles are
        // claimed for the player, and each cell gets func_175685_c for the deferred neighbor
        // update.
        for (BlockPos pos : plan.changes.keySet()) {
            TileEntity tile = player.field_70170_p.func_175625_s(pos);
            if (tile instanceof IInventory) {
                tile.getTileData().func_74778_a("GarrisonScope", container.scope);
                tile.func_70296_d();
            }
            if (tile instanceof GarrisonStationTile) {
                PlanningAccessPolicy.claim(tile, player);
            }
            player.field_70170_p.func_175685_c(pos, player.field_70170_p.func_180495_p(pos).func_177230_c(), true);
        }
        // The station records the blueprint; the base gets a module only once per pair of origin
        // and kind.
        station.addBuilding(plan.blueprint);
        MilitaryBaseData data = MilitaryBaseData.get(player.field_70170_p);
        MilitaryBaseData.Base camp = data.at(station, true);
        if (camp != null) {
            boolean exists = false;
            for (MilitaryBaseData.Module m : camp.modules)
                if (m.origin.equals(origin) && m.kind.equals(kind.name())) {
                    exists = true;
                }
            if (!exists) {
                MilitaryBaseData.Module m = new MilitaryBaseData.Module();
                m.kind = kind.name();
                m.origin = origin;
                m.rotation = rotation;
                // The manifest stores every blueprint cell other than field_150350_a with the
                // state actually in the world, including cells that were already correct and never
                // entered changes.
                for (Map.Entry<BlockPos, IBlockState> e : plan.blueprint.cells.entrySet())
                    if (e.getValue().func_177230_c() != Blocks.field_150350_a) {
                        m.manifest.func_74742_a(MilitaryBaseData.cell(e.getKey(),
                                player.field_70170_p.func_180495_p(e.getKey())));
                    }
                camp.modules.add(m);
                // revision is bumped and func_76185_a called so the base data is seen as changed.
                camp.revision++;
                data.func_76185_a();
            }
        }
        player.field_71071_by.func_70296_d();
        return "";
    }

    /**
     * Undoes placements newest first, restoring each captured state.
     */
    private static void rollback(List<BlockSnapshot> states) {
        for (int i = states.size() - 1; i >= 0; i--) {
            states.get(i).restore(true, false);
        }
    }

    /** Inspects a building plan and describes it as a tag for the client preview. */
    public static NBTTagCompound preview(EntityPlayerMP player, GarrisonContainer container, Kind kind, int rotation) {
        // Uses the terminal position as origin.
        return preview(player, container, kind, rotation, container.terminal.func_174877_v());
    }

    public static NBTTagCompound preview(EntityPlayerMP player, GarrisonContainer container, Kind kind, int rotation,
            BlockPos origin) {
        // The terminal is cast to GarrisonStationTile, so callers must pass a station container.
        GarrisonStationTile station = (GarrisonStationTile) container.terminal;
        Plan plan = inspect(player, station, kind, rotation, origin);
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74772_a("Origin", origin.func_177986_g());
        // The container fields set here are what build compares against; each call replaces them,
        // so only the newest preview can be built.
        container.buildOrigin = origin;
        nbt.func_74778_a("Kind", kind.name());
        nbt.func_74768_a("Rotation", rotation);
        nbt.func_74778_a("Error", plan.error);
        if (plan.obstruction != null) {
            nbt.func_74772_a("Obstruction", plan.obstruction.func_177986_g());
        }
        // A fresh token is issued even when plan.error is set; build reruns inspect and returns
        // that error first.
        container.buildPreview = UUID.randomUUID().toString();
        container.buildKind = kind.name();
        container.buildRotation = rotation;
        container.buildFingerprint = plan.fingerprint;
        container.buildTime = player.field_70170_p.func_82737_E();
        nbt.func_74778_a("Preview", container.buildPreview);
        NBTTagList costs = new NBTTagList();
        for (Cost cost : plan.costs.values()) {
            NBTTagCompound costTag = new NBTTagCompound();
            costTag.func_74782_a("Stack", cost.stack.func_77955_b(new NBTTagCompound()));
            costTag.func_74768_a("Need", cost.need);
            // Have comes from BaseService.available over the base found for the station, not from
            // available, which counts the player's inventory.
            costTag.func_74768_a("Have",
                    BaseService.available(player.field_70170_p,
                    MilitaryBaseData.get(player.field_70170_p).at(station, true), cost.stack));
            costs.func_74742_a(costTag);
        }
        nbt.func_74782_a("Costs", costs);
        NBTTagList cells = new NBTTagList();
        for (Map.Entry<BlockPos, IBlockState> e : plan.blueprint.cells.entrySet()) {
            // Only the origin layer is sent, as X and Z relative to origin with a type code: 0 for
            // field_150350_a, 2 chest, 3 bed, 4 GarrisonContent.CHECKPOINT, 5 field_180390_bo, 1
            // anything else. Rotation is already applied, so offsets are in world orientation.
            if (e.getKey().func_177956_o() == origin.func_177956_o()) {
                NBTTagCompound cellTag = new NBTTagCompound();
                cellTag.func_74768_a("X", e.getKey().func_177958_n() - origin.func_177958_n());
                cellTag.func_74768_a("Z", e.getKey().func_177952_p() - origin.func_177952_p());
                Block block = e.getValue().func_177230_c();
                cellTag.func_74768_a("Type", block == Blocks.field_150350_a ? 0
                        : block == Blocks.field_150486_ae ? 2
                        : block == Blocks.field_150324_C ? 3
                        : block == GarrisonContent.CHECKPOINT ? 4
                        : block == Blocks.field_180390_bo ? 5 : 1);
                cells.func_74742_a(cellTag);
            }
        }
        nbt.func_74782_a("Cells", cells);
        return nbt;
    }
}
