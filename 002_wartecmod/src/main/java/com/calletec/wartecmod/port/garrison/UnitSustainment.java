/*
 * Runs a squad's resupply cycle at a garrison station: members walk to the station's stock
 * inventory, draw weapons, ammunition, kits and food, then move to a rest grid to heal, eat and
 * recover before being put back on guard. Each unit holds its limits, flags and one Entry per
 * member, whose stage moves from stock to recover to ready, with dead set on death. handle takes
 * screen requests and start launches a run. tick auto-starts runs after a completed mission and
 * ends a run once every member is ready or dead, while duty drives one member per call. write and
 * read persist the state as NBT, and snapshot builds the screen data.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.integration.ITeamOwned;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * One instance hangs off a unit as u.sustainment; handle creates it lazily, and snapshot
 * substitutes a default one without storing it.
 */
public final class UnitSustainment {
    /**
     * Per-member targets. magazines counts full magazines, so the target in rounds is magazines
     * times capacity. food counts food items in slots 1 to 16. medical and repair count kits for
     * medics and for mechanics or signalmen. handle and read keep magazines in 1 to 6 and the
     * others in 1 to 16.
     */
    public int magazines = 3, food = 4, medical = 4, repair = 4;
    /**
     * active marks a run in progress. paused keeps the run active but makes duty stop its members.
     * automatic lets tick start a run after a completed mission. reason is the run-level status,
     * which tick copies from the first unfinished member.
     */
    public boolean automatic, active, paused; public String reason = "idle";
    /**
     * base is the station chosen in handle. author is the UUID whose ordering rights tick and duty
     * recheck. lastOperation is the mission step last auto-started, so a step that already
     * triggered a run does not trigger another. members keeps insertion order, which fixes each
     * member's rest-grid index.
     */
    public BlockPos base; public UUID author, lastOperation; public final LinkedHashMap<UUID,Entry> members = new LinkedHashMap<>();

    /**
     * stage is stock, recover, ready or dead, and read turns anything else into stock. name and
     * role are copied at start so dead rows can still be shown. point is the claimed rest-grid
     * spot; it is cleared on entering recover so that a fresh spot gets claimed.
     */
    public static final class Entry { public String stage = "stock", reason = "returning", name = "", role = ""; public int restTicks; public BlockPos point;
        /**
         * Point is written only when set, and read treats a missing Point as null, so an unclaimed
         * spot round-trips unchanged.
         */
        NBTTagCompound write(UUID id){NBTTagCompound n=new NBTTagCompound();n.func_186854_a("Npc",id);n.func_74778_a("Name",name);n.func_74778_a("Role",role);n.func_74778_a("Stage",stage);n.func_74778_a("Reason",reason);n.func_74768_a("RestTicks",restTicks);if(point!=null)n.func_74772_a("Point",point.func_177986_g());return n;}
    }
    /**
     * Base, Author and LastOperation are left out when null. Members is a list of Entry compounds,
     * each carrying its own Npc UUID.
     */
    public NBTTagCompound write(){NBTTagCompound n=new NBTTagCompound();n.func_74768_a("Magazines",magazines);n.func_74768_a("Food",food);n.func_74768_a("Medical",medical);n.func_74768_a("Repair",repair);n.func_74757_a("Automatic",automatic);n.func_74757_a("Active",active);n.func_74757_a("Paused",paused);n.func_74778_a("Reason",reason);if(base!=null)n.func_74772_a("Base",base.func_177986_g());if(author!=null)n.func_186854_a("Author",author);if(lastOperation!=null)n.func_186854_a("LastOperation",lastOperation);NBTTagList list=new NBTTagList();for(Map.Entry<UUID,Entry> e:members.entrySet())list.func_74742_a(e.getValue().write(e.getKey()));n.func_74782_a("Members",list);return n;}
    /**
     * Rebuilds the state with validation. A missing limit takes its field default and a present
     * one is clamped, so a stored Magazines of 9 reads back as 6. Strings are cut by
     * GarrisonService.clean, and restTicks is clamped to 0 to 24000. Only the first 16 member rows
     * are read; rows without an Npc UUID are skipped, and a repeated UUID overwrites the earlier
     * row.
     */
    public static UnitSustainment read(NBTTagCompound n){UnitSustainment d=new UnitSustainment();d.magazines=clamp(n,"Magazines",3,1,6);d.food=clamp(n,"Food",4,1,16);d.medical=clamp(n,"Medical",4,1,16);d.repair=clamp(n,"Repair",4,1,16);d.automatic=n.func_74767_n("Automatic");d.active=n.func_74767_n("Active");d.paused=n.func_74767_n("Paused");d.reason=GarrisonService.clean(n.func_74779_i("Reason"),32);d.base=n.func_74764_b("Base")?BlockPos.func_177969_a(n.func_74763_f("Base")):null;d.author=n.func_186855_b("Author")?n.func_186857_a("Author"):null;d.lastOperation=n.func_186855_b("LastOperation")?n.func_186857_a("LastOperation"):null;NBTTagList list=n.func_150295_c("Members",10);for(int i=0;i<Math.min(16,list.func_74745_c());i++){NBTTagCompound r=list.func_150305_b(i);if(!r.func_186855_b("Npc"))continue;Entry e=new Entry();e.name=GarrisonService.clean(r.func_74779_i("Name"),48);e.role=GarrisonService.clean(r.func_74779_i("Role"),24);String s=r.func_74779_i("Stage");e.stage=Arrays.asList("stock","recover","ready","dead").contains(s)?s:"stock";e.reason=GarrisonService.clean(r.func_74779_i("Reason"),32);e.restTicks=MathHelper.func_76125_a(r.func_74762_e("RestTicks"),0,24000);e.point=r.func_74764_b("Point")?BlockPos.func_177969_a(r.func_74763_f("Point")):null;d.members.put(r.func_186857_a("Npc"),e);}return d;}
    /**
     * Falls back only when the key is absent; a stored 0 is clamped up to min rather than replaced
     * by the fallback.
     */
    private static int clamp(NBTTagCompound n,String key,int fallback,int min,int max){return n.func_74764_b(key)?MathHelper.func_76125_a(n.func_74762_e(key),min,max):fallback;}

    /**
     * True only when the NPC's own unit has an active run that lists this NPC, so a member left
     * out at start or one whose run was cancelled is not busy.
     */
    public static boolean busy(EntityGarrisonNpc n){MilitaryOrganization.Unit u=MilitaryOrganization.get(n.field_70170_p).member(n.func_110124_au());return u!=null&&u.sustainment!=null&&u.sustainment.active&&u.sustainment.members.containsKey(n.func_110124_au());}
    /**
     * Checks every unit related to root in either direction of the hierarchy, so an active run on
     * a parent or a child unit counts.
     */
    public static boolean busy(MilitaryOrganization d,MilitaryOrganization.Unit root){for(MilitaryOrganization.Unit u:d.units.values()){if(d.under(u,root)||d.under(root,u))if(u.sustainment!=null&&u.sustainment.active)return true;}return false;}
    /**
     * Needs a non-null id. An online player must belong to the unit's scope. An offline author
     * skips that check and is judged only by the command center's mayOrder or the organisation's
     * canOrder. tick and duty repeat this check with the stored author, so losing rights halts a
     * running cycle.
     */
    private static boolean authority(WorldServer w,MilitaryOrganization.Unit u,UUID id){if(id==null)return false;EntityPlayerMP online=w.func_73046_m().func_184103_al().func_177451_a(id);if(online!=null&&!u.scope.equals(PlanningAccessPolicy.scope(online)))return false;CommandCenterState c=PlanningWorldData.get(w).command(u.scope);return(c!=null&&c.mayOrder(id))||MilitaryOrganization.get(w).canOrder(id,u.scope,u);}
    /**
     * Returns null unless the base chunk is loaded and the tile there is a base station of the
     * unit's own scope. Callers treat null as having no base.
     */
    public static GarrisonStationTile station(World w,MilitaryOrganization.Unit u){UnitSustainment d=u.sustainment;if(d==null||d.base==null||!w.func_175667_e(d.base))return null;TileEntity t=w.func_175625_s(d.base);return t instanceof GarrisonStationTile&&GarrisonContent.isBase(t)&&u.scope.equals(PlanningAccessPolicy.scope(t))?(GarrisonStationTile)t:null;}
    /**
     * The stock inventory must be loaded and carry the same GarrisonScope in its tile data. When
     * it is team owned, it must also belong to that scope. A null station yields null.
     */
    public static IInventory stock(GarrisonStationTile b,String scope){if(b==null||b.stockPoint==null||!b.func_145831_w().func_175667_e(b.stockPoint))return null;TileEntity t=b.func_145831_w().func_175625_s(b.stockPoint);return t instanceof IInventory&&scope.equals(t.getTileData().func_74779_i("GarrisonScope"))&&(!(t instanceof ITeamOwned)||scope.equals(PlanningAccessPolicy.scope(t)))?(IInventory)t:null;}

    /**
     * Returns an empty string on success, otherwise the key of the first failing check. squad_size
     * covers a unit above squad, no actors, or more than 16 actors, which matches read's cap.
     * Every actor is validated before anything changes, so a failure leaves the prior state
     * intact. The range test uses squared distance: 65536 means 256 blocks. On success members is
     * rebuilt, which drops old dead rows, and each NPC holds where it stands with stock and rest
     * set from the station. The revision bump invalidates open screens. u.sustainment must already
     * exist.
     */
    public static String start(WorldServer w,MilitaryOrganization.Unit u,UUID author){MilitaryOrganization data=MilitaryOrganization.get(w);if(!authority(w,u,author))return"access";if(data.busy(w,u))return"busy";List<UUID>ids=data.actors(u);if(u.echelon.ordinal()>MilitaryOrganization.Echelon.SQUAD.ordinal()||ids.isEmpty()||ids.size()>16)return"squad_size";GarrisonStationTile b=station(w,u);if(b==null||stock(b,u.scope)==null)return"sustain_base";for(UUID id:ids){Entity e=w.func_175733_a(id);if(!(e instanceof EntityGarrisonNpc)||!e.func_70089_S())return"unloaded";EntityGarrisonNpc n=(EntityGarrisonNpc)e;if(!u.scope.equals(n.scope())||n.func_175446_cd()||n.func_184218_aH()||n.func_184207_aI()||TrainingAcademy.active(n)||BaseConstruction.busy(n)||n.trainingRole!=null||n.career().course!=0||n.serviceTarget!=null||n.serviceBlock!=null||!n.func_70301_a(17).func_190926_b())return"not_ready";if(n.func_174831_c(b.func_174877_v())>65536.0)return"range";}UnitSustainment d=u.sustainment;d.members.clear();d.active=true;d.paused=false;d.author=author;d.reason="returning";for(UUID id:ids){EntityGarrisonNpc n=(EntityGarrisonNpc)w.func_175733_a(id);Entry e=new Entry();e.name=n.func_70005_c_();e.role=n.role().name();d.members.put(id,e);n.order=GarrisonOrder.HOLD;n.post=n.func_180425_c();n.stock=b.stockPoint;n.rest=b.restPoint==null?b.func_174877_v().func_177964_d(3):b.restPoint;n.changed();}u.revision++;data.func_76185_a();return"";}
    /**
     * UnitRevision must equal the unit's revision, so a request from a stale screen is refused.
     * Cancel and pause are accepted while the unit is busy, and pause only toggles an active run.
     * Start also needs every actor loaded and within the container's reach. Base, config and auto
     * are refused while busy. config rejects values outside the limits read enforces. Toggling
     * auto needs a base, records the player as author, and stores the current step as
     * lastOperation when the mission is complete, or null otherwise.
     */
    public static String handle(EntityPlayerMP p,GarrisonContainer c,NBTTagCompound q){MilitaryOrganization data=MilitaryOrganization.get(p.field_70170_p);MilitaryOrganization.Unit u=q.func_186855_b("Unit")?data.units.get(q.func_186857_a("Unit")):null;if(u==null||!u.scope.equals(c.scope))return"select_unit";if(q.func_74762_e("UnitRevision")!=u.revision)return"revision";if(!GarrisonAccess.mayOrder(p,c.scope)&&!data.canOrder(p,u))return"access";String action=q.func_74779_i("Action");UnitSustainment d=u.sustainment;if(d==null)d=u.sustainment=new UnitSustainment();if(action.equals("sustain_cancel")){d.cancel(p.func_71121_q(),u);return"";}if(action.equals("sustain_pause")){if(!d.active)return"sustain_idle";d.paused=!d.paused;u.revision++;data.func_76185_a();return"";}if(action.equals("sustain_start")){for(UUID id:data.actors(u)){Entity e=p.func_71121_q().func_175733_a(id);if(e==null||!c.within(e))return"range";}return start(p.func_71121_q(),u,p.func_110124_au());}if(data.busy(p.field_70170_p,u))return"busy";if(action.equals("sustain_base")){if(!(c.terminal instanceof GarrisonStationTile)||!GarrisonContent.isBase(c.terminal)||!u.scope.equals(PlanningAccessPolicy.scope(c.terminal)))return"recruit_place";d.base=c.terminal.func_174877_v();}else if(action.equals("sustain_config")){int mags=q.func_74762_e("Magazines"),food=q.func_74762_e("Food"),med=q.func_74762_e("Medical"),repair=q.func_74762_e("Repair");if(mags<1||mags>6||food<1||food>16||med<1||med>16||repair<1||repair>16)return"limits";d.magazines=mags;d.food=food;d.medical=med;d.repair=repair;}else if(action.equals("sustain_auto")){if(d.base==null)return"sustain_base";d.automatic=!d.automatic;d.author=p.func_110124_au();if(u.mission!=null)d.lastOperation=u.mission.complete?u.step:null;}else return"unsupported";u.revision++;data.func_76185_a();return"";}
    /**
     * Members stay in the map, so the screen still lists them. Each loaded member is stopped and
     * held in place, except a medic carrying a passenger, who is set to SERVICE. Unloaded members
     * are left untouched.
     */
    public void cancel(WorldServer w,MilitaryOrganization.Unit u){active=false;paused=false;reason="cancelled";for(UUID id:members.keySet()){Entity e=w.func_175733_a(id);if(e instanceof EntityGarrisonNpc){EntityGarrisonNpc n=(EntityGarrisonNpc)e;n.order=n.role()==GarrisonRole.MEDIC&&n.func_184207_aI()?GarrisonOrder.SERVICE:GarrisonOrder.HOLD;n.post=n.func_180425_c();n.militaryStop();n.changed();}}u.revision++;MilitaryOrganization.get(w).func_76185_a();}

    /**
     * Auto start fires only for an idle automatic unit whose mission is complete and not
     * cancelled, with no operation running and a step other than lastOperation. lastOperation
     * changes only on success, so a failed start is retried on later ticks and its error is kept
     * in reason.
     */
    public static void tick(WorldServer w){MilitaryOrganization data=MilitaryOrganization.get(w);for(MilitaryOrganization.Unit u:data.units.values()){UnitSustainment d=u.sustainment;if(d==null)continue;if(!d.active&&d.automatic&&u.mission!=null&&u.mission.complete&&!u.mission.phase.equals("cancelled")&&u.operation==null&&u.step!=null&&!u.step.equals(d.lastOperation)){if(!authority(w,u,d.author))d.reason="authority";else{String result=start(w,u,d.author);d.reason=result.isEmpty()?"returning":result;if(result.isEmpty())d.lastOperation=u.step;data.func_76185_a();}}
            // While a run is active, lost authority stops every loaded member but keeps the run
            // active. The run is done only when every entry is ready or dead and no loaded member
            // carries a passenger. reason becomes paused or the first unfinished member's reason,
            // and is saved only on change. Example: stages ready, dead, and recover with reason
            // medic give reason medic and no finish. On finish, members guard their current spot.
            if(!d.active)continue;if(!authority(w,u,d.author)){d.reason="authority";for(UUID id:d.members.keySet()){Entity e=w.func_175733_a(id);if(e instanceof EntityGarrisonNpc)((EntityGarrisonNpc)e).militaryStop();}continue;}boolean done=true;String waiting="ready";for(Map.Entry<UUID,Entry> row:d.members.entrySet()){Entry e=row.getValue();Entity loaded=w.func_175733_a(row.getKey());if(loaded!=null&&loaded.func_184207_aI())done=false;if(!e.stage.equals("ready")&&!e.stage.equals("dead")){done=false;if(waiting.equals("ready"))waiting=e.reason;}}String state=d.paused?"paused":waiting;if(!state.equals(d.reason)){d.reason=state;data.func_76185_a();}if(done){d.active=false;d.reason="ready";u.revision++;for(UUID id:d.members.keySet()){Entity e=w.func_175733_a(id);if(e instanceof EntityGarrisonNpc){EntityGarrisonNpc n=(EntityGarrisonNpc)e;n.order=GarrisonOrder.GUARD;n.post=n.func_180425_c();n.changed();}}data.func_76185_a();}}}
	/**
	 * Marks the entry dead whether or not a run is active. tick then counts it as finished, and
	 * snapshot keeps listing it.
	 */
	public static void death(EntityGarrisonNpc n){MilitaryOrganization.Unit u=MilitaryOrganization.get(n.field_70170_p).member(n.func_110124_au());if(u==null||u.sustainment==null)return;Entry e=u.sustainment.members.get(n.func_110124_au());if(e!=null){e.stage="dead";e.reason="dead";MilitaryOrganization.get(n.field_70170_p).func_76185_a();}}

    /**
     * Returns true when sustainment handled the NPC this call, and false when other behaviour
     * should run. That happens for a non-member, an inactive run, or a visible hostile target,
     * which only sets a threat status. Checks run in priority order: pause or lost authority,
     * missing base or stock, a medic carrying a passenger, being carried, a threat, then a badly
     * hurt non-medic. A non-medic at or below a quarter of max health (20 of 80) and more than
     * four blocks from rest stops and waits.
     */
    public static boolean duty(EntityGarrisonNpc n){MilitaryOrganization.Unit u=MilitaryOrganization.get(n.field_70170_p).member(n.func_110124_au());if(u==null||u.sustainment==null||!u.sustainment.active)return false;UnitSustainment d=u.sustainment;Entry entry=d.members.get(n.func_110124_au());if(entry==null)return false;if(d.paused||!authority((WorldServer)n.field_70170_p,u,d.author)){n.militaryStop();n.militaryStatus(d.paused?"supply_paused":"supply_authority");return true;}GarrisonStationTile b=station(n.field_70170_p,u);IInventory inventory=stock(b,u.scope);if(b==null||inventory==null){n.militaryStop();entry.reason="base";n.militaryStatus("supply_base");return true;}if(n.role()==GarrisonRole.MEDIC&&n.func_184207_aI()){n.militaryMedical();return true;}if(n.func_184218_aH()){n.militaryStatus("supply_evacuated");return true;}EntityLivingBase threat=n.func_70638_az();if(threat!=null&&threat.func_70089_S()&&!GarrisonAccess.friendly(n,threat)&&n.func_70685_l(threat)){n.militaryStatus("supply_threat");return false;}long now=n.field_70170_p.func_82737_E();if(n.func_110143_aJ()<=n.func_110138_aP()*0.25f&&n.role()!=GarrisonRole.MEDIC&&n.func_174831_c(n.rest==null?b.func_174877_v():n.rest)>16){n.militaryStop();entry.reason="medic";n.militaryStatus("supply_medic");return true;}
        // Stock stage. The NPC walks until it is within three blocks of the stock point, or within
        // two when the ray trace toward the point returns a hit. SupplyIssueAt throttles issuing
        // to once every 10 ticks, and issue returns as soon as one transfer succeeds, so a full
        // loadout takes several calls. The returned key becomes both reason and status, and only
        // equipped advances the member to recover.
        if(entry.stage.equals("stock")){if(n.func_174831_c(b.stockPoint)>9||(n.field_70170_p.func_147447_a(n.func_174824_e(1f),new Vec3d(b.stockPoint).func_72441_c(.5,.6,.5),false,true,false)!=null&&n.func_174831_c(b.stockPoint)>4)){travel(n,b.stockPoint,true);return true;}n.militaryStop();long until=n.getEntityData().func_74763_f("SupplyIssueAt");if(now<until)return true;n.getEntityData().func_74772_a("SupplyIssueAt",now+10);String shortage=d.issue(n,inventory);entry.reason=shortage;n.militaryStatus("supply_"+shortage);if(shortage.equals("equipped")){entry.stage="recover";entry.point=null;}MilitaryOrganization.get(n.field_70170_p).func_76185_a();return true;}
        // Ready stage holds the member in place. A medic keeps treating, with SERVICE set only for
        // that call and restored in finally. A kit count that has dropped below the limit sends
        // the member back to stock, and any missing health sends it to recover.
        if(entry.stage.equals("ready")){n.militaryStop();if(n.role()==GarrisonRole.MEDIC){GarrisonOrder old=n.order;n.order=GarrisonOrder.SERVICE;try{n.militaryMedical();}finally{n.order=old;}}Item kit=n.role()==GarrisonRole.MEDIC?GarrisonContent.MEDICINE:n.role()==GarrisonRole.MECHANIC||n.role()==GarrisonRole.SIGNALMAN?GarrisonContent.REPAIR:null;if(kit!=null&&count(n,kit,1,17)<(kit==GarrisonContent.MEDICINE?d.medical:d.repair)){entry.stage="stock";entry.reason="supplies";MilitaryOrganization.get(n.field_70170_p).func_76185_a();}else if(n.func_110143_aJ()<n.func_110138_aP()-0.01f){entry.stage="recover";entry.reason="medic";}return true;}
        // each member claims a spot on a grid four wide next to the rest point
        BlockPos rest=b.restPoint==null?b.func_174877_v().func_177964_d(3):b.restPoint;if(!n.field_70170_p.func_175667_e(rest)){entry.reason="unloaded";n.militaryStop();return true;}if(entry.point==null||!TrainingAcademy.walkable(n.field_70170_p,entry.point)){int index=new ArrayList<>(d.members.keySet()).indexOf(n.func_110124_au());for(int k=0;k<16;k++){BlockPos p=SquadTactics.foot(n,rest.func_177982_a((index+k)%4*2-3,0,(index+k)/4*2));if(p!=null&&SquadTactics.reserve(n,p)){entry.point=p;break;}}}
        // Recover stage. A medic carrying medicine first treats at the rest point and reports
        // treating until its status is complete. With no grid spot claimed the reason is
        // positions; for example, index 5 with k 0 offers rest plus (-1, 0, 2). The member then
        // walks to within squared distance 3 of its spot. Every 20 ticks, a member that is still
        // fed or can eat one food sets nextMeal 6000 ticks ahead and loses 2 fatigue and 2 stress,
        // so fatigue 21 needs three cycles. It becomes ready at full health, with fatigue and
        // stress at most 15 and kits full.
        if(n.role()==GarrisonRole.MEDIC&&count(n,GarrisonContent.MEDICINE,1,17)>0){n.rest=rest;GarrisonOrder old=n.order;n.order=GarrisonOrder.SERVICE;try{n.militaryMedical();}finally{n.order=old;}if(!n.status().equals("complete")){entry.reason="treating";return true;}}if(entry.point==null){entry.reason="positions";return true;}if(n.func_110143_aJ()<=n.func_110138_aP()*0.25f&&n.func_174831_c(rest)>16){n.militaryStop();entry.reason="medic";n.militaryStatus("supply_medic");return true;}if(n.func_174831_c(entry.point)>3){travel(n,entry.point,false);return true;}n.militaryStop();n.rest=rest;if(n.role()==GarrisonRole.MEDIC){GarrisonOrder old=n.order;n.order=GarrisonOrder.SERVICE;try{n.militaryMedical();}finally{n.order=old;}}if(now%20<10&&n.getEntityData().func_74763_f("SupplyRestAt")+20<=now){n.getEntityData().func_74772_a("SupplyRestAt",now);boolean fed=now<n.nextMeal;if(!fed)for(int i=1;i<17;i++)if(n.func_70301_a(i).func_77973_b() instanceof ItemFood){n.func_70298_a(i,1);n.nextMeal=now+6000;fed=true;break;}if(fed){n.career().fatigue=Math.max(0,n.career().fatigue-2);n.career().stress=Math.max(0,n.career().stress-2);entry.restTicks+=20;}}entry.reason=n.func_110143_aJ()<n.func_110138_aP()-.01?"medic":n.career().fatigue>15||n.career().stress>15?"resting":"ready";n.militaryStatus("supply_"+entry.reason);if(entry.reason.equals("ready")){Item supply=n.role()==GarrisonRole.MEDIC?GarrisonContent.MEDICINE:n.role()==GarrisonRole.MECHANIC||n.role()==GarrisonRole.SIGNALMAN?GarrisonContent.REPAIR:null;if(supply!=null&&count(n,supply,1,17)<(supply==GarrisonContent.MEDICINE?d.medical:d.repair)){entry.stage="stock";entry.reason="supplies";}else{entry.stage="ready";n.changed();}}MilitaryOrganization.get(n.field_70170_p).func_76185_a();return true;}

    /**
     * Fallback weapon for snapshot when the NPC holds nothing recognised as a weapon.
     */
    private static Item expected(EntityGarrisonNpc n){return NpcLoadout.primary(n.role());}
    /**
     * Sums stack sizes from slot start up to end, exclusive, capped at the inventory size. Callers
     * pass 1 and 17 to count an NPC's slots 1 to 16, leaving out slot 0.
     */
    public static int count(IInventory n,Item item,int start,int end){int value=0;for(int i=start;i<Math.min(end,n.func_70302_i_());i++)if(n.func_70301_a(i).func_77973_b()==item)value+=n.func_70301_a(i).func_190916_E();return value;}
    /**
     * Performs one issuing step and names what is still missing. issuing means a transfer happened
     * and the next call continues. weapon, secondary, ammunition, loading, supplies or food name a
     * shortage the stock could not cover. equipped means nothing is left to do.
     */
    public String issue(EntityGarrisonNpc n,IInventory source){
        // Combat roles go in order: an acceptable main weapon, a specialist's secondary,
        // ammunition for the main weapon, then ammunition for the secondary. Each step returns
        // before the next begins. Non-combat roles are re-equipped on every call without checking
        // the result.
        if(n.role().combat()){ItemStack gun=NpcLoadout.main(n);if(!NpcLoadout.accepts(n.role(),gun)){NpcLoadout.equip(n,source,n.role());gun=NpcLoadout.main(n);if(!NpcLoadout.accepts(n.role(),gun))return"weapon";return"issuing";}if(NpcLoadout.specialist(n.role())&&NpcLoadout.find(n,NpcLoadout.secondary(n.role()))<0){if(NpcLoadout.issueWeapon(n,source,NpcLoadout.secondary(n.role())))return"issuing";return"secondary";}String ammo=issueGun(n,source,gun);if(!ammo.equals("equipped"))return ammo;if(NpcLoadout.specialist(n.role())){ItemStack spare=n.func_70301_a(NpcLoadout.find(n,NpcLoadout.secondary(n.role())));ammo=issueGun(n,source,spare);if(!ammo.equals("equipped"))return ammo;}}else NpcLoadout.equip(n,source,n.role());
        // Kits are taken from the first source slot that moves anything, up to the shortfall. Food
        // works the same way: with food 4 and one carried, up to 3 come from the first food stack
        // that transfers. A shortfall with nothing transferable returns supplies or food.
        AmmoBearer.stock(n,source);Item supply=n.role()==GarrisonRole.MEDIC?GarrisonContent.MEDICINE:n.role()==GarrisonRole.MECHANIC||n.role()==GarrisonRole.SIGNALMAN?GarrisonContent.REPAIR:null;int need=supply==GarrisonContent.MEDICINE?medical:repair;if(supply!=null&&count(n,supply,1,17)<need){for(int i=0;i<source.func_70302_i_();i++)if(source.func_70301_a(i).func_77973_b()==supply&&GarrisonTransfer.move(source,i,n,need-count(n,supply,1,17))>0)return"issuing";return"supplies";}int foods=0;for(int i=1;i<17;i++)if(n.func_70301_a(i).func_77973_b() instanceof ItemFood)foods+=n.func_70301_a(i).func_190916_E();if(foods<food){for(int i=0;i<source.func_70302_i_();i++)if(source.func_70301_a(i).func_77973_b() instanceof ItemFood&&GarrisonTransfer.move(source,i,n,food-foods)>0)return"issuing";return"food";}return"equipped";}

    /**
     * Counts held rounds as the gun's load plus its Reserved stack plus compatible items in slots
     * 1 to 16, by stack size for launchers and by rounds otherwise. For example, 3 magazines of 30
     * give a target of 90, so a loaded gun plus one full magazine (60) is 30 short. A launcher
     * takes compatible items directly. Otherwise, it first tops up a partly filled carried
     * magazine from loose rounds, then takes one loaded magazine, then one empty magazine if loose
     * rounds exist. An empty gun is reloaded before returning.
     */
    private String issueGun(EntityGarrisonNpc n,IInventory source,ItemStack gun){int loaded=InfantryWeapons.ammunition(gun),capacity=InfantryContent.capacity(gun),total=loaded+(Arsenal.launcher(gun)?new ItemStack(InfantryWeapons.view(gun).func_74775_l("Reserved")).func_190916_E():InfantryContent.rounds(new ItemStack(InfantryWeapons.view(gun).func_74775_l("Reserved"))));for(int i=1;i<17;i++)if(InfantryContent.compatible(gun,n.func_70301_a(i)))total+=Arsenal.launcher(gun)?n.func_70301_a(i).func_190916_E():InfantryContent.rounds(n.func_70301_a(i));int target=magazines*capacity;if(total<target&&Arsenal.launcher(gun)){for(int i=0;i<source.func_70302_i_();i++)if(InfantryContent.compatible(gun,source.func_70301_a(i))&&GarrisonTransfer.move(source,i,n,Math.min(target-total,source.func_70301_a(i).func_190916_E()))>0)return"issuing";return"ammunition";}if(total<target){Item round=InfantryContent.loose(new ItemStack(InfantryContent.magazineFor(gun)));for(int i=1;i<17;i++){ItemStack mag=n.func_70301_a(i);if(InfantryContent.compatible(gun,mag)&&InfantryContent.rounds(mag)<InfantryContent.capacity(mag)){int need=Math.min(target-total,InfantryContent.capacity(mag)-InfantryContent.rounds(mag));for(int k=0;k<source.func_70302_i_();k++)if(source.func_70301_a(k).func_77973_b()==round){int take=Math.min(need,source.func_70301_a(k).func_190916_E());if(take>0){ItemStack paid=source.func_70298_a(k,take);InfantryContent.setRounds(mag,InfantryContent.rounds(mag)+paid.func_190916_E());source.func_70296_d();n.func_70296_d();return"issuing";}}}}for(int i=0;i<source.func_70302_i_();i++)if(InfantryContent.compatible(gun,source.func_70301_a(i))&&InfantryContent.rounds(source.func_70301_a(i))>0&&GarrisonTransfer.move(source,i,n,1)>0)return"issuing";for(int k=0;k<source.func_70302_i_();k++)if(source.func_70301_a(k).func_77973_b()==round&&source.func_70301_a(k).func_190916_E()>0){for(int i=0;i<source.func_70302_i_();i++)if(InfantryContent.compatible(gun,source.func_70301_a(i))&&InfantryContent.rounds(source.func_70301_a(i))==0&&GarrisonTransfer.move(source,i,n,1)>0)return"issuing";break;}if(loaded==0&&!InfantryWeapons.busy(gun))NpcLoadout.reload(n,gun);return"ammunition";}if(loaded==0){if(!InfantryWeapons.busy(gun))NpcLoadout.reload(n,gun);return"loading";}return"equipped";}
    /**
     * Passes .8, plus 4.0 for stock trips or 3.0 otherwise, and maps the result to a status. Any
     * result other than blocked, unloaded or wait reads as returning.
     */
    public static void travel(EntityGarrisonNpc n,BlockPos goal,boolean inventory){InfantryNavigation.Result result=n.militaryNavigate(goal,.8,inventory?4.0:3.0,inventory);n.militaryStatus(result==InfantryNavigation.Result.BLOCKED?"route_blocked":result==InfantryNavigation.Result.UNLOADED?"supply_unloaded":result==InfantryNavigation.Result.WAIT?"supply_path":"supply_returning");}

    /**
     * Builds the screen data without changing state: the unit's settings plus one People row per
     * current actor and per dead recorded member, actors first and duplicates merged. Dead rows
     * use the stored name and role, with a fixed MaxHealth of 30. Loaded rows report health,
     * fatigue and reason. They also report carried ammunition against magazines times capacity,
     * with zero need for non-combat roles. Missing food and kits are listed, and so is what the
     * stock holds. Unloaded actors get only their id and reason.
     */
    public static NBTTagCompound snapshot(WorldServer w,MilitaryOrganization.Unit u){UnitSustainment d=u.sustainment==null?new UnitSustainment():u.sustainment;NBTTagCompound n=d.write();NBTTagList rows=new NBTTagList();IInventory store=stock(station(w,u),u.scope);LinkedHashSet<UUID>ids=new LinkedHashSet<>(MilitaryOrganization.get(w).actors(u));for(Map.Entry<UUID,Entry>entry:d.members.entrySet())if(entry.getValue().stage.equals("dead"))ids.add(entry.getKey());for(UUID id:ids){NBTTagCompound row=new NBTTagCompound();row.func_186854_a("Npc",id);Entity e=w.func_175733_a(id);Entry recorded=d.members.get(id);if(recorded!=null&&recorded.stage.equals("dead")){row.func_74778_a("Name",recorded.name);row.func_74778_a("Role",recorded.role);row.func_74778_a("Reason","dead");row.func_74778_a("Condition","dead");row.func_74776_a("MaxHealth",30.0F);}else if(e instanceof EntityGarrisonNpc){EntityGarrisonNpc p=(EntityGarrisonNpc)e;row.func_74778_a("Name",p.func_70005_c_());row.func_74778_a("Role",p.role().name());row.func_74778_a("Condition",MedicalCare.condition(p));row.func_74776_a("Health",p.func_110143_aJ());row.func_74776_a("MaxHealth",p.func_110138_aP());row.func_74768_a("Fatigue",p.career().fatigue);Entry entry=d.members.get(id);row.func_74778_a("Reason",d.active&&entry!=null?entry.reason:UnitEstablishment.personalReason(p));ItemStack equipped=NpcLoadout.main(p);Item gun=InfantryContent.weapon(equipped)?equipped.func_77973_b():expected(p);ItemStack supplyWeapon=new ItemStack(gun);row.func_74768_a("StockWeapons",store==null?0:count(store,gun,0,store.func_70302_i_()));int have=InfantryWeapons.ammunition(equipped);for(int i=1;i<17;i++)if(InfantryContent.compatible(equipped,p.func_70301_a(i)))have+=Arsenal.launcher(equipped)?p.func_70301_a(i).func_190916_E():InfantryContent.rounds(p.func_70301_a(i));row.func_74768_a("Ammo",have);row.func_74768_a("AmmoNeed",p.role().combat()?d.magazines*InfantryContent.capacity(supplyWeapon):0);int foods=0;for(int k=1;k<17;k++)if(p.func_70301_a(k).func_77973_b() instanceof ItemFood)foods+=p.func_70301_a(k).func_190916_E();row.func_74768_a("FoodMissing",Math.max(0,d.food-foods));Item special=p.role()==GarrisonRole.MEDIC?GarrisonContent.MEDICINE:p.role()==GarrisonRole.MECHANIC||p.role()==GarrisonRole.SIGNALMAN?GarrisonContent.REPAIR:null;row.func_74768_a("KitsMissing",special==null?0:Math.max(0,(special==GarrisonContent.MEDICINE?d.medical:d.repair)-count(p,special,1,17)));int rounds=0,stockFood=0;if(store!=null)for(int k=0;k<store.func_70302_i_();k++){ItemStack stack=store.func_70301_a(k);if(stack.func_77973_b() instanceof ItemFood)stockFood+=stack.func_190916_E();if(InfantryContent.magazineItem(stack)&&stack.func_77973_b()==InfantryContent.magazineFor(supplyWeapon))rounds+=InfantryContent.rounds(stack);if(stack.func_77973_b()==(Arsenal.launcher(supplyWeapon)?InfantryContent.magazineFor(supplyWeapon):InfantryContent.loose(new ItemStack(InfantryContent.magazineFor(supplyWeapon)))))rounds+=stack.func_190916_E();}row.func_74768_a("StockAmmo",rounds);row.func_74768_a("StockFood",stockFood);row.func_74768_a("StockKits",special==null||store==null?0:count(store,special,0,store.func_70302_i_()));}else row.func_74778_a("Reason","unloaded");rows.func_74742_a(row);}n.func_74782_a("People",rows);return n;}
}
