/*
 * Carries out base-management actions sent from a garrison terminal and builds the NBT snapshot
 * that the terminal screen shows. handle checks that the container's terminal is a base station,
 * that the player may manage its scope, and that the client's BaseRevision matches the base. It
 * then dispatches on the Action string. Every action that gets through ends in the same tail: the
 * base revision is incremented, and both the saved base data and the terminal are marked dirty. A
 * non-empty return names why a request was refused, and an empty string means success. snapshot
 * reads the same MilitaryBaseData and uses available to count the stock on hand for each job's
 * remaining costs.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Validated base terminal actions and the base snapshot sent to the terminal screen.
 */
public final class BaseService {
    private BaseService() {
    }

    /**
     * Returns an empty string on success or a short reason key from the first check that fails.
     * The cheap terminal, access and revision checks run before any per-action world scanning.
     */
    public static String handle(EntityPlayerMP player, GarrisonContainer container, NBTTagCompound data) {
        if (!(container.terminal instanceof GarrisonStationTile)
                || !GarrisonContent.isBase(container.terminal)) return "recruit_place";
        if (!GarrisonAccess.manage(player, container.scope)) return "access";
        GarrisonStationTile terminal = (GarrisonStationTile) container.terminal;
        MilitaryBaseData bases = MilitaryBaseData.get(player.field_70170_p);
        MilitaryBaseData.Base base = bases.at(terminal, true);
        if (base == null) return "limits";
        // Rejects requests built from a stale view. snapshot sends Revision, and every successful
        // action increments it, so two requests made from the same snapshot cannot both succeed.
        if (data.func_74762_e("BaseRevision") != base.revision) return "revision";
        String action = data.func_74779_i("Action");
        if (action.equals("camp_name")) {
            // The name is passed to clean with a limit of 48. A name that comes back empty is
            // refused, and the old name is kept.
            String name = GarrisonService.clean(data.func_74779_i("Name"), 48);
            if (name.isEmpty()) return "invalid";
            base.name = name;
        } else if (action.equals("camp_stock")) {
            // Any non-empty answer from the base_stock facility check is passed straight back as
            // the refusal.
            String blocker = GarrisonOrders.facility(player, container, "base_stock");
            if (!blocker.isEmpty()) return blocker;
            // The stock point is stored before it is checked to resolve to an inventory, and the
            // previous one is put back if it does not.
            BlockPos previousStock = base.stock;
            base.setSupplyStock(terminal.stockPoint);
            if (BaseConstruction.stock(player.field_70170_p, base) == null) {
                base.setSupplyStock(previousStock);
                return "stock";
            }
        } else if (action.equals("camp_builder")) {
            // The Npc UUID is looked up in the player's server world. A missing UUID, or an entity
            // that is not a garrison NPC, gives select.
            Entity selected = data.func_186855_b("Npc")
                    ? player.func_71121_q().func_175733_a(data.func_186857_a("Npc")) : null;
            if (!(selected instanceof EntityGarrisonNpc)) return "select";
            EntityGarrisonNpc builder = (EntityGarrisonNpc) selected;
            // The builder must share the container's scope and be within its range. It must also
            // have the BUILDER role and be free of academy training, planning reservations and
            // riding.
            if (!container.scope.equals(builder.scope()) || !container.within(builder)
                    || builder.role() != GarrisonRole.BUILDER || TrainingAcademy.active(builder)
                    || GarrisonPlanning.reserved(builder) || builder.func_184218_aH()) return "base_builder";
            // This action toggles. A builder already busy on this base, going by its
            // ConstructionBase UUID, is released, and a free builder is bound. A builder busy on
            // another base is refused as busy.
            if (BaseConstruction.busy(builder)
                    && base.id.equals(builder.getEntityData().func_186857_a("ConstructionBase"))) {
                BaseConstruction.release(builder);
            } else {
                if (BaseConstruction.busy(builder)) return "busy";
                BaseConstruction.bind(builder, base);
            }
        } else if (action.equals("camp_manual")) {
            // A base holds at most 48 modules. This is checked before the request is parsed, so a
            // full base refuses any manual module.
            if (base.modules.size() >= 48) return "limits";
            GarrisonBuildings.Kind kind = GarrisonBuildings.Kind.read(data.func_74779_i("Kind"));
            if (kind == null) return "invalid";
            // First and Last are packed block positions and may come in either order, because the
            // box is normalized to per-axis minimum and maximum.
            BlockPos firstCell = BlockPos.func_177969_a(data.func_74763_f("First"));
            BlockPos lastCell = BlockPos.func_177969_a(data.func_74763_f("Last"));
            BlockPos minimum = new BlockPos(
                    Math.min(firstCell.func_177958_n(), lastCell.func_177958_n()),
                    Math.min(firstCell.func_177956_o(), lastCell.func_177956_o()),
                    Math.min(firstCell.func_177952_p(), lastCell.func_177952_p()));
            BlockPos maximum = new BlockPos(
                    Math.max(firstCell.func_177958_n(), lastCell.func_177958_n()),
                    Math.max(firstCell.func_177956_o(), lastCell.func_177956_o()),
                    Math.max(firstCell.func_177952_p(), lastCell.func_177952_p()));
            // Because corners are inclusive, the box may be at most 16 cells on X and Z and 8 on
            // Y, and must stay between heights 1 and 254. Both corners must also lie within
            // squared distance 9216 (96 blocks) of the headquarters. Example: First (0,64,0) and
            // Last (15,71,15) pass, while Last (16,71,15) fails on X.
            if (maximum.func_177958_n() - minimum.func_177958_n() > 15
                    || maximum.func_177952_p() - minimum.func_177952_p() > 15
                    || maximum.func_177956_o() - minimum.func_177956_o() > 7 || minimum.func_177956_o() < 1
                    || maximum.func_177956_o() > 254 || minimum.func_177951_i(base.headquarters) > 9216.0
                    || maximum.func_177951_i(base.headquarters) > 9216.0) return "coordinates";
            // Every cell must be loaded, inside the world border and editable by the player with
            // the main-hand item. A tile entity tagged with another GarrisonScope, or with a
            // PlanningOwner whose scope differs from the base, gives access.
            for (BlockPos cell : BlockPos.func_177980_a(minimum, maximum)) {
                if (!player.field_70170_p.func_175667_e(cell)
                        || !player.field_70170_p.func_175723_af().func_177746_a(cell)
                        || !player.func_175151_a(cell, EnumFacing.UP, player.func_184614_ca())) return "coordinates";
                TileEntity occupant = player.field_70170_p.func_175625_s(cell);
                if (occupant != null && ((occupant.getTileData().func_74764_b("GarrisonScope")
                        && !base.scope.equals(occupant.getTileData().func_74779_i("GarrisonScope")))
                        || (occupant.getTileData().func_186855_b("PlanningOwner")
                        && !base.scope.equals(PlanningAccessPolicy.scope(occupant))))) return "access";
            }
            // Overlap is tested against the modules of every base, not only this one. The upper
            // corner is shifted by one because block corners are inclusive, while a bounding box's
            // maximum edge is exclusive.
            for (MilitaryBaseData.Base other : bases.bases.values()) for (MilitaryBaseData.Module module : other.modules)
                if (BaseFacilities.bounds(module).func_72326_a(new AxisAlignedBB(minimum, maximum.func_177982_a(1, 1, 1)))) return "base_overlap";
            // Unfinished, uncancelled UPGRADE jobs that have bounds also claim their area, so a
            // manual module cannot overlap a pending upgrade.
            for (MilitaryBaseData.Base other : bases.bases.values()) for (MilitaryBaseData.Job job : other.jobs)
                if (job.type.equals("UPGRADE") && !job.complete && !job.cancelled && BaseFacilities.bounds(job) != null
                        && BaseFacilities.bounds(job).func_72326_a(new AxisAlignedBB(minimum, maximum.func_177982_a(1, 1, 1)))) return "base_overlap";
            // The module is added only after every check has passed. Its origin and end are the
            // inclusive normalized corners.
            MilitaryBaseData.Module manual = new MilitaryBaseData.Module();
            manual.kind = kind.name();
            manual.origin = minimum;
            manual.end = maximum;
            manual.manual = true;
            base.modules.add(manual);
        } else if (action.equals("camp_route")) {
            // A route needs a parent base in the same scope with a valid headquarters. Both bases
            // need stock points, and the two points must differ.
            MilitaryBaseData.Base upstream = base.parent == null ? null : bases.bases.get(base.parent);
            Entity selected = data.func_186855_b("Npc")
                    ? player.func_71121_q().func_175733_a(data.func_186857_a("Npc")) : null;
            if (upstream == null || !upstream.scope.equals(base.scope)
                    || !BaseConstruction.headquarters(player.field_70170_p, upstream) || !(selected instanceof EntityGarrisonNpc)
                    || base.stock == null || upstream.stock == null || base.stock.equals(upstream.stock)) return "base_route";
            EntityGarrisonNpc porter = (EntityGarrisonNpc) selected;
            // The porter must be a STOREKEEPER of this scope within the container's range. It must
            // not be reserved, training, enrolled in a course or riding. Its slot 17 must be
            // empty, and it must have no service target or service block.
            if (porter.role() != GarrisonRole.STOREKEEPER || !porter.scope().equals(base.scope)
                    || !container.within(porter) || GarrisonPlanning.reserved(porter)
                    || TrainingAcademy.active(porter) || porter.career().course != 0
                    || porter.trainingRole != null || porter.func_184218_aH()
                    || !porter.func_70301_a(17).func_190926_b()
                    || porter.serviceTarget != null || porter.serviceBlock != null) return "base_route";
            // Both stock points must resolve to inventories and lie within squared distance 36864
            // (192 blocks) of each other.
            IInventory source = BaseConstruction.stock(player.field_70170_p, upstream);
            if (BaseConstruction.stock(player.field_70170_p, base) == null || source == null
                    || base.stock.func_177951_i(upstream.stock) > 36864.0) return "base_route";
            String routeItem = data.func_74779_i("SupplyItem");
            // SupplyReserve is read when it is stored as any numeric tag type (99); otherwise it
            // defaults to 8, and it must fall in 0 to 1024. An empty SupplyItem passes hasItem and
            // means no filter. A non-empty one must be found in the upstream stock.
            int reserve = data.func_150297_b("SupplyReserve", 99) ? data.func_74762_e("SupplyReserve") : 8;
            if (routeItem.length() > 160 || reserve < 0 || reserve > 1024
                    || !BaseSupplyRoute.hasItem(source, routeItem)) return "supply_route_filter";
            // The porter shuttles from the upstream stock to this base's stock. The route record
            // keeps both bases' supply revisions so that blocker can later detect changes.
            porter.stock = upstream.stock;
            porter.post = base.stock;
            porter.home = base.headquarters;
            porter.order = GarrisonOrder.SERVICE;
            BaseSupplyRoute.assign(porter, upstream, base, routeItem, reserve);
            porter.changed();
        } else if (action.equals("camp_link")) {
            // A ParentBase UUID that is present but unknown gives select. When no UUID is sent,
            // upstream stays null and the base is unlinked.
            MilitaryBaseData.Base upstream = data.func_186855_b("ParentBase")
                    ? bases.bases.get(data.func_186857_a("ParentBase")) : null;
            if (data.func_186855_b("ParentBase") && upstream == null) return "select";
            if (upstream != null) {
                if (upstream == base || !upstream.scope.equals(base.scope)) return "access";
                // Walk up the parent chain to reject links that would form a cycle.
                Set<UUID> visited = new HashSet<>();
                // visited ends the walk if an existing chain already loops without reaching this
                // base. Example: linking A to B, whose parent is A, reaches A on the second step
                // and returns hierarchy.
                for (MilitaryBaseData.Base cursor = upstream; cursor != null && visited.add(cursor.id);
                        cursor = cursor.parent == null ? null : bases.bases.get(cursor.parent)) {
                    if (cursor == base) return "hierarchy";
                }
            }
            base.setSupplyParent(upstream == null ? null : upstream.id);
        } else if (action.startsWith("camp_job_")) {
            MilitaryBaseData.Job job = data.func_186855_b("Job") ? base.job(data.func_186857_a("Job")) : null;
            if (job == null || job.complete || job.cancelled) return "select";
            // Jobs carry their own revision as well, so both it and the base revision must match
            // for a job action to proceed.
            if (data.func_74762_e("JobRevision") != job.revision) return "revision";
            if (action.equals("camp_job_pause")) {
                job.paused = !job.paused;
            } else if (action.equals("camp_job_cancel")) {
                job.cancelled = true;
            } else if (action.equals("camp_job_priority")) {
                // Priority cycles through 0 to 9; from 9 it wraps back to 0.
                job.priority = (job.priority + 1) % 10;
            } else return "unsupported";
            // Any accepted job change increments the job's revision and clears its worker.
            job.revision++;
            job.worker = null;
        } else if (action.equals("camp_forget")) {
            MilitaryBaseData.Module module = data.func_186855_b("Module") ? base.module(data.func_186857_a("Module")) : null;
            if (module == null) return "select";
            // A module that still has a live job cannot be forgotten. Once none is live, its
            // finished and cancelled jobs are deleted along with it.
            for (MilitaryBaseData.Job job : base.jobs) if (job.module.equals(module.id)
                    && !job.complete && !job.cancelled) return "busy";
            base.jobs.removeIf(job -> job.module.equals(module.id));
            base.modules.remove(module);
        } else if (action.equals("camp_repair") || action.equals("camp_upgrade")) {
            MilitaryBaseData.Module module = data.func_186855_b("Module") ? base.module(data.func_186857_a("Module")) : null;
            if (module == null) return "select";
            // repair reports success with an empty string. The flag is true only for camp_upgrade.
            String failure = BaseConstruction.repair(player, base, module, action.equals("camp_upgrade"));
            if (!failure.isEmpty()) return failure;
        } else if (!action.equals("camp_connect")) return "unsupported";
        else {
            MilitaryBaseData.Module module = data.func_186855_b("Module") ? base.module(data.func_186857_a("Module")) : null;
            if (module == null) return "select";
            // The module's volume is capped at 8192 blocks before the scan. Box maximum edges are
            // exclusive, so the scan stops one short of them on each axis.
            AxisAlignedBB volume = BaseFacilities.bounds(module);
            if ((volume.field_72336_d - volume.field_72340_a) * (volume.field_72337_e - volume.field_72338_b)
                    * (volume.field_72334_f - volume.field_72339_c) > 8192.0) return "limits";
            for (BlockPos cell : BlockPos.func_177980_a(new BlockPos(BaseFacilities.bounds(module).field_72340_a,
                    BaseFacilities.bounds(module).field_72338_b, BaseFacilities.bounds(module).field_72339_c), new BlockPos(
                    BaseFacilities.bounds(module).field_72336_d - 1.0, BaseFacilities.bounds(module).field_72337_e - 1.0,
                    BaseFacilities.bounds(module).field_72334_f - 1.0))) {
                if (!player.field_70170_p.func_175667_e(cell)) return "unloaded";
                TileEntity occupant = player.field_70170_p.func_175625_s(cell);
                // Every inventory in the volume must pass bindStock, and the first refusal stops
                // the action before connect runs. Any unloaded cell gives unloaded.
                if (occupant instanceof IInventory) {
                    String blocker = GarrisonOrders.bindStock(player, cell);
                    if (!blocker.isEmpty()) return blocker;
                }
            }
            BaseFacilities.connect(terminal, module);
        }
        // Shared tail for every successful action: bump the revision that clients must echo back,
        // mark the saved data dirty so it persists, and mark the terminal dirty.
        base.revision++;
        bases.func_76185_a();
        terminal.func_70296_d();
        return "";
    }

    /**
     * An empty tag means the terminal has no base. Revision is the value the client must send back
     * as BaseRevision.
     */
    public static NBTTagCompound snapshot(EntityPlayerMP player, GarrisonStationTile terminal) {
        MilitaryBaseData bases = MilitaryBaseData.get(player.field_70170_p);
        MilitaryBaseData.Base base = bases.at(terminal, true);
        NBTTagCompound tag = new NBTTagCompound();
        if (base == null) return tag;
        tag.func_186854_a("Id", base.id);
        tag.func_74778_a("Name", base.name);
        tag.func_74768_a("Revision", base.revision);
        tag.func_74772_a("Headquarters", base.headquarters.func_177986_g());
        if (base.stock != null) tag.func_74772_a("Stock", base.stock.func_177986_g());
        if (base.parent != null) tag.func_186854_a("Parent", base.parent);
        tag.func_74768_a("Stage", BaseFacilities.stage(base));
        // Workers counts every loaded garrison NPC that is busy on construction with its
        // ConstructionBase set to this base.
        int builders = 0;
        for (Entity candidate : player.field_70170_p.field_72996_f) if (candidate instanceof EntityGarrisonNpc
                && BaseConstruction.busy((EntityGarrisonNpc) candidate)
                && base.id.equals(candidate.getEntityData().func_186857_a("ConstructionBase"))) builders++;
        tag.func_74768_a("Workers", builders);
        MilitaryBaseData.Base upstream = bases.bases.get(base.parent);
        // Supply item choices come from the parent's stock. They are sent only when the parent
        // shares the scope and the player may manage that scope.
        if (upstream != null && base.scope.equals(upstream.scope)
                && GarrisonAccess.manage(player, base.scope)) {
            IInventory source = BaseConstruction.stock(player.field_70170_p, upstream);
            if (source != null) tag.func_74782_a("SupplyItems", BaseSupplyRoute.choices(source));
        }
        NBTTagList modules = new NBTTagList();
        NBTTagList jobs = new NBTTagList();
        NBTTagList links = new NBTTagList();
        for (MilitaryBaseData.Module module : base.modules) modules.func_74742_a(module.summary());
        for (MilitaryBaseData.Job job : base.jobs) {
            NBTTagCompound summary = job.summary();
            // Total and Done count the job's cells. Done counts every cell flagged done, including
            // those before the cursor.
            summary.func_74768_a("Total", job.cells.func_74745_c());
            int done = 0;
            for (int index = 0; index < job.cells.func_74745_c(); index++)
                if (job.cells.func_150305_b(index).func_74767_n("Done")) done++;
            summary.func_74768_a("Done", done);
            NBTTagList costs = new NBTTagList();
            Map<String, NBTTagCompound> needed = new LinkedHashMap<>();
            // Costs scan from the job cursor and skip done cells and empty estimates. Each
            // remaining cell adds one to Need under its item-and-metadata key, while Have is read
            // from the base stock once per key. Example: three pending cells estimating the same
            // item with metadata 0 give one row with Need 3.
            for (int index = job.cursor; index < job.cells.func_74745_c(); index++) {
                NBTTagCompound cell = job.cells.func_150305_b(index);
                if (cell.func_74767_n("Done")) continue;
                ItemStack cost = BaseConstruction.estimate(job, index);
                if (cost.func_190926_b()) continue;
                String key = cost.func_77973_b().getRegistryName() + ":" + cost.func_77960_j();
                NBTTagCompound row = needed.get(key);
                if (row == null) {
                    row = new NBTTagCompound();
                    row.func_74782_a("Stack", cost.serializeNBT());
                    row.func_74768_a("Have", available(player.field_70170_p, base, cost));
                    needed.put(key, row);
                }
                row.func_74768_a("Need", row.func_74762_e("Need") + 1);
            }
            for (NBTTagCompound row : needed.values()) costs.func_74742_a(row);
            summary.func_74782_a("Costs", costs);
            jobs.func_74742_a(summary);
        }
        // Bases lists every base in the same scope, this one included.
        for (MilitaryBaseData.Base candidate : bases.bases.values()) if (candidate.scope.equals(base.scope)) {
            NBTTagCompound link = new NBTTagCompound();
            link.func_186854_a("Id", candidate.id);
            link.func_74778_a("Name", candidate.name);
            link.func_74772_a("Headquarters", candidate.headquarters.func_177986_g());
            links.func_74742_a(link);
        }
        tag.func_74782_a("Modules", modules);
        tag.func_74782_a("Jobs", jobs);
        tag.func_74782_a("Bases", links);
        return tag;
    }

    /**
     * Adds up the stack sizes of matching items in the base's stock, skipping stacks that carry
     * NBT. Gives 0 for a null base or for a stock point that does not resolve to an inventory.
     */
    public static int available(World world, MilitaryBaseData.Base base, ItemStack check) {
        if (base == null) return 0;
        IInventory inventory = BaseConstruction.stock(world, base);
        int count = 0;
        if (inventory != null) for (int index = 0; index < inventory.func_70302_i_(); index++) {
            ItemStack stack = inventory.func_70301_a(index);
            if (!stack.func_77942_o() && ItemStack.func_179545_c(stack, check)) count += stack.func_190916_E();
        }
        return count;
    }
}
