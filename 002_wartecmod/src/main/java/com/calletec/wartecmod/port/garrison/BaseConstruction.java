/*
 * Turns base building plans into persisted build, repair and upgrade jobs, and drives builder NPCs
 * through them one step per call. enqueue and repair validate a request against base limits and
 * reserved space, and store a sorted list of cell records, each with its target state and a Done
 * flag, on a job in MilitaryBaseData. duty is then called repeatedly for each bound NPC. It leases
 * one approved job, fetches materials from the base stock, walks to a spot with line of sight, and
 * places one cell, or a door or bed pair, through place. When no open cells remain, finish folds
 * the result into the module and the headquarters station. Progress is held in the job's cursor,
 * the cells' Done flags and counters in the NPC's entity data.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBed;
import net.minecraft.block.BlockColored;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockFence;
import net.minecraft.block.BlockSlab;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.EnumDyeColor;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemTool;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTUtil;
import net.minecraft.pathfinding.Path;
import net.minecraft.pathfinding.PathPoint;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;

public final class BaseConstruction {
    private BaseConstruction() { }

    /**
     * An NPC counts as a builder while its entity data holds the ConstructionBase UUID that bind
     * writes and release removes.
     */
    public static boolean busy(EntityGarrisonNpc n) {
        return n.getEntityData().func_186855_b("ConstructionBase");
    }

    /**
     * Returns an empty string on success, or a translation-style error key ("limits", "access",
     * "base_overlap"); nothing is marked dirty on failure, though finished jobs are already pruned
     * from the base by then.
     */
    public static String enqueue(EntityPlayerMP p,GarrisonStationTile station,GarrisonBuildings.Plan plan){
        MilitaryBaseData data=MilitaryBaseData.get(p.field_70170_p);
        MilitaryBaseData.Base b=data.at(station,true);
        if(b==null) return "limits";
        if(!GarrisonAccess.manage(p,b.scope)) return "access";
        // Finished and cancelled jobs are pruned before the limit check so they don't count toward
        // the 48-module or 24-pending-job caps.
        b.jobs.removeIf(j->j.complete||j.cancelled);
        if(b.modules.size()>=48||pending(b)>=24) return "limits";
        MilitaryBaseData.Module m=new MilitaryBaseData.Module();
        m.kind=plan.blueprint.kind.name();
        m.origin=plan.blueprint.base;
        m.rotation=plan.blueprint.rotation;
        MilitaryBaseData.Job j=new MilitaryBaseData.Job();
        j.module=m.id;
        j.author=p.func_110124_au();
        List<Map.Entry<BlockPos,IBlockState>> cells=new ArrayList<Map.Entry<BlockPos,IBlockState>>(plan.blueprint.cells.entrySet());
        // Air cells are dropped, so the blueprint never clears blocks, and the cell count checked
        // below excludes air.
        cells.removeIf(e->e.getValue().func_177230_c()==Blocks.field_150350_a);
        // Build order is phase (foundation, structure, equipment), then batch, then material key
        // so one item type is used in a run, then height, then packed position for a stable
        // tie-break; sortWork uses the same key for repair jobs.
        cells.sort(Comparator.comparingInt((Map.Entry<BlockPos,IBlockState> e)->phase(e.getKey(),e.getValue(),m.origin)).thenComparingInt(e->batch(e.getValue())).thenComparing(e->materialKey(e.getValue())).thenComparingInt(e->e.getKey().func_177956_o()).thenComparingLong(e->e.getKey().func_177986_g()));
        for(Map.Entry<BlockPos,IBlockState> e:cells){
            BlockPos at=e.getKey(); IBlockState want=e.getValue();
            IBlockState before=p.field_70170_p.func_180495_p(at);
            // solid, non-natural ground below the origin is kept as the foundation
            if(at.func_177956_o()==m.origin.func_177956_o()-1&&before.func_185896_q()&&!natural(before.func_177230_c())) want=before;
            // The whole request fails on the first cell inside an existing module or open upgrade;
            // modules and jobs are only added after the loop, so a partial plan is never stored.
            if(reserved(data,at,null)) return "base_overlap";
            NBTTagCompound n=MilitaryBaseData.cell(at,want);
            n.func_74782_a("Before",NBTUtil.func_190009_a(new NBTTagCompound(),before));
            // A cell that already matches its target is stored as done, so duty's cursor skips it
            // and no material is spent.
            n.func_74757_a("Done",before.equals(want));
            // The manifest gets a fresh record without Before or Done; it describes the finished
            // module, and repair later compares the world against it.
            m.manifest.func_74742_a(MilitaryBaseData.cell(at,want));
            j.cells.func_74742_a(n);
        }
        // The 4096 cap counts non-air cells, including ones already done.
        if(j.cells.func_74745_c()>4096) return "limits";
        // The revision bump tells readers of the base that its module or job lists changed.
        b.setSupplyStock(station.stockPoint); b.modules.add(m); b.jobs.add(j); b.revision++;
        data.func_76185_a();
        return "";
    }

    /**
     * A position is reserved when its block centre lies inside any module's bounds, or inside an
     * open UPGRADE job's bounds, in any base. The ignore id skips one module and the upgrade jobs
     * aimed at it, so an upgrade does not collide with its own module.
     */
    public static boolean reserved(MilitaryBaseData d,BlockPos at,UUID ignore){
        for(MilitaryBaseData.Base b:d.bases.values()){
            for(MilitaryBaseData.Module m:b.modules) if(!m.id.equals(ignore)&&BaseFacilities.bounds(m).func_72318_a(new Vec3d(at).func_72441_c(.5,.5,.5))) return true;
            for(MilitaryBaseData.Job j:b.jobs) if(j.type.equals("UPGRADE")&&!j.complete&&!j.cancelled&&!j.module.equals(ignore)&&BaseFacilities.bounds(j)!=null&&BaseFacilities.bounds(j).func_72318_a(new Vec3d(at).func_72441_c(.5,.5,.5))) return true;
        }
        return false;
    }
    /**
     * Counts jobs neither complete nor cancelled; paused jobs still count toward the 24-job cap.
     */
    public static int pending(MilitaryBaseData.Base b){int n=0;for(MilitaryBaseData.Job j:b.jobs)if(!j.complete&&!j.cancelled)n++;return n;}
    /**
     * Fixed set of ground blocks; a natural block in the layer below the origin may be replaced by
     * the foundation, while other solid blocks there are kept.
     */
    private static boolean natural(Block b){return b==Blocks.field_150346_d||b==Blocks.field_150349_c||b==Blocks.field_150348_b||b==Blocks.field_150351_n||b==Blocks.field_150354_m||b==Blocks.field_150431_aC;}

    /**
     * Returns null when the stock position is unset or unloaded, or when the tile is not an
     * inventory tagged with this base's scope; place writes that tag onto inventories it builds.
     */
    public static IInventory stock(World w,MilitaryBaseData.Base b){
        if(b.stock==null||!w.func_175667_e(b.stock)) return null;
        TileEntity t=w.func_175625_s(b.stock);
        return t instanceof IInventory&&b.scope.equals(t.getTileData().func_74779_i("GarrisonScope"))?(IInventory)t:null;
    }
    /**
     * The headquarters must be loaded, be a base station in the same scope and carry this base's
     * id; duty stalls every builder with "build_headquarters" until this holds.
     */
    public static boolean headquarters(World w,MilitaryBaseData.Base b){
        if(!w.func_175667_e(b.headquarters))return false;
        TileEntity t=w.func_175625_s(b.headquarters);
        return t instanceof GarrisonStationTile&&GarrisonContent.isBase(t)&&b.scope.equals(PlanningAccessPolicy.scope(t))&&b.id.equals(t.getTileData().func_186857_a("MilitaryBase"));
    }
    /**
     * Blocks are placed on behalf of the job author, so the author must be online, in this same
     * world and still allowed to manage the scope; otherwise duty waits with status "author".
     */
    public static EntityPlayerMP author(WorldServer w,MilitaryBaseData.Base b,MilitaryBaseData.Job j){
        EntityPlayerMP p=j.author==null?null:w.func_73046_m().func_184103_al().func_177451_a(j.author);
        return p!=null&&p.field_70170_p==w&&GarrisonAccess.manage(p,b.scope)?p:null;
    }
    /**
     * A job is only worked once its author holds the COMMANDER role in the command centre for the
     * base's scope.
     */
    public static boolean approved(WorldServer w,MilitaryBaseData.Base b,MilitaryBaseData.Job j){CommandCenterState c=PlanningWorldData.get(w).command(b.scope);return c!=null&&j.author!=null&&c.role(j.author)==CommandCenterState.Role.COMMANDER;}

    /**
     * Secondary sort key: fences and one other block go first (0), ordinary blocks next (1), two
     * other blocks after (2), slabs and green wool last (3).
     */
    private static int batch(IBlockState s){
        Block b=s.func_177230_c();
        if(b instanceof BlockFence||b==Blocks.field_150411_aY)return 0;
        if(b==Blocks.field_150359_w||b==Blocks.field_150410_aZ)return 2;
        if(b instanceof BlockSlab||b==Blocks.field_150325_L&&s.func_177229_b(BlockColored.field_176581_a)==EnumDyeColor.GREEN)return 3;
        return 1;
    }
    /**
     * Groups cells by the item they cost, as registry name plus metadata; a block with no material
     * cost falls back to its own block registry name.
     */
    private static String materialKey(IBlockState s){ItemStack st=cost(s);return st.func_190926_b()?String.valueOf(s.func_177230_c().getRegistryName()):st.func_77973_b().getRegistryName()+":"+st.func_77960_j();}
    /**
     * Returns 0 for cells below the origin height, 2 for a fixed set of equipment blocks such as
     * the bed, and 1 for everything else. duty indexes its status names with this value.
     */
    public static int phase(BlockPos at,IBlockState s,BlockPos base){
        if(at.func_177956_o()<base.func_177956_o())return 0;
        Block b=s.func_177230_c();
        return b==Blocks.field_150486_ae||b==Blocks.field_150324_C||b==Blocks.field_180413_ao||b==Blocks.field_180412_aq||b==Blocks.field_150462_ai||b==Blocks.field_150467_bQ||b==Blocks.field_150460_al||b==Blocks.field_150383_bp||b==Blocks.field_150342_X||b==Blocks.field_150426_aN?2:1;
    }
    /**
     * Material cost lookup is delegated to GarrisonBuildings.material; an empty stack means the
     * cell needs no item.
     */
    public static ItemStack cost(IBlockState s){return GarrisonBuildings.material(s);}
    /**
     * Per-cell material estimate for the job at list index idx. Doors and beds are costed as one
     * item per pair.
     */
    public static ItemStack estimate(MilitaryBaseData.Job j,int idx){
        NBTTagCompound n=j.cells.func_150305_b(idx);IBlockState s=MilitaryBaseData.state(n);Block b=s.func_177230_c();
        if(b!=Blocks.field_150324_C&&!(b instanceof BlockDoor))return cost(s);
        // The partner of a bed lies one step toward its facing when this half is the foot, and one
        // step the other way when it is the head. The partner of a door is the block above the
        // lower half or below the upper half.
        BlockPos at=BlockPos.func_177969_a(n.func_74763_f("Pos")),other=b==Blocks.field_150324_C?at.func_177972_a(s.func_177229_b(BlockBed.field_176472_a)==BlockBed.EnumPartType.FOOT?s.func_177229_b(BlockBed.field_185512_D):s.func_177229_b(BlockBed.field_185512_D).func_176734_d()):(s.func_177229_b(BlockDoor.field_176523_O)==BlockDoor.EnumDoorHalf.LOWER?at.func_177984_a():at.func_177977_b());
        // the second half of a door or bed is free when its partner comes earlier and is still open
        for(int i=0;i<idx;i++)if(j.cells.func_150305_b(i).func_74763_f("Pos")==other.func_177986_g()&&!j.cells.func_150305_b(i).func_74767_n("Done"))return ItemStack.field_190927_a;
        // Example: a bed's foot at index 5 whose head is at index 9 costs a bed item, and the head
        // then costs nothing as long as the foot is not done. A cell whose partner is not in the
        // list pays in full.
        return b==Blocks.field_150324_C?new ItemStack(Items.field_151104_aV,1,EnumDyeColor.RED.func_176765_a()):new ItemStack(b==Blocks.field_180412_aq?Items.field_179568_as:Items.field_179570_aq);
    }

    /**
     * Binding points the NPC's home and stock at the base and switches its order to SERVICE; duty
     * reads the stored base id on later calls.
     */
    public static void bind(EntityGarrisonNpc n,MilitaryBaseData.Base b){n.getEntityData().func_186854_a("ConstructionBase",b.id);n.home=b.headquarters;n.stock=b.stock;n.order=GarrisonOrder.SERVICE;n.changed();}
    /**
     * Clears both halves of the stored UUID and the cached work cell; the ConstructionWork,
     * ConstructionSearch and stock search keys stay in place.
     */
    public static void release(EntityGarrisonNpc n){n.getEntityData().func_82580_o("ConstructionBaseMost");n.getEntityData().func_82580_o("ConstructionBaseLeast");n.getEntityData().func_82580_o("ConstructionCell");n.militaryStop();n.changed();}

    /**
     * One tick of builder work. Each early return sets a job status or NPC status key and leaves
     * the next call to retry, so the order of checks below decides which problem is reported
     * first.
     */
    public static void duty(EntityGarrisonNpc n){
        MilitaryBaseData d=MilitaryBaseData.get(n.field_70170_p);
        // The base is looked up by the stored id; a missing or deleted base shows "build_base"
        // without unbinding.
        MilitaryBaseData.Base b=busy(n)?d.bases.get(n.getEntityData().func_186857_a("ConstructionBase")):null;
        if(b==null){n.militaryStatus("build_base");return;}
        // An NPC that changed scope or is no longer a BUILDER is unbound, not merely paused.
        if(!n.scope().equals(b.scope)||n.role()!=GarrisonRole.BUILDER){release(n);return;}
        if(!headquarters(n.field_70170_p,b)){n.militaryStop();n.militaryStatus("build_headquarters");return;}
        // The copy is sorted by descending priority; the sort is stable, so jobs of equal priority
        // keep their order in the base's list.
        MilitaryBaseData.Job j=null;long time=n.field_70170_p.func_82737_E();List<MilitaryBaseData.Job> jobs=new ArrayList<MilitaryBaseData.Job>(b.jobs);jobs.sort(Comparator.comparingInt(a->-a.priority));
        // A job is taken if it is open, not paused and approved, and is either unleased, its lease
        // has run out, or this NPC already holds it.
        for(MilitaryBaseData.Job q:jobs)if(!q.complete&&!q.cancelled&&!q.paused&&approved((WorldServer)n.field_70170_p,b,q)&&(q.worker==null||q.lease<time||q.worker.equals(n.func_110124_au()))){j=q;break;}
        if(j==null){n.militaryStop();n.militaryStatus("build_wait");return;}
        // The lease runs 30 ticks past now and is renewed on every call that gets this far, so
        // another builder can take over only after this one stops calling duty.
        j.worker=n.func_110124_au();j.lease=time+30L;
        MilitaryBaseData.Module m=b.module(j.module);
        // A job whose module has vanished is cancelled and the job search is left to the next
        // call.
        if(m==null){j.cancelled=true;d.func_76185_a();return;}
        // Work stops below half health, at stress 60 or more, at fatigue 90 or more, or while the
        // NPC has an attack target.
        if(n.func_110143_aJ()<n.func_110138_aP()*.5||n.career().stress>=60||n.career().fatigue>=90||n.func_70638_az()!=null){j.status="threat";n.militaryStop();n.militaryStatus("build_threat");return;}
        // Tools are searched in inventory slots 1 to 16; slot 17 holds the building material.
        boolean tool=false;for(int i=1;i<17&&!tool;i++)tool=n.func_70301_a(i).func_77973_b() instanceof ItemTool;
        if(!tool){j.status="tool";n.militaryStatus("build_tool");return;}
        while(j.cursor<j.cells.func_74745_c()&&j.cells.func_150305_b(j.cursor).func_74767_n("Done")) j.cursor++;
        // All cells done: finish marks the job complete and registers the result.
        if(j.cursor>=j.cells.func_74745_c()){finish(n,b,m,j);d.func_76185_a();return;}
        NBTTagCompound cell=j.cells.func_150305_b(j.cursor);BlockPos at=BlockPos.func_177969_a(cell.func_74763_f("Pos"));
        if(!n.field_70170_p.func_175667_e(at)){j.status="unloaded";n.militaryStop();n.militaryStatus("build_unloaded");return;}
        IBlockState want=MilitaryBaseData.state(cell),old=n.field_70170_p.func_180495_p(at);
        // A cell that already matches the world, for example built by hand, is marked done without
        // using material.
        if(old.equals(want)){cell.func_74757_a("Done",true);j.cursor++;d.func_76185_a();return;}
        // The target must be replaceable, or be natural ground in the foundation layer, and must
        // hold neither liquid nor a tile entity. Otherwise the job waits as "obstructed" without
        // skipping the cell.
        if(!old.func_177230_c().func_176200_f(n.field_70170_p,at)&&!(at.func_177956_o()==m.origin.func_177956_o()-1&&natural(old.func_177230_c()))||old.func_185904_a().func_76224_d()||n.field_70170_p.func_175625_s(at)!=null){j.status="obstructed";n.militaryStatus("build_obstructed");return;}
        // Doors and beds with no configured cost fall back to a door item or a red bed item,
        // matching estimate.
        ItemStack need=cost(want); if(need.func_190926_b()&&want.func_177230_c() instanceof BlockDoor)need=new ItemStack(want.func_177230_c()==Blocks.field_180412_aq?Items.field_179568_as:Items.field_179570_aq);
        if(need.func_190926_b()&&want.func_177230_c()==Blocks.field_150324_C)need=new ItemStack(Items.field_151104_aV,1,EnumDyeColor.RED.func_176765_a());
        // Slot 17 is the carried material; one item is used per placed cell.
        ItemStack held=n.func_70301_a(17);int amount=need.func_190926_b()?0:1;
        // Materials are fetched when the slot is empty, holds another item, or holds an item with
        // an NBT tag, since tagged stacks are never used as building material.
        if(amount>0&&(held.func_190926_b()||!ItemStack.func_179545_c(held,need)||held.func_77942_o())){
            IInventory s=stock(n.field_70170_p,b);if(s==null){j.status="stock";n.militaryStatus("build_stock");return;}
            // Squared distance above 9 means more than 3 blocks from the stock, so the NPC is
            // routed there first.
            if(n.func_174831_c(b.stock)>9d){boolean active=travelToStock(n,b.stock);j.status=active?"fetching":"path";if(!active)n.militaryStatus("build_path");return;}
            if(!visible(n,new Vec3d(b.stock).func_72441_c(.5,.5,.5),b.stock)){j.status="path";n.militaryStatus("build_path");return;}
            // A wrong item in hand is unloaded into the stock first, up to 64 items; the fetch
            // itself happens on a later call.
            if(!held.func_190926_b()){if(GarrisonTransfer.move(n,17,s,64)==0){j.status="cargo";n.militaryStatus("build_cargo");return;}return;}
            // Takes up to one full stack from the first untagged matching stack, capped at 64 and
            // at the item's stack limit.
            for(int i=0;i<s.func_70302_i_();i++){ItemStack q=s.func_70301_a(i);if(!q.func_77942_o()&&ItemStack.func_179545_c(q,need)){n.func_70299_a(17,s.func_70298_a(i,Math.min(64,Math.min(q.func_190916_E(),q.func_77976_d()))));s.func_70296_d();j.status="delivering";return;}}
            j.status="materials";n.militaryStatus("build_materials");return;
        }
        Vec3d target=workTarget(n.field_70170_p,at);
        // The NPC works from at most 5.5 blocks (30.25 squared) between its eyes and the target,
        // and only with a clear line of sight.
        if(n.func_174824_e(1f).func_72436_e(target)>30.25||!visible(n,target,at)){
            // Path searches are throttled to one per 20 ticks per NPC and also need a share of
            // GarrisonBudget; while waiting, the status stays "approach".
            if(n.getEntityData().func_74763_f("ConstructionSearch")>time||!GarrisonBudget.take(n.field_70170_p,true)){j.status="approach";return;}
            n.getEntityData().func_74772_a("ConstructionSearch",time+20);
            WorkPoint p=workPosition(n,at);if(p==null){j.status="path";n.militaryStatus("build_path");return;}
            n.militaryFollowPath(p.at,p.path,.75);j.status="approach";return;
        }
        // No entity may stand in the target cell. When the NPC itself is inside it, it searches
        // for a new work spot, under the same throttle as the approach step.
        if(!n.field_70170_p.func_72839_b(null,new AxisAlignedBB(at)).isEmpty()){j.status="occupied";n.militaryStatus("build_occupied");if(n.func_174813_aQ().func_72326_a(new AxisAlignedBB(at))&&n.getEntityData().func_74763_f("ConstructionSearch")<=time&&GarrisonBudget.take(n.field_70170_p,true)){n.getEntityData().func_74772_a("ConstructionSearch",time+20);WorkPoint p=workPosition(n,at);if(p!=null)n.militaryFollowPath(p.at,p.path,.75);}return;}
        // Turns the head toward the cell centre; atan2 of negative dx and dz gives the game's yaw
        // convention, where yaw 0 faces positive z.
        n.militaryStop();n.field_70759_as=(float)Math.toDegrees(Math.atan2(-(at.func_177958_n()+.5-n.field_70165_t),at.func_177952_p()+.5-n.field_70161_v));
        // Each call adds 10 work and placement needs 20, so one cell is placed every second call
        // that reaches this point.
        int work=n.getEntityData().func_74762_e("ConstructionWork")+10;n.getEntityData().func_74768_a("ConstructionWork",work);if(work<20)return;n.getEntityData().func_74768_a("ConstructionWork",0);
        // The author is checked after the work counter resets, so a missing author costs one work
        // cycle.
        EntityPlayerMP p=author((WorldServer)n.field_70170_p,b,j);if(p==null){j.status="author";n.militaryStatus("build_author");return;}
        if(!place(n,b,j,at,want,p)){n.militaryStatus("build_"+j.status);return;}
        // Material is consumed only after place succeeds, and the status then names the cell's
        // phase: foundation, structure or equipment install.
        if(amount>0)n.func_70298_a(17,amount);cell.func_74757_a("Done",true);j.cursor++;j.placed++;j.status=new String[]{"foundation","structure","equipment_install"}[phase(at,want,m.origin)];
        // Only the first tool found in slots 1 to 16 loses one point of durability.
        n.militaryStatus("build_"+j.status);n.func_184609_a(EnumHand.MAIN_HAND);for(int i=1;i<17;i++)if(n.func_70301_a(i).func_77973_b() instanceof ItemTool){n.func_70301_a(i).func_77972_a(1,n);break;}
        // Example: at the 8th, 16th and 24th placements the NPC gains 1 service, and at the 32nd
        // its fatigue also rises by 1, capped at 100.
        if(j.placed%8==0)n.serviceGain(1);n.career().fatigue=Math.min(100,n.career().fatigue+(j.placed%32==0?1:0));n.func_70296_d();d.func_76185_a();
    }

    /**
     * Moves the NPC toward the stock in legs of up to 18 blocks. Returns true while a path is
     * being followed and false when no route or candidate is found.
     */
    private static boolean travelToStock(EntityGarrisonNpc n,BlockPos stock){
        NBTTagCompound data=n.getEntityData();long time=n.field_70170_p.func_82737_E();
        // A new stock position resets the search throttle and the round-robin candidate index.
        if(!data.func_74764_b("ConstructionStock")||data.func_74763_f("ConstructionStock")!=stock.func_177986_g()){data.func_74772_a("ConstructionStock",stock.func_177986_g());data.func_74772_a("ConstructionStockSearch",0);data.func_74768_a("ConstructionStockCandidate",0);}
        // While throttled or out of budget, the result reports whether the navigator still has a
        // path, so an ongoing walk counts as active.
        if(data.func_74763_f("ConstructionStockSearch")>time)return !n.func_70661_as().func_75500_f();if(!GarrisonBudget.take(n.field_70170_p,true))return !n.func_70661_as().func_75500_f();
        // Within 18 blocks (324 squared) the goal is the stock itself; otherwise it is a point 18
        // blocks along the straight line toward it.
        data.func_74772_a("ConstructionStockSearch",time+20);Vec3d destination=new Vec3d(stock).func_72441_c(.5,0,.5),position=new Vec3d(n.field_70165_t,n.field_70163_u,n.field_70161_v),delta=destination.func_178788_d(position);boolean lastLeg=delta.func_189985_c()<=324;Vec3d goal=lastLeg?destination:position.func_178787_e(delta.func_72432_b().func_186678_a(18));BlockPos center=new BlockPos(goal);List<BlockPos> v=new ArrayList<BlockPos>();
        // Candidates are walkable blocks in a 5x5x5 cube around the goal. On the last leg they
        // must also lie within 2 blocks of the stock and have an unblocked eye ray to it.
        for(int dx=-2;dx<=2;dx++)for(int dz=-2;dz<=2;dz++)for(int dy=-2;dy<=2;dy++){BlockPos p=center.func_177982_a(dx,dy,dz);if(!TrainingAcademy.walkable(n.field_70170_p,p)||lastLeg&&p.func_177951_i(stock)>4)continue;if(lastLeg){Vec3d eye=new Vec3d(p).func_72441_c(.5,n.func_70047_e(),.5);RayTraceResult h=n.field_70170_p.func_147447_a(eye,new Vec3d(stock).func_72441_c(.5,.5,.5),false,true,false);if(h!=null&&!stock.equals(h.func_178782_a()))continue;}v.add(p);}
        // Candidates are ordered by distance to the goal, then to the NPC. The search resumes at
        // the stored index, so a budget cut does not restart it from the first candidate.
        if(v.isEmpty())return false;v.sort(Comparator.comparingDouble((BlockPos q)->new Vec3d(q).func_72441_c(.5,0,.5).func_72436_e(goal)).thenComparingDouble(n::func_174831_c));n.militaryStop();int start=Math.floorMod(data.func_74762_e("ConstructionStockCandidate"),v.size());WorkPoint best=null;double remaining=Double.MAX_VALUE;
        // A path that ends exactly on the candidate is taken at once. Otherwise the best partial
        // path is kept if its end is closer to the stock than the NPC is now, by more than 1 in
        // squared distance.
        for(int i=0;i<v.size();i++){int idx=(start+i)%v.size();if(!GarrisonBudget.take(n.field_70170_p,true)){data.func_74768_a("ConstructionStockCandidate",idx);break;}BlockPos p=v.get(idx);Path path=n.func_70661_as().func_179680_a(p);PathPoint last=path==null?null:path.func_75870_c();if(last==null||path.func_75874_d()<2)continue;if(last.field_75839_a==p.func_177958_n()&&last.field_75837_b==p.func_177956_o()&&last.field_75838_c==p.func_177952_p()){data.func_74768_a("ConstructionStockCandidate",0);n.militaryFollowPath(p,path,.8);return true;}double e=new BlockPos(last.field_75839_a,last.field_75837_b,last.field_75838_c).func_177951_i(stock);if(e<n.func_174831_c(stock)-1&&e<remaining){best=new WorkPoint(p,path);remaining=e;}}
        if(best!=null){n.militaryFollowPath(best.at,best.path,.8);return true;}return false;
    }

    /**
     * Aims at the top face of a full block (y + 1.001) and at the centre of anything else.
     */
    private static Vec3d workTarget(World w,BlockPos at){
        return new Vec3d(at).func_72441_c(.5,w.func_180495_p(at).func_185896_q()?1.001:.5,.5);
    }

    /**
     * Visible means the eye ray hits nothing or hits the target block itself.
     */
    private static boolean visible(EntityGarrisonNpc n,Vec3d target,BlockPos at){
        RayTraceResult h=n.field_70170_p.func_147447_a(n.func_174824_e(1f),target,false,true,false);return h==null||at.equals(h.func_178782_a());
    }

    /**
     * A chosen stand position paired with the path that reaches it.
     */
    private static final class WorkPoint{
        final BlockPos at; final Path path;
        WorkPoint(BlockPos at,Path path){this.at=at;this.path=path;}
    }

    /**
     * Finds a reachable standing spot from which the NPC can see the cell. Returns an exact match
     * when one exists, otherwise the best partial path, or null.
     */
    private static WorkPoint workPosition(EntityGarrisonNpc n,BlockPos at){
        n.militaryStop();List<BlockPos> v=new ArrayList<BlockPos>();Vec3d target=workTarget(n.field_70170_p,at);
        // Scans square rings of radius 0 to 4 around the cell, heights -5 to +1. A 0.64-wide,
        // 1.8-high body box at the spot must not overlap the cell, the spot must be walkable, and
        // the eye must be within 5 blocks of the target.
        for(int r=0;r<=4;r++)for(int dx=-r;dx<=r;dx++)for(int dz=-r;dz<=r;dz++)if(r==0||Math.abs(dx)==r||Math.abs(dz)==r)for(int dy=-5;dy<=1;dy++){BlockPos p=at.func_177982_a(dx,dy,dz);AxisAlignedBB f=new AxisAlignedBB(p.func_177958_n()+.18,p.func_177956_o(),p.func_177952_p()+.18,p.func_177958_n()+.82,p.func_177956_o()+1.8,p.func_177952_p()+.82);if(f.func_72326_a(new AxisAlignedBB(at))||!TrainingAcademy.walkable(n.field_70170_p,p))continue;Vec3d eye=new Vec3d(p).func_72441_c(.5,n.func_70047_e(),.5);if(eye.func_72436_e(target)>25)continue;
            // Four rays from eye points shifted 0.45 to each corner must reach the target, so an
            // edge of the body cannot be blocked at the spot.
            boolean direct=true;for(double ox:new double[]{-.45,.45})for(double oz:new double[]{-.45,.45}){RayTraceResult h=n.field_70170_p.func_147447_a(eye.func_72441_c(ox,0,oz),target,false,true,false);if(h!=null&&!at.equals(h.func_178782_a()))direct=false;}
            if(!direct)continue;RayTraceResult h=n.field_70170_p.func_147447_a(eye,target,false,true,false);if(h==null||at.equals(h.func_178782_a()))v.add(p);}
        v.sort(Comparator.comparingDouble(n::func_174831_c));if(v.isEmpty())return null;
        // The round-robin index is reset when the cell changes, so a stored index is only reused
        // for the same cell.
        if(!n.getEntityData().func_74764_b("ConstructionCell")||n.getEntityData().func_74763_f("ConstructionCell")!=at.func_177986_g()){n.getEntityData().func_74772_a("ConstructionCell",at.func_177986_g());n.getEntityData().func_74768_a("ConstructionCandidate",0);}
        int start=Math.floorMod(n.getEntityData().func_74762_e("ConstructionCandidate"),v.size());WorkPoint partial=null;double partialRemaining=Double.MAX_VALUE;
        // Same budgeted round-robin as travelToStock: an exact path ends the search and clears the
        // index, while a partial one must end more than 1 (squared) nearer than the NPC stands
        // now.
        for(int i=0;i<v.size();i++){int idx=(start+i)%v.size();if(!GarrisonBudget.take(n.field_70170_p,true)){n.getEntityData().func_74768_a("ConstructionCandidate",idx);break;}BlockPos goal=v.get(idx);Path p=n.func_70661_as().func_179680_a(goal);PathPoint last=p==null?null:p.func_75870_c();if(last!=null&&last.field_75839_a==goal.func_177958_n()&&last.field_75837_b==goal.func_177956_o()&&last.field_75838_c==goal.func_177952_p()){n.getEntityData().func_74768_a("ConstructionCandidate",0);return new WorkPoint(goal,p);}if(last!=null&&p.func_75874_d()>1){double remaining=new BlockPos(last.field_75839_a,last.field_75837_b,last.field_75838_c).func_177951_i(goal);if(remaining<n.func_174831_c(goal)-1&&remaining<partialRemaining){partial=new WorkPoint(goal,p);partialRemaining=remaining;}}}
        return partial;
    }

    /**
     * Places a cell and, for doors and beds, its partner as one group. Returns false with j.status
     * set, and restores the snapshots taken when a placement fails or the event is cancelled.
     */
    private static boolean place(EntityGarrisonNpc n,MilitaryBaseData.Base b,MilitaryBaseData.Job j,BlockPos at,IBlockState want,EntityPlayerMP p){
        // Permission is checked as the author player, both edit rights and world modifiability.
        if(!p.func_175151_a(at,EnumFacing.UP,ItemStack.field_190927_a)||!n.field_70170_p.func_175660_a(p,at)){j.status="protected";return false;}
        List<BlockSnapshot> shots=new ArrayList<BlockSnapshot>();List<NBTTagCompound> group=new ArrayList<NBTTagCompound>();
        BlockSnapshot primary=BlockSnapshot.getBlockSnapshot(n.field_70170_p,at);shots.add(primary);group.add(j.cells.func_150305_b(j.cursor));
        // doors and beds are placed together with their second half
        BlockPos other=null;if(want.func_177230_c() instanceof BlockDoor)other=want.func_177229_b(BlockDoor.field_176523_O)==BlockDoor.EnumDoorHalf.LOWER?at.func_177984_a():at.func_177977_b();if(want.func_177230_c()==Blocks.field_150324_C)other=at.func_177972_a(want.func_177229_b(BlockBed.field_176472_a)==BlockBed.EnumPartType.FOOT?want.func_177229_b(BlockBed.field_185512_D):want.func_177229_b(BlockBed.field_185512_D).func_176734_d());
        // The partner is looked up in the job's cells first. Failing that, a manifest entry is
        // used only when the world already holds a matching block there, and it is copied so
        // marking it done leaves the manifest untouched.
        if(other!=null){for(int i=0;i<j.cells.func_74745_c();i++){NBTTagCompound o=j.cells.func_150305_b(i);if(o.func_74763_f("Pos")==other.func_177986_g()){group.add(o);break;}}if(group.size()!=2){MilitaryBaseData.Module m=b.module(j.module);if(m!=null)for(int i=0;i<m.manifest.func_74745_c();i++){NBTTagCompound o=m.manifest.func_150305_b(i);if(o.func_74763_f("Pos")==other.func_177986_g()&&n.field_70170_p.func_175667_e(other)&&MilitaryBaseData.matches(n.field_70170_p.func_180495_p(other),MilitaryBaseData.state(o))){group.add(o.func_74737_b());break;}}}if(group.size()!=2){j.status="obstructed";return false;}}
        // Each partner must be loaded, editable by the author, free of entities, and either
        // replaceable or already in its target state.
        for(int i=1;i<group.size();i++){BlockPos q=BlockPos.func_177969_a(group.get(i).func_74763_f("Pos"));if(!n.field_70170_p.func_175667_e(q)||!p.func_175151_a(q,EnumFacing.UP,ItemStack.field_190927_a)||!n.field_70170_p.func_175660_a(p,q)||!n.field_70170_p.func_72839_b(null,new AxisAlignedBB(q)).isEmpty()||!(n.field_70170_p.func_180495_p(q).func_177230_c().func_176200_f(n.field_70170_p,q)||n.field_70170_p.func_180495_p(q).equals(MilitaryBaseData.state(group.get(i))))){j.status="occupied";return false;}shots.add(BlockSnapshot.getBlockSnapshot(n.field_70170_p,q));}
        // Flag 2 sends the change to clients without neighbour updates. A failed set that does not
        // already match rolls back every snapshot in reverse order.
        for(NBTTagCompound c:group){BlockPos q=BlockPos.func_177969_a(c.func_74763_f("Pos"));if(!n.field_70170_p.func_180501_a(q,MilitaryBaseData.state(c),2)&&!n.field_70170_p.func_180495_p(q).equals(MilitaryBaseData.state(c))){for(int i=shots.size()-1;i>=0;i--)shots.get(i).restore(true,false);j.status="protected";return false;}}
        BlockEvent.MultiPlaceEvent e=new BlockEvent.MultiPlaceEvent(shots,Blocks.field_150350_a.func_176223_P(),p,EnumHand.MAIN_HAND);
        // Posting MultiPlaceEvent lets other handlers veto the group; a cancelled event rolls back
        // the same way.
        if(MinecraftForge.EVENT_BUS.post(e)){for(int i=shots.size()-1;i>=0;i--)shots.get(i).restore(true,false);j.status="protected";return false;}
        // Inventories get the base's scope tag, which stock requires; stations are claimed for the
        // author. Neighbour notifications are sent only after the event succeeds.
        TileEntity t=n.field_70170_p.func_175625_s(at);if(t instanceof IInventory){t.getTileData().func_74778_a("GarrisonScope",b.scope);t.func_70296_d();}if(t instanceof GarrisonStationTile)PlanningAccessPolicy.claim(t,p);for(NBTTagCompound c:group){c.func_74757_a("Done",true);BlockPos q=BlockPos.func_177969_a(c.func_74763_f("Pos"));n.field_70170_p.func_175685_c(q,n.field_70170_p.func_180495_p(q).func_177230_c(),true);}return true;
    }

    /**
     * Marks the job complete and releases its lease; an UPGRADE also adds its cells to the module
     * manifest so later repairs cover them.
     */
    private static void finish(EntityGarrisonNpc n,MilitaryBaseData.Base b,MilitaryBaseData.Module m,MilitaryBaseData.Job j){
        // The module takes the job's level and is set to "checking".
        j.complete=true;j.status="complete";j.worker=null;if(j.type.equals("UPGRADE"))for(int i=0;i<j.cells.func_74745_c();i++){NBTTagCompound c=j.cells.func_150305_b(i);m.manifest.func_74742_a(MilitaryBaseData.cell(BlockPos.func_177969_a(c.func_74763_f("Pos")),MilitaryBaseData.state(c)));}m.level=j.level;m.status="checking";b.revision++;
        // For BUILD jobs the blueprint is registered on the headquarters station, and any stock
        // point it changes is put back, with the base's own stock taking precedence.
        if(n.field_70170_p.func_175625_s(b.headquarters) instanceof GarrisonStationTile){GarrisonStationTile st=(GarrisonStationTile)n.field_70170_p.func_175625_s(b.headquarters);if(j.type.equals("BUILD")){GarrisonBuildings.Kind k=GarrisonBuildings.Kind.read(m.kind);BlockPos old=st.stockPoint;st.addBuilding(GarrisonBuildings.blueprint(k,m.origin,m.rotation));if(old!=null)st.stockPoint=old;if(b.stock!=null)st.stockPoint=b.stock;}st.func_70296_d();}
    }

    /**
     * Reorders stored cell records with the same key as enqueue, rebuilding the list so the cursor
     * walks them in order.
     */
    private static void sortWork(MilitaryBaseData.Job j,BlockPos base){
        List<NBTTagCompound> cells=new ArrayList<NBTTagCompound>();for(int i=0;i<j.cells.func_74745_c();i++)cells.add(j.cells.func_150305_b(i));
        cells.sort(Comparator.comparingInt((NBTTagCompound c)->phase(BlockPos.func_177969_a(c.func_74763_f("Pos")),MilitaryBaseData.state(c),base)).thenComparingInt(c->batch(MilitaryBaseData.state(c))).thenComparing(c->materialKey(MilitaryBaseData.state(c))).thenComparingInt(c->BlockPos.func_177969_a(c.func_74763_f("Pos")).func_177956_o()).thenComparingLong(c->c.func_74763_f("Pos")));
        j.cells=new NBTTagList();for(NBTTagCompound c:cells)j.cells.func_74742_a(c);
    }

    /**
     * Queues a REPAIR job for manifest cells that no longer match, or an UPGRADE job that builds
     * an annex at the next level. Returns an empty string on success or an error key.
     */
    public static String repair(EntityPlayerMP p,MilitaryBaseData.Base b,MilitaryBaseData.Module m,boolean upgrade){
        // Manual modules are refused and a module may have only one open job; the 24-job cap is
        // checked before pruning.
        if(m.manual)return "base_manual_repair";for(MilitaryBaseData.Job j:b.jobs)if(j.module.equals(m.id)&&!j.complete&&!j.cancelled)return "busy";if(pending(b)>=24)return "limits";
        // Levels stop at 3: upgrading a level 3 module returns "base_max_level".
        MilitaryBaseData.Job j=new MilitaryBaseData.Job();j.module=m.id;j.author=p.func_110124_au();j.type=upgrade?"UPGRADE":"REPAIR";j.level=upgrade?m.level+1:m.level;if(j.level>3)return "base_max_level";
        // The annex origin is offset from the module origin by half the width plus 3 along one
        // axis and 2 along the other, rotated with the module. Each non-air cell must be loaded,
        // inside the world border, within 96 blocks of headquarters (9216 squared), free of other
        // reservations and tile entities, and either replaceable, already correct or in the
        // foundation layer.
        if(upgrade){BlockPos o=GarrisonBuildings.at(m.origin,m.rotation,GarrisonBuildings.Kind.read(m.kind).width/2+3,0,2);GarrisonBuildings.Blueprint a=BaseArchitecture.annex(o,m.rotation,m.kind,j.level);for(Map.Entry<BlockPos,IBlockState> e:a.cells.entrySet()){if(e.getValue().func_177230_c()==Blocks.field_150350_a)continue;if(!p.field_70170_p.func_175667_e(e.getKey())||!p.field_70170_p.func_175723_af().func_177746_a(e.getKey())||e.getKey().func_177951_i(b.headquarters)>9216)return "coordinates";IBlockState before=p.field_70170_p.func_180495_p(e.getKey());if(reserved(MilitaryBaseData.get(p.field_70170_p),e.getKey(),m.id)||!p.func_175151_a(e.getKey(),EnumFacing.UP,ItemStack.field_190927_a)||!p.field_70170_p.func_175660_a(p,e.getKey()))return "base_overlap";boolean want=before.equals(e.getValue())||before.func_177230_c().func_176200_f(p.field_70170_p,e.getKey())||e.getKey().func_177956_o()==o.func_177956_o()-1;if(!want)return "base_overlap";TileEntity t=p.field_70170_p.func_175625_s(e.getKey());if(t!=null)return "base_overlap";IBlockState target=e.getKey().func_177956_o()==o.func_177956_o()-1&&before.func_185896_q()&&!natural(before.func_177230_c())?before:e.getValue();NBTTagCompound n=MilitaryBaseData.cell(e.getKey(),target);n.func_74757_a("Done",before.equals(target));j.cells.func_74742_a(n);}}
        else for(int i=0;i<m.manifest.func_74745_c();i++){NBTTagCompound c=m.manifest.func_150305_b(i);BlockPos at=BlockPos.func_177969_a(c.func_74763_f("Pos"));if(!p.field_70170_p.func_175667_e(at))return "unloaded";if(!MilitaryBaseData.matches(p.field_70170_p.func_180495_p(at),MilitaryBaseData.state(c))){if(!p.field_70170_p.func_175623_d(at))return "base_overlap";j.cells.func_74742_a(c.func_74737_b());}}
        // An empty cell list returns "base_no_damage". Finished jobs are pruned only on success,
        // just before the new job is added.
        if(j.cells.func_74745_c()==0)return "base_no_damage";sortWork(j,m.origin);b.jobs.removeIf(v->v.complete||v.cancelled);b.jobs.add(j);b.revision++;MilitaryBaseData.get(p.field_70170_p).func_76185_a();return "";
    }
}
